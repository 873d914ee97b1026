/*
 * Stand-in for the compliance client's collector API: an exception carrying a catalog message.
 */
package com.ibm.jac;

/**
 * An exception that names its message by code and catalog, with a default text and arguments.
 */
public class LocalizedException extends Exception
{
    private String code;

    private String catalog;

    private Object[] args;

    /**
     * Creates the exception.
     * 
     * @param code the message code
     * @param catalog the name of the ResourceBundle holding the message
     * @param defaultText the text used where the bundle or the key is missing
     * @param args the message arguments
     */
    public LocalizedException( String code, String catalog, String defaultText, Object[] args )
    {
        super( defaultText );
        this.code = code;
        this.catalog = catalog;
        this.args = args;
    }

    /**
     * @return the message code
     */
    public String getCode()
    {
        return code;
    }

    /**
     * @return the catalog name
     */
    public String getCatalog()
    {
        return catalog;
    }

    /**
     * @return the message arguments
     */
    public Object[] getArgs()
    {
        return args;
    }
}

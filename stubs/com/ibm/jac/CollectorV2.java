/*
 * Stand-in for the compliance client's collector API: it holds only the members that the
 * collector calls, so that the collector builds and runs without the client.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Base class of a collector: parameters, tracing and messages, as the host hands them over.
 */
public abstract class CollectorV2
{
    /**
     * Table definition: a name and its columns.
     */
    public static class CollectorTable
    {
        /**
         * Column definition: a name, a java.sql.Types code and a size.
         */
        public static class Column
        {
            private String name;

            private int sqlType;

            private int size;

            /**
             * Creates a column.
             * 
             * @param name the column name
             * @param sqlType the java.sql.Types code
             * @param size the column size
             */
            public Column( String name, int sqlType, int size )
            {
                this.name = name;
                this.sqlType = sqlType;
                this.size = size;
            }

            /**
             * @return the column name
             */
            public String getName()
            {
                return name;
            }
        }

        private String name;

        private Vector columns = new Vector();

        /**
         * Creates a table with no columns.
         * 
         * @param name the table name
         */
        public CollectorTable( String name )
        {
            this.name = name;
        }

        /**
         * Appends a column.
         * 
         * @param column the column to append
         */
        public void addColumn( Column column )
        {
            columns.addElement( column );
        }

        /**
         * @return the columns in the order they were added
         */
        public Vector getColumns()
        {
            return columns;
        }
    }

    private Hashtable parameters = new Hashtable();

    /**
     * Adds a value to a parameter, as the host does for each value it was given.
     * 
     * @param name the parameter name
     * @param value the value to add
     */
    public void addParameterValue( String name, String value )
    {
        if ( !parameters.containsKey( name ) )
        {
            parameters.put( name, new Vector() );
        }
        ( (Vector) parameters.get( name ) ).addElement( value );
    }

    /**
     * @param name the parameter name
     * @return the values set for the parameter, an empty Vector when there are none
     */
    public Vector getParameterValues( String name )
    {
        Vector values = (Vector) parameters.get( name );
        return values == null ? new Vector() : values;
    }

    /**
     * Writes a trace line for a method entry to standard error.
     * 
     * @param caller the calling object
     * @param method the method entered
     */
    public void entry( Object caller, String method )
    {
        System.err.println( "ENTRY " + caller.getClass().getName() + "." + method );
    }

    /**
     * Writes a trace line for a method exit to standard error.
     * 
     * @param caller the calling object
     * @param method the method left
     */
    public void exit( Object caller, String method )
    {
        System.err.println( "EXIT " + caller.getClass().getName() + "." + method );
    }

    /**
     * Prints the stack trace of an exception to standard error.
     * 
     * @param e the exception
     * @param caller the calling object
     * @param method the method that caught it
     */
    public void stackTrace( Throwable e, Object caller, String method )
    {
        System.err.println( "EXCEPTION in " + caller.getClass().getName() + "." + method );
        e.printStackTrace();
    }

    /**
     * Writes a message to standard error.
     * 
     * @param code the message code
     * @param catalog the name of the ResourceBundle holding the message
     * @param defaultText the text used where the bundle or the key is missing
     * @param args the message arguments
     */
    public void logMessage( String code, String catalog, String defaultText, Object[] args )
    {
        System.err.println( format( code, catalog, defaultText, args ) );
    }

    /**
     * Builds an error Message: a header row and one row holding the code and the text.
     * 
     * @param code the message code
     * @param catalog the name of the ResourceBundle holding the message
     * @param defaultText the text used where the bundle or the key is missing
     * @param args the message arguments
     * @return the error Message
     */
    public Message errorMessage( String code, String catalog, String defaultText, Object[] args )
    {
        Message message = new Message( "ERROR" );
        message.getDataVector().addElement( new String[] { "CODE", "MESSAGE" } );
        message.getDataVector().addElement( new Object[] { code, format( code, catalog, defaultText, args ) } );
        return message;
    }

    /**
     * Builds an error Message from a LocalizedException.
     * 
     * @param e the exception
     * @return the error Message
     */
    public Message errorMessage( LocalizedException e )
    {
        return errorMessage( e.getCode(), e.getCatalog(), e.getMessage(), e.getArgs() );
    }

    /**
     * Fills in the text under the code in the catalog, or the default text.
     */
    private static String format( String code, String catalog, String defaultText, Object[] args )
    {
        String text = defaultText;
        try
        {
            text = ResourceBundle.getBundle( catalog ).getString( code );
        }
        catch ( MissingResourceException e )
        {
            // the default text stands
        }
        return MessageFormat.format( text, args );
    }

    public abstract Vector getParameters();

    public abstract String[] getCompatibleOS();

    public abstract int getReleaseNumber();

    public abstract String getDescription();

    public abstract CollectorTable[] getTables();

    public abstract Message[] executeV2();
}

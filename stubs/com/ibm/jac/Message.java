/*
 * Stand-in for the compliance client's collector API: the result of a collector for one table.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * The rows of one table: row 0 the String[] headers, then the Object[] data rows.
 */
public class Message
{
    private String table;

    private Vector dataVector = new Vector();

    /**
     * Creates a Message with no rows.
     * 
     * @param table the table name
     */
    public Message( String table )
    {
        this.table = table;
    }

    /**
     * @return the table name
     */
    public String getTable()
    {
        return table;
    }

    /**
     * @return the rows
     */
    public Vector getDataVector()
    {
        return dataVector;
    }
}

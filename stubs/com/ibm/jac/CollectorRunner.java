/*
 * Stand-in for the compliance client's part in a run: it loads a collector, hands it its
 * parameters, runs it and prints what it returns.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * Runs a collector from the command line: the collector's class name, then NAME=VALUE
 * parameters, a name given twice getting two values.
 */
public class CollectorRunner
{
    /**
     * Loads and runs the collector and prints each returned table.
     * 
     * @param args the collector's class name, then NAME=VALUE parameters
     * @throws Exception where the collector cannot be loaded
     */
    public static void main( String[] args ) throws Exception
    {
        CollectorV2 collector = (CollectorV2) Class.forName( args[0] ).newInstance();
        System.out.println( collector.getDescription() );
        for ( int i = 1; i < args.length; i++ )
        {
            int separator = args[i].indexOf( '=' );
            collector.addParameterValue( args[i].substring( 0, separator ), args[i].substring( separator + 1 ) );
        }
        Message[] messages = collector.executeV2();
        for ( int i = 0; i < messages.length; i++ )
        {
            System.out.println( "Table: " + messages[i].getTable() );
            Vector rows = messages[i].getDataVector();
            for ( int r = 0; r < rows.size(); r++ )
            {
                Object[] cells = (Object[]) rows.elementAt( r );
                StringBuffer line = new StringBuffer();
                for ( int c = 0; c < cells.length; c++ )
                {
                    line.append( c > 0 ? " | " : "" ).append( cells[c] );
                }
                System.out.println( line );
            }
        }
    }
}

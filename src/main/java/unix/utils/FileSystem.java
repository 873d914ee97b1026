package unix.utils;

import any.common.AbstractRuntimeParser;
import any.common.CollectorException;
import any.common.ScriptRuntime;

import java.io.IOException;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Finds the filesystem that holds a path, and its mount point.
 */
public class FileSystem
{
    /**
     * Reads the output of df: the fields of all the lines after the header, as one list, since a
     * long filesystem name may stand on a line of its own.
     */
    private static class DfParser extends AbstractRuntimeParser
    {
        private Vector fields = new Vector();

        /**
         * @param command the df command to run
         */
        DfParser( String[] command )
        {
            super( new ScriptRuntime( command ) );
        }

        /**
         * Skips the header and collects the fields of the lines after it.
         */
        protected void parseStdOut( InternalBufferedReader data ) throws IOException
        {
            String line = data.readLine();
            while ( ( line = data.readLine() ) != null )
            {
                StringTokenizer tokens = new StringTokenizer( line );
                while ( tokens.hasMoreTokens() )
                {
                    fields.addElement( tokens.nextToken() );
                }
            }
        }
    }

    /**
     * Runs df -P on the path, or bdf on HP-UX.
     * 
     * @param path the path to look up
     * @param osName the os.name of this system
     * @return { path, filesystem, mount point }, or null when df prints no such line
     * @throws CollectorException where df cannot be started
     * @throws ParseException where its output cannot be read
     */
    public static Object[] getFSData( String path, String osName ) throws CollectorException, ParseException
    {
        String[] command = "HP-UX".equals( osName ) ? new String[] { "bdf", path } : new String[] { "df", "-P", path };
        DfParser parser = new DfParser( command );
        parser.runAndParse();
        if ( parser.fields.isEmpty() )
        {
            return null;
        }
        return new Object[] { path, parser.fields.firstElement(), parser.fields.lastElement() };
    }
}

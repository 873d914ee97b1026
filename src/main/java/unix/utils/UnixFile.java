package unix.utils;

import any.common.AbstractRuntimeParser;
import any.common.CollectorException;
import any.common.ScriptRuntime;

import java.io.IOException;
import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * Reads the attributes of a file from its ls -ld line.
 */
public class UnixFile
{
    /**
     * Keeps the first line that ls prints.
     */
    private static class LsParser extends AbstractRuntimeParser
    {
        private String line = null;

        /**
         * @param file the file to list
         */
        LsParser( String file )
        {
            super( new ScriptRuntime( new String[] { "ls", "-ld", file } ) );
        }

        /**
         * Keeps the first line.
         */
        protected void parseStdOut( InternalBufferedReader data ) throws IOException
        {
            line = data.readLine();
        }
    }

    /**
     * Returns the attributes of a file that passes the filters.
     * 
     * @param file the full path of the file
     * @param permFilter comma-separated octal permissions to keep, or null for all
     * @param ownerFilter comma-separated owners to keep, or null for all
     * @param groupFilter comma-separated groups to keep, or null for all
     * @param scanLocal whether a file on a local filesystem is kept
     * @param scanRemote whether a file on a remote (host:/path, //host/share) filesystem is kept
     * @return { file, text permissions, octal permissions, owner, group, size }, or null where the
     *         file is absent or filtered out
     * @throws NumberFormatException where the size field of the ls line is not a number
     * @throws CollectorException where ls or df cannot be started
     * @throws ParseException where their output cannot be read
     */
    public static Object[] getAttributesWithSize( String file, String permFilter, String ownerFilter, String groupFilter,
            boolean scanLocal, boolean scanRemote ) throws CollectorException, ParseException
    {
        LsParser parser = new LsParser( file );
        parser.runAndParse();
        if ( parser.line == null )
        {
            return null;
        }
        String[] fields = parser.line.trim().split( "\\s+" );
        String octal = getOctalPermissions( fields[0] );
        Long size = new Long( Long.parseLong( fields[4] ) );
        if ( !isListed( permFilter, octal, true ) || !isListed( ownerFilter, fields[2], false )
                || !isListed( groupFilter, fields[3], false ) )
        {
            return null;
        }
        if ( !scanLocal || !scanRemote )
        {
            Object[] fsInfo = FileSystem.getFSData( file, System.getProperty( "os.name" ) );
            String fs = fsInfo == null ? "" : (String) fsInfo[1];
            boolean remote = fs.startsWith( "//" ) || fs.indexOf( ":/" ) > 0;
            if ( remote ? !scanRemote : !scanLocal )
            {
                return null;
            }
        }
        return new Object[] { file, fields[0], octal, fields[2], fields[3], size };
    }

    /**
     * Works out four octal digits from the permissions as ls prints them: "-rwsr-xr-x" gives
     * "4755".
     * 
     * @param text the permissions as printed
     * @return the special digit, then the owner's, the group's and the others'
     */
    private static String getOctalPermissions( String text )
    {
        int special = 0;
        String digits = "";
        for ( int i = 0; i < 3; i++ )
        {
            char execute = text.charAt( 3 + 3 * i );
            int digit = ( text.charAt( 1 + 3 * i ) == 'r' ? 4 : 0 ) + ( text.charAt( 2 + 3 * i ) == 'w' ? 2 : 0 )
                    + ( "xst".indexOf( execute ) >= 0 ? 1 : 0 );
            if ( "sStT".indexOf( execute ) >= 0 )
            {
                special += 4 >> i;
            }
            digits += digit;
        }
        return special + digits;
    }

    /**
     * Determines whether a value is in a comma-separated list.
     * 
     * @param list the list, or null for no filter
     * @param value the value to find
     * @param octal whether the values are compared as octal numbers, so that 644 matches 0644
     * @return true where there is no list or the value is in it
     */
    private static boolean isListed( String list, String value, boolean octal )
    {
        if ( list == null )
        {
            return true;
        }
        StringTokenizer items = new StringTokenizer( list, "," );
        while ( items.hasMoreTokens() )
        {
            String item = items.nextToken();
            if ( octal ? Integer.parseInt( item, 8 ) == Integer.parseInt( value, 8 ) : item.equals( value ) )
            {
                return true;
            }
        }
        return false;
    }
}

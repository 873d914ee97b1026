package unix.utils.credentials;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Lists the users of the local password file.
 */
public class LocalCredentialsProvider implements CredentialsProvider
{
    private static final String PASSWD = "/etc/passwd";

    private CollectorV2 collector;

    /**
     * @param collector the collector, for its trace
     * @param flag unused: every caller passes false
     */
    public LocalCredentialsProvider( CollectorV2 collector, boolean flag )
    {
        this.collector = collector;
    }

    /**
     * Reads the users of /etc/passwd.
     * 
     * @param first unused
     * @param second unused
     * @return the users, and an InvalidUserEntry for each line that is not a user line
     * @throws LocalizedException HCVHC0002E where the file cannot be read
     */
    public List retrieveUsers( boolean first, boolean second ) throws LocalizedException
    {
        collector.entry( this, "retrieveUsers" );
        BufferedReader input = null;
        try
        {
            input = new BufferedReader( new FileReader( PASSWD ) );
            return readUsers( input );
        }
        catch ( IOException e )
        {
            throw new LocalizedException( "HCVHC0002E", "com.ibm.jac.msg.CollectorMessages", "An error occurred reading the file {0}.",
                    new Object[] { PASSWD } );
        }
        finally
        {
            try
            {
                if ( input != null )
                {
                    input.close();
                }
            }
            catch ( IOException e )
            {
                collector.stackTrace( e, this, "retrieveUsers" );
            }
            collector.exit( this, "retrieveUsers" );
        }
    }

    /**
     * Reads password-file lines. Blank lines and lines starting with "+" or "-" are passed over;
     * a line with at least six ":" separators gives a user named before the first, with the home
     * between the last two and the shell after the last; any other line gives an
     * InvalidUserEntry.
     * 
     * @param input the lines to read
     * @return the users read
     * @throws IOException where the lines cannot be read
     */
    public static List readUsers( BufferedReader input ) throws IOException
    {
        List users = new Vector();
        String line;
        while ( ( line = input.readLine() ) != null )
        {
            line = line.trim();
            if ( line.length() == 0 || line.startsWith( "+" ) || line.startsWith( "-" ) )
            {
                continue;
            }
            if ( line.split( ":", -1 ).length < 7 )
            {
                users.add( new InvalidUserEntry( line ) );
            }
            else
            {
                int shellSeparator = line.lastIndexOf( ":" );
                int homeSeparator = line.lastIndexOf( ":", shellSeparator - 1 );
                users.add( new User( line.substring( 0, line.indexOf( ":" ) ), line.substring( homeSeparator + 1, shellSeparator ),
                        line.substring( shellSeparator + 1 ) ) );
            }
        }
        return users;
    }
}

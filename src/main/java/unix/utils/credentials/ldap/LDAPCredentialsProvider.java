package unix.utils.credentials.ldap;

import any.common.AbstractRuntimeParser;
import any.common.ScriptRuntime;

import com.ibm.jac.CollectorV2;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import unix.utils.credentials.CredentialsProvider;
import unix.utils.credentials.InvalidUserEntry;
import unix.utils.credentials.LocalCredentialsProvider;
import unix.utils.credentials.User;

/**
 * Lists the users of the system's directory (LDAP) as the operating system sees them: through
 * getent passwd, or lsuser on AIX. getent gives local users too; the caller keeps those that are
 * not local.
 */
public class LDAPCredentialsProvider implements CredentialsProvider
{
    /**
     * Reads the users that getent or lsuser prints.
     */
    private static class UsersParser extends AbstractRuntimeParser
    {
        private boolean aix;

        private List users = new Vector();

        /**
         * @param aix whether lsuser is run, rather than getent
         */
        UsersParser( boolean aix )
        {
            super( new ScriptRuntime( aix ? new String[] { "lsuser", "-R", "LDAP", "-c", "-a", "home", "shell", "ALL" }
                    : new String[] { "getent", "passwd" } ) );
            this.aix = aix;
        }

        /**
         * Reads password-file lines, or on AIX "name:home:shell" lines after a "#" header.
         */
        protected void parseStdOut( InternalBufferedReader data ) throws IOException
        {
            if ( !aix )
            {
                users = LocalCredentialsProvider.readUsers( data );
                return;
            }
            String line;
            while ( ( line = data.readLine() ) != null )
            {
                if ( !line.startsWith( "#" ) )
                {
                    String[] fields = line.split( ":", -1 );
                    users.add( fields.length < 3 ? new InvalidUserEntry( line ) : new User( fields[0], fields[1], fields[2] ) );
                }
            }
        }
    }

    private CollectorV2 collector;

    /**
     * @param collector the collector, for its trace
     */
    public LDAPCredentialsProvider( CollectorV2 collector )
    {
        this.collector = collector;
    }

    /**
     * Runs getent passwd, or lsuser on AIX, and reads the users it prints; they are not marked
     * as directory users.
     * 
     * @param first unused
     * @param second unused
     * @return the users
     * @throws Exception where the command cannot be started or its output read
     */
    public List retrieveUsers( boolean first, boolean second ) throws Exception
    {
        collector.entry( this, "retrieveUsers" );
        UsersParser parser = new UsersParser( "AIX".equalsIgnoreCase( System.getProperty( "os.name" ) ) );
        parser.runAndParse();
        collector.exit( this, "retrieveUsers" );
        return parser.users;
    }
}

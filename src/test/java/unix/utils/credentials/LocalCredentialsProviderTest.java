/*
 * Checks LocalCredentialsProvider against the live user list and against fixed password text. The
 * live check takes the running user's entry from HomeFsV2Test.passwdEntry, whose fields 0, 5 and 6
 * are name, home and shell.
 */
package unix.utils.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;

import unix.any.HomeFsV2;
import unix.any.HomeFsV2Test;

/**
 * Reads the users of the password file.
 */
public class LocalCredentialsProviderTest
{
    @Test
    public void listsTheUserRunningTheTests() throws Exception
    {
        String[] entry = HomeFsV2Test.passwdEntry();
        List users = new LocalCredentialsProvider( new HomeFsV2(), false ).retrieveUsers( false, false );
        User user = (User) users.get( users.indexOf( new User( entry[0], null, null ) ) );
        assertEquals( entry[5], user.getHome() );
        assertEquals( entry[6], user.getShell() );
    }

    @Test
    public void readsPasswordLines() throws Exception
    {
        // Lines starting with + or - and the blank line yield no user; the colon inside the
        // comment field still leaves home and shell right, and bad:line becomes an
        // InvalidUserEntry printing the raw line.
        List users = LocalCredentialsProvider.readUsers( new BufferedReader( new StringReader(
                "+nis\n-joe\n\njoe:x:1:1:Joe: the first:/home/joe:/bin/sh\nbad:line\n" ) ) );
        assertEquals( 2, users.size() );
        User joe = (User) users.get( 0 );
        assertEquals( "joe", joe.getUserName() );
        assertEquals( "/home/joe", joe.getHome() );
        assertEquals( "/bin/sh", joe.getShell() );
        assertTrue( users.get( 1 ) instanceof InvalidUserEntry );
        assertEquals( "bad:line", users.get( 1 ).toString() );
    }
}

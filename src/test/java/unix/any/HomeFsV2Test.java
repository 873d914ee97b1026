/*
 * Runs HomeFsV2 as its host would, giving it NAME=VALUE parameters, then checks the first
 * message's data vector, whose element 0 is the header and whose later elements are rows. Before
 * each test a six-byte file with mode rw-r----- is made in the home directory of the user running
 * the tests, as /etc/passwd gives it. After each test that file is deleted and System.err is put
 * back, since some tests redirect it to read the collector's warnings and trace. Two tests depend
 * on the host's users and skip or pass on what they find.
 */
package unix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unix.utils.FileSystemTest;

/**
 * Runs the collector as the host does, on a file made in the home directory of the user running
 * the tests.
 */
public class HomeFsV2Test
{
    private static final String NAME = ".homefsv2-test";

    /**
     * The running user's passwd fields: index 0 is the name, 5 the home and 6 the shell.
     */
    private String[] user;

    private File file;

    /**
     * Taken when the test object is built, before any captureStderr call, so removeFile can
     * restore the real stream.
     */
    private PrintStream savedErr = System.err;

    /**
     * @return the /etc/passwd fields of the user running the tests
     */
    public static String[] passwdEntry() throws IOException
    {
        BufferedReader in = new BufferedReader( new FileReader( "/etc/passwd" ) );
        try
        {
            String line;
            while ( ( line = in.readLine() ) != null )
            {
                // The trailing ":" keeps a name that merely begins another, such as ann and anne,
                // from matching.
                if ( line.startsWith( System.getProperty( "user.name" ) + ":" ) )
                {
                    return line.split( ":" );
                }
            }
            throw new IOException( "the user running the tests is not in /etc/passwd" );
        }
        finally
        {
            in.close();
        }
    }

    @Before
    public void makeFile() throws IOException
    {
        user = passwdEntry();
        file = new File( user[5], NAME );
        FileWriter out = new FileWriter( file );
        out.write( "hello\n" );
        out.close();
        // Mode rw-r----- is what the expected row spells as "-rw-r-----" and "0640": no special
        // bits, owner 4+2, group 4, others 0.
        Files.setPosixFilePermissions( file.toPath(), PosixFilePermissions.fromString( "rw-r-----" ) );
    }

    @After
    public void removeFile()
    {
        System.setErr( savedErr );
        file.delete();
    }

    /**
     * Runs the collector with NAME=VALUE parameters.
     */
    private static Message[] run( String[] params )
    {
        HomeFsV2 collector = new HomeFsV2();
        for ( int i = 0; i < params.length; i++ )
        {
            // The limit of 2 splits only at the first "=", so a value may itself hold "=", and
            // each repeated name is added again.
            String[] pair = params[i].split( "=", 2 );
            collector.addParameterValue( pair[0], pair[1] );
        }
        return collector.executeV2();
    }

    /**
     * @return the rows of the UNIX_HOME_FS_V2 table for the test file
     */
    private List rowsForFile( String[] params )
    {
        return rowsForFile( run( params ) );
    }

    /**
     * @return the rows of the UNIX_HOME_FS_V2 table for the test file
     */
    private List rowsForFile( Message[] result )
    {
        assertEquals( "UNIX_HOME_FS_V2", result[0].getTable() );
        List rows = new ArrayList();
        // Starts at 1 to pass over the header row.
        for ( int r = 1; r < result[0].getDataVector().size(); r++ )
        {
            Object[] row = (Object[]) result[0].getDataVector().elementAt( r );
            // Cell 1 is the FILE column, so only rows for the test file are kept out of those for
            // every home.
            if ( row[1].equals( file.getPath() ) )
            {
                rows.add( row );
            }
        }
        return rows;
    }

    /**
     * Sends standard error to a buffer until the test ends.
     */
    private static ByteArrayOutputStream captureStderr()
    {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr( new PrintStream( err, true ) );
        return err;
    }

    @Test
    public void collectsFileInUsersHome() throws Exception
    {
        // The absent file must add no row, and every row must name a requested file.
        Message[] result = run( new String[] { "FILES=" + NAME, "FILES=.homefsv2-absent" } );
        assertEquals( Arrays.asList( new String[] { "USER", "FILE", "TEXT_PERMISSIONS", "OCTAL_PERMISSIONS", "OWNER", "GROUP", "SIZE",
                "FILESYSTEM", "MOUNT_POINT", "USER_TYPE" } ), Arrays.asList( (String[]) result[0].getDataVector().elementAt( 0 ) ) );
        for ( int r = 1; r < result[0].getDataVector().size(); r++ )
        {
            assertTrue( ( (Object[]) result[0].getDataVector().elementAt( r ) )[1].toString().endsWith( NAME ) );
        }
        List rows = rowsForFile( result );
        assertEquals( 1, rows.size() );
        PosixFileAttributes attributes = Files.readAttributes( file.toPath(), PosixFileAttributes.class );
        String[] df = FileSystemTest.df( file.getPath() );
        // SIZE 6 is the length of "hello\n"; the filesystem and mount point come from running df
        // independently, and USER_TYPE is expected as a Short 0.
        assertEquals( Arrays.asList( new Object[] { user[0], file.getPath(), "-rw-r-----", "0640", attributes.owner().getName(),
                attributes.group().getName(), new Long( 6 ), df[0], df[1], new Short( (short) 0 ) } ), Arrays.asList( (Object[]) rows.get( 0 ) ) );
    }

    @Test
    public void rejectsBadParameters()
    {
        // Each case pairs with the code at the same index in codes, and must yield exactly one
        // message whose row 1 begins with that code.
        String[][] cases = { {}, { "FILES=x", "SCAN_LOCAL=2" }, { "FILES=x", "SCAN_REMOTE=0", "SCAN_REMOTE=1" },
                { "FILES=x", "SCAN_LOCAL=0", "SCAN_REMOTE=0" }, { "FILES=x", "PROCESS_LDAP_INFO=3" } };
        String[] codes = { "HCVHC0008E", "HCVHC0009E", "HCVHC0010E", "HCVHC0015E", "HCVHC0030E" };
        for ( int i = 0; i < cases.length; i++ )
        {
            Message[] result = run( cases[i] );
            assertEquals( 1, result.length );
            assertEquals( codes[i], ( (Object[]) result[0].getDataVector().elementAt( 1 ) )[0] );
        }
    }

    @Test
    public void ignoreListsLeaveUsersOut()
    {
        // Ignoring the user by name, or by its shell, drops the row.
        assertEquals( 0, rowsForFile( new String[] { "FILES=" + NAME, "IGNORED_USERS=" + user[0] } ).size() );
        assertEquals( 0, rowsForFile( new String[] { "FILES=" + NAME, "IGNORED_SHELLS=" + user[6] } ).size() );
    }

    @Test
    public void filtersAndScansDropRows()
    {
        // The filter compares octal values, so 600 (384) does not match 0640 (416) and the row is
        // dropped.
        assertEquals( 0, rowsForFile( new String[] { "FILES=" + NAME, "PERM=600" } ).size() );
        // Where the home lies on a local filesystem, turning off local scanning drops the row.
        assertEquals( 0, rowsForFile( new String[] { "FILES=" + NAME, "SCAN_LOCAL=0" } ).size() );
    }

    @Test
    public void directoryUsersDoNotRepeatLocalOnes()
    {
        List local = rowStrings( run( new String[] { "FILES=.", "PROCESS_LDAP_INFO=0" } ) );
        // With directory lookup on, the sorted rows must equal those without it, so users getent
        // prints that are local are not added twice.
        List directory = rowStrings( run( new String[] { "FILES=.", "PROCESS_LDAP_INFO=1" } ) );
        assertTrue( local.size() > 0 );
        assertEquals( local, directory );
        for ( int i = 0; i < directory.size(); i++ )
        {
            // After sorting, any duplicate row would sit next to its twin.
            assertTrue( i == 0 || !directory.get( i ).equals( directory.get( i - 1 ) ) );
            assertTrue( ( (String) directory.get( i ) ).endsWith( "|0" ) );
        }
    }

    /**
     * @return the data rows, each as its cells joined by "|", sorted
     */
    private static List rowStrings( Message[] result )
    {
        List rows = new ArrayList();
        Vector data = result[0].getDataVector();
        for ( int r = 1; r < data.size(); r++ )
        {
            Object[] row = (Object[]) data.elementAt( r );
            // Concatenating with "" turns a null first cell into "null" instead of throwing.
            String joined = "" + row[0];
            for ( int c = 1; c < row.length; c++ )
            {
                joined += "|" + row[c];
            }
            rows.add( joined );
        }
        Collections.sort( rows );
        return rows;
    }

    @Test
    public void homeDirectoriesFromPasswordText() throws Exception
    {
        // ann's home differs from joe's only by a trailing slash; bob has the ignored shell, sue
        // is an ignored user, and bad:line is not a valid entry.
        String text = "joe:x:100:10:Joe:/home/joe:/bin/sh\nann:x:101:10::/home/joe/:/bin/sh\n"
                + "bob:x:102:10::/home/bob:/bin/false\nsue:x:103:10::/home/sue:/bin/sh\nbad:line\n";
        ByteArrayOutputStream err = captureStderr();
        // The second argument lists the ignored shells, the third the ignored users.
        Hashtable homes = new HomeFsV2().getHomeDirectories( new BufferedReader( new StringReader( text ) ),
                new Vector( Arrays.asList( new String[] { "/bin/false" } ) ), new Vector( Arrays.asList( new String[] { "sue" } ) ) );
        Hashtable expected = new Hashtable();
        // Both homes are expected under the slash-ended key, with the users joined by commas in
        // file order.
        expected.put( "/home/joe/", "joe,ann" );
        assertEquals( expected, homes );
        // The invalid line is reported on standard error, not returned.
        assertTrue( err.toString().contains( "HCVUA0110W An entry that is not valid was found in the password configuration file: "
                + "/etc/passwd. The unrecognized entry is: bad:line." ) );
    }

    @Test
    public void debugLogShowsEntryAndExit()
    {
        ByteArrayOutputStream err = captureStderr();
        run( new String[] { "FILES=" + NAME } );
        assertTrue( err.toString().contains( "Collector entry information BEGINS" ) );
        // The trace is expected to print each row with its cells joined by " | ".
        assertTrue( err.toString().contains( "Table row: " + user[0] + " | " + file.getPath() + " | -rw-r----- | 0640" ) );
    }

    @Test
    public void unreadableLsLineReportsLongNames() throws IOException
    {
        String longName = null;
        String home = null;
        BufferedReader in = new BufferedReader( new FileReader( "/etc/passwd" ) );
        String line;
        while ( ( line = in.readLine() ) != null )
        {
            String[] fields = line.split( ":" );
            // Takes the last user whose name is longer than eight characters and whose home
            // exists.
            if ( fields[0].length() > 8 && new File( fields[5] ).isDirectory() )
            {
                longName = fields[0];
                home = fields[5];
            }
        }
        in.close();
        // Without such a user the test is skipped, not failed.
        assumeTrue( longName != null );
        // ls shows a device's numbers where the size stands, as columns that run together do.
        String toDevice = "dev/null";
        // One "../" for each component of the home: "/home/x" splits into three parts, giving
        // "../../../dev/null", and a surplus ".." at the root stays at the root.
        for ( int i = 0; i < home.split( "/+" ).length; i++ )
        {
            toDevice = "../" + toDevice;
        }
        ByteArrayOutputStream err = captureStderr();
        run( new String[] { "FILES=" + toDevice } );
        // The warning must show the bracketed ls entry containing the long name as a whole word.
        assertTrue( err.toString().matches( "(?s).*HCVUA0110W An entry that is not valid .* The unrecognized entry is: \\[[^\\]]*\\b"
                + longName + "\\b.*" ) );
    }
}

/*
 * Tests UnixFile.getAttributesWithSize on real files made in a temporary folder, each given its
 * mode by running chmod. The expected owner and group come from the file's own
 * PosixFileAttributes, so the checks hold for whoever runs the tests. A returned row is compared
 * as a list of path, symbolic mode, octal mode, owner, group and size; the second test checks that
 * each filter that misses, and an absent file, give null.
 */
package unix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads the attributes of real files that the tests make.
 */
public class UnixFileTest
{
    /**
     * Each test gets a fresh folder, deleted afterwards, so both tests can make a file named
     * plain.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Makes a file of three bytes with the given mode.
     */
    private String make( String name, String mode ) throws Exception
    {
        File file = folder.newFile( name );
        FileWriter out = new FileWriter( file );
        out.write( "abc" );
        out.close();
        // The mode is set by chmod because java.io.File cannot set the setuid or sticky bits;
        // waitFor makes the mode final before anything reads it.
        assertEquals( 0, new ProcessBuilder( new String[] { "chmod", mode, file.getPath() } ).start().waitFor() );
        return file.getPath();
    }

    @Test
    public void readsPermissionsOwnerGroupAndSize() throws Exception
    {
        String setuid = make( "setuid", "4755" );
        String plain = make( "plain", "0644" );
        PosixFileAttributes attributes = Files.readAttributes( new File( plain ).toPath(), PosixFileAttributes.class );
        String owner = attributes.owner().getName();
        String group = attributes.group().getName();
        // Mode 4755 expects s in the owner execute place, and the size 3 counts the bytes of abc.
        assertEquals( Arrays.asList( new Object[] { setuid, "-rwsr-xr-x", "4755", owner, group, new Long( 3 ) } ),
                Arrays.asList( UnixFile.getAttributesWithSize( setuid, null, null, null, true, true ) ) );
        assertEquals( Arrays.asList( new Object[] { plain, "-rw-r--r--", "0644", owner, group, new Long( 3 ) } ),
                Arrays.asList( UnixFile.getAttributesWithSize( plain, "600,644", owner, group, true, true ) ) );
        File sticky = folder.newFolder( "sticky" );
        assertEquals( 0, new ProcessBuilder( new String[] { "chmod", "1777", sticky.getPath() } ).start().waitFor() );
        assertEquals( "1777", UnixFile.getAttributesWithSize( sticky.getPath(), null, null, null, true, true )[2] );
    }

    @Test
    public void filtersAndAbsentFilesGiveNull() throws Exception
    {
        String plain = make( "plain", "0644" );
        assertNull( UnixFile.getAttributesWithSize( plain, "600,755", null, null, true, true ) );
        assertNull( UnixFile.getAttributesWithSize( plain, null, "homefsv2-nobody", null, true, true ) );
        assertNull( UnixFile.getAttributesWithSize( plain, null, null, "homefsv2-nogroup", true, true ) );
        assertNull( UnixFile.getAttributesWithSize( plain, null, null, null, false, true ) );
        assertNull( UnixFile.getAttributesWithSize( plain + ".absent", null, null, null, true, true ) );
    }
}

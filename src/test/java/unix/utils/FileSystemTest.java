package unix.utils;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Test;

/**
 * Checks the filesystem data against what df prints.
 */
public class FileSystemTest
{
    /**
     * @return the filesystem and the mount point of the last line that df -P prints for the path
     */
    public static String[] df( String path ) throws IOException
    {
        Process df = new ProcessBuilder( new String[] { "df", "-P", path } ).start();
        BufferedReader out = new BufferedReader( new InputStreamReader( df.getInputStream() ) );
        String line;
        String last = null;
        while ( ( line = out.readLine() ) != null )
        {
            last = line;
        }
        out.close();
        String[] fields = last.split( "\\s+" );
        return new String[] { fields[0], fields[fields.length - 1] };
    }

    @Test
    public void filesystemAndMountPointAreDfs() throws Exception
    {
        String path = File.createTempFile( "homefsv2", ".test" ).getPath();
        Object[] data = FileSystem.getFSData( path, System.getProperty( "os.name" ) );
        String[] df = df( path );
        assertEquals( path, data[0] );
        assertEquals( df[0], data[1] );
        assertEquals( df[1], data[2] );
        new File( path ).delete();
    }
}

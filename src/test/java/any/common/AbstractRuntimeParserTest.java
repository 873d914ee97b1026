/*
 * Runs real shell commands through AbstractRuntimeParser and ScriptRuntime: it checks that
 * standard output reaches parseStdOut, that standard error is gathered into one message, that an
 * encoding can be named, and that a missing or overrunning command ends as expected; it also
 * checks the static key, value and row splitters on fixed strings.
 */
package any.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/**
 * Runs commands through the parser and its ScriptRuntime, and checks its field rules.
 */
public class AbstractRuntimeParserTest
{
    /**
     * Keeps every line of standard output.
     */
    private static class LinesParser extends AbstractRuntimeParser
    {
        private Vector lines = new Vector();

        LinesParser( String script )
        {
            // Running the script through sh -c lets the tests use redirections and pipes, which
            // ScriptRuntime on its own, with no shell, would pass on as plain arguments.
            super( new ScriptRuntime( new String[] { "sh", "-c", script } ) );
        }

        protected void parseStdOut( InternalBufferedReader data ) throws IOException
        {
            String line;
            while ( ( line = data.readLine() ) != null )
            {
                lines.add( line );
            }
        }
    }

    @Test( timeout = 20000 )
    public void parsesOutputAndError() throws Exception
    {
        LinesParser parser = new LinesParser( "echo out; echo err 1>&2; echo more 1>&2" );
        parser.runAndParse();
        assertEquals( "[out]", parser.lines.toString() );
        // The two error lines are expected joined with nothing between them.
        assertEquals( "errmore", parser.getErrorMessage() );
        assertTrue( parser.getScriptRuntime().isCleanlyFinished() );

        parser = new LinesParser( "printf 'caf\\303\\251\\n'" );
        // The octal escapes are the two UTF-8 bytes of é, so naming UTF-8 must decode them as one
        // character.
        parser.runAndParse( "UTF-8" );
        assertEquals( "[caf\u00e9]", parser.lines.toString() );
        assertNull( parser.getErrorMessage() );

        // more standard error than a pipe holds, written before standard output
        String flood = "yes err | head -n 30000 1>&2; ";
        parser = new LinesParser( flood + "echo out" );
        parser.runAndParse();
        assertEquals( "[out]", parser.lines.toString() );
        // 30000 lines of "err", three characters each with no separator, give 90000; the run ends
        // only if standard error is drained while standard output is awaited, and the test timeout
        // catches a hang.
        assertEquals( 90000, parser.getErrorMessage().length() );
        parser = new LinesParser( flood + "echo out" );
        parser.runAndParse( "UTF-8" );
        assertEquals( "[out]", parser.lines.toString() );
    }

    @Test
    public void splitsFields()
    {
        assertEquals( "a", AbstractRuntimeParser.getKey( " a = b = c", "=" ) );
        assertEquals( "b = c", AbstractRuntimeParser.getValue( " a = b = c", "=" ) );
        assertNull( AbstractRuntimeParser.getKey( "=b", "=" ) );
        assertNull( AbstractRuntimeParser.getKey( "", "=" ) );
        assertNull( AbstractRuntimeParser.getValue( "a", "=" ) );
        // Empty fields come back as null, and a final trailing separator adds no field: the four
        // separators in ":a::b:" give four cells, not five.
        assertArrayEquals( new String[] { null, "a", null, "b" }, AbstractRuntimeParser.getRow( ":a::b:", ":" ) );
        assertArrayEquals( new String[] { "a", null, null }, AbstractRuntimeParser.getRow( "a:::", ":" ) );
    }

    @Test( timeout = 10000 )
    public void commandsFailOrTimeOut() throws Exception
    {
        try
        {
            new ScriptRuntime( new String[] { "/homefsv2/no such command" } ).start();
            fail( "a command that does not exist started" );
        }
        catch ( CollectorException e )
        {
            assertTrue( e.getMessage().contains( "no such command" ) );
        }
        ScriptRuntime sleep = new ScriptRuntime( new String[] { "sleep", "30" } );
        sleep.setTimeout( 1 );
        sleep.start();
        // With a one-second timeout the watchdog destroys sleep, so reading its output meets end
        // of stream long before thirty seconds have passed.
        assertEquals( -1, sleep.getProcess().getInputStream().read() );
        sleep.join();
        assertFalse( sleep.getProcess().isAlive() );
        // join finds the process ended, but the watchdog had already set timedOut, so it is not
        // marked cleanly finished.
        assertFalse( sleep.isCleanlyFinished() );
    }
}

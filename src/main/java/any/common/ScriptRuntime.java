package any.common;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Runs one command, with no shell, and bounds it by a timeout: a process still running when its
 * timeout has passed is destroyed, so that whoever reads its output meets the end of it.
 */
public class ScriptRuntime
{
    private String[] command;

    private Process process = null;

    private int timeout = 60;

    private boolean cleanlyFinished = false;

    private volatile boolean timedOut = false;

    /**
     * @param command the program and its arguments, each argument one element
     */
    public ScriptRuntime( String[] command )
    {
        this.command = command;
    }

    /**
     * Starts the process, and a watchdog that destroys it once the timeout has passed.
     * 
     * @throws CollectorException where the command cannot be started
     */
    public void start() throws CollectorException
    {
        try
        {
            process = Runtime.getRuntime().exec( command );
        }
        catch ( IOException e )
        {
            throw new CollectorException( "The command " + Arrays.asList( command ) + " cannot be started: " + e.getMessage(), e );
        }
        Thread watchdog = new Thread()
        {
            public void run()
            {
                try
                {
                    if ( !process.waitFor( timeout, TimeUnit.SECONDS ) )
                    {
                        timedOut = true;
                        process.destroy();
                    }
                }
                catch ( InterruptedException e )
                {
                    // the process is left to join()
                }
            }
        };
        watchdog.setDaemon( true );
        watchdog.start();
    }

    /**
     * @return the running process, null before start()
     */
    public Process getProcess()
    {
        return process;
    }

    /**
     * @param seconds how long the process may run, and how long join() waits for it
     */
    public void setTimeout( int seconds )
    {
        timeout = seconds;
    }

    /**
     * Waits for the process to end, at most the timeout, and destroys it after that. A process
     * that ended by itself within its timeout is marked cleanly finished.
     */
    public void join()
    {
        if ( process == null )
        {
            return;
        }
        try
        {
            if ( !process.waitFor( timeout, TimeUnit.SECONDS ) )
            {
                process.destroy();
            }
            else if ( !timedOut )
            {
                cleanlyFinished = true;
            }
        }
        catch ( InterruptedException e )
        {
            process.destroy();
        }
    }

    /**
     * @return whether the process ended by itself within its timeout, or was marked so
     */
    public boolean isCleanlyFinished()
    {
        return cleanlyFinished;
    }

    /**
     * Marks the process as cleanly finished.
     */
    public void setCleanlyFinished()
    {
        cleanlyFinished = true;
    }
}

package any.common;

/**
 * Checked exception for a failure of the collector's own work, such as a command that cannot be
 * started.
 */
public class CollectorException extends Exception
{
    /**
     * @param message what failed
     * @param cause the exception that caused it
     */
    public CollectorException( String message, Throwable cause )
    {
        super( message, cause );
    }
}

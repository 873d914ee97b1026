package unix.utils.credentials;

/**
 * An entry that is not a valid user line; it holds the entry as read in place of the user name,
 * so toString gives the entry.
 */
public class InvalidUserEntry extends User
{
    /**
     * @param entry the entry as read
     */
    public InvalidUserEntry( String entry )
    {
        super( entry, null, null );
    }
}

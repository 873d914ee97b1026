package unix.utils.credentials;

import java.util.List;

/**
 * A source of the system's users.
 */
public interface CredentialsProvider
{
    /**
     * Lists the users. Every caller passes false for both flags, and nothing depends on them.
     * 
     * @param first unused
     * @param second unused
     * @return the users, a list that accepts add
     * @throws Exception where the users cannot be read
     */
    List retrieveUsers( boolean first, boolean second ) throws Exception;
}

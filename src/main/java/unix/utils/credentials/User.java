package unix.utils.credentials;

/**
 * A user with a home directory and a shell; users are equal when their names are.
 */
public class User
{
    private String userName;

    private String home;

    private String shell;

    private boolean ldapUser = false;

    /**
     * @param userName the user name
     * @param home the home directory
     * @param shell the login shell
     */
    public User( String userName, String home, String shell )
    {
        this.userName = userName;
        this.home = home;
        this.shell = shell;
    }

    /**
     * @return the user name
     */
    public String getUserName()
    {
        return userName;
    }

    /**
     * @return the home directory
     */
    public String getHome()
    {
        return home;
    }

    /**
     * @return the login shell
     */
    public String getShell()
    {
        return shell;
    }

    /**
     * @return whether the user was taken from the directory (LDAP)
     */
    public boolean isLDAPUser()
    {
        return ldapUser;
    }

    /**
     * @param ldapUser whether the user was taken from the directory (LDAP)
     */
    public void setLDAPUser( boolean ldapUser )
    {
        this.ldapUser = ldapUser;
    }

    /**
     * @return whether the other object is a user of the same name
     */
    public boolean equals( Object other )
    {
        return other instanceof User && userName.equals( ( (User) other ).userName );
    }

    /**
     * @return the hash code of the user name
     */
    public int hashCode()
    {
        return userName.hashCode();
    }

    /**
     * @return the user name
     */
    public String toString()
    {
        return userName;
    }
}

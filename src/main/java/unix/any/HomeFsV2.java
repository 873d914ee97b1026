package unix.any;

import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import unix.utils.FileSystem;
import unix.utils.UnixFile;
import unix.utils.credentials.CredentialsProvider;
import unix.utils.credentials.InvalidUserEntry;
import unix.utils.credentials.LocalCredentialsProvider;
import unix.utils.credentials.User;
import unix.utils.credentials.ldap.LDAPCredentialsProvider;

public class HomeFsV2 extends CollectorV2
{
    private static final int RELEASE = 6;

    private static final String[] TABLENAME       = { "UNIX_HOME_FS_V2" };

    private static final String DESCRIPTION       = "Description: Collects the attributes of the files in the specified "
                                                  + "set that exist in the " + '$' + "HOME directory of a user with a valid user "
                                                  + "account.";

    private static final String PARAM_FILES            = "FILES";

    private static final String PARAM_IGNORED_USERS    = "IGNORED_USERS";

    private static final String PARAM_IGNORED_SHELLS   = "IGNORED_SHELLS";

    private static final String PARAM_PERM             = "PERM";

    private static final String PARAM_OWNER            = "OWNER";

    private static final String PARAM_GROUP            = "GROUP";

    private static final String PARAM_SCAN_LOCAL       = "SCAN_LOCAL";

    private static final String PARAM_SCAN_REMOTE      = "SCAN_REMOTE";
    
    private static final String PARAM_PROCESS_LDAP_INFO = "PROCESS_LDAP_INFO";

    private static final String[] PARAMETERS      = { PARAM_FILES, PARAM_IGNORED_USERS, PARAM_IGNORED_SHELLS, PARAM_PERM,
                                                          PARAM_OWNER, PARAM_GROUP, PARAM_SCAN_LOCAL, PARAM_SCAN_REMOTE, PARAM_PROCESS_LDAP_INFO };

    /**
     * Column order here fixes the record indexes used in executeV2.
     */
    private static final CollectorTable.Column[][] TABLE_DEFINITION =
    {
        {
                new CollectorTable.Column( "USER", Types.VARCHAR, 100 ), new CollectorTable.Column( "FILE", Types.VARCHAR, 256 ),
                new CollectorTable.Column( "TEXT_PERMISSIONS", Types.VARCHAR, 11 ), new CollectorTable.Column( "OCTAL_PERMISSIONS", Types.VARCHAR, 4 ),
                new CollectorTable.Column( "OWNER", Types.VARCHAR, 32 ), new CollectorTable.Column( "GROUP", Types.VARCHAR, 32 ), new CollectorTable.Column( "SIZE", Types.BIGINT, 0 ),
                new CollectorTable.Column( "FILESYSTEM", Types.VARCHAR, 256 ), new CollectorTable.Column( "MOUNT_POINT", Types.VARCHAR, 256 ), new CollectorTable.Column( "USER_TYPE", Types.SMALLINT, 0 )
        }
    };

    private static final String[] COMPATIBLE_OS   = { "AIX", "HP-UX", "LINUX", "SUNOS" };

    private static final String DEFAULT_PASSWD    = "/etc/passwd";

    private final String COLLECTOR_NAME = this.getClass().getName();

    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

    /**
     * Derived from the runtime class name, for example "unix.any.HomeFsV2Messages".
     */
    private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

    private Logger log = new Logger( this );

    /**
     * Holds 0, 1 or 2; it is set only when PROCESS_LDAP_INFO has exactly one value, and 0 means no
     * LDAP lookup.
     */
    private int processLDAPInfo = 0; //Default
    
    /**
     * Returns the list of operating systems that this collector is compatible
     * with. An operating system designation in this list is the short
     * designation for the operating system found in the os.name system property
     * data.
     * 
     * @return the compatible operating systems list
     */
    public String[] getCompatibleOS()
    {
        return COMPATIBLE_OS;
    }

    /**
     * Returns the release number of this collector.
     * 
     * @return the release number of this collector.
     */
    public int getReleaseNumber()
    {
        return RELEASE;
    }

    /**
     * Returns a human-readable description of the collector that is to be used
     * in a user interface.
     * 
     * @return the human readable description of the collector
     */
    public String getDescription()
    {
        return DESCRIPTION;
    }

    /**
     * Returns vector of non required parameters for the collector. If this
     * collector takes no non required parameters then an empty Vector object is
     * returned.
     * 
     * @return the vector of non required collector parameters
     */
    public Vector getParameters()
    {
        // A new Vector is returned on each call, so callers cannot change PARAMETERS through it.
        Vector params = new Vector();
        params.addAll( Arrays.asList( PARAMETERS ) );
        return params;
    }

    /**
     * Returns the output tables of this collector identified by a list of table
     * names and their column descriptions. If this collector produces no output
     * table then a table with no columns is returned.
     * 
     * @return the array of table objects for this collector
     */
    public CollectorTable[] getTables()
    {
        CollectorTable[] tables = new CollectorTable[TABLENAME.length];
        for ( int i = 0; i < TABLENAME.length; i++ )
        {
            tables[i] = new CollectorTable( TABLENAME[i] );
            // TABLE_DEFINITION row i describes the table named TABLENAME[i]; the two arrays must
            // stay the same length.
            for ( int j = 0; j < TABLE_DEFINITION[i].length; j++ )
            {
                tables[i].addColumn( TABLE_DEFINITION[i][j] );
            }
        }
        return tables;
    }

    /**
     * Checks parameter vector for null and empty values, returns vector with
     * trimmed non-empty values
     * 
     * @param parmVector the vector to remove null and blank values from
     * @return Vector the vector with empty values removed
     */
    private Vector removeEmptyValues( Vector parmVector )
    {
        // Null and blank entries are dropped, and the rest are trimmed. For example, [" 644 ", "",
        // null] becomes ["644"].
        Vector nonEmpty = new Vector();
        for ( int i = 0; i < parmVector.size(); i++ )
        {
            String str = (String) parmVector.elementAt( i );
            if ( str != null && str.trim().length() > 0 )
            {
                nonEmpty.add( str.trim() );
            }
        }
        return nonEmpty;
    }

   
    /**
     * Iterates a parameter vector and returns a string containing the values
     * separated by commas. If the vector does not have any values, a null is
     * returned.
     * 
     * @param parmVector the vector values to convert
     * @return the comma separated string
     */
    private String buildCommaSeparatedList( Vector parmVector )
    {
        // Joins values with commas and no spaces. For example, ["644", "755"] gives "644,755", and
        // an empty vector gives null.
        String result = "";
        for ( int cnt = 0; cnt < parmVector.size(); cnt++ )
        {
            String val = ( (String) parmVector.elementAt( cnt ) ).trim();
            if ( !result.equals( "" ) )
            {
                result += ",";
            }
            result += val.trim();
        }
        if ( result.equals( "" ) )
        {
            result = null;
        }
        return result;
    }

    /**
     * Perform a scan of the home directories of the local users (and, depending
     * on the PROCESS_LDAP_INFO parameter, the LDAP users) and collect the
     * attributes of the files provided in the files parameter.
     * 
     * @return Message[] - an array of statement Messages (VariableBindings Sets)
     *         containing the file attributes
     */
    public Message[] executeV2()
    {
        BufferedReader input = null;
        File passwordFile = null;

        log.loggInit();
        log.setAppendToStdout( true );
        log.logCollectorEntryInformation();
        entry( this, "executeV2()" );
      
        passwordFile = new File( DEFAULT_PASSWD );
        // The collector fails before any parameter is checked if the password file is absent.
        if ( !passwordFile.exists() )
        {
            exit( this, "executeV2()" );
            return new Message[] { errorMessage( "HCVHC0003E", COMMON_MESSAGE_CATALOG, "File {0} does not exist.",
                    new Object[] { DEFAULT_PASSWD } ) };
        }

        // Get the files from the required parameter.
        // Error if no files are provided
        Vector files = removeEmptyValues( getParameterValues( PARAM_FILES ) );
        // FILES is the only required parameter; values that are all blank count as missing.
        if ( files.isEmpty() )
        {
            exit( this, "executeV2()" );
            return new Message[] { errorMessage( "HCVHC0008E", COMMON_MESSAGE_CATALOG, "Required parameter {0} is missing.",
                    new Object[] { PARAM_FILES } ) };
        }
        Object[] attribs = new Object[6];
        CollectorTable[] tables = getTables();
        Vector[] columns = new Vector[TABLENAME.length];
        Message[] stats = new Message[TABLENAME.length];
        for ( int i = 0; i < TABLENAME.length; i++ )
        {
            stats[i] = new Message( TABLENAME[i] );
            columns[i] = tables[i].getColumns();
            String[] headers = new String[columns[i].size()];
            for ( int j = 0; j < columns[i].size(); j++ )
            {
                headers[j] = ( (CollectorTable.Column) columns[i].elementAt( j ) ).getName();
            }
            // Row 0 of the data vector holds the column names; data rows follow in the same order.
            stats[i].getDataVector().addElement( headers );
        }// end for

        try
        {
            // Retrieve the optional parameters
            Vector perm = removeEmptyValues( getParameterValues( PARAM_PERM ) );
            Vector owner = removeEmptyValues( getParameterValues( PARAM_OWNER ) );
            Vector group = removeEmptyValues( getParameterValues( PARAM_GROUP ) );
            Vector scan_local = removeEmptyValues( getParameterValues( PARAM_SCAN_LOCAL ) );
            Vector scan_remote = removeEmptyValues( getParameterValues( PARAM_SCAN_REMOTE ) );
           
            // for the LOCAL and REMOTE flags, if not specified we'll turn them
            // both on
            // if both are turned off, return an error.
            // If there are multiple values, throw an error.            
            if ( scan_local.size() > 1 )
            {
                exit( this, "executeV2()" );
                return new Message[] { errorMessage( "HCVHC0010E", COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.",
                        new Object[] { PARAM_SCAN_LOCAL } ) };
            }            
            if ( scan_remote.size() > 1 )
            {
                exit( this, "executeV2()" );
                return new Message[] { errorMessage( "HCVHC0010E", COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.",
                        new Object[] { PARAM_SCAN_REMOTE } ) };
            }
            
            // An absent SCAN_LOCAL counts as 1. Only 0 or 1 is accepted, so "2" or "yes" returns
            // an error.
            int scan_local_val = 1;
            try
            {
                if ( scan_local.size() != 0 ) scan_local_val = Integer.parseInt( scan_local.elementAt( 0 ).toString() );
            }
            catch ( NumberFormatException nfe )
            {
                exit( this, "executeV2()" );
                return new Message[] { errorMessage( "HCVHC0009E", COMMON_MESSAGE_CATALOG,
                        "Incorrect values for parameter {0} were specified.", new Object[] { PARAM_SCAN_LOCAL } ) };
            }

            boolean local_scan = true;
            if ( scan_local_val == 0 )
            {
                local_scan = false;
            }
            else if ( scan_local_val != 1 )
            {
                exit( this, "executeV2()" );
                return new Message[] { errorMessage( "HCVHC0009E", COMMON_MESSAGE_CATALOG,
                        "Incorrect values for parameter {0} were specified.", new Object[] { PARAM_SCAN_LOCAL } ) };
            }

            // Same rule as SCAN_LOCAL: an absent value is 1, and anything other than 0 or 1 is
            // rejected.
            int scan_remote_val = 1;
            try
            {
                if ( scan_remote.size() != 0 ) scan_remote_val = Integer.parseInt( scan_remote.elementAt( 0 ).toString() );
            }
            catch ( NumberFormatException nfe )
            {
                exit( this, "executeV2()" );
                return new Message[] { errorMessage( "HCVHC0009E", COMMON_MESSAGE_CATALOG,
                        "Incorrect values for parameter {0} were specified.", new Object[] { PARAM_SCAN_REMOTE } ) };
            }

            boolean remote_scan = true;
            if ( scan_remote_val == 0 )
            {
                remote_scan = false;
            }
            else if ( scan_remote_val != 1 )
            {
                exit( this, "executeV2()" );
                return new Message[] { errorMessage( "HCVHC0009E", COMMON_MESSAGE_CATALOG,
                        "Incorrect values for parameter {0} were specified.", new Object[] { PARAM_SCAN_REMOTE } ) };
            }

            // Turning off both local and remote scanning would produce no rows, so it is rejected.
            if ( !local_scan && !remote_scan )
            {
                exit( this, "executeV2()" );
                return new Message[] { errorMessage( "HCVHC0015E", COMMON_MESSAGE_CATALOG,
                        "Both the {0} and {1} parameters have been set to 0 (false). At least one must be set to 1 (true).",
                        new Object[] { PARAM_SCAN_LOCAL, PARAM_SCAN_REMOTE } ) };
            }

            // An empty filter list becomes null rather than an empty string.
            String perm_filter = buildCommaSeparatedList( perm );
            String owner_filter = buildCommaSeparatedList( owner );
            String group_filter = buildCommaSeparatedList( group );

            // Get the shells to ignore from the optional parameter
            Vector ignored_shells = removeEmptyValues( getParameterValues( PARAM_IGNORED_SHELLS ) );

            // Get the users to ignore from the optional parameter
            Vector ignored_users = removeEmptyValues( getParameterValues( PARAM_IGNORED_USERS ) );
            
            // Retrieve lists of local users and LDAP users according to the PROCESS_LDAP_INFO parameter value
            List localUsersList = null; 
            List ldapUsersList = null;  
            String osName = System.getProperty( "os.name" );
            log.debug( "osName: "+osName );
            Vector ldapParameter = removeEmptyValues( getParameterValues( PARAM_PROCESS_LDAP_INFO ) );
            int size = ldapParameter.size();
            if (size == 1)
            {
                String processLDAPInfoString = (String)ldapParameter.get( 0 );
                processLDAPInfoString = processLDAPInfoString.trim();
                // Only the exact strings "0", "1" and "2" pass this check, so the parseInt below
                // cannot fail.
                if (!(processLDAPInfoString.equals("0") || processLDAPInfoString.equals("1") || processLDAPInfoString.equals("2")))
                {
                    exit( this, "executeV2()" );
                    return new Message[] { errorMessage( "HCVHC0030E", COMMON_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.",
                            new Object[] { processLDAPInfoString, PARAM_PROCESS_LDAP_INFO } ) };
                }
                processLDAPInfo = Integer.parseInt( processLDAPInfoString );
            }
            else if (size > 1)
            {
                exit( this, "executeV2()" );
                return new Message[] { errorMessage( "HCVHC0010E", COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.",
                        new Object[] { PARAM_PROCESS_LDAP_INFO } ) };
            }        
            log.debug( "ldapParameter: "+ldapParameter);     
            
            //Retrieve local Users
            CredentialsProvider localCredentialsProvider = new LocalCredentialsProvider( this, false );
            localUsersList = localCredentialsProvider.retrieveUsers( false, false );
            log.debug( "localUsersList contains..." +( null != localUsersList ? localUsersList.size(): 0));
    	    List userList = localUsersList;	    	   	    	
            
            // If there is a defined value for the parameter PROCESS_LDAP_INFO, 
            // We'll retrieve the LDAP user list for 1- non-AIX OSs, and 2- AIX
    	    if (processLDAPInfo == 1 && !"AIX".equalsIgnoreCase( osName ))
            {
    	        log.debug( "Retrieving LDAP users for OS: "+osName );
    	        CredentialsProvider ldapCredentialsProvider = new LDAPCredentialsProvider( this );
    	        ldapUsersList = ldapCredentialsProvider.retrieveUsers( false, false );    		
            }
    	    
    	    if (processLDAPInfo == 2 && "AIX".equalsIgnoreCase( osName ))
            {
    	        log.debug( "Retrieving LDAP users for AIX" );
    	        CredentialsProvider ldapCredentialsProvider = new LDAPCredentialsProvider( this );
    	        ldapUsersList = ldapCredentialsProvider.retrieveUsers( false, false );    		
            }
    	    
    	    log.debug( "ldapUsersList contains..." +( null != ldapUsersList ? ldapUsersList.size(): 0));
    	    
    	    //Build the final list of local and unique LDAP users 
    	    if ( null != ldapUsersList )
            {
                for ( int i = 0; i < ldapUsersList.size(); i++ )
                {
                    User user = (User) ldapUsersList.get( i );
                    // userList is the same object as localUsersList, so each LDAP user added below
                    // is also seen by later contains checks. A name that appears twice in the LDAP
                    // list is therefore added only once. Matching uses User.equals, and the list
                    // returned by retrieveUsers must accept add.
                    if ( !localUsersList.contains( user ) )
                    {                
                        user.setLDAPUser( true );
                        userList.add( user );
                    }
                }
            }//END - LDAP USERS processing
            
            // Retrieve list of home directories to scan.
            Hashtable home_dirs = null;
            // An IOException while building the directory table is reported as a read error on the
            // password file.
            try
            {
                home_dirs = getHomeDirectories( userList, ignored_shells, ignored_users);
            }
            catch( IOException e )
            {
                exit( this, "executeV2()" );
                stackTrace( e, this, "executeV2()" );
                return new Message[] { errorMessage( "HCVHC0002E", COMMON_MESSAGE_CATALOG, "An error occurred reading the file {0}.",
                        new Object[] { DEFAULT_PASSWD } ) };
            }

            // Hashtable enumeration order is unspecified, so output rows do not follow password
            // file order.
            Enumeration dirs = home_dirs.keys();
            while ( dirs.hasMoreElements() )
            {
                String path = (String) dirs.nextElement();
                Vector userVal = (Vector) home_dirs.get( path );
                int sizeUsers = userVal.size();                
                Vector[] users = new Vector[sizeUsers];
                for ( int i = 0; i < sizeUsers; i++ )
                {
                    users[i] = (Vector) userVal.get( i );
                }              
                // Scan list of files in the current home directory
                for ( int i = 0; i < files.size(); i++ )
                {
                    try
                    {                       
                        // path always ends in "/", so "/home/joe/" + ".profile" gives
                        // "/home/joe/.profile". The result is read by index: 0 file, 1 text
                        // permissions, 2 octal permissions, 3 owner, 4 group, 5 size.
                        attribs = UnixFile.getAttributesWithSize( path + files.get( i ), perm_filter, owner_filter,
                                group_filter, local_scan, remote_scan );
                    }
                    catch ( NumberFormatException nfe )
                    {
                        stackTrace( nfe, this, "executeV2()" );
                        boolean nameErr = false;
                        Vector errUsrs = new Vector();
                        for ( int cnt = 0; cnt < users.length; cnt++ )
                        {
                            String usr = (String) users[cnt].get( 0 );
                            // Runs only when reading attributes throws NumberFormatException. Any
                            // user of this home directory whose name is longer than eight
                            // characters is also reported as an invalid password entry, on top of
                            // the generic error.
                            if ( usr.length() > 8 )
                            {
                                nameErr = true;
                                errUsrs.add( usr );
                            }
                        }
                        if ( nameErr )
                        {
                            logMessage( "HCVHC0000E", COMMON_MESSAGE_CATALOG,
                                    "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
                                    new Object[] { COLLECTOR_NAME, "executeV2()", nfe.getClass().getName() } );
                            logMessage( "HCVUA0110W", COLLECTOR_MESSAGE_CATALOG,
                                    "An entry that is not valid was found in the password configuration file: {0}. The unrecognized entry is: {1}.",
                                    new Object[] { DEFAULT_PASSWD, errUsrs } );
                        }
                        else
                        {
                            logMessage( "HCVHC0000E", COMMON_MESSAGE_CATALOG,
                                    "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
                                    new Object[] { COLLECTOR_NAME, "executeV2()", nfe.getClass().getName() } );
                        }
                        // Clearing attribs skips this file for every user of the directory, and
                        // the scan goes on with the next file.
                        attribs = null;
                    }

                    // If there was data for the file, add it to the Statement Message VariableBinding Set
                    if ( attribs != null )
                    {
                        // Add line to table data matrix
                        for ( int j = 0; j < users.length; j++ )
                        {
                            Object[] fsInfo = FileSystem.getFSData( attribs[0].toString(), System.getProperty( "os.name" ) );
                            // With no filesystem data the row is still written, using empty
                            // strings; only indexes 1 and 2 are read.
                            if ( fsInfo == null )
                            {
                                fsInfo = new Object[] { "", "", "" };
                            }
                            // Record indexes must follow the column order in TABLE_DEFINITION,
                            // since the header row was built from it.
                            Object[] record = new Object[TABLE_DEFINITION[0].length];
                            record[0] = users[j].get( 0 ); //Username
                            record[1] = attribs[0]; //File
                            record[2] = attribs[1]; //Permissions
                            record[3] = attribs[2]; //Octal Permissions
                            record[4] = attribs[3]; //Owner
                            record[5] = attribs[4]; //Group
                            record[6] = attribs[5]; //Size
                            record[7] = fsInfo[1];  //Filesystem
                            record[8] = fsInfo[2];  //Mount Point                     
                            // USER_TYPE is 1 for users taken from LDAP and 0 for local users.
                            record[9] = new Short(((Boolean)users[j].get( 1 )).booleanValue() ? (short) 1 : (short) 0);//User Type
                            stats[0].getDataVector().addElement( record );
                        }
                    }
                }
            }
        }
        catch(LocalizedException le)
        {
            exit( this, "executeV2()" );
            stackTrace( le, this, "executeV2()" );
            return new Message[] { errorMessage( le ) };
        }
        catch ( Exception e )
        {
            exit( this, "executeV2()" );
            stackTrace( e, this, "executeV2()" );
            return new Message[] { errorMessage( "HCVHC0000E", COMMON_MESSAGE_CATALOG,
                    "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
                    new Object[] { COLLECTOR_NAME, "executeV2()", e.getClass().getName() } ) };
        }
        finally
        {
            try
            {
                if ( input != null )
                {
                    input.close();
                }
            }
            catch ( Exception e )
            {
                stackTrace( e, this, "executeV2()" );
            }
        }
        log.logResultMessages( stats );
        exit( this, "executeV2()" );
        return stats;
    }

    /** 
     * Generates a Hashtable of home directories, containing a Vector of userNames and isLDAP flag
     * built from the user name, shell and home directory of each user in the list
     * @param userList - List containing local users and LDAP users, if there were any
     * @param ignored_shells - List of ignored shells
     * @param ignored_users - List of ignored users
     * @return Hashtable with the listing of the home directories            
     * @throws Exception
     */
    private Hashtable getHomeDirectories( List userList, Vector ignored_shells, Vector ignored_users) throws Exception
    {     
    	Hashtable home_dirs = new Hashtable( );
        User user = null;
        String userName = "";
        String userDirShell = "";
        String userDirHome = "";
        boolean isLdap = false; 
        Vector userVal = null;
        entry( this, "getHomeDirectories" );
        
	    if ( null != userList )
	    {      
    	    Iterator iterator = userList.iterator();
    	    while ( iterator.hasNext() )
    	    {
    	        user = (User) iterator.next();
    	        // Invalid entries from the credentials provider are skipped and only logged.
    	        if (!(user instanceof InvalidUserEntry))
                {
        	        userName = user.getUserName();
        	        userDirShell = user.getShell();
                    userDirHome = user.getHome();
                    isLdap = user.isLDAPUser();
                   
                    // Adds a trailing slash so file names can be appended directly and "/home/joe"
                    // and "/home/joe/" become the same key. For example, "/home/joe" becomes
                    // "/home/joe/", and "/" stays "/".
                    if ( !userDirHome.endsWith( "/" ) && !userDirHome.equals( "/" ) )
                    {
                        userDirHome += "/";
                    }
                    log.debug("Crt user info:"+userName+"||"+userDirShell+"||"+userDirHome);
                    // Ignore lists match exactly and are case-sensitive. Parameter values were
                    // trimmed, but the user's shell and name are compared as returned.
                    if ( !vectorContainsString( ignored_shells, userDirShell ) && !vectorContainsString( ignored_users, userName ) )
                    {
                        // enter in the table user and isLDAP value as Vector
                        userVal = new Vector();
                        userVal.add( userName );
                        userVal.add( new Boolean(isLdap) );
                        // If the path is not in the hash table, add it and add its username to the value.
                        if ( !home_dirs.containsKey( userDirHome ) )
                        {
                            Vector val = new Vector();
                            val.add( userVal );
                            home_dirs.put( userDirHome, val );
                        }
                        // If the path is already listed in the home directories, append the username to the value
                        else
                        {   
                            ( (Vector) home_dirs.get( userDirHome ) ).add( userVal );
                        }
                    }
                    else
                    {
                        log.debug("Crt user shell or username is ignored....");
                    }
                }
                else
                {
                    log.debug("invalid user "+user);
                }
    	    }
	    }
        exit( this, "getHomeDirectories" );
        return home_dirs;
    }
     
    /**
     * Retrieve a list of users home directories from the password buffer. User
     * names are retrieved as a comma-delimited list from the user name field
     * found in the password file. Ignored user home directories based on shell
     * name and user name ignore lists are not included in the list.
     * 
     * @param input BufferedReader of the password file to process
     * @param ignored_shells Vector containing a list of shells to ignore.
     * @param ignored_users Vector containing a list of user names to ignore.
     * @return Hashtable with the listing of the home directories
     * @throws Exception any errors retrieving the file.
     */
    public Hashtable getHomeDirectories( BufferedReader input, Vector ignored_shells,
            Vector ignored_users ) throws Exception
    {

        String FIELD_SEPARATOR = ":";

        String line;
        int idx;
        int dir_start;
        int dir_shell_separator_index;
        Hashtable home_dirs = new Hashtable();
        entry( this, "getHomeDirectories" );

        while ( ( line = input.readLine() ) != null )
        {
            line = line.trim();
            // Blank lines and lines starting with "+" or "-" are not treated as user entries.
            if ( ( line.length() != 0 ) && ( !line.startsWith( "+" ) ) && ( !line.startsWith( "-" ) ) )
            {
                int tokenCount = 0;
                // Counts colons; a full password entry has seven fields and so six separators.
                // Entries with fewer are logged and skipped.
                for ( idx = 0; ( idx = line.indexOf( FIELD_SEPARATOR, idx ) ) != -1; idx++ )
                {
                    tokenCount++;
                }

                if ( tokenCount < 6 )
                {
                    logMessage( "HCVUA0110W", COLLECTOR_MESSAGE_CATALOG,
                            "An entry that is not valid was found in the password configuration file: {0}. The unrecognized entry is: {1}.",
                            new Object[] { DEFAULT_PASSWD, line } );
                }
                else
                {
                    // Shell and home are located from the end of the line, so extra colons in
                    // earlier fields do not shift them. For example,
                    // "joe:x:100:10:Joe:/home/joe:/bin/sh" gives user "joe", shell "/bin/sh" and
                    // dir "/home/joe/".
                    dir_shell_separator_index = line.lastIndexOf( FIELD_SEPARATOR );
                    String shell = line.substring( dir_shell_separator_index + 1 );
                    String user = line.substring( 0, line.indexOf( FIELD_SEPARATOR ) );
                    if ( !vectorContainsString( ignored_shells, shell ) &&
                         !vectorContainsString( ignored_users, user ) )
                    {
                        dir_start = line.lastIndexOf( FIELD_SEPARATOR, dir_shell_separator_index - 1 );
                        // Retrieve the directory pathname from between the last two colons
                        String dir = line.substring( dir_start + 1, dir_shell_separator_index );
                        if ( !dir.endsWith( "/" ) && !dir.equals( "/" ) )
                        {
                            dir += "/";
                        }
                        // If the path is not in the hash table, add it and add its username to the value.
                        if ( !home_dirs.containsKey( dir ) )
                        {
                            home_dirs.put( dir, user );
                        }
                        // If the path is already listed in the home directories, append the username to the value
                        else
                        {
                            // Unlike the private overload, values here are comma-joined user
                            // names, for example "joe,ann" for a shared directory.
                            String users = (String) home_dirs.get( dir ) + "," + user;
                            home_dirs.put( dir, users );
                        }
                    }
                }
            }
        }
        exit( this, "getHomeDirectories" );
        return home_dirs;
    }

    /**
     * Determine whether the specified vector contains the specified string.
     * 
     * @param v Vector to search
     * @param test String to search for
     * @return boolean true if the string is found.
     */
    private boolean vectorContainsString( Vector v, String test )
    {
        // A null vector matches nothing; test must not be null, since equals is called on it.
        for ( int i = 0; v != null && i < v.size(); i++ )
        {
            if ( test.equals( v.elementAt( i ) ) )
            {
                return true;
            }
        }
        return false;
    }
}

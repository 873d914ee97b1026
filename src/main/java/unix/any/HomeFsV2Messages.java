/*
 * Supplies the text for a check as a ListResourceBundle: a static key/value table maps the
 * description key and one warning ID to strings, and getContents hands that table to the bundle
 * for lookup by key.
 */
package unix.any;

import java.util.ListResourceBundle;

/**
* HomeFsV2Messages.java
*
* Resource bundle holding the description and messages of the HomeFs check.
**/

public class HomeFsV2Messages
    extends ListResourceBundle
{

/**
 * Legal notice kept as a string constant; nothing in this class reads it.
 */
private final static String COPYRIGHT =
    "Acme Systems Confidential " +
    "OCO Source Materials " +
    "5724-F82 " +
    "(C) Copyright Acme Systems 2003, 2004 " +
    "The source code for this program is not published " +
    "or otherwise divested of its trade secrets, irrespective of what " +
    "has been deposited with the U.S. Copyright Office.";

/**
 * Matches this class's package and name, so it can serve as the base name when loading the bundle.
 */
public static final String CLASS_NAME = "unix.any.HomeFsV2Messages";

// -----------------------------------------------------------------------------
//
// Static variables for message IDs
//
// -----------------------------------------------------------------------------

public static final String description = "description";
/**
 * Warning key whose text takes two MessageFormat arguments: {0} is the password configuration file
 * and {1} the unrecognized entry.
 */
public static final String HCVUA0110W = "HCVUA0110W";

// -----------------------------------------------------------------------------
//
// message file contents
//
// -----------------------------------------------------------------------------

    private static final Object[][] contents_ =
    {
        // { key, value }
        { description,
          "Description: Collects the attributes of the files in the specified set " +
          "that exist in the $HOME directory of a user with a valid user account." },
        { HCVUA0110W,
          "HCVUA0110W An entry that is not valid was found in the password " +
          "configuration file: {0}. The unrecognized entry is: {1}." }
    };

    /**
     * Returns the shared array itself rather than a copy, so callers must not modify it.
     */
    public Object [][] getContents() { return contents_; }
}

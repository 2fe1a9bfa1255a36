package unix.multi;

import java.util.ListResourceBundle;

/**
 * Strings that are used in by ShadowV1.
 *
 */

public class ShadowV1Messages extends ListResourceBundle {

    // Input: none
    // Desc: This is the copyright for this file.
 private static final String COPYRIGHT =
            "Acme Confidential OCO Source Materials 5724-F82 (C) Copyright Acme Ltd. 2003, 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

    // Input: none
    // Desc: This is the class name of this class.
    public static final String CLASS_NAME = "unix.multi.ShadowV1Messages";

    // Input: none
    // Desc: This is the key that identifies the description.
    public static final String description = "description";

    /**
     * Returns the message catalog.
     * <P>
     *
     * @return the message catalog
     */
    public Object[][] getContents() {
        // The table holds a single "description" entry used as the collector's description text.
        return contents_;
    }

    private static final Object[][] contents_ = {
        {"description", "Description: Collects password attributes from the /etc/shadow file.\nCommands: CheckPasswdCompliance."},
    };
}

/*
 * Reads the shadow password file line by line and turns each colon-separated entry into one row of
 * a single table: the user name, the aging fields as dates and integers, the flag field, and six
 * SMALLINT indicator columns derived from the password field. getTables builds the column layout
 * from the static definitions, and executeV2 uses that layout both to emit a header row of column
 * names and to size each row array. Rows build up in one Message per table. A missing file yields
 * only the header, while an open, read or unexpected failure replaces everything with a single
 * error message. getAllTokens supplies the field split and keeps empty fields so that field
 * positions stay fixed.
 */
package unix.multi;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Date;
import java.sql.Types;
import java.util.Vector;

import java.nio.charset.MalformedInputException;

import unix.utils.password.EncryptedPassword;
import unix.utils.password.EncryptionMgr;
import unix.utils.password.InvalidEncryptionException;

/**
 * ShadowV1 -- collector to parse and collect data from
 * the UNIX system password file (shadow) /etc/shadow.
 *
 */

public class ShadowV1 extends CollectorV2 {

  // collector details
  private final static int RELEASE = 6;
  /**
   * Entry i here pairs with row i of TABLE_DEFINITION; getTables and executeV2 both walk the two
   * arrays by the same index.
   */
  private final static String TABLENAME[] = {"UNIX_SHADOW_V1"};
  private final static String DESCRIPTION = "Description: Collects password attributes from /etc/shadow file. <br/>Command: CheckPasswdCompliance.";
  /**
   * USERNAME holds up to 32 characters and FLAG up to 10.
   */
  private final static CollectorV2.CollectorTable.Column TABLE_DEFINITION[][] = {{
                                                             new CollectorV2.CollectorTable.Column("USERNAME", Types.VARCHAR, 32),
                                                             new CollectorV2.CollectorTable.Column("LASTCHG", Types.DATE, 0),
                                                             new CollectorV2.CollectorTable.Column("MINAGE", Types.INTEGER, 0),
                                                             new CollectorV2.CollectorTable.Column("MAXAGE", Types.INTEGER, 0),
                                                             new CollectorV2.CollectorTable.Column("WARNDAYS", Types.INTEGER, 0),
                                                             new CollectorV2.CollectorTable.Column("INACTIVE", Types.INTEGER, 0),
                                                             new CollectorV2.CollectorTable.Column("EXPIRE", Types.DATE, 0),
                                                             new CollectorV2.CollectorTable.Column("FLAG", Types.VARCHAR, 10),
                                                 new CollectorV2.CollectorTable.Column("IS_ACCOUNT_ACTIVE", Types.SMALLINT, 0),
                                                 new CollectorV2.CollectorTable.Column("IS_PASSWD_EMPTY", Types.SMALLINT, 0),
                                                 new CollectorV2.CollectorTable.Column("IS_PASSWD_ENCRYPT_USERNAME", Types.SMALLINT, 0),
                                                 new CollectorV2.CollectorTable.Column("IS_MD5", Types.SMALLINT, 0),
                                                 new CollectorV2.CollectorTable.Column("IS_BLOWFISH", Types.SMALLINT, 0),
                                                 new CollectorV2.CollectorTable.Column("IS_DES", Types.SMALLINT, 0)}
  };
  private final static String[] COMPATIBLE_OS = new String[] {"LINUX", "SUNOS", "HP-UX"};

  // common message catalog and other class constants
  // class constants
  private final String COLLECTOR_NAME = getClass().getName();
  private final static String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
  private final static String EXECUTE_METHOD_NAME = "executeV2()";
  private final static String DEFAULT_FILE = "/etc/shadow";

  int DES_SALT_LEN = 2;
  int MD5_SALT_LEN = 12;

  private final static short TRUE = 1;
  private final static short FALSE = 0;

  /**
   * This is 86,400,000 and fits in an int; it is always multiplied by a long day count, so the
   * product is computed in long arithmetic.
   */
  private final static long MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
  /**
   * Read and lowercased once at class load; only the values "sunos" and "linux" change how entries
   * are parsed.
   */
  private static final String os_name = System.getProperty("os.name").toLowerCase();

    /**
     * These are row-array indices for the indicator columns. F_BASE is 8 because the eight shadow
     * fields fill indices 0 to 7, so these offsets must follow the column order in
     * TABLE_DEFINITION.
     */
    final static int F_BASE = 8;
    final static int F_ACCOUNT_ACTIVE = F_BASE;
    final static int F_PASS_EMPTY = F_BASE + 1;
    final static int F_PASS_SAME_AS_UNAME = F_BASE + 2;
    final static int F_IS_MD5 = F_BASE + 3;
    final static int F_IS_BLOWFISH = F_BASE + 4;
    final static int F_IS_DES = F_BASE + 5;

  /*
   * Returns a list of compatible operating systems
   */
  public String[] getCompatibleOS() {
    return COMPATIBLE_OS;
  }

  /*
   * Returns the release number of this collector
   */
  public int getReleaseNumber() {
    return RELEASE;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public Vector getParameters() {
    return new Vector();
  }

  /**
   * Builds new table objects on each call; the column order added here is the order executeV2
   * relies on for both the header row and the row indices.
   */
  public CollectorV2.CollectorTable[] getTables() {
    CollectorV2.CollectorTable  table[] = new CollectorV2.CollectorTable[TABLENAME.length];

    for (int i = 0; i < TABLENAME.length; i++) {
      table[i] = new CollectorV2.CollectorTable(TABLENAME[i]);
      for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
        table[i].addColumn(TABLE_DEFINITION[i][j]);
      }
    }

    return table;
  }

  public Message[] executeV2() {

    // Every return path below calls exit first, so entry and exit stay paired.
    entry(this, EXECUTE_METHOD_NAME);

    CollectorV2.CollectorTable tables[] = getTables();
    Vector[] definitions = new Vector[TABLENAME.length];
    Message msg[] = new Message[TABLENAME.length];
    for (int i = 0; i < TABLENAME.length; i++) {
      msg[i] = new Message(TABLENAME[i]);
      definitions[i] = tables[i].getColumns();

      String[] colNames = new String[definitions[i].size()];
      for (int j = 0; j < definitions[i].size(); j++) {
        colNames[j] = ((CollectorV2.CollectorTable.Column) definitions[i].
                       elementAt(j)).getName();
      }
      // The first element of each message's data vector is the column-name array, and data rows
      // follow it.
      msg[i].getDataVector().addElement(colNames);
    }

    // introduce variables to prepare for parsing
    BufferedReader in = null;

    try { // wrapper try statement - provides general exception handling

      File file = new File(DEFAULT_FILE);

      // ================================================================
      // if the file to collect does not exist, log warning message and return
      // ================================================================
      if (!file.exists()) {
        logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG,
                   "File {0} does not exist.", new Object[] {DEFAULT_FILE});
        exit(this, EXECUTE_METHOD_NAME);
        // The messages returned here hold only their header rows.
        return msg;
      }

      // ================================================================
      // prepare for parsing
      // ================================================================
      in = new BufferedReader(new InputStreamReader(new FileInputStream(
          DEFAULT_FILE), "US-ASCII"));

      // Starts as non-null so the loop body runs at least once; readLine returning null is what
      // ends the loop.
      String line = "";
      boolean fileEmpty = true;
      int lineno = 0;

      while (line != null) {
        try {
        	lineno++;
					line = in.readLine();
					if (line == null) break;		// exit the loop... but we already incremented the line
        } catch (MalformedInputException e) {
					String errorInfo = "Line number: " + lineno;
        	logMessage("HCVHC0028W", COMMON_MESSAGE_CATALOG,
          	"An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.",
          	new Object[]{DEFAULT_FILE, errorInfo});
        	// Reset to non-null so the while condition keeps the loop going after a bad line.
        	line = "";
        	in.skip(1);		// skip the offending character
        	continue;			// go to the top of the loop
        }
        line = line.trim();

        // Blank lines and lines starting with '+' or '-' are skipped without a row or a warning.
        if (line.length() == 0 || line.charAt(0) == '+' || line.charAt(0) == '-') {
          continue;
        }
        else {

          // tokenize the line
          Object data[] = new Object[definitions[0].size()];

	        // Empty fields are kept, so "root:x:19000::::::" gives nine tokens, indices 0 to 8,
	        // matching the nine shadow fields.
	        Vector alltokens = getAllTokens(line, ':');
	        int len = alltokens.size();

	     		// On SunOS three fields are enough and any missing later fields stay null. On
	     		// every other system an entry needs all nine fields or it is logged and skipped.
	     		if (os_name.equals("sunos")) {
	       		if ( len < 3 ) {
	          	logMessage("HCVHC0028W", COMMON_MESSAGE_CATALOG,
	              "An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.",
	              new Object[]{DEFAULT_FILE, line});
	          	continue;
	         	}
	         }
	        else if (len < 9) {
            logMessage("HCVHC0028W", COMMON_MESSAGE_CATALOG,
              "An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.",
              new Object[]{DEFAULT_FILE, line});
            continue;
          }

	        int i = 0;

          try {

	      		String tmp = null;

            // i tracks the next row column; the user name is token 0 and column 0, while the
            // password token goes to no column.
            data[i++] = alltokens.get(0);
            String userName = (String) data[i - 1];

            // password:
            String password =(String)alltokens.get(1);

            // last change:
            tmp = (String)alltokens.get(2);
            // The field counts days since the epoch, so 19000 becomes 19000 * 86,400,000
            // milliseconds. Only the emptiness test trims, so a field with surrounding spaces
            // throws NumberFormatException and drops the row.
            data[i++] = tmp == null || tmp.trim().length() == 0 ? null : new Date(
                Long.parseLong(tmp) * MILLIS_IN_DAY);

            // min age, max age, warning days, inactive days:
            for (; i < 6; i++) {
            	// Column i takes token i + 1, so columns 2 to 5 receive tokens 3 to 6. The bound
            	// check leaves a column null when a short SunOS entry lacks the token.
            	if ( i + 1 < len) {
              	tmp = (String)alltokens.get(i + 1);
              	data[i] = tmp == null || tmp.trim().length() == 0 ? null : new Integer(tmp);
              }
            }

            // expire: a negative value (or zero, except on Linux) means no expiry
            if ( i + 1 < len) {
            	tmp = (String)alltokens.get(i + 1);
              if (tmp == null || tmp.trim().length() == 0) data[i] = null;
              else {
                long maxAge = Long.parseLong(tmp.trim());
                // On Linux only a negative value gives null, so 0 becomes the epoch day; elsewhere
                // 0 also gives null. For example, -1 always gives null.
                data[i] = os_name.equals("linux") ?
                    (maxAge < 0 ? null : new Date(maxAge * MILLIS_IN_DAY)) :
                    (maxAge <= 0 ? null : new Date(maxAge * MILLIS_IN_DAY));
              }
            }

            // flag:
            i++;
            // After the increment i is 7, so the flag column takes token 8, the last shadow field.
            if ( i + 1 < len) {
              tmp = (String)alltokens.get(i + 1);
              data[i] = tmp;
            }

            // Determine if account is "active"
        		if (password.length() == 0) {
          		// An empty password field is recorded as an active account with an empty password
          		// and no recognised encryption type.
          		data[F_ACCOUNT_ACTIVE] = new Short(TRUE);
          		data[F_PASS_EMPTY] = new Short(TRUE);
          		data[F_PASS_SAME_AS_UNAME] = new Short(FALSE);
	          	data[F_IS_MD5] = new Short(FALSE);
	          	data[F_IS_BLOWFISH] = new Short(FALSE);
	          	data[F_IS_DES] = new Short(FALSE);
	        	}
          	else {
            	// The integer returned here alone chooses which of the four branches fills the six
            	// indicator columns; any other value leaves them unset.
            	int isActive = EncryptionMgr.isAccountActive(password);

            	EncryptedPassword ep = null;

            	switch (isActive) {
            	case EncryptionMgr.UNKNOWN:
              		data[F_ACCOUNT_ACTIVE] = null;
              		data[F_PASS_EMPTY] = null;
	              	data[F_PASS_SAME_AS_UNAME] = null;
	              	data[F_IS_MD5] = new Short(FALSE);
	              	data[F_IS_BLOWFISH] = new Short(FALSE);
	              	data[F_IS_DES] = new Short(FALSE);
	              break;
              case EncryptionMgr.DEFERRED:
	              	data[F_ACCOUNT_ACTIVE] = null;
	              	data[F_PASS_EMPTY] = null;
	              	data[F_PASS_SAME_AS_UNAME] = null;
	              	data[F_IS_MD5] = null;
	              	data[F_IS_BLOWFISH] = null;
	              	data[F_IS_DES] = null;
                break;
              case EncryptionMgr.FALSE:
	              	data[F_ACCOUNT_ACTIVE] = new Short(FALSE);
	            	data[F_PASS_EMPTY] = null;
	             	data[F_PASS_SAME_AS_UNAME] = null;
	             	data[F_IS_MD5] = null;
	             	data[F_IS_BLOWFISH] = null;
	             	data[F_IS_DES] = null;
	              break;
              case EncryptionMgr.TRUE:
                	data[F_ACCOUNT_ACTIVE] = new Short(TRUE);
                	// isActive==1 implies there must be encrypting
                	ep = EncryptionMgr.getEncryption(password);
                	// Both columns default to FALSE before the try block, so if the check below
                	// throws InvalidEncryptionException they stay FALSE rather than null.
                	data[F_PASS_EMPTY] = new Short(FALSE);
                	data[F_PASS_SAME_AS_UNAME] = new Short(FALSE);
                	try {
                  	if (ep == null || ep.equals("")) data[F_PASS_EMPTY] = new Short(TRUE);
                  	else if (ep.equals(userName)) data[F_PASS_SAME_AS_UNAME] = new Short(TRUE);
                	}
                	catch (InvalidEncryptionException ex) {
                  	// swallow the error
                	}
                data[F_IS_MD5] = new Short(FALSE);
                data[F_IS_BLOWFISH] = new Short(FALSE);
                data[F_IS_DES] = new Short(FALSE);
                // Encryption type 1, 2 and 3 set exactly one of the MD5, Blowfish and DES columns;
                // any other type, or no encryption object, leaves all three FALSE.
                switch (ep == null ? EncryptedPassword.INVALID_ENCRYPT_TYPE : ep.getEncryptionType()) {
                case EncryptedPassword.ENCRYPT_TYPE_MD5:
                  	data[F_IS_MD5] = new Short(TRUE);
                  break;
                case EncryptedPassword.ENCRYPT_TYPE_BLOWFISH:
                  	data[F_IS_BLOWFISH] = new Short(TRUE);
                  break;
                case EncryptedPassword.ENCRYPT_TYPE_DES:
                  	data[F_IS_DES] = new Short(TRUE);
                  break;
              	}
              	break;
							}
	        	}

	        // Reached only after every field parsed, so a file whose lines are all rejected still
	        // counts as empty.
	        fileEmpty = false;        // yes the file has some data

	        msg[0].getDataVector().addElement(data);

	      }
        catch (NumberFormatException e) {
          // A bad number drops only the current entry and parsing continues with the next line.
          logMessage("HCVHC0028W", COMMON_MESSAGE_CATALOG,
                     "An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.",
                     new Object[] {DEFAULT_FILE, line});
        }
      }
    }

    // Logged as a warning and the header-only messages are still returned.
    if (fileEmpty) {
      logMessage("HCVHC0029W", COMMON_MESSAGE_CATALOG,
                 "The file {0} exists but does not contain any valid data.",
                 new Object[] {file});
    }

  }
  catch (FileNotFoundException e) {
    stackTrace(e, this, EXECUTE_METHOD_NAME);
    exit(this, EXECUTE_METHOD_NAME);
    // The error message replaces all rows collected so far.
    return new Message[] {errorMessage("HCVHC0001E",
                                       COMMON_MESSAGE_CATALOG,
                                       "An error occurred opening the file {0}.",
                                       new Object[] {DEFAULT_FILE})};
  }
  catch (IOException e) {
    stackTrace(e, this, EXECUTE_METHOD_NAME);
    exit(this, EXECUTE_METHOD_NAME);
    return new Message[] {errorMessage("HCVHC0002E", COMMON_MESSAGE_CATALOG,
                                       "An error occurred reading the file {0}.",
                                       new Object[] {DEFAULT_FILE})};
  }
  catch (Exception e) {
    // Other runtime failures abort the whole collection the same way, unlike
    // NumberFormatException, which is handled per entry.
    stackTrace(e, this, EXECUTE_METHOD_NAME);
    exit(this, EXECUTE_METHOD_NAME);
    return new Message[] {errorMessage("HCVHC0000E",
                                       COMMON_MESSAGE_CATALOG,
                                       "The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}.",
                                       new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};
  }
  finally {
    // Close the input stream regardless of how the above clause exits
    try {
      // in is still null if the file check returned early or the open failed, so the close is
      // guarded.
      if (in != null) {
        in.close();
      }
    }
    catch (Exception e) {
    }
  }

  exit(this, EXECUTE_METHOD_NAME);

  return msg;

}

// Splits str at every occurrence of c, keeping empty tokens.
private Vector getAllTokens(String str, char c) {

	entry (this, "getAllTokens");

  // For example "a::b:" splits into "a", "", "b" and "", so fields keep their positions even when
  // some are empty.
  Vector v = new Vector();
	int last = 0;
	int next = 0;

	try {
    while ((next = str.indexOf(c, last)) >= 0) {
      v.add(str.substring(last, next));
      last = next + 1;
    }
		// The text after the last separator is always added, so n separators always give n + 1
		// tokens.
		v.add(str.substring(last));
	} catch (StringIndexOutOfBoundsException e) {
		// just catch for the moment
	}

	exit(this, "getAllTokens");
  return v;
}

}

package unix.utils.password;

/**
 * <p>The EncryptionMgr class provides a method to determine which instance of 
 * an EncryptedPassword class is associated with the input encrypted password
 * and to determine whether an account is active or not.</p>
 *
 */
public class EncryptionMgr {
	//values for account status
	/**
	 * Indicates an account is active.
	 */
	public static final short TRUE = 1;
	/**
	 * Indicates an account is not active.
	 */
	public static final short FALSE = 0;
	/**
	 * Indicates the state of an account could not be identified at this 
	 * moment and further investigation still needs to be carried out.
	 */
	public static final short DEFERRED = -1;
	/**
	 * Indicates that the state of the account could not be identified as
	 * either active or disabled.
	 */
	//used to indicate that an account is neither active nor disabled but
	//something else (e.g. encrypted password may be corrupt)
	public static final short UNKNOWN = -2;

	//owning os name (used to check for OS specific state disabling values)
	/**
	 * The name of the operating system that the EncryptionMgr class
	 * is currently executing on.
	 */
	private final static String os_name =
							System.getProperty("os.name").toLowerCase();

	/**
	 * Factory method to return an EncryptedPassword object based on the
	 * input encrypted password.
	 * @param encryptedPassword the encrypted password
	 * @return an instance of the EncryptedPassword interface
	 */
	public static EncryptedPassword getEncryption(String encryptedPassword) {
		// Order matters: MD5 is tried first, then Blowfish, then DES, and the first type whose
		// isValidEncryption accepts the string wins.
		EncryptedPassword encryptedObj = new MD5Password(encryptedPassword);
		if (encryptedObj.isValidEncryption()) {
			return encryptedObj;
		}
		encryptedObj = new BlowfishPassword(encryptedPassword);
		if (encryptedObj.isValidEncryption()) {
			return encryptedObj;
		}
		encryptedObj = new DESPassword(encryptedPassword);
		if (encryptedObj.isValidEncryption()) {
			return encryptedObj;
		}
		//return null indicating that the encrypted password could not be matched
		//to any of the encryption types (potentially a system account with a
		//disabled account or encrypted password corruption)
		return null;
	}

	/**
	 * Determines the state of an account based on the encryptedPassword that
	 * has been passed in. May need to account for os type in case any 
	 * disabling values are operating system specific.
	 * @param encryptedPassword the encrypted password
	 * @return state of the account, might be <code>TRUE</code> if the account
	 *         is active, <code>FALSE</code> if the account is disabled,
	 *         <code>DEFERRED</code> if further investigation is necessary,
	 *         or <code>UNKNOWN</code> if the account status cannot be determined.
	 */
	public static int isAccountActive(String encryptedPassword) {
		// An empty or missing field is reported as active, not disabled.
		if (encryptedPassword == null || encryptedPassword.length() == 0) {
			//no encrypted password indicates that this account is usually not
			//used for connections through the user name but are instead assigned
			//to a process (e.g. apache) or group (e.g. sys).
			return TRUE;
		} else if (encryptedPassword.equalsIgnoreCase("x")) {
			//indicates find another file to get the encrypted password
			return DEFERRED;
		} 
		else if (os_name.equals("linux")) { 
			// On Linux and HP-UX a leading '!' locks the account and a lone '*' disables it; the
			// empty string was already handled above, so charAt(0) cannot fail here.
			if (encryptedPassword.charAt(0) == '!' || encryptedPassword.equals("*")) {
				return FALSE;
			}
		} else if (os_name.equals("sunos")) {
			// On SunOS only the exact strings "*LK*" and "NP" count as disabled.
			if (encryptedPassword.equals("*LK*") || encryptedPassword.equals("NP")) {
				return FALSE;
			}
		} else if (os_name.equals("hp-ux")) {
			if (encryptedPassword.charAt(0) == '!' || 
					encryptedPassword.equals("*")) {
				return FALSE;
			}
		} else if (os_name.equals("aix")) {
			// '*' indicates the account is disabled
			if (encryptedPassword.equals("*")) {
				// On AIX a lone '*' is disabled, but a leading '!' is DEFERRED rather than FALSE.
				return FALSE;
			}
			// '!' needs further investigation
			else if (encryptedPassword.charAt(0) == '!') {
				return DEFERRED;
			}
		}
		// Any string that none of the OS rules above settled is active only if one of the three
		// parsers accepts it; otherwise the state is UNKNOWN.
		EncryptedPassword encObj = getEncryption(encryptedPassword);
		if (encObj != null) {
			return TRUE;
		} 
		return UNKNOWN;
	}
}

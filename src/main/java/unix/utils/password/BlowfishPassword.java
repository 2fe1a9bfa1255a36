package unix.utils.password;

import org.mindrot.jbcrypt.BCrypt;

/**
 *
 * Provides access to encrypted passwords that have been Blowfish (bcrypt) hashed.
 *
 */
public class BlowfishPassword extends EncryptedPassword {
	//magic prefix of bcrypt hashes
	private static final String MAGIC_BLOWFISH = "$2a$";

	/**
	 * Constructor.
	 * @param encPassword the encrypted password
	 */
	public BlowfishPassword(String encPassword) {
		// Nothing is checked here: a null or malformed string is kept as given, and only
		// isValidEncryption rejects it.
		m_EncryptedPassword = encPassword;
	}

	/**
	 * Returns the encryption type of the password.
	 * @return the encryption type as defined in
	 *         {@link EncryptedPassword#ENCRYPT_TYPE_BLOWFISH}.
	 */
	public int getEncryptionType() {
		return ENCRYPT_TYPE_BLOWFISH;
	}

	/**
	 * Returns the password hash substring indicated by
	 * m_EncryptedPassword.substring(BLOWFISH_SALT_LEN).
	 * @return the encrypted password string
	 */
	public String getPasswordString() {
		// Null, and strings of 29 characters or fewer, have no hash part and give null.
		if (m_EncryptedPassword != null && m_EncryptedPassword.length() > BLOWFISH_SALT_LEN) {
			return m_EncryptedPassword.substring(BLOWFISH_SALT_LEN);
		}
		return null;
	}

	/**
	 * Checks to see if the encrypted password string is a valid
	 * encryption string using the Blowfish algorithm.
	 * <p>
	 * Tests to see if the string starts with the '$2a$' magic string,
	 * followed by a two-digit cost that bcrypt accepts and a '$', and has
	 * 22 characters of salt and 31 of hash, all of them allowed characters.
	 * @return true if there are no problems, false if there are.
	 */
	public boolean isValidEncryption() {
		// Length must be 60 (29 + 31), which also makes the charAt calls below safe. Only the
		// "$2a$" prefix passes, so "$2b$" and "$2x$" strings are rejected.
		if (m_EncryptedPassword == null ||
			m_EncryptedPassword.length() != BLOWFISH_SALT_LEN + BLOWFISH_HASH_LEN ||
			!m_EncryptedPassword.startsWith(MAGIC_BLOWFISH) ||
			m_EncryptedPassword.charAt(6) != '$') {
			return false;
		}
		char high = m_EncryptedPassword.charAt(4);
		char low = m_EncryptedPassword.charAt(5);
		if (high < '0' || high > '9' || low < '0' || low > '9') {
			return false;
		}
		//bcrypt takes 2^4 to 2^30 rounds
		int cost = (high - '0') * 10 + (low - '0');
		if (cost < 4 || cost > 30) {
			return false;
		}
		//the salt must be of the allowed characters too
		for (int i = 7; i < BLOWFISH_SALT_LEN; i++) {
			if (CRYPT_CHARSET.indexOf(m_EncryptedPassword.charAt(i)) == -1) {
				return false;
			}
		}
		// The last 31 characters are left to isValidPasswordString.
		return isValidPasswordString();
	}

	/**
	 * Tests to see if the input <i>password</i> String matches this
	 * Blowfish hashed object's encrypted password.
	 * @param password the password to test this object's encrypted password for
	 *        equality.
	 * @return true if <i>password</i> maps to the same encrypted password of this
	 *         object, false if not
	 * @throws InvalidEncryptionException if the encrypted password is not a
	 *         valid encryption type associated with this object.
	 */
	public boolean equals(String password) throws InvalidEncryptionException {
		// Validity is checked before hashing, so a malformed string throws rather than reaching
		// BCrypt.checkpw.
		if (!isValidEncryption()) {
			throw new InvalidEncryptionException(
				"msgKey",
				"msgCatalog",
				"Password {0} is not encrypted using Blowfish encryption.",
				new Object[] {m_EncryptedPassword}
				);
		}
		//hashes the password with the stored cost and salt and compares
		return BCrypt.checkpw(password, m_EncryptedPassword);
	}

	//length of the magic string, cost, separator and salt preceding the hash
	private static final int BLOWFISH_SALT_LEN = 29;
	//length of the encoded hash
	private static final int BLOWFISH_HASH_LEN = 31;
}

package unix.utils.password;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 *
 * Provides access to encrypted passwords that have been hashed by the
 * traditional DES based crypt(3).
 *
 */
public class DESPassword extends EncryptedPassword {

	/**
	 * Constructor.
	 * @param encPassword the encrypted password
	 */
	public DESPassword(String encPassword) {
		// Nothing is checked here: a null or malformed string is kept as given, and only
		// isValidEncryption rejects it.
		m_EncryptedPassword = encPassword;
	}

	/**
	 * Returns the encryption type of the password.
	 * @return the encryption type as defined in
	 *         {@link EncryptedPassword#ENCRYPT_TYPE_DES}.
	 */
	public int getEncryptionType() {
		return ENCRYPT_TYPE_DES;
	}

	/**
	 * Returns the password hash substring indicated by
	 * m_EncryptedPassword.substring(DES_SALT_LEN).
	 * @return the encrypted password string
	 */
	public String getPasswordString() {
		// Null, and strings of 2 characters or fewer, have no hash part and give null.
		if (m_EncryptedPassword != null && m_EncryptedPassword.length() > DES_SALT_LEN) {
			return m_EncryptedPassword.substring(DES_SALT_LEN);
		}
		return null;
	}

	/**
	 * Checks to see if the encrypted password string is a valid
	 * encryption string using the DES algorithm.
	 * <p>
	 * Tests to see if the string is exactly 13 characters long, all of them
	 * allowed characters: 2 of salt and 11 of hash.
	 * @return true if there are no problems, false if there are.
	 */
	public boolean isValidEncryption() {
		// The string must be exactly 13 characters (2 + 11), so 12 or 14 characters fail here.
		if (m_EncryptedPassword == null ||
			m_EncryptedPassword.length() != DES_SALT_LEN + DES_HASH_LEN) {
			return false;
		}
		// Only the 2 salt characters are checked here; the 11 hash characters are left to
		// isValidPasswordString.
		for (int i = 0; i < DES_SALT_LEN; i++) {
			if (CRYPT_CHARSET.indexOf(m_EncryptedPassword.charAt(i)) == -1) {
				return false;
			}
		}
		return isValidPasswordString();
	}

	/**
	 * Tests to see if the input <i>password</i> String matches this
	 * DES hashed object's encrypted password.
	 * @param password the password to test this object's encrypted password for
	 *        equality.
	 * @return true if <i>password</i> maps to the same encrypted password of this
	 *         object, false if not
	 * @throws InvalidEncryptionException if the encrypted password is not a
	 *         valid encryption type associated with this object.
	 */
	public boolean equals(String password) throws InvalidEncryptionException {
		if (!isValidEncryption()) {
			throw new InvalidEncryptionException(
				"msgKey",
				"msgCatalog",
				"Password {0} is not encrypted using DES encryption.",
				new Object[] {m_EncryptedPassword}
				);
		}
		//hashes the password with the stored salt and compares
		return UnixCrypt.crypt(password, m_EncryptedPassword.substring(0, DES_SALT_LEN))
			.equals(m_EncryptedPassword);
	}

	//length of the salt preceding the hash
	private static final int DES_SALT_LEN = 2;
	//length of the encoded hash
	private static final int DES_HASH_LEN = 11;
}

package unix.utils.password;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * Provides access to encrypted passwords that have been MD5 hashed.
 *
 */
public class MD5Password extends EncryptedPassword {
	//magic prefix of MD5-crypt hashes
	private static final String MAGIC_MD5 = "$1$";

	/**
	 * Default constructor.
	 */
	public MD5Password() {

	}

	/**
	 * Constructor.
	 * @param encPassword the encrypted password
	 */
	public MD5Password(String encPassword) {
		m_EncryptedPassword = encPassword;
	}

	/**
	 * Returns the encryption type of the password.
	 * @return the encryption type as defined in
	 *         {@link EncryptedPassword#ENCRYPT_TYPE_MD5}.
	 */
	public int getEncryptionType() {
		return ENCRYPT_TYPE_MD5;
	}

	/**
	 * Returns the password hash substring indicated by
	 * m_EncryptedPassword.substring(MD5_SALT_LEN).
	 * @return the encrypted password string
	 */
	public String getPasswordString() {
		// A string of exactly MD5_SALT_LEN characters or fewer has no hash portion, so null is
		// returned and the character check fails.
		if (m_EncryptedPassword != null && m_EncryptedPassword.length() > MD5_SALT_LEN) {
			return m_EncryptedPassword.substring(MD5_SALT_LEN);
		}
		return null;
	}

	/**
	 * Checks to see if the encrypted password string is a valid
	 * encryption string using the MD5 algorithm.
	 * <p>
	 * Simply tests to see if the string starts with the '$1$' magic string,
	 * contains a '$' after the salt and has an encrypted portion that contains
	 * only characters that are allowed.
	 * @return true if there are no problems, false if there are.
	 */
	public boolean isValidEncryption() {
		if (m_EncryptedPassword == null) {
			return false;
		}

		boolean valid = true;
		try {
			// With the constant of 12, a 12-character string passes this length test, but
			// getPasswordString still returns null for it, so validation fails.
			if (m_EncryptedPassword.length() < MD5_SALT_LEN ||
				!m_EncryptedPassword.startsWith(MAGIC_MD5) ||
				m_EncryptedPassword.indexOf("$", 4) == -1) {
				valid = false;
			}
		} catch (IndexOutOfBoundsException ioob) {
			//This Exception thrown if we try to read letters from
			//string that don't exist
			//Interpret as false (no need to throw explicitly)
			valid = false;
		}

		// This check runs even when valid is already false, so the result is false if either check
		// fails.
		if (!isValidPasswordString()) {
			valid = false;
		}
		return valid;
	}
	/**
	 * Tests to see if the input <i>password</i> String matches this
	 * MD5 hashed object's encrypted password.
	 * @param password the password to test this object's encrypted password for
	 *        equality.
	 * @return true if <i>password</i> maps to the same encrypted password of this
	 *         object, false if not
	 * @throws InvalidEncryptionException if the encrypted password is not a
	 *         valid encryption type associated with this object.
	 */
	public boolean equals(String password) throws InvalidEncryptionException {
		//first check to see if the password is valid
		if (!isValidEncryption()) {
			throw new InvalidEncryptionException(
				"msgKey",
				"msgCatalog",
				"Password {0} is not encrypted using MD5 encryption."
				);
		}

		MessageDigest md5 = null;
		byte[] keyb;
		String saltString = "";
		String hashString = "";

		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException noal) {
			throw new InvalidEncryptionException(
				"msgKey",
				"msgCatalog",
				"Password {0} is not encrypted using MD5 encryption.",
				new Object[] {noal.getClass().getName()}
				);
		}

		//get passed password salt portion
		saltString = m_EncryptedPassword.substring(
			3, m_EncryptedPassword.indexOf("$", 4));
		
		//get passed password hash portion
		hashString = m_EncryptedPassword.substring(
			m_EncryptedPassword.lastIndexOf("$") + 1);

		// getBytes uses the platform default charset, so non-ASCII passwords may hash differently
		// on different machines.
		keyb     = password.getBytes();
		byte[] salt = saltString.getBytes();

		md5.update(keyb);
		md5.update(salt);
		// digest(keyb) adds the key once more before finishing, which gives the alternate sum of
		// key, salt, key.
		byte[] alternateSum = md5.digest(keyb);

		md5.reset();
		md5.update(keyb);
		md5.update(MAGIC_MD5.getBytes());
		md5.update(salt);

		int keyLen = keyb.length;
		int ii = keyLen;

		// The alternate digest is added in 16-byte pieces, one for each 16 bytes of key; a 20-byte
		// key adds 16 bytes and then 4.
		while (ii > md5.getDigestLength()) {
			md5.update(alternateSum, 0, md5.getDigestLength());
			ii -= md5.getDigestLength();
		}

		md5.update(alternateSum, 0, ii);
		ii = keyLen;

		// Each bit of the key length, lowest bit first, adds a zero byte when the bit is set and
		// the first key byte when it is clear. For a length of 5 (binary 101) that is zero,
		// keyb[0], zero.
		while (ii != 0) {
			if ( (ii & 1) != 0) {
				md5.update( (byte) 0);
			} else {
				// When the key is empty the length is 0, so this loop never runs and keyb[0] is
				// never read.
				md5.update(keyb[0]);
			}
			ii >>= 1;
		}
		byte[] f = md5.digest();
		md5.reset();

		// The 1000 rounds alternate key and previous digest by odd or even round, and add salt and
		// key when the round is not a multiple of 3 or 7.
		for (ii = 0; ii < 1000; ii++) {
			if ( (ii&1) != 0) {
				md5.update(keyb);
			} else {
				md5.update(f, 0, md5.getDigestLength());
			}

			if ( (ii % 3) != 0) {
				md5.update(salt);
			}

			if ( (ii % 7) != 0) {
				md5.update(keyb);
			}

			if ( (ii & 1) != 0) {
				md5.update(f, 0, md5.getDigestLength());
			} else {
				md5.update(keyb);
			}
			f = md5.digest();
			md5.reset();
		}
		StringBuffer tmpbuffer = new StringBuffer();

		// The bytes are regrouped in this fixed order to match the crypt output layout; five
		// 3-byte groups give 4 characters each, and the lone byte gives 2, for 22 characters.
		tmpbuffer.append(convertChunk(new byte[] {f[0], f[6], f[12]}));
		tmpbuffer.append(convertChunk(new byte[] {f[1], f[7], f[13]}));
		tmpbuffer.append(convertChunk(new byte[] {f[2], f[8], f[14]}));
		tmpbuffer.append(convertChunk(new byte[] {f[3], f[9], f[15]}));
		tmpbuffer.append(convertChunk(new byte[] {f[4], f[10], f[5]}));
		tmpbuffer.append(convertChunk(new byte[] {f[11]}));
		//the encoded hash is 22 characters long
		if (tmpbuffer.toString().equals(hashString)) {
			return true;
		}
   
		return false;
	}
	//encodes the bytes as crypt characters, 6 bits per character
	private static char[] convertChunk(byte[] block) {
		int i;
		long buffer;
		// The output has one more character than the input bytes: 3 bytes, or 24 bits, become 4
		// six-bit characters, and 1 byte becomes 2.
		char[] cbuf = new char[block.length + 1];
    //long has 64 bits
		buffer = 0;

		for (i = 0; i < block.length; i++) {
			buffer = (buffer << 8) | (0xff & block[i]);
		}

		for (i = 0; i <= block.length; i++) {
			// The lowest 6 bits are emitted first, so the characters run from the least
			// significant end of the packed value.
			cbuf[i] = CRYPT_CHARSET.charAt( (int) (buffer & 0x3F));
			buffer >>= 6;
    }
    return cbuf;
  }
  //length of the magic string, salt and separator preceding the hash
	private static int MD5_SALT_LEN = 12;
}

package unix.utils.password;

/**
 *
 * Contains relevant data related to an encrypted password.
 *
 */

 public abstract class EncryptedPassword {
 //allowed values for the encryption type
 /**
  * Indicates an MD5 encrypted password.
  */
 public static final short ENCRYPT_TYPE_MD5 = 1;
 /**
  * Indicates a Blowfish encrypted password.
  */
 public static final short ENCRYPT_TYPE_BLOWFISH = 2;
 /**
  * Indicates a DES encrypted password.
  */
 public static final short ENCRYPT_TYPE_DES = 3;
/**
 * Indicates a password that is not MD5, Blowfish, or DES encrypted.
 */
 public static final short INVALID_ENCRYPT_TYPE = -1;
 /**
  * An encrypted password string.
  */
 protected String m_EncryptedPassword = null;

 /**
  * A String object containing all of the characters allowed in a crypt
  * password hash.
  */
 protected static String CRYPT_CHARSET =
	 "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

 /**
  * Checks to see if the encrypted password string is a valid encrypted
  * password for this encryption type.
  * @return true if there are no problems, false if there are
  */
 public abstract boolean isValidEncryption();
 /**
  * Tests to see if the input <i>password</i> String matches this
  * object's encrypted password.
  * @param password the password to test this object's encrypted password for
  *        equality.
  * @return true if <i>password</i> maps to the same encrypted password of this
  *         object, false if not
  * @throws InvalidEncryptionException if the encrypted password is not a
  *         valid encryption type associated with this object.
  */
 public abstract boolean equals(String password)
		 throws InvalidEncryptionException;
 /**
  * Returns the password hash susbtring in the encrypted password.
  * @return the encrypted password
  */
 public abstract String getPasswordString();
 /**
  * Returns the encryption type of the password.
  * @return the encryption type, possible values include:<br>
  *         <code>ENCRYPT_TYPE_MD5</code> to indicate the encrypted password
  *           is MD5 hashed.<br>
  *         <code>ENCRYPT_TYPE_BLOWFISH</code> to indicate the
  *           encrypted password is Blowfish hashed<br>
  *         <code>ENCRYPT_TYPE_DES</code> to indicate the
  *           encrypted password is DES hashed.<br>
  */
 public abstract int getEncryptionType();
/**
 * Sets this object's encrypted password to the passed in <i>password</i>.
 * @param password the encrypted password
 */
 public void setEncryptedPassword(String password) {
	 // No validation happens here; a null or malformed value is only caught later by
	 // isValidEncryption.
	 m_EncryptedPassword = password;
 }

 /**
  * Returns the encrypted password.
  * @return the encrypted password
  */
 public String getEncryptedPassword() {
	 return m_EncryptedPassword;
 }

 /**
  * Checks to see if the password string verifies the given algorithm.
  * <p>
  * Checks to see if the tested string only contains the allowed characters
  * for a crypt password hash.
  * @return true if the tested string verifies the algorithm, false if it does
  *         not verify or if the password string is null
  */
 protected boolean isValidPasswordString() {
	 // Subclasses decide which part of the stored string is the hash, so the check covers only
	 // that substring and never the prefix or salt.
	 String hash = getPasswordString();
	 if (hash == null) {
		 return false;
	 }

	 // An empty hash passes this loop and counts as valid; only a null hash is rejected.
	 for (int i = 0; i < hash.length(); i++) {
		 // Each character must appear in the 64-character crypt alphabet of '.', '/', digits and
		 // letters, so '$' or a space anywhere in the hash fails the check.
		 if ( CRYPT_CHARSET.indexOf(hash.charAt(i)) == -1) {
			 return false;
		 }
	 }
	 return true;
 }
}

package unix.utils.password;

import com.ibm.jac.LocalizedException;

/**
 *
 * Thrown when an object containing an encrypted password is unable to verify
 * that the encrypted password is associated with the class. This might be
 * thrown after creating an instance of an EncryptedPassword class and
 * the encrypted password has an illegal blowfish string (e.g. typo) or a 
 * different encryption.
 */
public class InvalidEncryptionException
	   extends LocalizedException
{
	/**
	 * The key and catalog select a localized message; the default message is used as the fallback
	 * text.
	 */
	public InvalidEncryptionException(String msgKey, String msgCatalog, String defaultMessage) {
		super(msgKey, msgCatalog, defaultMessage);
	}

	/**
	 * The subs array fills placeholders such as {0} in the message.
	 */
	public InvalidEncryptionException(String msgKey, String msgCatalog, String defaultMessage, Object[] subs) {
		super(msgKey, msgCatalog, defaultMessage, subs);
	}
}

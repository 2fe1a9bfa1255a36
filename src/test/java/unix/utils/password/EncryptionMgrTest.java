/*
 * Checks that EncryptionMgr picks the right EncryptedPassword subclass for each crypt string, that
 * each subclass accepts the right password and rejects a wrong one, and that malformed strings are
 * refused. It also checks how isAccountActive classifies the different password field forms.
 */
package unix.utils.password;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Crypt strings of the password "right", made by openssl passwd -1 and python3's crypt.
class EncryptionMgrTest {

  static final String MD5 = "$1$Zr8kLw2c$P99AKqRlfXjfUBWR5EDSk/";
  static final String BLOWFISH = "$2a$04$Lp7sD2fG9hJ3kM6nQ8rT1uKpKTsy/KFrS9Q9Gt4ubffNGepGZVRte";
  static final String DES = "r46zJK3RSZlkA";

  @Test
  void eachTypeTellsTheRightPasswordFromAWrongOne() throws Exception {
    Class<?>[] types = {MD5Password.class, BlowfishPassword.class, DESPassword.class};
    String[] hashes = {MD5, BLOWFISH, DES};
    for (int i = 0; i < hashes.length; i++) {
      // equals(String) is the overload that hashes the candidate password and compares, not
      // Object.equals.
      EncryptedPassword ep = EncryptionMgr.getEncryption(hashes[i]);
      assertInstanceOf(types[i], ep, hashes[i]);
      assertTrue(ep.equals("right"), hashes[i]);
      assertFalse(ep.equals("wrong"), hashes[i]);
    }
  }

  @Test
  void aStringOfNoKnownTypeHasNoEncryption() {
    // A $6$ string matches none of the three types, so no object is returned.
    assertNull(EncryptionMgr.getEncryption("$6$Zr8kLw2c$P99AKqRlfXjfUBWR5EDSk/"));
  }

  @Test
  void malformedStringsAreNotValidAndCannotBeChecked() {
    // Each string breaks exactly one rule. MD5 has no hash, or has a '-' in its hash. Blowfish has
    // 59 characters instead of 29 plus 31, has a '-' where K was in its hash, has cost 03 below
    // the minimum of 4, or has prefix $2x$. DES has 12 characters, or has a '-' in its salt or its
    // hash.
    EncryptedPassword[] malformed = {
      new MD5Password("$1$Zr8kLw2c$"),
      new MD5Password("$1$Zr8kLw2c$P99AKqRlfXjfUB-R5EDSk/"),
      new BlowfishPassword(BLOWFISH.substring(0, 59)),
      new BlowfishPassword(BLOWFISH.replace('K', '-')),
      new BlowfishPassword(BLOWFISH.replace("$04$", "$03$")),
      new BlowfishPassword(BLOWFISH.replace("$2a$", "$2x$")),
      new DESPassword(DES.substring(0, 12)),
      new DESPassword("-" + DES.substring(1)),
      new DESPassword(DES.substring(0, 12) + "-"),
    };
    for (EncryptedPassword ep : malformed) {
      String s = ep.getEncryptedPassword();
      assertFalse(ep.isValidEncryption(), s);
      // equals checks isValidEncryption before hashing, so a malformed string throws instead of
      // returning false.
      assertThrows(InvalidEncryptionException.class, () -> ep.equals("right"), s);
    }
  }

  @Test
  void accountStateFollowsTheLinuxRules() {
    // An empty field counts as active, "x" defers to another source, and a leading "!" or a lone
    // "*" counts as inactive. Only "*LK*" among these is unknown.
    assertEquals(EncryptionMgr.TRUE, EncryptionMgr.isAccountActive(""));
    assertEquals(EncryptionMgr.DEFERRED, EncryptionMgr.isAccountActive("x"));
    assertEquals(EncryptionMgr.FALSE, EncryptionMgr.isAccountActive("!" + MD5));
    assertEquals(EncryptionMgr.FALSE, EncryptionMgr.isAccountActive("*"));
    assertEquals(EncryptionMgr.TRUE, EncryptionMgr.isAccountActive(DES));
    assertEquals(EncryptionMgr.UNKNOWN, EncryptionMgr.isAccountActive("*LK*"));
  }
}

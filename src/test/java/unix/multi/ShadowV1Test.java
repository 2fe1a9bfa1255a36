/*
 * Runs the example host as a child JVM on a shadow file written by each test, and checks what it
 * prints to standard output and standard error against the expected table rows and warnings.
 * collect() builds a temporary file, binds it over /etc/shadow inside the child's own mount
 * namespace, and returns the two streams once the child has exited with status 0. The test that
 * checks the table's description calls ShadowV1 directly instead.
 */
package unix.multi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.jac.CollectorV2;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * Runs the example host in a child JVM, in a private mount namespace with a test file bound over
 * /etc/shadow (the real file is never written). Crypt strings were made by openssl passwd -1 and
 * python3's crypt: md5user's password is md5user, bfuser's is secret, desuser's is empty.
 */
class ShadowV1Test {

  /**
   * Tab-joined column names, as the example host prints them, in the order that describesItsTable
   * also checks.
   */
  static final String HEADER = "USERNAME\tLASTCHG\tMINAGE\tMAXAGE\tWARNDAYS\tINACTIVE\tEXPIRE\tFLAG"
      + "\tIS_ACCOUNT_ACTIVE\tIS_PASSWD_EMPTY\tIS_PASSWD_ENCRYPT_USERNAME\tIS_MD5\tIS_BLOWFISH\tIS_DES";

  /** Returns the child's standard output and standard error. */
  static String[] collect(String shadow, String... jvmArgs) throws Exception {
    // Standard error goes to a file rather than a pipe, so reading standard output to its end
    // cannot stall on a full error pipe.
    Path file = Files.createTempFile("shadow", null);
    Path err = Files.createTempFile("stderr", null);
    Files.writeString(file, shadow);
    // Inside sh -c, $0 is the temporary file and "$@" is the java command after it. exec makes the
    // JVM the process whose exit status waitFor sees.
    List<String> command = new ArrayList<>(List.of("unshare", "-m", "sh", "-c",
        "mount --bind \"$0\" /etc/shadow && exec \"$@\"", file.toString(),
        System.getProperty("java.home") + "/bin/java", "-Duser.timezone=UTC"));
    // Each extra JVM argument, such as -Dos.name, goes before -cp, so the JVM reads it as an
    // option and not as a program argument.
    command.addAll(List.of(jvmArgs));
    command.addAll(List.of("-cp", System.getProperty("java.class.path"), "RunShadowV1"));
    Process child = new ProcessBuilder(command).redirectError(err.toFile()).start();
    // Reads until the child closes its standard output, which normally happens only as it exits,
    // so waitFor then returns at once.
    String out = new String(child.getInputStream().readAllBytes());
    assertEquals(0, child.waitFor());
    String[] result = {out, Files.readString(err)};
    Files.delete(file);
    Files.delete(err);
    return result;
  }

  @Test
  void collectsEachAccountLineIntoARow() throws Exception {
    // The blank line and the line starting with + are expected to produce neither a row nor a
    // warning. The lines short and baddate each produce a warning instead of a row.
    String[] run = collect(String.join("\n",
        "emptyuser::19000:0:99999:7:::",
        "lockeduser:!$1$Qm3xT9pa$O28s3jRv3VRvHo3TRhlwQ/:19000:0:99999:7:::",
        "staruser:*:19000:0:99999:7::0:",
        "",
        "+::::::::",
        "xuser:x:19000:0:99999:7:::",
        "md5user:$1$Qm3xT9pa$O28s3jRv3VRvHo3TRhlwQ/:19000:1:90:14:30:20000:5",
        "bfuser:$2a$05$Xk3pQ9zLm2vT8rW1yB4nCePrrliCb3Q7YslR08.Cd3ZIPfb2voNO.:19000:0:99999:7:::",
        "desuser:dEUSEBSUxCfKQ:19000:0:99999:7:::",
        "sha512user:$6$Qm3xT9pa$O28s3jRv3VRvHo3TRhlwQ/:19000:0:99999:7:::",
        "short:abc:19000",
        "baddate:*:soon:0:99999:7:::"));
    // The substring drops the host's first line, its release and description. UTC keeps the day
    // counts exact: 19000 days after 1970-01-01 is 2022-01-08, EXPIRE 20000 is 2024-10-04, and
    // staruser's 0 is 1970-01-01. A null field prints as "null", but an empty FLAG prints as
    // nothing.
    assertEquals(String.join("\n",
        "UNIX_SHADOW_V1",
        HEADER,
        "emptyuser\t2022-01-08\t0\t99999\t7\tnull\tnull\t\t1\t1\t0\t0\t0\t0",
        "lockeduser\t2022-01-08\t0\t99999\t7\tnull\tnull\t\t0\tnull\tnull\tnull\tnull\tnull",
        "staruser\t2022-01-08\t0\t99999\t7\tnull\t1970-01-01\t\t0\tnull\tnull\tnull\tnull\tnull",
        "xuser\t2022-01-08\t0\t99999\t7\tnull\tnull\t\tnull\tnull\tnull\tnull\tnull\tnull",
        "md5user\t2022-01-08\t1\t90\t14\t30\t2024-10-04\t5\t1\t0\t1\t1\t0\t0",
        "bfuser\t2022-01-08\t0\t99999\t7\tnull\tnull\t\t1\t0\t0\t0\t1\t0",
        "desuser\t2022-01-08\t0\t99999\t7\tnull\tnull\t\t1\t1\t0\t0\t0\t1",
        "sha512user\t2022-01-08\t0\t99999\t7\tnull\tnull\t\tnull\tnull\tnull\t0\t0\t0",
        ""), run[0].substring(run[0].indexOf('\n') + 1));
    // Warnings come in file order, one line per bad entry, through logMessage.
    assertEquals("HCVHC0028W: An entry that is not valid was found in the file /etc/shadow."
        + " The unrecognized entry is: short:abc:19000.\n"
        + "HCVHC0028W: An entry that is not valid was found in the file /etc/shadow."
        + " The unrecognized entry is: baddate:*:soon:0:99999:7:::.\n", run[1]);
  }

  @Test
  void sunosTakesThreeFieldLinesAndZeroAsNoExpiry() throws Exception {
    // Overriding os.name in the child alone selects the SunOS rules. Here sunlocked's EXPIRE of 0
    // gives null, not 1970-01-01.
    String[] run = collect("sunuser:NP:19000\nsunlocked:*LK*:19000:0:99999:7::0:\n",
        "-Dos.name=SunOS");
    // The three-field line keeps LASTCHG, and every field after it is null, FLAG included.
    assertTrue(run[0].endsWith(HEADER + "\n"
        + "sunuser\t2022-01-08\tnull\tnull\tnull\tnull\tnull\tnull\t0\tnull\tnull\tnull\tnull\tnull\n"
        + "sunlocked\t2022-01-08\t0\t99999\t7\tnull\tnull\t\t0\tnull\tnull\tnull\tnull\tnull\n"),
        run[0]);
    assertEquals("", run[1]);
  }

  @Test
  void aFileWithNoValidLineIsReported() throws Exception {
    String[] run = collect("short:abc:19000\n+::::::::\n");
    assertTrue(run[0].endsWith("UNIX_SHADOW_V1\n" + HEADER + "\n"), run[0]);
    // endsWith is used because the HCVHC0028W warning for the short line comes first.
    assertTrue(run[1].endsWith("HCVHC0029W: The file /etc/shadow exists but does not contain any"
        + " valid data.\n"), run[1]);
  }

  @Test
  void describesItsTable() {
    ShadowV1 collector = new ShadowV1();
    CollectorV2.CollectorTable[] tables = collector.getTables();
    assertEquals(1, tables.length);
    assertEquals("UNIX_SHADOW_V1", tables[0].getName());
    List<String> columns = new ArrayList<>();
    for (Object column : (Vector<?>) tables[0].getColumns()) {
      CollectorV2.CollectorTable.Column c = (CollectorV2.CollectorTable.Column) column;
      columns.add(c.getName() + ":" + c.getType() + ":" + c.getSize());
    }
    // Type codes are java.sql.Types: 12 is VARCHAR, 91 DATE, 4 INTEGER and 5 SMALLINT.
    assertEquals(List.of("USERNAME:12:32", "LASTCHG:91:0", "MINAGE:4:0", "MAXAGE:4:0",
        "WARNDAYS:4:0", "INACTIVE:4:0", "EXPIRE:91:0", "FLAG:12:10", "IS_ACCOUNT_ACTIVE:5:0",
        "IS_PASSWD_EMPTY:5:0", "IS_PASSWD_ENCRYPT_USERNAME:5:0", "IS_MD5:5:0", "IS_BLOWFISH:5:0",
        "IS_DES:5:0"), columns);
    assertEquals(6, collector.getReleaseNumber());
    assertEquals(List.of("LINUX", "SUNOS", "HP-UX"), List.of(collector.getCompatibleOS()));
    assertTrue(collector.getDescription().contains("/etc/shadow"));
    assertTrue(collector.getParameters().isEmpty());
    assertTrue(ResourceBundle.getBundle("unix.multi.ShadowV1Messages").getString("description")
        .contains("/etc/shadow"));
  }
}

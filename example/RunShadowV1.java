// Example host: does the compliance host's part for ShadowV1 and no more. It creates the
// collector, prints its description, runs it on /etc/shadow and prints the returned messages.

import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.StringJoiner;

import unix.multi.ShadowV1;

public class RunShadowV1 {

  public static void main(String[] args) {
    ShadowV1 collector = new ShadowV1();
    System.out.println("release " + collector.getReleaseNumber() + ", "
        + Arrays.toString(collector.getCompatibleOS()) + ": " + collector.getDescription());
    for (Message message : collector.executeV2()) {
      // An error message carries text and no table name, while a table's message has no text, so
      // one line names whichever this message is.
      System.out.println(message.getText() != null ? message.getText() : message.getTableName());
      for (Object row : message.getDataVector()) {
        StringJoiner line = new StringJoiner("\t");
        for (Object field : (Object[]) row) {
          // A null field prints as "null", which the expected rows in ShadowV1Test rely on.
          line.add(String.valueOf(field));
        }
        System.out.println(line);
      }
    }
  }
}

// Stand-in for the collector host's class of this name: the host can't be had, so this plain
// replacement holds only what the collector and the example call.
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Vector;

/**
 * Base class of a collector that describes its tables and returns their rows from executeV2.
 * Tracing is left out; log messages go to standard error.
 */
public abstract class CollectorV2 implements Collector {

  public abstract CollectorTable[] getTables();

  public abstract Message[] executeV2();

  protected void entry(Object caller, String methodName) {
  }

  protected void exit(Object caller, String methodName) {
  }

  protected void logMessage(String msgKey, String msgCatalog, String defaultMessage, Object[] subs) {
    System.err.println(msgKey + ": " + MessageFormat.format(defaultMessage, subs));
  }

  protected void stackTrace(Throwable t, Object caller, String methodName) {
    t.printStackTrace();
  }

  protected Message errorMessage(String msgKey, String msgCatalog, String defaultMessage, Object[] subs) {
    Message message = new Message(null);
    message.setText(msgKey + ": " + MessageFormat.format(defaultMessage, subs));
    return message;
  }

  /**
   * A table's name and its columns, in order.
   */
  public static class CollectorTable {

    private final String name;
    private final Vector columns = new Vector();

    public CollectorTable(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public void addColumn(Column column) {
      columns.addElement(column);
    }

    public Vector getColumns() {
      return columns;
    }

    /**
     * A column's name, its java.sql.Types code and its size.
     */
    public static class Column {

      private final String name;
      private final int type;
      private final int size;

      public Column(String name, int type, int size) {
        this.name = name;
        this.type = type;
        this.size = size;
      }

      public String getName() {
        return name;
      }

      public int getType() {
        return type;
      }

      public int getSize() {
        return size;
      }
    }
  }
}

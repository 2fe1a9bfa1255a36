// Stand-in for the collector host's class of this name: the host can't be had, so this plain
// replacement holds only what the collector and the example call.
package com.ibm.jac;

import java.util.Vector;

/**
 * The rows a collector returns for one table, or an error in their place.
 */
public class Message {

  private final String tableName;
  private final Vector dataVector = new Vector();
  private String text;

  public Message(String tableName) {
    this.tableName = tableName;
  }

  public String getTableName() {
    return tableName;
  }

  /** The rows, each an array of column values; the collector adds the column names first. */
  public Vector getDataVector() {
    return dataVector;
  }

  /** The key and formatted text of an error message, or null for a table's rows. */
  public String getText() {
    return text;
  }

  void setText(String text) {
    this.text = text;
  }
}

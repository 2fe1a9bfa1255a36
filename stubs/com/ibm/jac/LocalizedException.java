// Stand-in for the collector host's class of this name: the host can't be had, so this plain
// replacement holds only what the collector's library calls.
package com.ibm.jac;

import java.text.MessageFormat;

/**
 * An exception whose message is its default text with the substitutions filled in; the key and
 * catalog would select a translation in the host.
 */
public class LocalizedException extends Exception {

  public LocalizedException(String msgKey, String msgCatalog, String defaultMessage) {
    this(msgKey, msgCatalog, defaultMessage, new Object[0]);
  }

  public LocalizedException(String msgKey, String msgCatalog, String defaultMessage, Object[] subs) {
    super(MessageFormat.format(defaultMessage, subs));
  }
}

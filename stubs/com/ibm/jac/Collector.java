// Stand-in for the collector host's class of this name: the host can't be had, so this plain
// replacement holds only what the collector and the example call.
package com.ibm.jac;

import java.util.Vector;

/**
 * What the host asks of every collector it loads.
 */
public interface Collector {

  int getReleaseNumber();

  String[] getCompatibleOS();

  String getDescription();

  Vector getParameters();
}

package com.ibm.ftt.common.tracing;

import org.eclipse.core.runtime.Platform;

/**
 * Prints trace messages of a plug-in while its debug option (pluginId/debug) is true.
 */
public class Trace {

  public static void trace(Object source, String pluginId, int level, String message) {
    if ("true".equalsIgnoreCase(Platform.getDebugOption(pluginId + "/debug"))) {
      System.out.println("[" + pluginId + ":" + level + "] " + source.getClass().getName() + ": " + message);
    }
  }
}

/*
 * Records a message, with its severity, plug-in id and throwable, as one status in the platform
 * log.
 */
package com.ibm.ftt.common.logging;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes to the Eclipse log.
 */
public class LogUtil {

  public static void log(int severity, String message, String pluginId, Throwable e) {
    Platform.getLog(LogUtil.class).log(new Status(severity, pluginId, message, e));
  }
}

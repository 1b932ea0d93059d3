/*
 * Holds the messages of the logical file system. NLS fills each static field from the bundle named
 * by BUNDLE_NAME when the class loads.
 */
package com.ibm.ftt.projects.core.impl;

import org.eclipse.osgi.util.NLS;

public class ProjectsCoreImplResources extends NLS {

  private static final String BUNDLE_NAME = "com.ibm.ftt.projects.core.impl.ProjectsCoreImplResources";

  public static String LogicalFS_readOnlineNotConnected;
  public static String LogicalFS_readOfflinePlaceHolder;
  public static String LogicalFS_schedulingRuleError;
  public static String LogicalFS_invalidInputError;
  public static String LogicalFS_writeOnlineNotConnected;
  public static String LogicalFS_writeOfflinePlaceHolder;
  public static String LogicalFS_deleteOfflinePlaceHolder;
  public static String LogicalFS_moveOfflinePlaceHolder;
  public static String LogicalFS_createEfsResourcesTask;

  static {
    // Runs once when the class loads, so the fields hold their messages before the first read.
    NLS.initializeMessages(BUNDLE_NAME, ProjectsCoreImplResources.class);
  }
}

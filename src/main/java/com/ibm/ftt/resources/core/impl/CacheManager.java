package com.ibm.ftt.resources.core.impl;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The cache of remote contents, kept in a project of the workspace.
 */
public class CacheManager {

  public static IProject getProject() {
    return ResourcesPlugin.getWorkspace().getRoot().getProject("RemoteCache");
  }
}

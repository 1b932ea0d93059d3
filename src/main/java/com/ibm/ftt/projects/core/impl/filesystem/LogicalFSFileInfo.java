/*
 * Carries the EFS file information of one entry together with the logical resource it was built
 * for.
 */
package com.ibm.ftt.projects.core.impl.filesystem;

import com.ibm.ftt.projects.core.logical.ILogicalResource;

import org.eclipse.core.filesystem.provider.FileInfo;

/**
 * The file info of a logical resource.
 */
public class LogicalFSFileInfo extends FileInfo {

  private ILogicalResource _resource;

  public LogicalFSFileInfo(String name, ILogicalResource resource) {
    super(name);
    _resource = resource;
  }
}

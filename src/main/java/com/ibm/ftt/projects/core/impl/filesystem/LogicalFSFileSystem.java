package com.ibm.ftt.projects.core.impl.filesystem;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;

/**
 * The file system of the scheme logicalfs, registered in plugin.xml.
 */
public class LogicalFSFileSystem extends FileSystem {

  public IFileStore getStore(URI uri) {
    return new LogicalFSFileStore(new LogicalFSURI(uri));
  }
}

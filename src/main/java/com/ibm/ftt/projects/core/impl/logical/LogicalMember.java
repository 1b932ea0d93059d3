package com.ibm.ftt.projects.core.impl.logical;

import com.ibm.ftt.projects.core.impl.filesystem.LogicalFSResourceProperties;
import com.ibm.ftt.projects.core.logical.ILogicalContainer;
import com.ibm.ftt.projects.core.logical.ILogicalFile;
import com.ibm.ftt.resources.core.physical.IPhysicalFile;
import com.ibm.ftt.resources.core.physical.util.OperationFailedException;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * A file: a member of a partitioned data set, or a sequential data set.
 */
public class LogicalMember extends AbstractRemoteResource implements ILogicalFile {

  public LogicalMember(String name, ILogicalContainer parent, IPhysicalFile physicalFile) {
    super(name, parent, physicalFile);
  }

  // Online the system's contents, whose modification stamp is recorded; offline the local copy's

  public InputStream getContents() throws CoreException {
    if (!getState().isOnline()) {
      return getLocalFile().getContents(true);
    }
    IPhysicalFile file = (IPhysicalFile) getPhysicalResource();
    try {
      InputStream contents = file.getContents();
      LogicalFSResourceProperties.INSTANCE.setModificationStamp(this, file.getModificationStamp());
      LogicalFSResourceProperties.INSTANCE.store();
      return contents;
    } catch (OperationFailedException e) {
      throw new CoreException(Status.error(e.getMessage(), e));
    }
  }
}

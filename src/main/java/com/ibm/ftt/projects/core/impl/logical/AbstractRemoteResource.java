package com.ibm.ftt.projects.core.impl.logical;

import com.ibm.ftt.projects.core.impl.filesystem.LogicalFSUtils;
import com.ibm.ftt.projects.core.logical.ILogicalContainer;
import com.ibm.ftt.projects.core.logical.IRemoteResource;
import com.ibm.ftt.projects.core.logical.IRemoteResourceState;
import com.ibm.ftt.resources.core.physical.IOSImage;
import com.ibm.ftt.resources.core.physical.IPhysicalResource;
import com.ibm.ftt.resources.core.physical.util.OperationFailedException;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * A logical resource on a remote system. Online it is worked on in the system, offline in its
 * local copy. A resource shares the state of its parent, so a subproject goes offline as a whole.
 */
public abstract class AbstractRemoteResource extends AbstractLogicalResource implements IRemoteResource {

  private RemoteResourceState _state;

  protected AbstractRemoteResource(String name, ILogicalContainer parent, IPhysicalResource physicalResource) {
    super(name, parent, physicalResource);
    _state = parent == null ? new RemoteResourceState() : (RemoteResourceState) ((IRemoteResource) parent).getState();
  }

  public IRemoteResourceState getState() {
    return _state;
  }

  public IOSImage getSystem() {
    return ((IRemoteResource) getParent()).getSystem();
  }

  // The local copy, kept for work offline

  public IResource getLocalResource() {
    return LogicalFSUtils.getLocalResource(getEFSResource());
  }

  // The local copy of a file; null for a container

  public IFile getLocalFile() {
    IResource local = getLocalResource();
    return local instanceof IFile ? (IFile) local : null;
  }

  private File getLocalCopy() {
    return getLocalResource().getLocation().toFile();
  }

  public void efsResourceDeleted(boolean deleteResource, IProgressMonitor monitor) throws CoreException {
    if (deleteResource) {
      try {
        if (_state.isOnline()) {
          getPhysicalResource().delete(monitor);
        } else {
          getLocalCopy().delete();
        }
      } catch (OperationFailedException e) {
        throw new CoreException(Status.error(e.getMessage(), e));
      }
    }
    super.efsResourceDeleted(deleteResource, monitor);
  }

  public void efsResourceMoved(String newName, IProgressMonitor monitor) throws CoreException {
    try {
      if (_state.isOnline()) {
        getPhysicalResource().rename(newName, monitor);
      } else {
        File local = getLocalCopy();
        local.renameTo(new File(local.getParentFile(), newName));
      }
    } catch (OperationFailedException e) {
      throw new CoreException(Status.error(e.getMessage(), e));
    }
    super.efsResourceMoved(newName, monitor);
  }
}

package com.ibm.ftt.projects.core.impl.logical;

import com.ibm.ftt.projects.core.impl.filesystem.LogicalFSResourceProperties;
import com.ibm.ftt.projects.core.impl.filesystem.LogicalFSUtils;
import com.ibm.ftt.projects.core.logical.ILogicalContainer;
import com.ibm.ftt.projects.core.logical.ILogicalResource;
import com.ibm.ftt.resources.core.physical.IPhysicalResource;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A logical resource: a name in its parent container, standing for a physical resource.
 */
public abstract class AbstractLogicalResource implements ILogicalResource {

  private String _name;
  private ILogicalContainer _parent;
  private IPhysicalResource _physicalResource;

  // Set while the workspace shows a cached list of this container that may be out of date
  private boolean _efsResourceStale = false;

  protected AbstractLogicalResource(String name, ILogicalContainer parent, IPhysicalResource physicalResource) {
    _name = name;
    _parent = parent;
    _physicalResource = physicalResource;
  }

  public String getName() {
    return _name;
  }

  public ILogicalContainer getParent() {
    return _parent;
  }

  public IPath getFullPath() {
    return _parent.getFullPath().append(_name);
  }

  public IPhysicalResource getPhysicalResource() {
    return _physicalResource;
  }

  // The workspace resource of this resource below the EFS folder: /P/.efs/S/D/M for /P/S/D/M

  public IResource getEFSResource() {
    // The full path is also the path of the local copy
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    return LogicalFSUtils.convertLocalToEFSPath(this instanceof ILogicalContainer ? root.getFolder(getFullPath()) : root.getFile(getFullPath()));
  }

  public boolean isEFSResourceStale() {
    return _efsResourceStale;
  }

  public void setEFSResourceStale(boolean stale) {
    _efsResourceStale = stale;
  }

  // The EFS resource was deleted: this resource leaves the logical tree and the stamp store

  public void efsResourceDeleted(boolean deleteResource, IProgressMonitor monitor) throws CoreException {
    _parent.getCachedChildren().remove(this);
    LogicalFSResourceProperties.INSTANCE.remove(this);
  }

  // The EFS resource was renamed: this resource and its stamps take the new name

  public void efsResourceMoved(String newName, IProgressMonitor monitor) throws CoreException {
    IPath oldPath = getFullPath();
    _name = newName;
    LogicalFSResourceProperties.INSTANCE.updatePath(oldPath, getFullPath());
  }
}

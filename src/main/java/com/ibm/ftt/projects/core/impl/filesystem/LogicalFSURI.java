package com.ibm.ftt.projects.core.impl.filesystem;

import com.ibm.ftt.projects.core.impl.logical.LogicalDataSet;
import com.ibm.ftt.projects.core.logical.ILogicalContainer;
import com.ibm.ftt.projects.core.logical.ILogicalResource;
import com.ibm.ftt.projects.core.logical.IRemoteResource;
import com.ibm.ftt.resources.core.physical.IPhysicalResource;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The address of a logical resource in the logical file system: logicalfs:/P/S/.efs/D/M names
 * project P, subproject S and the resource path .efs/D/M below the subproject. The resource path
 * .efs alone is the subproject.
 */
public class LogicalFSURI {

  public static final String SCHEME = "logicalfs";

  private String _projectName;
  private String _subprojectName;
  private IPath _resourcePath;

  public LogicalFSURI(String projectName, String subprojectName, IPath resourcePath) {
    _projectName = projectName;
    _subprojectName = subprojectName;
    _resourcePath = resourcePath;
  }

  // From the logical full path /P/S/D/M

  public LogicalFSURI(ILogicalResource resource) {
    this(resource.getFullPath().segment(0), resource.getFullPath().segment(1),
        new Path(LogicalFSUtils.getEFSFolderName()).append(resource.getFullPath().removeFirstSegments(2)));
  }

  public LogicalFSURI(URI uri) {
    this(new Path(uri.getPath()).segment(0), new Path(uri.getPath()).segment(1), new Path(uri.getPath()).removeFirstSegments(2));
  }

  public String getProjectName() {
    return _projectName;
  }

  public String getSubprojectName() {
    return _subprojectName;
  }

  public IPath getResourcePath() {
    return _resourcePath;
  }

  // Walks the cached children from the subproject; null when a segment has no logical resource

  public ILogicalResource getResource() {
    ILogicalResource resource = LogicalFSUtils.getSubproject(_projectName, _subprojectName);
    for (int i = 1; i < _resourcePath.segmentCount() && resource != null; i++) {
      resource = resource instanceof LogicalDataSet ? ((LogicalDataSet) resource).getCachedChild(_resourcePath.segment(i)) : null;
    }
    return resource;
  }

  public boolean isFolder() {
    return getResource() instanceof ILogicalContainer;
  }

  // A resolved resource exists; online on a connected system, only while its physical resource does

  public boolean exists() {
    ILogicalResource resource = getResource();
    IPhysicalResource physical = resource == null ? null : resource.getPhysicalResource();
    if (physical != null && ((IRemoteResource) resource).getState().isOnline() && ((IRemoteResource) resource).getSystem().isConnected()) {
      return physical.exists();
    }
    return resource != null;
  }

  public URI toURI() {
    try {
      return new URI(SCHEME, null, new Path(_projectName).makeAbsolute().append(_subprojectName).append(_resourcePath).toString(), null);
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(e);
    }
  }
}

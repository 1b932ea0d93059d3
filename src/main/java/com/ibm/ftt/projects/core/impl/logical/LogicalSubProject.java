package com.ibm.ftt.projects.core.impl.logical;

import com.ibm.ftt.projects.core.impl.filesystem.LogicalFSURI;
import com.ibm.ftt.projects.core.impl.filesystem.LogicalFSUtils;
import com.ibm.ftt.projects.core.logical.ILogicalSubProject;
import com.ibm.ftt.resources.core.physical.IAbstractResource;
import com.ibm.ftt.resources.core.physical.IOSImage;

import java.util.Collection;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A subproject S of project P: the data sets of its systems that were added to it. Once created it
 * is registered for LogicalFSUtils.getSubproject(P, S), and /P/.efs/S is linked to it.
 */
public class LogicalSubProject extends LogicalDataSet implements ILogicalSubProject {

  private String _projectName;
  private IOSImage[] _systems;

  public LogicalSubProject(String projectName, String name, IOSImage... systems) throws CoreException {
    super(name, null, null);
    _projectName = projectName;
    _systems = systems;
    LogicalFSUtils.addSubproject(this);
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    if (!project.exists()) {
      project.create(null);
    }
    project.open(null);
    IFolder efsFolder = project.getFolder(LogicalFSUtils.getEFSFolderName());
    if (!efsFolder.exists()) {
      efsFolder.create(true, true, null);
    }
    ((IFolder) getEFSResource()).createLink(new LogicalFSURI(this).toURI(), IResource.REPLACE, null);
  }

  public IPath getFullPath() {
    return Path.ROOT.append(_projectName).append(getName());
  }

  public IOSImage[] getSystems() {
    return _systems;
  }

  public IOSImage getSystem() {
    return _systems[0];
  }

  // The subproject holds what was added to it, so its live children are its cached ones

  public Collection<IAbstractResource> getChildren() {
    return getCachedChildren();
  }
}

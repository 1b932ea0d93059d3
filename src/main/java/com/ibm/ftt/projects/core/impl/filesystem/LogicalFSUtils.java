/*
 * Keeps a registry of subprojects by full path and converts workspace paths between the EFS tree
 * /P/.efs/S/... and the local copies /P/S/.... The conversions only rewrite paths and build
 * handles, so the resources they return may not exist.
 */
package com.ibm.ftt.projects.core.impl.filesystem;

import com.ibm.ftt.projects.core.impl.logical.AbstractRemoteResource;
import com.ibm.ftt.projects.core.logical.ILogicalResource;
import com.ibm.ftt.projects.core.logical.ILogicalSubProject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The EFS resource of /P/S/D/M is /P/.efs/S/D/M; its local copy, kept for work offline, is
 * /P/S/D/M.
 */
public class LogicalFSUtils {

  /**
   * Keyed by /P/S, so a later subproject with the same full path replaces the earlier one. It is
   * concurrent, so registration and lookups need no lock.
   */
  private static final Map<IPath, ILogicalSubProject> _subprojects = new ConcurrentHashMap<IPath, ILogicalSubProject>();

  public static String getEFSFolderName() {
    return ".efs";
  }

  public static void addSubproject(ILogicalSubProject subproject) {
    _subprojects.put(subproject.getFullPath(), subproject);
  }

  public static ILogicalSubProject getSubproject(String projectName, String subprojectName) {
    // Builds /P/S from the two names, the same key addSubproject stored. It returns null when no
    // subproject was registered there.
    return _subprojects.get(Path.ROOT.append(projectName).append(subprojectName));
  }

  // Drops the .efs segment

  public static IResource getLocalResource(IResource efsResource) {
    IPath path = efsResource.getFullPath();
    // For /P/.efs/S/D/M, uptoSegment(1) gives /P and removeFirstSegments(2) gives S/D/M, so the
    // result is /P/S/D/M.
    return getResource(path.uptoSegment(1).append(path.removeFirstSegments(2)), efsResource.getType());
  }

  // Adds the .efs segment back

  public static IResource convertLocalToEFSPath(IResource localResource) {
    IPath path = localResource.getFullPath();
    // /P/S/D/M becomes /P plus .efs plus S/D/M, which is /P/.efs/S/D/M, the inverse of
    // getLocalResource.
    return getResource(path.uptoSegment(1).append(getEFSFolderName()).append(path.removeFirstSegments(1)), localResource.getType());
  }

  private static IResource getResource(IPath path, int type) {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    // Any type other than FILE gets a folder handle.
    return type == IResource.FILE ? root.getFile(path) : root.getFolder(path);
  }

  // An offline resource with no local copy

  public static boolean isPlaceHolder(ILogicalResource resource) {
    // Online resources, and resources whose local copy exists, are not placeholders, and anything
    // that is not an AbstractRemoteResource never is.
    return resource instanceof AbstractRemoteResource && !((AbstractRemoteResource) resource).getState().isOnline()
        && !((AbstractRemoteResource) resource).getLocalResource().exists();
  }
}

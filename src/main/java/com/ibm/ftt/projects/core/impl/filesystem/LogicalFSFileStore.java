package com.ibm.ftt.projects.core.impl.filesystem;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.projects.core.impl.ProjectsCoreImplResources;
import com.ibm.ftt.projects.core.impl.logical.AbstractLogicalResource;
import com.ibm.ftt.projects.core.impl.logical.AbstractRemoteResource;
import com.ibm.ftt.projects.core.logical.ILogicalContainer;
import com.ibm.ftt.projects.core.logical.ILogicalFile;
import com.ibm.ftt.projects.core.logical.ILogicalResource;
import com.ibm.ftt.projects.core.logical.ILogicalSubProject;
import com.ibm.ftt.projects.core.logical.IRemoteResource;
import com.ibm.ftt.projects.core.logical.IRemoteResourceState;
import com.ibm.ftt.projects.core.logicalfactory.ILogicalResourceFactory;
import com.ibm.ftt.resources.core.ResourcesCorePlugin;
import com.ibm.ftt.resources.core.factory.IPhysicalResourceFinder;
import com.ibm.ftt.resources.core.impl.CacheManager;
import com.ibm.ftt.resources.core.physical.IAbstractResource;
import com.ibm.ftt.resources.core.physical.IOSImage;
import com.ibm.ftt.resources.core.physical.IPhysicalFile;
import com.ibm.ftt.resources.core.physical.IPhysicalResource;
import com.ibm.ftt.resources.core.physical.util.OperationFailedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Provides direct access to the files and directories of a project via the Eclipse file store.
 * 
 */
@SuppressWarnings("restriction")
public class LogicalFSFileStore extends FileStore {

  public static final String COPYRIGHT = "(C) Copyright IBM Corp. 2008, 2017 All Rights Reserved";
  
  /**
   * Every operation resolves the project, subproject and logical resource through this URI. No
   * logical resource is held directly.
   */
  private LogicalFSURI _uri;
  
  /**
   * Created on the first fetchInfo and reused after that. Name and directory flag are set once,
   * while the existence flag and timestamps are refreshed on every call.
   */
  private FileInfo _info;
  
  // Constructor for the LogicalFS FileStore
  
  public LogicalFSFileStore(LogicalFSURI uri) {
    _uri = uri;
  }

  // Returns if this resource has an active connection
  
  private boolean isConnected() {
    // Only the subproject's first system is consulted. A subproject that cannot be found counts as
    // not connected.
    ILogicalSubProject subProj = LogicalFSUtils.getSubproject(_uri.getProjectName(), _uri.getSubprojectName());
    if (subProj != null) {
      IOSImage system = subProj.getSystems()[0];
      if (system != null) {
        return system.isConnected();
      }
    }
    return false;
  }
  
  // Returns if this resource is online. Always false if this is not a remote resource.
  
  private boolean isOnline() {
    // A resource that is not remote always counts as offline, so callers fall back to its local
    // copy.
    ILogicalResource lRes = _uri.getResource();
    if (lRes != null && lRes instanceof IRemoteResource) {
      return ( (IRemoteResource) lRes).getState().isOnline();
    }
    return false;
  }
  
  // Returns the children of this logical container
  
  public IFileStore[] childStores(int options, IProgressMonitor monitor) throws CoreException {
    // Only folder URIs have children. Any other store gets an empty array.
    if (_uri.isFolder()) {
      // We're a container, so we need to return the elements contained
      Collection<IAbstractResource> children = Collections.emptyList();
      // A folder URI must resolve to an ILogicalContainer, or this cast throws.
      ILogicalContainer container = (ILogicalContainer) _uri.getResource();
      // Either offline case reads the local folder. Connected and online reads live children. Not
      // connected but online uses the cached children and marks the container stale.
      if (isConnected()) {
        if (isOnline()) {
          // Live data for this logical container
          children = container.getChildren();
          Trace.trace(this, "com.ibm.ftt.projects.core", 1, "LogicalFSFileStore#childStores() - Connected - using ILogicalContainer.getChildren()");
        } else {
          // Use the local children
          children = getLocalChildren(container, monitor);
          Trace.trace(this, "com.ibm.ftt.projects.core", 1, "LogicalFSFileStore#childStores() - Connected and offline - using local children");
        }
      } else {
        // The cached list may be out of date, which is why the EFS container is flagged stale
        // here.
        if (isOnline()) {
          // Return the last known cached children for this resource
          children = container.getCachedChildren();
          
          // Mark the EFS resource as stale
          ((AbstractLogicalResource) container).setEFSResourceStale(true);

          Trace.trace(this, "com.ibm.ftt.projects.core", 1, "LogicalFSFileStore#childStores() - Not connected and online - using ILogicalContainer.getCachedChildren() - mark the EFS PDS stale");
        } else {
          // Use the local children
          children = getLocalChildren(container, monitor);
          Trace.trace(this, "com.ibm.ftt.projects.core", 1, "LogicalFSFileStore#childStores() - Not connected and offline - using local children");
        }
      }
      
      // Create an array of the children FileStores from the logical children
      synchronized (children) {
        // size() and toArray() are both read under the collection's lock. This keeps the array
        // length equal to the snapshot for any code that locks the same collection.
        IFileStore[] childStores = new IFileStore[children.size()];
        Object[] childArray = children.toArray();
        for (int i=0; i<childArray.length; i++) {
          // Each child becomes a new store built from its logical resource. No store is cached or
          // reused between calls.
          childStores[i] = new LogicalFSFileStore(new LogicalFSURI((ILogicalResource) childArray[i]));
          if (monitor != null) {
            monitor.worked(1);
          }
        }
      
        return childStores;
      }
    }

    return new IFileStore[0];
  }
  
  /**
   * Lists the members of the local copy of the container's EFS folder. Each member is mapped back
   * by name to a handle under the EFS folder and then to a logical resource. The order follows
   * members().
   */
  public List<IAbstractResource> getLocalChildren(ILogicalContainer container, IProgressMonitor monitor) throws CoreException
  {
    IFolder efsContainer = (IFolder)((AbstractLogicalResource)container).getEFSResource();
    IFolder localContainer = (IFolder)LogicalFSUtils.getLocalResource(efsContainer);
    IResource[] localChildren = localContainer.members();
    List<IAbstractResource> children = new ArrayList<IAbstractResource>(localChildren.length);
    for (int i=0; i<localChildren.length; i++){
      IResource efsResource = null;
      IResource localRes = localChildren[i];
      LogicalFSUtils.convertLocalToEFSPath(localRes);
      if (localRes instanceof IFolder) {
        // The local member's type decides folder or file. The handle is always created under the
        // EFS container, never from the local path.
        efsResource = efsContainer.getFolder(localRes.getName());
      } else {
        efsResource = efsContainer.getFile(localRes.getName());
      }
      children.add(getLogicalResource(efsResource, container));
    }

    return children;
  }
  
  private ILogicalResource getLogicalResource(IResource child, ILogicalContainer container){
    // Resources are looked up through the "eclipse" physical finder. If no physical resource is
    // found, the result is null.
    IPhysicalResourceFinder finder = ResourcesCorePlugin.getPhysicalResourceFinder("eclipse");
    IPhysicalResource pResource = finder.findPhysicalResource(child);
    if (pResource != null) {

      // Get the type and create the appropriate logical resource
      String resourceType = pResource.getSystemResourceType();

      ILogicalResourceFactory factory = (ILogicalResourceFactory) ResourcesCorePlugin.getLogicalResourceFactory(resourceType);
      
      try {
        // A factory failure is reported as null, the same as a missing physical resource, rather
        // than as an exception.
        return factory.getLogicalResource(container, pResource);
      } catch (OperationFailedException e) {
        return null;
      }
    }
    return null ;
  }
    
  // Returns the names of the children of this folder
  
  public String[] childNames(int options, IProgressMonitor monitor)
      throws CoreException {
    // Names come back in the same order and count as childStores.
    IFileStore[] childStores = childStores(options, monitor);
    String[] names = new String[childStores.length];
    for (int i=0; i<names.length; i++) {
      names[i] = childStores[i].getName();
    }
    return names;
  }

  // Fetches information for this IFileStore
  
  public IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException {
    if (_info == null) {
      // The name and directory flag never change for this URI, so they are set only when the info
      // object is first created.
      _info = new LogicalFSFileInfo(getName(), _uri.getResource());
      _info.setDirectory(_uri.isFolder());
    }
    // Existence is re-read on every call, because the cached info outlives changes to the
    // resource.
    _info.setExists(_uri.exists());

    ILogicalResource lResource = _uri.getResource();
    if (lResource != null && lResource instanceof IRemoteResource) {
      IRemoteResourceState state = ((IRemoteResource) lResource).getState();
      if (state.isOnline()) {
        // Need to check if it exists and is connected
        IOSImage system = ((IRemoteResource) lResource).getSystem();
        // When online but disconnected, or when the resource is missing, the cached stamp is used.
        // getModificationStamp records and returns -1 when no stamp has been stored.
        if (!system.isConnected() || !_info.exists()) {
          // Use our last modified cached data if the system isn't connected or the resource doesn't exist
          _info.setLastModified(LogicalFSResourceProperties.INSTANCE.getModificationStamp(lResource));
        }
      } else {
        // Offline: take the last modified stamp and length from the local file
        IResource localResource = ((AbstractRemoteResource) lResource).getLocalFile();
        // With no local file, the previous timestamp and length are kept. If the file is absent,
        // File.lastModified() and length() both give 0.
        if (localResource != null) {
          File baseFile = new File(localResource.getLocation().toOSString());
          _info.setLastModified(baseFile.lastModified());
          _info.setLength(baseFile.length());
        }
      }
    }

    return _info;
  }
  
  // Get the child with the given name
  
  public IFileStore getChild(String name) {
    // The path is appended without checking that the child exists. Existence is reported later by
    // fetchInfo.
    return new LogicalFSFileStore(new LogicalFSURI(_uri.getProjectName(), _uri.getSubprojectName(), _uri.getResourcePath().append(name)));
  }
  
  // Returns the name of this store
  
  public String getName() {
    return _uri.getResourcePath().lastSegment();
  }

  // Returns the parent of this FileStore
  
  public IFileStore getParent() {
    IPath path = _uri.getResourcePath();
    // A one-segment path is the top of the logical tree and has no parent.
    if (path.segmentCount() == 1) {
      return null;
    }
    // Don't return the .efs folder as a parent
    if (path.removeLastSegments(1).removeTrailingSeparator().toString().equals(LogicalFSUtils.getEFSFolderName())) {
      return null;
    }
    return new LogicalFSFileStore(new LogicalFSURI(_uri.getProjectName(), _uri.getSubprojectName(), path.removeLastSegments(1)));
  }

  // Gets the input stream for reading the contents of a file.
  
  public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException {
    final String[] ignoreQualifierList = {
      "com.ibm.ws.st"
    };

    // The caller check runs before the folder, connection and placeholder tests. A matching caller
    // therefore never gets an exception here, even for a folder.
    final StackTraceElement[] stack = Thread.currentThread().getStackTrace();

    for (StackTraceElement element : stack) {
      String className = element.getClassName();
      for (String ignoreQualifier : ignoreQualifierList) {
        if (className.startsWith(ignoreQualifier)) {
          Trace.trace(this, "com.ibm.ftt.projects.core", 1, "LogicalFSFileStore#openInputStream() - Ignoring request for file " + getName() + " from " + ignoreQualifier);
          // Requests from ignored callers get a single-space stream instead of the real contents
          return new ByteArrayInputStream (new byte[] {0x20});
        }
      }
    }
   
    if (!_uri.isFolder()) {
      // If we're online, but not connected, we cannot return the files input stream
      boolean online = isOnline();
      // Online contents cannot be read without a connection. Error codes -1 to -8 distinguish the
      // operation and the cause across this class.
      if (online && !isConnected()) {
        Status status = new Status(IStatus.ERROR, "com.ibm.ftt.projects.core.impl", -1, ProjectsCoreImplResources.LogicalFS_readOnlineNotConnected, null);
        throw new CoreException(status);
      }
      
      // An offline placeholder has no real local contents to read.
      if (!online && LogicalFSUtils.isPlaceHolder(_uri.getResource())) {
        Status status = new Status(IStatus.ERROR, "com.ibm.ftt.projects.core.impl", -2, ProjectsCoreImplResources.LogicalFS_readOfflinePlaceHolder, null);
        throw new CoreException(status);
      }
      
      ILogicalFile fileHandle = (ILogicalFile) _uri.getResource();
      // Outside a job rule the read always proceeds. Inside one, the rule must contain the EFS
      // resource, and when online also the CacheManager project. Any other rule gets the
      // scheduling-rule error.
      ISchedulingRule currentRule = Job.getJobManager().currentRule();
      if (currentRule == null) {
        return fileHandle.getContents();
      } else if (online && currentRule.contains(((AbstractLogicalResource) fileHandle).getEFSResource()) && currentRule.contains(CacheManager.getProject())) {
        return fileHandle.getContents();
      } else if (!online && currentRule.contains(((AbstractLogicalResource) fileHandle).getEFSResource())) {
        return fileHandle.getContents();
      } else {
        Status status = new Status(IStatus.ERROR, "com.ibm.ftt.projects.core.impl", ProjectsCoreImplResources.LogicalFS_schedulingRuleError);
        throw new CoreException(status);
      }
    } else {
      // Folders cannot be opened for reading.
      Status status = new Status(IStatus.ERROR, "com.ibm.ftt.projects.core.impl", ProjectsCoreImplResources.LogicalFS_invalidInputError);
      throw new CoreException(status);
    }
  }
  
  // Gets the output stream for writing the contents of a file.
  
  public OutputStream openOutputStream(int options, IProgressMonitor monitor) throws CoreException {
    // Both branches buffer all writes in memory. Nothing reaches the remote or local file until
    // close().
    if (!_uri.isFolder()) {
      boolean online = isOnline();
      if (online && !isConnected()) {
        Status status = new Status(IStatus.ERROR, "com.ibm.ftt.projects.core.impl", -3, ProjectsCoreImplResources.LogicalFS_writeOnlineNotConnected, null);
        throw new CoreException(status);
      }
      
      if (!online && LogicalFSUtils.isPlaceHolder(_uri.getResource())) {
        Status status = new Status(IStatus.ERROR, "com.ibm.ftt.projects.core.impl", -4, ProjectsCoreImplResources.LogicalFS_writeOfflinePlaceHolder, null);
        throw new CoreException(status);
      }
      
      final ILogicalFile logicalHandle = (ILogicalFile) _uri.getResource();
      if (online) {
        // The physical file is resolved when the stream is opened, not when it is closed.
        IPhysicalFile fileHandle = 
                    (IPhysicalFile)logicalHandle.getPhysicalResource();
        ByteArrayOutputStream output = new ByteArrayOutputStream() {
          public void close() throws IOException {
            // Need to write the data back to the logical resource (and therefore physical resource)
            super.close();
            
            try {
              // The remote write is forced (true). An OperationFailedException is logged and
              // rethrown as an IOException, so the caller sees that the save failed.
              fileHandle.setContents(new ByteArrayInputStream(toByteArray()), true, new NullProgressMonitor());
            } catch (OperationFailedException ofe) {
              LogUtil.log(IStatus.ERROR, "LogicalFSFileStore#openOutputStream() - Error setting the contents of the remote file " + fileHandle.getName(), 
                  "com.ibm.ftt.projects.core.impl", ofe);
              throw new IOException(ofe.getMessage(), ofe);
            }
          }
        };
        return output;
      } else {
        IFile fileHandle = ((AbstractRemoteResource) logicalHandle).getLocalFile();
        // The local file location is fixed when the stream is opened.
        final File baseFile = new File(fileHandle.getLocation().toOSString());
        ByteArrayOutputStream output = new ByteArrayOutputStream() {
          public void close() throws IOException {
            // Need to write the data back to the local file
            super.close();
            
            // FileOutputStream truncates the file before copying. Empty content means the first
            // read returns -1, so the file ends up empty. The copy runs in 256-byte chunks.
            try (OutputStream out = new FileOutputStream(baseFile);
                InputStream in = new ByteArrayInputStream(toByteArray())) {
              byte[] buffer = new byte[256];
              for (int readCount = in.read(buffer); readCount > 0; readCount = in.read(buffer)){
                out.write(buffer, 0, readCount);
              }

            } catch (IOException ioe) {
              LogUtil.log(IStatus.ERROR, "LogicalFSFileStore#openOutputStream() - Error setting the contents of the local file " + baseFile.getName(), 
                  "com.ibm.ftt.projects.core.impl", ioe);
              throw ioe;
            }
          }
        };
        return output;
      }
    }
    
    // Folders get no output stream. The caller receives null.
    return null;
  }
  
  // Eclipse asks for the parent folder of a move's destination. Data sets are not created through
  // EFS, so only an existing folder is answered.

  public IFileStore mkdir(int options, IProgressMonitor monitor) throws CoreException {
    return _uri.isFolder() ? this : super.mkdir(options, monitor);
  }

  // Return the URI of this file store
  
  public URI toURI() {
    return _uri.toURI();
  }
  
  // Delete this resource
  
  public void delete(int options, IProgressMonitor monitor) throws CoreException {
    boolean online = isOnline();
    if (online && !isConnected()) {
      Status status = new Status(IStatus.ERROR, "com.ibm.ftt.projects.core.impl", -5, ProjectsCoreImplResources.LogicalFS_deleteOfflinePlaceHolder, null);
      throw new CoreException(status);
    }
    
    // An offline placeholder has nothing local to delete. A missing logical resource makes delete
    // a no-op.
    if (!online && LogicalFSUtils.isPlaceHolder(_uri.getResource())) {
      Status status = new Status(IStatus.ERROR, "com.ibm.ftt.projects.core.impl", -6, ProjectsCoreImplResources.LogicalFS_deleteOfflinePlaceHolder, null);
      throw new CoreException(status);
    }
    
    ILogicalResource resource = _uri.getResource();
    if (resource != null) {
      ((AbstractLogicalResource) resource).efsResourceDeleted(true, monitor);
    }
  }

  // Moves this FileStore to the given destination
  
  public void move(IFileStore destination, int options, IProgressMonitor monitor) throws CoreException {
    boolean online = isOnline();
    if (online && !isConnected()) {
      Status status = new Status(IStatus.ERROR, "com.ibm.ftt.projects.core.impl", -7, ProjectsCoreImplResources.LogicalFS_moveOfflinePlaceHolder, null);
      throw new CoreException(status);
    }
    
    if (!online && LogicalFSUtils.isPlaceHolder(_uri.getResource())) {
      Status status = new Status(IStatus.ERROR, "com.ibm.ftt.projects.core.impl", -8, ProjectsCoreImplResources.LogicalFS_moveOfflinePlaceHolder, null);
      throw new CoreException(status);
    }
    
    // Only the destination's last segment is used, so the move acts as a rename within the same
    // parent.
    String newName = destination.getName();
    ILogicalResource resource = _uri.getResource();
    if (resource != null) {
      ((AbstractLogicalResource) resource).efsResourceMoved(newName, monitor);
    }
  }
  
  // Sets or updates information about this file store.
  
  public void putInfo(IFileInfo info, int options, IProgressMonitor monitor) throws CoreException {
  }
}

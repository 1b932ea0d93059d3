/*
 * Resources are built from a directory listing sorted by pathname, so a folder becomes a container
 * whose members are listed the same way, and each member reads and writes its local file directly.
 */
package stubs;

import com.ibm.ftt.projects.core.impl.logical.LogicalResourceFactory;
import com.ibm.ftt.resources.core.physical.IOSImage;
import com.ibm.ftt.resources.core.physical.IPhysicalContainer;
import com.ibm.ftt.resources.core.physical.IPhysicalFile;
import com.ibm.ftt.resources.core.physical.IPhysicalResource;
import com.ibm.ftt.resources.core.physical.util.OperationFailedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for a remote system, which cannot be had here: its data sets are the folders
 * (partitioned data sets, whose files are the members) and the files (sequential data sets) of a
 * local directory. Every call that reaches the system fails while it is not connected.
 */
public class LocalSystem implements IOSImage {

  private File _root;
  private boolean _connected = false;

  public LocalSystem(File root) {
    _root = root;
  }

  public boolean isConnected() {
    return _connected;
  }

  public void connect() {
    _connected = true;
  }

  public void disconnect() {
    _connected = false;
  }

  public IPhysicalResource[] dataSets() throws OperationFailedException {
    return list(_root);
  }

  private IPhysicalResource[] list(File folder) throws OperationFailedException {
    checkConnected();
    File[] files = folder.listFiles();
    Arrays.sort(files);
    IPhysicalResource[] resources = new IPhysicalResource[files.length];
    for (int i = 0; i < files.length; i++) {
      resources[i] = files[i].isDirectory() ? new DataSet(files[i]) : new Member(files[i]);
    }
    return resources;
  }

  private void checkConnected() throws OperationFailedException {
    if (!_connected) {
      throw new OperationFailedException("The system " + _root + " is not connected");
    }
  }

  private abstract class Resource implements IPhysicalResource {

    protected File _file;

    Resource(File file) {
      _file = file;
    }

    public String getName() {
      return _file.getName();
    }

    public String getSystemResourceType() {
      return LogicalResourceFactory.RESOURCE_TYPE;
    }

    public boolean exists() {
      return _file.exists();
    }

    public void delete(IProgressMonitor monitor) throws OperationFailedException {
      checkConnected();
      for (File member : _file.isDirectory() ? _file.listFiles() : new File[0]) {
        member.delete();
      }
      if (!_file.delete()) {
        throw new OperationFailedException("Cannot delete " + _file);
      }
    }

    public void rename(String newName, IProgressMonitor monitor) throws OperationFailedException {
      checkConnected();
      File renamed = new File(_file.getParentFile(), newName);
      if (!_file.renameTo(renamed)) {
        throw new OperationFailedException("Cannot rename " + _file + " to " + newName);
      }
      _file = renamed;
    }
  }

  private class DataSet extends Resource implements IPhysicalContainer {

    DataSet(File file) {
      super(file);
    }

    public IPhysicalResource[] members() throws OperationFailedException {
      return list(_file);
    }
  }

  private class Member extends Resource implements IPhysicalFile {

    Member(File file) {
      super(file);
    }

    public InputStream getContents() throws OperationFailedException {
      checkConnected();
      try {
        return Files.newInputStream(_file.toPath());
      } catch (IOException e) {
        throw new OperationFailedException(e.toString());
      }
    }

    public void setContents(InputStream contents, boolean force, IProgressMonitor monitor) throws OperationFailedException {
      checkConnected();
      try {
        Files.copy(contents, _file.toPath(), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException e) {
        throw new OperationFailedException(e.toString());
      }
    }

    public long getModificationStamp() {
      return _file.lastModified();
    }
  }
}

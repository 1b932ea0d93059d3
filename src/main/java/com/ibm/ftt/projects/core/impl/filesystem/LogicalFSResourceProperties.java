package com.ibm.ftt.projects.core.impl.filesystem;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.projects.core.impl.ProjectsCoreImplPlugin;
import com.ibm.ftt.projects.core.impl.ProjectsCoreImplResources;
import com.ibm.ftt.projects.core.logical.ILogicalResource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A store for resource properties that do not belong to Eclipse's core APIs. Currently, 
 * we use this class to store resource properties we need to cache for the LogicalFS 
 * implementation. 
 * 
 * modificationStamp - the modification stamp of a remote resource used for synchronisation
 * of local/remote copies
 * 
 */
public class LogicalFSResourceProperties 
{
  public static final String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-T07, Copyright IBM Corp. 2010, 2024 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  // The global instance
  
  public static final LogicalFSResourceProperties INSTANCE = new LogicalFSResourceProperties();
  
  // Keys in the efs_properties.map file are built from the resource path and this QualifiedName.
  
  private static final String QUALIFIER = "com.ibm.ftt.projects.core.impl";
  /**
   * Combined with QUALIFIER, this forms the QualifiedName suffix of every stamp key.
   */
  private static final String MODIFICATION_STAMP = "modificationStamp";
  private static final QualifiedName modificationStamp = new QualifiedName(QUALIFIER, MODIFICATION_STAMP);

  /**
   * Keys take the form path + '+' + QualifiedName.toString(). Example:
   * "/P/sub/a.cbl+com.ibm.ftt.projects.core.impl:modificationStamp".
   */
  private static final char KEY_SEPARATOR = '+';
  /**
   * The file lives in the plugin's state location.
   */
  private static final String PROPERTIES_FILE = "efs_properties.map";

  /**
   * Non-null while a store job is scheduled or waiting. The job clears it itself before writing.
   */
  private StoreInThread _storeJob = null;
  private Properties _properties = new Properties();

  /**
   * Loads once at class initialisation, so INSTANCE starts with whatever the file held.
   */
  private LogicalFSResourceProperties() {
    load();
  }
  
  // Load the property file into memory

  public void load() {
    try (InputStream input = new FileInputStream(getPropertiesFilePath(PROPERTIES_FILE))) {
      _properties.load(input);
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
      LogUtil.log(IStatus.ERROR, "LogicalFSResourceProperties#load: Failed to load property file " + getPropertiesFilePath(PROPERTIES_FILE), "com.ibm.ftt.projects.core.impl", e);
    }
  }

  public class StoreInThread extends Job {
    /**
     * Starts at 1, so every job waits at least one 500ms interval before writing.
     */
    private Integer _pendingInput = 1;
    
    public StoreInThread(String name){
      super(name);
      // A system job, so it is not shown to the user as a progress item.
      setSystem(true);
    }
        
    protected IStatus run(IProgressMonitor monitor) {
      waitForInput();
      
      doStore();
      
      return Status.OK_STATUS;
    }

    public synchronized void waitForInput() {
      // Wait 500ms per pending request; an interrupt signals a new request and adds one more wait
      
      while (_pendingInput > 0) {
        try {
          // Each full wait consumes one pending unit, and each interrupt from store() adds one.
          // Example: one store() during the first wait leaves 2 pending, so the write happens
          // about 1000ms after that interrupt.
          wait(500);
          _pendingInput--;
          
        } catch (InterruptedException e) {
          _pendingInput++;
        }
      }
      // Cleared before writing, under the lock that store() holds, so a store() during doStore
      // schedules a new job. Changes made mid-write are still persisted.
      synchronized (LogicalFSResourceProperties.this) {
        _storeJob = null;
      }
    }
    
    protected void doStore() {
      // The whole map is rewritten on every save. The header comment is the job's class name.
      try (OutputStream output = new FileOutputStream(getPropertiesFilePath(PROPERTIES_FILE))) {
        _properties.store(output, getClass().getName());
      } catch (IOException e) {
        LogUtil.log(IStatus.ERROR, "LogicalFSResourceProperties#store: Failed to store property file " + getPropertiesFilePath(PROPERTIES_FILE), "com.ibm.ftt.projects.core.impl", e);
      }
    }
  }

  // Schedule a job to store the properties to the file map, or signal the pending one

  public synchronized void store() {
    // The first call schedules the job. Later calls interrupt its thread to extend the wait. If
    // the job has not started yet (no thread), the pending write will already include the change.
    if (_storeJob == null) {
      _storeJob = new StoreInThread(ProjectsCoreImplResources.LogicalFS_createEfsResourcesTask);
      _storeJob.schedule();
    } else {
      Thread thread = _storeJob.getThread();
      if (thread != null) {
        thread.interrupt();
      }
    }
  }

  /**
   * Return the absolute path of the given resource property store file.
   * 
   * @param fileName
   *          the file whose name is sought
   * @return the absolute path to the file
   */
  private String getPropertiesFilePath(String fileName) {
    IPath base = ProjectsCoreImplPlugin.getDefault().getStateLocation();
    return base.append(fileName).toString();
  }

  /**
   * Remove properties for the given resource.
   * 
   * @param logicalResource
   *          a resource handle whose properties should be removed from the store
   */
  public void remove(ILogicalResource logicalResource) {
    if (logicalResource != null) {
      // Only this resource's own stamp entry is removed. Entries for paths below it are left in
      // place.
      setResourceProperty(logicalResource.getFullPath(), modificationStamp, null);
      store();
    }
  }
  
  /**
   * Forget the modification stamps of all resources.
   */
  public void clear() {
    // Removes every key ending in "+<qualifier>:modificationStamp", then persists.
    clearPersistentMap();
    store();
  }

  private void clearPersistentMap() {
    clearPersistentProperties(modificationStamp);
  }

  /**
   * Remove all persistent properties set with the given qualified name.
   * 
   * @param qname
   *          the qualified name identifying the properties to remove
   */
  private void clearPersistentProperties(QualifiedName qname) {
    String suffix = KEY_SEPARATOR + qname.toString();
    // Keys are copied first, so removing from _properties does not disturb the iteration.
    List<Object> keyList = new LinkedList<Object>(_properties.keySet());
    for (Iterator<Object> i = keyList.iterator(); i.hasNext();) {
      String propertyKey = (String) i.next();
      if (propertyKey.endsWith(suffix)) {
        _properties.remove(propertyKey);
      }
    }
  }
  
  /**
   * Return a unique key for the given resource and qualified name. Key is {@link IPath#toString()}
   * appended by {@link #KEY_SEPARATOR} appended by {@link QualifiedName#toString()}.
   * 
   * @param path
   *          the full path of a resource
   * @param qname
   *          the qualified name identifying a resource property
   * @return a string which can be used as a key for property <code>qname</code> of resource
   *         <code>path</code>
   */
  private String getKey(IPath path, QualifiedName qname) {
    return path.toString() + KEY_SEPARATOR + qname.toString();
  }
  
  /**
   * Return the modification stamp of the given resource.
   * 
   * @param resource
   *          the handle of the resource whose modification stamp is sought
   * @return the modification stamp of the resource if it is set, otherwise -1
   *         (which is then recorded for the resource)
   */
  public long getModificationStamp(ILogicalResource resource) {
    // A missing stamp is recorded as -1 in memory only. It reaches the file with the next store().
    // A non-numeric value makes new Long throw NumberFormatException.
    String value = getResourceProperty(resource.getFullPath(), modificationStamp);
    if (value == null) {
      setModificationStamp(resource, -1l);
      return -1l;
    }
    return new Long(value).longValue();
  }
  
  /**
   * Return the value of a persistent property.
   * 
   * @param qualifiedName
   *          the key of the property
   * @return the value of the persistent property
   */
  private String getPersistentProperty(String qualifiedName) {
    return (String) _properties.get(qualifiedName);
  }

  /**
   * Return the value of a resource property.
   * 
   * @param path
   *          the resource to which the property to be fetched is associated
   * @param qname
   *          the qualified name identifying the property to be fetched
   * @return the value of the resource property
   */
  private String getResourceProperty(IPath path, QualifiedName qname) {
    String key = getKey(path, qname);
    return getPersistentProperty(key);
  }
  
  /**
   * Update properties when a resource is moved.
   * 
   * @param oldPath
   *          the path of the moved resource before
   * @param newPath
   *          the path of the moved resource after
   */
  public void updatePath(IPath oldPath, IPath newPath) {
    // The keys of the old path and of everything below it are re-keyed to the new path. Example:
    // "/P/old" → "/P/new" turns "/P/old/x.cbl+q" into "/P/new/x.cbl+q" and leaves "/P/older+q".
    String prefix = oldPath.toString();
    List<Object> keyList = new LinkedList<Object>(_properties.keySet());
    for (Iterator<Object> i = keyList.iterator(); i.hasNext();) {
      String propertyKey = (String) i.next();
      if (propertyKey.startsWith(prefix + KEY_SEPARATOR) || propertyKey.startsWith(prefix + IPath.SEPARATOR)) {
        String propertyValue = (String) _properties.remove(propertyKey);
        String newPrefix = newPath.toString();
        propertyKey = newPrefix + propertyKey.substring(prefix.length());
        _properties.put(propertyKey, propertyValue);
      }
    }
    store();
  }
  
  /**
   * Set the modification stamp of a resource.
   * 
   * @param resource
   *          the resource whose stamp is to be set
   * @param modStamp
   *          value to set into the property store
   */
  public void setModificationStamp(ILogicalResource resource, long modStamp) {
    // Updates memory only. The value is saved by the next store() call.
    String value = Long.toString(modStamp);
    setResourceProperty(resource.getFullPath(), modificationStamp, value);
  }
  
  /**
   * Set the value of a persistent property. A <code>null</code> value indicates that this
   * property should be removed.
   * 
   * @param qualifiedName
   *          identifier of the property to set
   * @param value
   *          value of the property
   */
  private void setPersistentProperty(String qualifiedName, String value) {
    // A null value removes the entry instead of storing it.
    if (value != null) {
      _properties.setProperty(qualifiedName, value);
    } else {
      _properties.remove(qualifiedName);
    }
  }

  /**
   * Set the value of a resource property.
   * 
   * @param path
   *          the resource to which the property is associated
   * @param qname
   *          the qualified name identifying the property to be set
   * @param value
   *          the value to set into the property store
   */
  private void setResourceProperty(IPath path, QualifiedName qname, String value) {
    String key = getKey(path, qname);
    setPersistentProperty(key, value);
  }
}

/*
 * A remote physical file. Its contents are read and replaced through calls that can throw
 * OperationFailedException, and its modification stamp can be queried.
 */
package com.ibm.ftt.resources.core.physical;

import com.ibm.ftt.resources.core.physical.util.OperationFailedException;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IPhysicalFile extends IPhysicalResource {

  InputStream getContents() throws OperationFailedException;

  void setContents(InputStream contents, boolean force, IProgressMonitor monitor) throws OperationFailedException;

  long getModificationStamp();
}

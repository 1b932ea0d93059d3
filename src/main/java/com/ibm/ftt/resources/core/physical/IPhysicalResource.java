package com.ibm.ftt.resources.core.physical;

import com.ibm.ftt.resources.core.physical.util.OperationFailedException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A resource as it is on its remote system. Calls that reach the system fail with an
 * OperationFailedException while it is not connected.
 */
public interface IPhysicalResource extends IAbstractResource {

  // The type under which ResourcesCorePlugin keeps the logical resource factory for this resource
  String getSystemResourceType();

  boolean exists();

  void delete(IProgressMonitor monitor) throws OperationFailedException;

  // Renames the resource in place: the same handle answers to the new name afterwards
  void rename(String newName, IProgressMonitor monitor) throws OperationFailedException;
}

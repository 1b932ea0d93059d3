package com.ibm.ftt.projects.core.logicalfactory;

import com.ibm.ftt.projects.core.logical.ILogicalContainer;
import com.ibm.ftt.projects.core.logical.ILogicalResource;
import com.ibm.ftt.resources.core.physical.IPhysicalResource;
import com.ibm.ftt.resources.core.physical.util.OperationFailedException;

public interface ILogicalResourceFactory {

  /**
   * Returns the child of the container for the physical resource, created and added to the
   * container's children if it has none of that name.
   */
  ILogicalResource getLogicalResource(ILogicalContainer container, IPhysicalResource physicalResource) throws OperationFailedException;
}

/*
 * Turns a physical resource into the logical child of a data set, reusing the cached child of the
 * same name or creating and caching a new one.
 */
package com.ibm.ftt.projects.core.impl.logical;

import com.ibm.ftt.projects.core.logical.ILogicalContainer;
import com.ibm.ftt.projects.core.logical.ILogicalResource;
import com.ibm.ftt.projects.core.logicalfactory.ILogicalResourceFactory;
import com.ibm.ftt.resources.core.physical.IPhysicalContainer;
import com.ibm.ftt.resources.core.physical.IPhysicalFile;
import com.ibm.ftt.resources.core.physical.IPhysicalResource;

/**
 * Creates the logical resources of remote data sets and their members.
 */
public class LogicalResourceFactory implements ILogicalResourceFactory {

  // The system resource type of remote data sets and members
  public static final String RESOURCE_TYPE = "dataset";

  public ILogicalResource getLogicalResource(ILogicalContainer container, IPhysicalResource physicalResource) {
    // Locks the same list that getCachedChild locks, so the lookup and the add form one step, and
    // two concurrent listings cannot add two children with one name.
    synchronized (container.getCachedChildren()) {
      ILogicalResource child = ((LogicalDataSet) container).getCachedChild(physicalResource.getName());
      if (child == null) {
        // The container must be a LogicalDataSet. Physical containers become data sets, and any
        // other resource becomes a member and must be an IPhysicalFile.
        child = physicalResource instanceof IPhysicalContainer ? new LogicalDataSet(physicalResource.getName(), container, physicalResource)
            : new LogicalMember(physicalResource.getName(), container, (IPhysicalFile) physicalResource);
        container.getCachedChildren().add(child);
      }
      return child;
    }
  }
}

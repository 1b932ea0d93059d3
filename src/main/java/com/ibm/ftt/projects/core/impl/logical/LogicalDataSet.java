/*
 * Represents a partitioned data set whose children are logical resources made by the factory
 * registered for each member's system resource type. getChildren asks the system for the members
 * and trims the cached list to match. getCachedChildren and getCachedChild answer from that list
 * alone, with no system call. The list is synchronized, and lookups iterate it under its lock.
 */
package com.ibm.ftt.projects.core.impl.logical;

import com.ibm.ftt.projects.core.logical.ILogicalContainer;
import com.ibm.ftt.projects.core.logical.ILogicalResource;
import com.ibm.ftt.projects.core.logicalfactory.ILogicalResourceFactory;
import com.ibm.ftt.resources.core.ResourcesCorePlugin;
import com.ibm.ftt.resources.core.physical.IAbstractResource;
import com.ibm.ftt.resources.core.physical.IPhysicalContainer;
import com.ibm.ftt.resources.core.physical.IPhysicalResource;
import com.ibm.ftt.resources.core.physical.util.OperationFailedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * A partitioned data set: a container whose members are files.
 */
public class LogicalDataSet extends AbstractRemoteResource implements ILogicalContainer {

  /**
   * This is the very list getCachedChildren hands out; the factory adds to it, so any iteration
   * must hold its lock.
   */
  private List<IAbstractResource> _children = Collections.synchronizedList(new ArrayList<IAbstractResource>());

  public LogicalDataSet(String name, ILogicalContainer parent, IPhysicalResource physicalResource) {
    super(name, parent, physicalResource);
  }

  // Lists the members on the system; members gone from it leave the cached children

  public Collection<IAbstractResource> getChildren() throws CoreException {
    List<IAbstractResource> children = new ArrayList<IAbstractResource>();
    try {
      for (IPhysicalResource member : ((IPhysicalContainer) getPhysicalResource()).members()) {
        // The factory returns the existing cached child of that name when there is one, so
        // repeated listings keep the same objects; a new child is added to _children inside the
        // factory.
        children.add(((ILogicalResourceFactory) ResourcesCorePlugin.getLogicalResourceFactory(member.getSystemResourceType())).getLogicalResource(this, member));
      }
    } catch (OperationFailedException e) {
      throw new CoreException(Status.error(e.getMessage(), e));
    }
    // Drops cached children missing from this listing. Matching uses equals, which the shown
    // classes don't override, so it works by identity.
    _children.retainAll(children);
    return _children;
  }

  public Collection<IAbstractResource> getCachedChildren() {
    return _children;
  }

  public ILogicalResource getCachedChild(String name) {
    synchronized (_children) {
      for (IAbstractResource child : _children) {
        // The first exact, case-sensitive name match is returned.
        if (child.getName().equals(name)) {
          return (ILogicalResource) child;
        }
      }
    }
    return null;
  }
}

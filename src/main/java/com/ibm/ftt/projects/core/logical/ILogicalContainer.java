package com.ibm.ftt.projects.core.logical;

import com.ibm.ftt.resources.core.physical.IAbstractResource;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;

public interface ILogicalContainer extends ILogicalResource {

  // The children as the system has them now; they become the cached children
  Collection<IAbstractResource> getChildren() throws CoreException;

  // The children as they were last listed
  Collection<IAbstractResource> getCachedChildren();
}

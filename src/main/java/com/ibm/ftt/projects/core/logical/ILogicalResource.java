package com.ibm.ftt.projects.core.logical;

import com.ibm.ftt.resources.core.physical.IAbstractResource;
import com.ibm.ftt.resources.core.physical.IPhysicalResource;

import org.eclipse.core.runtime.IPath;

/**
 * A resource of a project: /project/subproject/... stands for a physical resource of a system.
 */
public interface ILogicalResource extends IAbstractResource {

  IPath getFullPath();

  IPhysicalResource getPhysicalResource();
}

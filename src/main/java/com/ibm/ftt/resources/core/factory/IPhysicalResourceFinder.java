package com.ibm.ftt.resources.core.factory;

import com.ibm.ftt.resources.core.physical.IPhysicalResource;

import org.eclipse.core.resources.IResource;

/**
 * Maps a workspace resource to the physical resource behind it, or null.
 */
public interface IPhysicalResourceFinder {

  IPhysicalResource findPhysicalResource(IResource resource);
}

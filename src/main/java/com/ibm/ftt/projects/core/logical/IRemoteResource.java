/*
 * A logical resource with an online state and a home system.
 */
package com.ibm.ftt.projects.core.logical;

import com.ibm.ftt.resources.core.physical.IOSImage;

public interface IRemoteResource extends ILogicalResource {

  IRemoteResourceState getState();

  IOSImage getSystem();
}

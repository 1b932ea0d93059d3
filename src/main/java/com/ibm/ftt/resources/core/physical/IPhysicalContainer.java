/*
 * A physical resource that can list the resources it directly holds.
 */
package com.ibm.ftt.resources.core.physical;

import com.ibm.ftt.resources.core.physical.util.OperationFailedException;

public interface IPhysicalContainer extends IPhysicalResource {

  IPhysicalResource[] members() throws OperationFailedException;
}

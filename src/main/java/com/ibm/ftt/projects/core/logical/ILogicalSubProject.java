/*
 * A logical container that also names the remote systems it covers.
 */
package com.ibm.ftt.projects.core.logical;

import com.ibm.ftt.resources.core.physical.IOSImage;

public interface ILogicalSubProject extends ILogicalContainer {

  IOSImage[] getSystems();
}

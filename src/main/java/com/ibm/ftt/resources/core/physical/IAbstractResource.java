package com.ibm.ftt.resources.core.physical;

/**
 * Anything with a name in a system or in a project: physical and logical resources alike.
 */
public interface IAbstractResource {

  String getName();
}

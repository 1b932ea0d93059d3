package com.ibm.ftt.resources.core.physical;

/**
 * A remote system that holds physical resources.
 */
public interface IOSImage {

  boolean isConnected();
}

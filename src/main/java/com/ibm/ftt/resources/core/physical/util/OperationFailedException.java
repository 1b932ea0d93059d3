package com.ibm.ftt.resources.core.physical.util;

/**
 * Thrown when an operation on a remote system fails, as when the system is not connected.
 */
public class OperationFailedException extends Exception {

  private static final long serialVersionUID = 1L;

  public OperationFailedException(String message) {
    super(message);
  }
}

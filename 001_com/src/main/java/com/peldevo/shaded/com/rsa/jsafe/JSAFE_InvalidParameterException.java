/*
 * JSAFE_Exception subtype for bad algorithm parameters; the getInstance methods list it in their
 * throws clauses.
 */
package com.peldevo.shaded.com.rsa.jsafe;

/**
 * Thrown when an algorithm parameter is invalid.
 */
public class JSAFE_InvalidParameterException extends JSAFE_Exception {
  public JSAFE_InvalidParameterException() {
  }

  public JSAFE_InvalidParameterException(String msg) {
    super(msg);
  }

  public JSAFE_InvalidParameterException(Throwable ex) {
    super(ex);
  }
}

/*
 * JSAFE_Exception subtype for IV problems, built with no message, with a message, or with a cause.
 */
package com.peldevo.shaded.com.rsa.jsafe;

/**
 * Thrown when an initialization vector is missing or invalid.
 */
public class JSAFE_IVException extends JSAFE_Exception {
  public JSAFE_IVException() {
  }

  public JSAFE_IVException(String msg) {
    super(msg);
  }

  public JSAFE_IVException(Throwable ex) {
    super(ex);
  }
}

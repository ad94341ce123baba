/*
 * A checked JSAFE_Exception that carries an optional message or cause, passing each to the
 * matching superclass constructor.
 */
package com.peldevo.shaded.com.rsa.jsafe;

/**
 * Thrown when an algorithm or device is not implemented or not available.
 */
public class JSAFE_UnimplementedException extends JSAFE_Exception {
  public JSAFE_UnimplementedException() {
  }

  public JSAFE_UnimplementedException(String msg) {
    super(msg);
  }

  public JSAFE_UnimplementedException(Throwable ex) {
    super(ex);
  }
}

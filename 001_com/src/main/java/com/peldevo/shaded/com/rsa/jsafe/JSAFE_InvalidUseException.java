/*
 * JSAFE_Exception subtype for calls in the wrong state, such as decrypting or agreeing before the
 * matching init has succeeded.
 */
package com.peldevo.shaded.com.rsa.jsafe;

/**
 * Thrown when an object is used in a way or state it does not allow.
 */
public class JSAFE_InvalidUseException extends JSAFE_Exception {
  public JSAFE_InvalidUseException() {
  }

  public JSAFE_InvalidUseException(String msg) {
    super(msg);
  }

  public JSAFE_InvalidUseException(Throwable ex) {
    super(ex);
  }
}

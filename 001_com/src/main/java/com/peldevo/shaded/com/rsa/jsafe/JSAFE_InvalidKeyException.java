/*
 * JSAFE_Exception subtype for key problems, raised when a key is null, holds no data or is
 * rejected by the module.
 */
package com.peldevo.shaded.com.rsa.jsafe;

/**
 * Thrown when a key is invalid or not suited to the operation.
 */
public class JSAFE_InvalidKeyException extends JSAFE_Exception {
  public JSAFE_InvalidKeyException() {
  }

  public JSAFE_InvalidKeyException(String msg) {
    super(msg);
  }

  public JSAFE_InvalidKeyException(Throwable ex) {
    super(ex);
  }
}

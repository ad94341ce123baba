/*
 * JSAFE_Exception subtype for bad input. Decryption throws it for an invalid buffer range and for
 * module errors other than padding.
 */
package com.peldevo.shaded.com.rsa.jsafe;

/**
 * Thrown when input data is invalid, for example of the wrong length or badly encoded.
 */
public class JSAFE_InputException extends JSAFE_Exception {
  public JSAFE_InputException() {
  }

  public JSAFE_InputException(String msg) {
    super(msg);
  }

  public JSAFE_InputException(Throwable ex) {
    super(ex);
  }
}

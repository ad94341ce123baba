/*
 * A JSAFE_Exception subtype that can be built empty, with a message or with a cause.
 */
package com.peldevo.shaded.com.rsa.jsafe;

public class JSAFE_PaddingException extends JSAFE_Exception {
  public JSAFE_PaddingException() {
  }

  public JSAFE_PaddingException(String msg) {
    super(msg);
  }

  public JSAFE_PaddingException(Throwable ex) {
    super(ex);
  }
}

/*
 * Root checked exception of the JSAFE API; catching it also covers every JSAFE exception that
 * extends it.
 */
package com.peldevo.shaded.com.rsa.jsafe;

/**
 * The base of the Crypto-J exceptions; the constructors mirror the message and cause forms.
 */
public class JSAFE_Exception extends Exception {
  public JSAFE_Exception() {
  }

  public JSAFE_Exception(String msg) {
    super(msg);
  }

  public JSAFE_Exception(Throwable ex) {
    super(ex);
  }
}

/*
 * Unchecked exception for a module that cannot be loaded or found; as a DeviceException, any
 * handler for that type also catches it.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Thrown when a cryptographic module cannot be loaded or found.
 */
public class CryptoModuleException extends DeviceException {
  public CryptoModuleException() {
  }

  public CryptoModuleException(String msg) {
    super(msg);
  }

  public CryptoModuleException(Throwable ex) {
    super(ex);
  }
}

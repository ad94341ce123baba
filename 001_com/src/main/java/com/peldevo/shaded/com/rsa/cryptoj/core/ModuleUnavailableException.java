/*
 * A CryptoModuleException subtype for an unavailable device module; the constructors only pass the
 * message or cause up.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Thrown when the module for a device is not available.
 */
public class ModuleUnavailableException extends CryptoModuleException {
  public ModuleUnavailableException() {
  }

  public ModuleUnavailableException(String msg) {
    super(msg);
  }

  public ModuleUnavailableException(Throwable ex) {
    super(ex);
  }
}

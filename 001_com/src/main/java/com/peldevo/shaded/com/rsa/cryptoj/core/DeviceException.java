/*
 * Base unchecked exception for device problems, with the usual empty, message and cause
 * constructors; CryptoModuleException extends it.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Thrown, unchecked, when no cryptographic module is available for a device.
 */
public class DeviceException extends RuntimeException {
  public DeviceException() {
  }

  public DeviceException(String msg) {
    super(msg);
  }

  public DeviceException(Throwable ex) {
    super(ex);
  }
}

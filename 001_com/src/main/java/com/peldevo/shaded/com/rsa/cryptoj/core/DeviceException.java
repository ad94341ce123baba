package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Thrown when no cryptographic module is available for a device.
 */
public class DeviceException extends Exception {
  public DeviceException() {
  }

  public DeviceException(String msg) {
    super(msg);
  }

  public DeviceException(Throwable ex) {
    super(ex);
  }
}

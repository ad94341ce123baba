package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Thrown when a device name or device list cannot be parsed.
 */
public class InvalidDeviceException extends Exception {
  public InvalidDeviceException() {
  }

  public InvalidDeviceException(String msg) {
    super(msg);
  }

  public InvalidDeviceException(Throwable ex) {
    super(ex);
  }
}

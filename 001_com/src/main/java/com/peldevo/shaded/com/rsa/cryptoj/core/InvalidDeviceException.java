/*
 * An unchecked exception for device parse failures, with constructors for no message, a message or
 * a cause.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Thrown, unchecked, when a device name, a device list or a number list cannot be parsed.
 */
public class InvalidDeviceException extends RuntimeException {
  public InvalidDeviceException() {
  }

  public InvalidDeviceException(String msg) {
    super(msg);
  }

  public InvalidDeviceException(Throwable ex) {
    super(ex);
  }
}

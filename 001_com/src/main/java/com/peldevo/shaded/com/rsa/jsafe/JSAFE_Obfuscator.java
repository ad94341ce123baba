/*
 * Non-instantiable holder of a static setPower method whose body is empty.
 */
package com.peldevo.shaded.com.rsa.jsafe;

public final class JSAFE_Obfuscator {
  private JSAFE_Obfuscator() {
  }

  public static synchronized void setPower(boolean obfuscationOn) {

  }
}

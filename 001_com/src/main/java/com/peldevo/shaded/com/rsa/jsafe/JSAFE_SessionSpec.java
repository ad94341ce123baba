/*
 * Placeholder session specification with no state; clearing sensitive data does nothing.
 */
package com.peldevo.shaded.com.rsa.jsafe;

public class JSAFE_SessionSpec {

    public void clearSensitiveData() {}
}

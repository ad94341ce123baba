/*
 * Secret key that also returns a password as a char array.
 */
package com.peldevo.shaded.com.rsa.crypto;

public interface PasswordKey extends SecretKey {
    char[] getPassword();
}

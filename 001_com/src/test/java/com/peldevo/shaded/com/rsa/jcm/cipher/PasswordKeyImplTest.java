/*
 * Builds a password key from a six-character array, clears its sensitive data, and checks that
 * getPassword then yields six zero chars.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * A password key wipes its password.
 */
class PasswordKeyImplTest {

    @Test
    void clearSensitiveDataWipesThePassword() {
        PasswordKeyImpl key = new PasswordKeyImpl(null, "secret".toCharArray(), 0, 6);
        key.clearSensitiveData();
        assertArrayEquals(new char[6], key.getPassword());
    }
}

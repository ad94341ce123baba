/*
 * Seals a char array with a generated key and opens it again. It checks that sealing zeroes the
 * caller's array, that opening returns the original characters, and that a 64-bit key size is
 * refused with InvalidKeyException.
 */
package net.normelia.utility.general;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.InvalidKeyException;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

class SecureStringUtilsTest {

    @Test
    void sealedStringOpensWithItsKeyAndThePlainArrayIsWiped() throws Exception {
        SecretKey key = SecureStringUtils.generateSecretKey(128);
        char[] secret = "s3cret!".toCharArray();

        SealedObject sealed = SecureStringUtils.generateSecureStringObject(key, secret);

        // Seven zero chars: the plaintext is wiped in place once sealed, so callers must clone
        // anything they still need.
        assertArrayEquals(new char[7], secret);
        // Opening with the same key gives back the characters that were wiped from the input.
        assertArrayEquals("s3cret!".toCharArray(), SecureStringUtils.extractSecureStringObject(key, sealed));
        assertThrows(InvalidKeyException.class, () -> SecureStringUtils.generateSecretKey(64));
    }
}

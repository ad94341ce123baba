/*
 * Tests sealing a char array with a generated AES key, that the caller's array is zeroed
 * afterwards, and converting chars to and from bytes as UTF-8, including characters above 255.
 */
package net.normelia.utility.general;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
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

        // Sealing zeroes all 7 chars of the caller's array, so the expected plaintext below is
        // built again from the literal.
        assertArrayEquals(new char[7], secret);
        assertArrayEquals("s3cret!".toCharArray(), SecureStringUtils.extractSecureStringObject(key, sealed));
        // A 64-bit key size is refused with InvalidKeyException.
        assertThrows(InvalidKeyException.class, () -> SecureStringUtils.generateSecretKey(64));
    }

    @Test
    void charactersAbove255KeepTheirHighByte() {
        byte[] bytes = SecureStringUtils.characterArrayToByteArray("secret \u0416".toCharArray());

        // The expected bytes are the UTF-8 encoding, so a character above 255 becomes a multi-byte
        // sequence, and the reverse conversion must restore it.
        assertArrayEquals("secret \u0416".getBytes(StandardCharsets.UTF_8), bytes);
        assertArrayEquals("secret \u0416".toCharArray(), SecureStringUtils.byteArrayToCharacterArray(bytes));
    }
}

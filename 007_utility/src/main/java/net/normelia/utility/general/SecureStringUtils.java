/*
 * Keeps secret text in memory as an AES-encrypted SealedObject instead of a plain char array, and
 * zeroes plaintext buffers after use. A caller makes a key with generateSecretKey, seals a char[]
 * with generateSecureStringObject, which zeroes the input, and later recovers it with
 * extractSecureStringObject using the same key. The conversion helpers move between chars and
 * UTF-8 bytes and zero the intermediate buffers the charset codec produced.
 */
package net.normelia.utility.general;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import net.normelia.utility.constants.CryptoConstants;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SecureStringUtils {

    public static SecretKey generateSecretKey() throws NoSuchAlgorithmException, KeyException {
        // Defaults to a 256-bit AES key.
        return generateSecretKey(256);
    }

    public static SecretKey generateSecretKey(int keyLength) throws NoSuchAlgorithmException, KeyException {
        // Only lengths listed in CryptoConstants.AES_KEY_LENGTH pass; any other length throws
        // InvalidKeyException before a generator is created.
        if (!CryptoConstants.AES_KEY_LENGTH.contains(keyLength)) {
            throw new InvalidKeyException("Invalid AES Key-Length, accepted Key-Lengths: " + CryptoConstants.AES_KEY_LENGTH);
        }
        final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(keyLength);
        return keyGenerator.generateKey();
    }

    public static SealedObject generateSecureStringObject(@NonNull SecretKey secretKey, @NonNull char[] insecureString, @NonNull String cipherAlgorithm)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
                InvalidKeyException, IOException, IllegalBlockSizeException {

        final Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        cipher.init(Cipher.ENCRYPT_MODE,secretKey);
        // SealedObject serializes and encrypts the array here, so clearing it on the next line
        // does not affect the sealed copy.
        final SealedObject securePassword  = new SealedObject(insecureString, cipher);
        clearCharacterArray(insecureString); // clear values from memory
        return securePassword;
    }

    public static SealedObject generateSecureStringObject(@NonNull final SecretKey secretKey, @NonNull final char[] insecureString)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            IOException, IllegalBlockSizeException {

        // SealedObject stores the cipher's parameters, including the counter IV the provider
        // chose, so unsealing needs only the key.
        final Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE,secretKey);
        final SealedObject securePassword  = new SealedObject(insecureString, cipher);
        Arrays.fill(insecureString, (char)0);//clear values from memory
        return securePassword;
    }

    public static char[] extractSecureStringObject(@NonNull SecretKey secretKey, @NonNull SealedObject sealedString) throws IOException, NoSuchAlgorithmException, InvalidKeyException, ClassNotFoundException {
        // getObject decrypts and deserializes with the key used to seal; the returned array is
        // plaintext that nothing here clears.
        return (char[]) sealedString.getObject(secretKey);
    }

    public static byte[] characterArrayToByteArray(@NonNull char[] characterArray) {
        if (GeneralUtils.isNull(characterArray)) {
            return null;
        }

        final ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(characterArray));
        // The codec's backing array can be longer than the encoded content, so only up to limit()
        // is copied before the whole backing array is zeroed.
        final byte[] byteArray = Arrays.copyOf(encoded.array(), encoded.limit());
        clearByteArray(encoded.array());

        return byteArray;
    }

    public static char[] byteArrayToCharacterArray(@NonNull byte[] byteArray) {
        if (GeneralUtils.isNull(byteArray)) {
            return null;
        }

        final CharBuffer decoded = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(byteArray));
        // Same as for encoding: copy up to limit(), then zero the decoder's full backing array.
        final char[] characterArray = Arrays.copyOf(decoded.array(), decoded.limit());
        clearCharacterArray(decoded.array());

        return characterArray;
    }

    public static void clearCharacterArray(@NonNull Character[] plainTextCharacterArray) {
        if (plainTextCharacterArray != null)
            Arrays.fill(plainTextCharacterArray, (char)0);
    }

    public static void clearCharacterArray(@NonNull char[] plainTextCharArray) {
        if (plainTextCharArray != null)
            Arrays.fill(plainTextCharArray, (char) 0);
    }

    public static void clearByteArray(@NonNull byte[] plainTextByteArray) {
        if (plainTextByteArray != null)
            Arrays.fill(plainTextByteArray, (byte) 0);
    }
}

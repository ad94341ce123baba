/*
 * AES encryption handler in CBC mode with PKCS5 padding, built on JCECipherEncryptionHandler with
 * a fixed four-byte addition value. Its initCipher prepares each buffer around a 16-byte
 * initialization vector. For decryption it takes the vector from the front of the data; for
 * encryption it draws a fresh random vector and places it in front. The cipher is then initialized
 * with the seed as the raw AES key.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.securityframework.EncryptionHandler;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class JCEAESEncryptionHandler extends JCECipherEncryptionHandler implements EncryptionHandler {

    private static final byte additionSalt[] = {0x73, 0x41, 0x6c, 0x54};

    private Provider provider = null;
    private SecureRandom random = null;

    public JCEAESEncryptionHandler(final byte[] baseEncryptionKey,
                                final MessageDigest digest,
                                final Provider digestProvider,
                                final Provider randomProvider,
                                final SecureRandom reference) throws PDFSecurityConfigurationException {

        super("AES/CBC/PKCS5Padding", baseEncryptionKey, digest, digestProvider);
        // mAddition belongs to the parent class and is set here to this handler's salt bytes.
        mAddition = additionSalt;
        this.provider = randomProvider;
        // A null SecureRandom is allowed; one is then created on the first encryption.
        this.random = reference;
    }

    @Override
    protected byte[] initCipher(final Cipher cipher, final byte[] source, final int srcLen, final byte[] seed, final int cipherMode)
        throws PDFSecurityConfigurationException {

        byte[] output = null;

        // Derives the key algorithm from the transformation by taking the text before the first
        // slash, which gives AES.
        int slash = "AES/CBC/PKCS5Padding".indexOf('/');
        if (slash == -1) {
            slash = "AES/CBC/PKCS5Padding".length();
        }
        String algorithm = "AES/CBC/PKCS5Padding".substring(0, slash);

        IvParameterSpec iv = null;

        // Decryption needs srcLen of at least 16, with the vector in source bytes 0 to 15. For
        // example, 48 source bytes give a 32-byte output holding bytes 16 to 47.
        if (cipherMode == Cipher.DECRYPT_MODE) {
            // extract IV from start of source data
            iv = new IvParameterSpec(source, 0, 16);
            output = new byte[srcLen - 16];
            // take data after IV
            System.arraycopy(source, 16, output, 0, output.length);
        } else {
            // generate random IV
            byte[] salt = new byte[16];

            // SHA1PRNG comes from randomProvider when one was given and from the default providers
            // otherwise; the instance is kept for later calls.
            if (random == null) {
                try {
                    random = (provider == null) ? SecureRandom.getInstance("SHA1PRNG") : SecureRandom.getInstance("SHA1PRNG", provider);
                } catch (NoSuchAlgorithmException e) {
                    throw new PDFSecurityConfigurationException("Cannot generate random number for AES cipher", e);
                }
            }

            random.nextBytes(salt);
            iv = new IvParameterSpec(salt);

            // prepend IV to source data
            output = new byte[srcLen + 16];
            // The output is the 16 vector bytes followed by srcLen source bytes, so 20 bytes of
            // data give a 36-byte buffer.
            System.arraycopy(iv.getIV(), 0, output, 0, iv.getIV().length);
            System.arraycopy(source, 0, output, iv.getIV().length, srcLen);
        }

        // build cipher using key and IV
        SecretKeySpec secretKey = new SecretKeySpec(seed, algorithm);

        // The seed must have a length AES accepts, such as 16 or 32 bytes. Otherwise the
        // InvalidKeyException is rethrown as a configuration error, and a rejected vector is
        // handled the same way.
        try {
            cipher.init(cipherMode, secretKey, iv);
        } catch (InvalidKeyException e) {
            throw new PDFSecurityConfigurationException("Error in " + "AES/CBC/PKCS5Padding" + " encryption handler", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new PDFSecurityConfigurationException("Error in " + "AES/CBC/PKCS5Padding" + " encryption handler", e);
        }

        // The returned buffer is the prepared data described above, not output from the cipher.
        return output;
    }
}

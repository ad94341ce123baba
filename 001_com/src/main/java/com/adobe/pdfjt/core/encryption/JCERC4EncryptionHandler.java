/*
 * Supplies the RC4 step of a JCE-based encryption handler. The base class
 * JCECipherEncryptionHandler is built with the RC4 algorithm name, and this class keys the Cipher
 * on each call and hands back the input bytes unchanged, since RC4 takes no IV.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.securityframework.EncryptionHandler;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 encryption handler (crypt method V2). The object key is the MD5 of the base key and the
 * object reference, cut to at most 16 bytes; with internal set, the key passed with the data is
 * used as it is.
 */
public class JCERC4EncryptionHandler extends JCECipherEncryptionHandler implements EncryptionHandler
{
    /**
     * @param baseEncryptionKey the document key, or null when every call passes its own key
     * @param digest MD5, for the object keys
     * @param internal true to use the key passed with the data as it is
     * @param provider the provider of RC4, or null for the JCA default
     */
    public JCERC4EncryptionHandler(byte[] baseEncryptionKey, MessageDigest digest, boolean internal, Provider provider)
        throws PDFSecurityConfigurationException
    {
        super("RC4", baseEncryptionKey, digest, provider);
        // Stored only after super(...) returns, so the base constructor runs before this flag is
        // set in the inherited field.
        mInternal = internal;
    }

    /**
     * RC4 needs no IV: the cipher is keyed and the first supply bytes are returned to be fed to it.
     */
    @Override
    protected byte[] initCipher(Cipher cipher, byte[] source, int supply, byte[] key, int cipherMode)
        throws PDFSecurityConfigurationException
    {
        try
        {
            cipher.init(cipherMode, new SecretKeySpec(key, "RC4"));
        }
        catch (InvalidKeyException e)
        {
            // Wrapping the error means a rejected key surfaces as the toolkit's checked security
            // configuration exception, with the original kept as cause.
            throw new PDFSecurityConfigurationException("Invalid RC4 key", e);
        }
        // A negative supply is treated as 0, which gives an empty input. supply must not exceed
        // source.length, or the copy below throws.
        int length = Math.max(supply, 0);
        // When all of source is wanted, the same array is returned without a copy, so the caller
        // gets back its own buffer rather than a separate one.
        if (length == source.length)
        {
            return source;
        }
        byte[] input = new byte[length];
        System.arraycopy(source, 0, input, 0, length);
        return input;
    }
}

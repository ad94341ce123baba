/*
 * Turns a shared secret z into a key-encryption key and uses it to unwrap or wrap a content key
 * with AES key wrap. Each instance holds the wrapped key, the key-wrap algorithm OID, the shared
 * info and the digest OID. unwrapKey runs deriveKey and hands its digest to unwrapSecretKey.
 * wrapSecretKey uses the bytes it is given as key material without deriving them. The key-wrap
 * cipher class is found and driven by reflection, so every lookup or cipher failure comes out as
 * an IOException.
 */
package com.adobe.pdfjt.core.encryption.impl;

import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_IVException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InputException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidUseException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_MessageDigest;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PaddingException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecretKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Helper class for key derivation and AES key wrapping used with key agreements.
 */

public class KDFDataDecryptor {

    /**
     * OID bytes that PKCS7Utils.getKeyWrapKey compares to choose the secret-key type of the
     * wrapping key; an OID it does not list makes both wrap directions throw.
     */
    private byte[] keyAlgorithmOid;

    /**
     * OID bytes passed to PKCS7Utils.getDigest; only its four SHA-2 OIDs are accepted, and any
     * other makes deriveKey throw JSAFE_UnimplementedException.
     */
    private byte[] digestAlgorithmOid;

    /**
     * Only the slice from dataOffset for dataLen bytes is unwrapped, so the container may point
     * into a larger shared buffer.
     */
    private OctetStringContainer wrappedKey;

    /**
     * Fed to the digest after z and the counter, again as the data slice from dataOffset for
     * dataLen bytes.
     */
    private OctetStringContainer sharedInfo;

    /**
     * Constructor.
     */
    protected KDFDataDecryptor(
        OctetStringContainer wrappedKey,
        byte[] keyAlgorithmOid,
        OctetStringContainer sharedInfo,
        byte[] digestAlgorithmOid)
    {
        // References are stored as given, not copied, so later changes by the caller to these
        // arrays are seen by deriveKey and the unwrap step.
        this.wrappedKey = wrappedKey;
        this.keyAlgorithmOid = keyAlgorithmOid;
        this.sharedInfo = sharedInfo;
        this.digestAlgorithmOid = digestAlgorithmOid;
    }

    /**
     * Unwraps the key in the PKCS7 Enveloped Data.
     *
     * @throws JSAFE_UnimplementedException
     * @throws JSAFE_InvalidParameterException
     * @throws JSAFE_IVException
     * @throws JSAFE_InvalidUseException
     * @throws JSAFE_InvalidKeyException
     * @throws JSAFE_InputException
     * @throws JSAFE_PaddingException
     * @throws IOException
     */
    JSAFE_SecretKey unwrapKey(byte[] z)
    throws JSAFE_UnimplementedException,
    JSAFE_InvalidParameterException,
    JSAFE_IVException,
    JSAFE_InvalidUseException,
    JSAFE_InvalidKeyException,
    JSAFE_InputException,
    JSAFE_PaddingException, IOException
    {
        // The order matters: the digest from deriveKey is the wrap key, so unwrapping with z
        // itself would use a different key and the unwrap would fail.
        final byte [] derivedKey = deriveKey(z);
        return unwrapSecretKey(derivedKey);
    }

    /**
     * Derives the key-encryption key as digest(z || counter || sharedInfo).
     *
     * @throws JSAFE_InvalidUseException
     * @throws JSAFE_UnimplementedException
     * @throws JSAFE_InvalidParameterException
     * @throws IOException
     */
    byte[] deriveKey(byte[] z)
    throws JSAFE_InvalidUseException,
    JSAFE_UnimplementedException,
    JSAFE_InvalidParameterException,
    IOException
    {
        JSAFE_MessageDigest md = null;
        byte[] temp = null;
        // Only one digest block is produced, so the counter is fixed at 1, encoded as the bytes 00
        // 00 00 01. The key material is therefore one digest long, for example 32 bytes for
        // SHA256.
        byte[] counter = intToBytes(1);
        try {
            md = PKCS7Utils.getDigest(digestAlgorithmOid);
            md.digestInit();
            md.digestUpdate(z, 0, z.length);
            md.digestUpdate(counter, 0, counter.length);
            md.digestUpdate(sharedInfo.data, sharedInfo.dataOffset,
                    sharedInfo.dataLen);
            // The result length depends on the chosen OID, for example 48 bytes for SHA384, and
            // that length later decides the wrap-key size.
            temp = md.digestFinal();
        } finally {
            // Runs even when an update throws, wiping digest state that held z; md stays null when
            // getDigest itself fails, hence the check.
            if (md != null)
                md.clearSensitiveData();
        }
        return temp;
    }

    /**
     * Converts an int to a 4-byte big-endian array.
     */
    private byte[] intToBytes(int counter) {
        // Each shift moves the wanted byte to the bottom and the cast keeps its low 8 bits, so 1
        // gives {0,0,0,1} and 0x01020304 gives {1,2,3,4}.
        byte[] result = new byte[4];
        result[0] = ((byte)(counter >> 24));
        result[1] = ((byte)(counter >> 16));
        result[2] = ((byte)(counter >> 8));
        result[3] = ((byte)counter);
        return result;
    }

    /**
     * Unwraps a Secret Key.
     *
     * @param z The key used for unwrapping.
     * @throws IOException
     */
    private JSAFE_SecretKey unwrapSecretKey(byte[] z) throws IOException {
        try {
            // The cipher class is loaded by name at run time, so its absence is not a load error
            // for this class and surfaces here only as the IOException below.
            @SuppressWarnings({"rawtypes"})
            Class cg = Class
                    .forName("com.peldevo.shaded.com.rsa.jsafe.JSAFE_KeyWrapCipher");

            Object cipher;
            Method getInstance = cg
                    .getDeclaredMethod("getInstance", new Class[]{String.class, String.class});
            // getInstance is static, hence the null target; the algorithm and implementation
            // strings are passed exactly as in the wrap method.
            cipher = getInstance.invoke(null, new Object[]{"AESKeyWrapRFC3394", "Native/Java"});

            JSAFE_SecretKey wrapKey = PKCS7Utils.getKeyWrapKey(keyAlgorithmOid);
            // Only the first half of the derived bytes becomes the wrap key: a 32-byte SHA256
            // digest gives 16 bytes, the size of an AES128 key, and a 64-byte SHA512 digest gives
            // 32 bytes.
            wrapKey.setSecretKeyData(z, 0, z.length / 2);

            Method decryptInit = cg.getDeclaredMethod("decryptInit", new Class[]{JSAFE_SecretKey.class});
            // decryptInit must run before unwrapSecretKey; the cipher object carries the key
            // between the two reflective calls.
            decryptInit.invoke(cipher, new Object[]{wrapKey});

            Method unwrapSecretKey = cg.getDeclaredMethod("unwrapSecretKey", new Class[]{byte[].class, int.class, int.class, String.class});

            // The unwrapped bytes come back typed as an AES secret key; the result of invoke is
            // cast, and a wrong type is also caught below.
            return (JSAFE_SecretKey)unwrapSecretKey.invoke(cipher, new Object[]{wrappedKey.data, wrappedKey.dataOffset,  wrappedKey.dataLen, "AES"});

        } catch(Exception e) {
            // any reflection or cipher failure
            throw new IOException("Update to new RSA jars which have EC support.");
        }

    }

    /**
     * Wraps a secret key.
     *
     * @return wrapped key
     * @throws JSAFE_UnimplementedException
     * @throws JSAFE_InvalidParameterException
     * @throws JSAFE_InvalidKeyException
     * @throws JSAFE_InvalidUseException
     * @throws JSAFE_InputException
     * @throws IOException
     */
    byte[] wrapSecretKey(byte[] z, JSAFE_SecretKey key)
    throws IOException,
    JSAFE_UnimplementedException,
    JSAFE_InvalidParameterException,
    JSAFE_InvalidKeyException,
    JSAFE_InvalidUseException,
    JSAFE_InputException
    {
        // Mirrors unwrapSecretKey with encryptInit and wrapSecretKey; z is used as given rather
        // than passed through deriveKey.
        byte[] wrappedKey = null;

        try {
           @SuppressWarnings({"rawtypes"})
           Class cg = Class.forName("com.peldevo.shaded.com.rsa.jsafe.JSAFE_KeyWrapCipher");


           Object cipher;
           Method getInstance = cg.getDeclaredMethod("getInstance", new Class[]{String.class, String.class});
           cipher = getInstance.invoke(null, new Object[]{"AESKeyWrapRFC3394", "Native/Java"});

           JSAFE_SecretKey wrapKey = PKCS7Utils.getKeyWrapKey(keyAlgorithmOid);
           // Exactly the first 32 bytes of z form the wrap key, unlike the half-length rule on the
           // unwrap side, so z must hold at least 32 bytes.
           wrapKey.setSecretKeyData(z, 0, 32);


            Method encryptInit = cg.getDeclaredMethod("encryptInit", new Class[]{JSAFE_SecretKey.class});
            encryptInit.invoke(cipher, new Object[]{wrapKey});


           Method wrapSecretKey = cg.getDeclaredMethod("wrapSecretKey", new Class[]{JSAFE_SecretKey.class});

           // Any failure inside invoke, including a ClassCastException from this cast, is caught
           // below and rethrown as IOException.
           wrappedKey = (byte[]) wrapSecretKey.invoke(cipher, new Object[]{key});


        } catch(Exception e) {
            // any reflection or cipher failure
         throw new IOException("Update to new RSA jars which have EC support.");
        }

        return  wrappedKey;
     }

}

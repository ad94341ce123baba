/*
 * Holds the manufacturer ID and internal key of a token key, copying both arrays on the way in and
 * on the way out. The constructor validates the internal key's 8-byte header against the tags from
 * PKCS11KeyIdParts. It keeps the bytes after that header as the unique key ID. Any invalid input
 * makes the constructor throw IllegalArgumentException, so every instance holds a checked key.
 */
package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.ByteRangeComparer;
import com.peldevo.shaded.com.rsa.cryptoj.core.PKCS11KeyIdParts;

import java.security.spec.KeySpec;

/**
 * This class represents a container for a token-based key.
 */

public final class PKCS11KeySpec implements KeySpec
{

    /**
     * These header tags come from PKCS11KeyIdParts, and isValidInternalKey compares against them. Their
     * contents decide which internal keys are accepted.
     */
    private static final byte[] tagsA = PKCS11KeyIdParts.PUBLIC_KEY_HEADER;
    private static final byte[] tagsB = PKCS11KeyIdParts.PRIVATE_KEY_HEADER;
    private static final byte[] typeTag = PKCS11KeyIdParts.SECRET_KEY_HEADER;
    private static final byte[] algTagD = PKCS11KeyIdParts.RSA_KEY_TYPE;
    private static final byte[] algTagE = PKCS11KeyIdParts.DSA_KEY_TYPE;
    private static final byte[] algTagF = PKCS11KeyIdParts.EC_KEY_TYPE;
    private static final byte[] typeTagG = PKCS11KeyIdParts.AES_KEY_TYPE;
    private static final byte[] typeTagH = PKCS11KeyIdParts.GENERIC_SECRET_KEY_TYPE;
    
    private byte[] manufacturerId;
    private byte[] internalKey;
    private byte[] uniqueKeyId;

    /**
     * Bytes removed from the front of the internal key to form the unique key ID; the key must be
     * at least one byte longer than this.
     */
    private static final int KEY_HEADER_LENGTH = 8;
   

    /**
     * The manufacturer ID is set first, so a bad ID throws before the internal key is examined.
     */
    public PKCS11KeySpec(byte[] manufacturerId,
                         byte[] internalKey)
    {        
        setManufacturerId(manufacturerId);
        setInternalKey(internalKey);
    }

    public byte[] getManufacturerId()
    {
        return (byte[]) manufacturerId.clone();
    }
	
    private void setManufacturerId(byte[] manufacturerId)
    {
        if ((manufacturerId == null) || (manufacturerId.length == 0)) {
            throw new IllegalArgumentException("Manufacturer ID must not be null or zero length");
        } else 
            this.manufacturerId = (byte[]) manufacturerId.clone();
    }

    public byte[] getInternalKey()
    {
        return (byte[]) internalKey.clone();
    }

    private void setInternalKey(byte[] internalKey)
        throws IllegalArgumentException
    {
        // Must run before isValidInternalKey, which reads the array's length and bytes without a
        // null test.
        if ((internalKey == null) || (internalKey.length == 0))
            throw new IllegalArgumentException("Internal key must not be null or zero length");
        if (!isValidInternalKey(internalKey))  {
            throw new IllegalArgumentException
                ("Internal key must start with CKO_PRIVATE_KEY, " +  
                 "CKO_PUBLIC_KEY, CKO_SECRET_KEY " +  
                 "followed by one of CKK_RSA, CKK_DSA, CKK_EC or CKK_AES.");
        }
        this.internalKey = (byte[]) internalKey.clone();
        // The unique key ID is the internal key without its header.
        this.uniqueKeyId = new byte[this.internalKey.length - KEY_HEADER_LENGTH];
        // For example, a 20-byte internal key gives a 12-byte unique ID holding its bytes 8 to 19.
        System.arraycopy(this.internalKey, KEY_HEADER_LENGTH, this.uniqueKeyId, 0, this.uniqueKeyId.length);
    }
	
    public byte[] getUniqueKeyID() {
        return (byte[]) this.uniqueKeyId.clone();
    }
	
    private boolean isValidInternalKey(byte[] internalKey)
        throws IllegalArgumentException
    {
        // A key of 1 to 8 bytes throws here with this length message instead of returning false,
        // so the caller's header message is never reached for short keys.
        if (internalKey.length < KEY_HEADER_LENGTH+1) {
            throw new IllegalArgumentException
                ("Internal key must be at least " + (KEY_HEADER_LENGTH+1) + " bytes.");
        }
        // Secret keys: the bytes after the secret-key header must match the AES type or the
        // generic-secret type, or the method returns false.
        if (ByteRangeComparer.regionEquals(internalKey, 0, typeTag.length, typeTag, 0, typeTag.length)) {
            if (ByteRangeComparer.regionEquals
                (internalKey, typeTag.length, typeTagG.length, typeTagG, 0, typeTagG.length)) {
                return true;
            } else if (ByteRangeComparer.regionEquals
                (internalKey, typeTag.length, typeTagH.length, typeTagH, 0, typeTagH.length)) {
                return true;
            } else {
                return false;
            }
        } else {
            // Public and private keys: each leading byte is compared on its own with the byte at
            // the same position in both the public and the private header.
            for (int i = 0; i < tagsA.length; i++) {
                if (internalKey[i] != tagsA[i] && internalKey[i] != tagsB[i]) {
                    return false;
                }
            }
            
            // Checks the rest of the 8-byte header, one byte at a time, against the DSA, EC and
            // RSA type tags at the same offset.
            for (int j = 0; j < KEY_HEADER_LENGTH - tagsA.length; j++) {
                if (internalKey[j + tagsA.length] != algTagE[j] &&
                    internalKey[j + tagsA.length] != algTagF[j] &&
                    internalKey[j + tagsA.length] != algTagD[j]) {
                    return false;
                }
            }
        }
        return true;
    }	

}

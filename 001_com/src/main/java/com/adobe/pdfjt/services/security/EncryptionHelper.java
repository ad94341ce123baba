/*
 * Loads optional encryption implementations by reflection and builds an encryption dictionary as a
 * map keyed by name strings. The four implementations are created once, when the class
 * initializes. Any that cannot be loaded stays null, and its getter then throws
 * PDFUnsupportedFeatureException, so callers fail only when they ask for that feature.
 * createEncryptDict does not use the loaded implementations. It writes Filter, V, R and a positive
 * Length, and for version 4 and above it adds one named crypt filter plus StmF, StrF and
 * EncryptMetadata.
 */
package com.adobe.pdfjt.services.security;

import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.securityframework.impl.SecurityKeyPKIInterface;
import com.adobe.pdfjt.core.securityframework.impl.SecurityKeyPasswordInterface;
import com.adobe.pdfjt.core.securityframework.impl.SecurityLockPKIInterface;
import com.adobe.pdfjt.core.securityframework.impl.SecurityLockPasswordInterface;
import com.adobe.pdfjt.core.types.ASName;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a helper class that wraps around the mini
 * security handler framework.
 * 
 */
class EncryptionHelper
{
    /**
     * These initializers run createImpl during class initialization, so a missing implementation
     * class leaves null here instead of failing the class load.
     */
    private static final SecurityKeyPasswordInterface keyPasswordImpl = (SecurityKeyPasswordInterface) createImpl("SecurityKeyPasswordImpl");
    private static final SecurityKeyPKIInterface keyPkiImpl = (SecurityKeyPKIInterface) createImpl("SecurityKeyPKIImpl");
    private static final SecurityLockPasswordInterface lockPasswordImpl = (SecurityLockPasswordInterface) createImpl("SecurityLockPasswordImpl");
    private static final SecurityLockPKIInterface lockPkiImpl = (SecurityLockPKIInterface) createImpl("SecurityLockPKIImpl");

    /**
     * Each getter turns the null from a failed load into PDFUnsupportedFeatureException; otherwise
     * it returns the single shared instance.
     */
    static SecurityKeyPasswordInterface getKeyPasswordImpl()
    {
        if(keyPasswordImpl == null)
        {
            throw new PDFUnsupportedFeatureException("Encryption is not supported");
        }
        return keyPasswordImpl;
    }

    static SecurityKeyPKIInterface getKeyPkiImpl()
    {
        if(keyPkiImpl == null)
        {
            throw new PDFUnsupportedFeatureException("Encryption is not supported");
        }
        return keyPkiImpl;
    }

    static SecurityLockPKIInterface getLockPkiImpl()
    {
        if(lockPkiImpl == null)
        {
            throw new PDFUnsupportedFeatureException("Encryption is not supported");
        }
        return lockPkiImpl;
    }

    static SecurityLockPasswordInterface getLockPasswordImpl()
    {
        if(lockPasswordImpl == null)
        {
            throw new PDFUnsupportedFeatureException("Encryption is not supported");
        }
        return lockPasswordImpl;
    }

    /**
     * Resolves the simple name inside the core encryption package and calls the public no-argument
     * constructor. A missing class, a missing or non-public constructor, or an exception from the
     * constructor is caught and gives null.
     */
    private static Object createImpl(String className)
    {
        Object retClass = null;
        String impl = "com.adobe.pdfjt.core.encryption." + className;

        try
        {
            Class<?> cls = Class.forName(impl);
            Constructor<?> cnst = cls.getConstructor();
            retClass = cnst.newInstance();
        }
        catch(Exception e)
        {
            retClass = null;
        }

        return retClass;
    }

    /**
     * keyLength is in bits unless it is negative, in which case its absolute value is written
     * unchanged to both Length entries. Example with version 4 and revision 4: keyLength 128 gives
     * a top-level Length of 128 and a crypt filter Length of 16, while keyLength -16 gives 16 in
     * both. A keyLength of 0 leaves out every Length entry.
     */
    static Map createEncryptDict(int version, int keyLength,
            int revision, String filterName, String cfName,
            boolean encryptMetaData, boolean useAESEncryption,
            boolean addAuthEventInCryptFilterMap)
    {
        Map retDict = new HashMap(6);
        // a negative key length is already in crypt filter units
        boolean exactStdCompat = true;
        if(keyLength < 0)
        {
            keyLength = -keyLength;
            exactStdCompat = false;
        }

        // Revisions of 131102 or more also keep the crypt filter Length undivided.
        if(131102 <= revision)
        {
            exactStdCompat = false;
        }

        if(filterName == null)
        {
            filterName = ASName.k_Standard.asString(true);
        }

        retDict.put(ASName.k_Filter.asString(true), filterName);
        retDict.put(ASName.k_V.asString(true), Integer.valueOf(version));
        if(keyLength > 0)
        {
            retDict.put(ASName.k_Length.asString(true),
                    Integer.valueOf(keyLength));
        }

        retDict.put(ASName.k_R.asString(true), Integer.valueOf(revision));

        // Lower versions return only Filter, V, Length and R.
        if(4 <= version)
        {
            if(cfName == null)
            {
                cfName = "StdCF";
            }

            Map cryptFilterSubDict = new HashMap(3);
            // Unlike the other values, Type holds the ASName object itself rather than its string
            // form.
            cryptFilterSubDict.put(ASName.k_Type.asString(true),
                    ASName.k_CryptFilter);

            String temp = null;
            // AESV2 is chosen only for version 4 with a key of at most 128 after the sign is
            // removed, so version 5 or a key of 256 gives AESV3. Without AES the method is V2 at
            // any key length.
            if(useAESEncryption)
            {
                if(keyLength <= 128 && version == 4)
                {
                    temp = ASName.k_AESV2.asString(true);
                }
                else
                {
                    temp = ASName.k_AESV3.asString(true);
                }
            }
            else
            {
                temp = ASName.k_V2.asString(true);
            }

            cryptFilterSubDict.put(ASName.k_CFM.asString(true), temp);
            if(!addAuthEventInCryptFilterMap)
            {
                cryptFilterSubDict.put(ASName.k_AuthEvent.asString(true),
                        ASName.k_EFOpen.asString(true));
            }

            // The top-level Length is already stored, so only the crypt filter entry is divided by
            // 8. Integer division drops the remainder, so 40 and 44 both become 5.
            if(keyLength > 0)
            {
                if(exactStdCompat)
                {
                    keyLength = keyLength / 8;
                }
                cryptFilterSubDict.put(ASName.k_Length.asString(true),
                        Integer.valueOf(keyLength));
            }

            Map cfDict = new HashMap(1);
            // StmF and StrF both name this single filter.
            cfDict.put(cfName, cryptFilterSubDict);
            retDict.put(ASName.k_CF.asString(true), cfDict);

            retDict.put(ASName.k_StmF.asString(true), cfName);
            retDict.put(ASName.k_StrF.asString(true), cfName);
            // EncryptMetadata goes into the filter only when it is false, but the top-level entry
            // below is written for both values.
            if(!encryptMetaData)
            {
                cryptFilterSubDict.put(ASName.k_EncryptMetadata.asString(true),
                        Boolean.valueOf(encryptMetaData));
            }

            retDict.put(ASName.k_EncryptMetadata.asString(true),
                    Boolean.valueOf(encryptMetaData));
        }
        return retDict;
    }
}

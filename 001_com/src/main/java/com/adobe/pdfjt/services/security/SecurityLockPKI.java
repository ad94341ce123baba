package com.adobe.pdfjt.services.security;

import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.SecurityLock;
import com.adobe.pdfjt.core.securityframework.impl.SecurityLockPKIInterface;
import com.adobe.pdfjt.core.securityframework.pki.Identities;

import java.util.ArrayList;
import java.util.Map;

/**
 * Security lock used to encrypt a document using a PKI scheme.
 */
public class SecurityLockPKI implements SecurityLock
{
    /**
     * Holds the encryption parameters; getEncryptParameters and setEncryptParameters go straight
     * to it.
     */
    SecurityLockPKIInterface delegate;

    private SecurityLockPKI(SecurityLockPKIInterface delegate)
    {
        this.delegate = delegate;
    }


    ////////////////////////////////////////////////////////////////////////////
    // Generic Encryption APIs
    ////////////////////////////////////////////////////////////////////////////


    /**
     * Create a recipient from an identity according to the current lock and the delayMetadata flag.
     * @param id The identity to base the recipient on.
     * @param delayMetadata turn on or off the encryption of the meta data.
     * @return a recipient byte[] to add to the security lock
     * @throws PDFSecurityException if there are any security problems
     */
    public byte[] buildRecipients(
            Identities id,
            boolean delayMetadata)
        throws PDFSecurityException {

        String filterWanted = null;

        // The lock's parameters must carry a Filter string. If the parameters were never set, or
        // have no Filter, this fails with a configuration error instead of building a recipient.
        Map encryptedParams = getEncryptParameters();

        if (encryptedParams != null) {
        	filterWanted = (String)encryptedParams.get("Filter");
        }

        if (filterWanted == null)
        {
            throw new PDFSecurityConfigurationException(
                    "Improperly built Security Lock");
        }

        return delegate.buildRecipients(filterWanted, id, delayMetadata, encryptedParams);
    }

    /**
     * Stores recipients for the given identities. With a stream filter name, they go into the
     * crypt filter dictionary of that name inside CF. With no filter name, they go directly into
     * cpDict. A filter name with no CF dictionary, or one CF does not contain, throws.
     */
    public void setRecipients(Map cpDict,
                              Identities[] id,
                              String stmFilter)
            throws PDFSecurityException {
        boolean useCFDictionaries = false;
        String filterWanted = stmFilter;
        Map targetDict = cpDict;
        if (filterWanted != null) {
            Map cfDict = (Map)cpDict.get("CF");
            if (cfDict != null) {
                useCFDictionaries = true;
                targetDict = (Map)cfDict.get(filterWanted);
            } else {
                targetDict = null;
            }
        }
        if (targetDict == null) {
            throw new PDFSecurityConfigurationException(
                    "Encryption Parameters Map does not contain " +
                            filterWanted + "Crypt dictionary");
        }
        // Recipients are stored as a list unless there is exactly one identity under a named crypt
        // filter other than DefaultCryptFilter. In that case the single recipient is stored
        // directly. Example: attachments-only locks (one identity, DefEmbeddedFile) get one value,
        // while DefaultCryptFilter locks get a one-element list.
        if (!useCFDictionaries || id.length != 1 ||
                "DefaultCryptFilter".equals(filterWanted)) {
            // build an array of recipients.
            ArrayList list = new ArrayList();
            // An empty identity array stores an empty Recipients list. id[0] is only read when the
            // length is exactly 1.
            for (int i = 0; i < id.length; i++) {
                // Recipients are always built with delayMetadata false, whatever encryptMetaData
                // flag createLock received.
                list.add(buildRecipients(id[i], false));
            }
            targetDict.put("Recipients", list);

        } else {
            targetDict.put("Recipients", buildRecipients(id[0], false));
        }
    }

    /**
     * Shared builder for every factory. formatType picks the subfilter, bit length and permission
     * flags; filter names the crypt filter and is null for RC4 locks.
     */
    private static SecurityLockPKI createLock(
            Identities[] id,
            boolean encryptMetaData,
            String filter,
            int formatType,
            boolean customAccessPermissions,
            boolean recipientListIsArray,
            SecurityProviders securityProviders)
        throws PDFSecurityException
    {

        // These defaults serve format 2 (RC4). Any format other than 4 or 5 also keeps them.
        String subFilter = "adbe.pkcs7.s4";
        int bitLength = 128;
        int permissionsFlags = 131101;

        // format 4: AES 128 bit, format 5: AES 256 bit, otherwise RC4 128 bit
        if (formatType == 4) {
            subFilter = "adbe.pkcs7.s5";
            bitLength = -128;
        }
        else if (formatType == 5) {
            subFilter = "adbe.pkcs7.s5";
            bitLength = 256;
            permissionsFlags = 131102;
        }

        Map encryptParameters = EncryptionHelper.createEncryptDict(formatType,
                                                     bitLength,
                                                     permissionsFlags,
                                                     "Adobe.PubSec",
                                                     filter,
                                                     encryptMetaData,
                                                     customAccessPermissions,
                                                     recipientListIsArray);
        // The delegate is created from the map before SubFilter is added; the completed map is
        // then set on the lock again.
        SecurityLockPKI lock = new SecurityLockPKI(EncryptionHelper
                .getLockPkiImpl().makeSecurityLock(encryptParameters, securityProviders));
        encryptParameters.put("SubFilter", subFilter);
        // Must come before setRecipients. That method calls buildRecipients, which reads Filter
        // through getEncryptParameters and throws if it is missing.
        lock.setEncryptParameters(encryptParameters);
        // The StmF entry written by createEncryptDict decides which crypt filter dictionary
        // receives the recipients.
        lock.setRecipients(encryptParameters, id,
                (String)encryptParameters.get("StmF"));
        return lock;
    }





    ////////////////////////////////////////////////////////////////////////////
    // RC4 with 128bit key PKI Encryption APIs
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Obtain a security lock based on the specified identities.
     *
     * @param id               The identity to create the security lock from.
     * @param delayMetaDataEncryption    A flag to allow encryption of just the document payload.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newRC4_128bit(
        Identities[] id,
        boolean delayMetaDataEncryption
    )
        throws PDFSecurityException
    {
        // RC4: format 2, no crypt filter, customAccessPermissions false, recipients as a list.
        // delayMetaDataEncryption is passed unchanged as createLock's encryptMetaData argument.
        return createLock(id, delayMetaDataEncryption, null,
            2, false, true, null);
    }

    /**
     * Obtain a security lock based on the specified identity.
     *
     * @param id               The identity to create the security lock from.
     * @param delayMetaDataEncryption    A flag to allow encryption of just the document payload.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newRC4_128bit(
        Identities id,
        boolean delayMetaDataEncryption
    )
        throws PDFSecurityException
    {
        // A single identity is wrapped in a one-element array, which gives the same lock as the
        // array form.
        return createLock(new Identities[] {id}, delayMetaDataEncryption, null,
            2, false, true, null);
    }






    ////////////////////////////////////////////////////////////////////////////
    // RC4 with 128bit key PKI Encryption APIs
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Obtain a security lock based on the specified identities.
     *
     * @param id               The identity to create the security lock from.
     *
     * @param delayMetaDataEncryption    A flag to allow encryption of just the document payload.
     *
     * @param securityProviders   set of security providers to use for encryption.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newRC4_128bit(
            Identities[] id,
            boolean delayMetaDataEncryption,
            SecurityProviders securityProviders
    )
            throws PDFSecurityException
    {
        // Same as the two-argument array form, with the caller's providers.
        return createLock(id, delayMetaDataEncryption, null,
                2, false, true, securityProviders);
    }

    /**
     * Obtain a security lock based on the specified identity.
     *
     * @param id               The identity to create the security lock from.
     *
     * @param delayMetaDataEncryption    A flag to allow encryption of just the document payload.
     *
     * @param securityProviders   set of security providers to use for encryption.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newRC4_128bit(
            Identities id,
            boolean delayMetaDataEncryption,
            SecurityProviders securityProviders
    )
            throws PDFSecurityException
    {
        // Same as the two-argument single-identity form, with the caller's providers.
        return createLock(new Identities[] {id}, delayMetaDataEncryption, null,
                2, false, true, securityProviders);
    }





    ////////////////////////////////////////////////////////////////////////////
    // AES with 128bit key PKI Encryption APIs
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Obtain a security lock based on the specified identity that only encrypts embedded files.
     *
     * @param id               The identity to create the security lock from.
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newAES_128bitAttachmentsOnly(Identities id)
        throws PDFSecurityException
    {
        // Only the credentials of the identity are used, with full access permissions.
        Identities id_full_access = Identities.newInstance(id.getCredentials(), StandardEncryptionPermissions.newInstanceAll().getPermissionProvider());
        // encryptMetaData is always true here and the crypt filter is DefEmbeddedFile. With
        // exactly one identity, setRecipients stores the recipient directly rather than in a list.
        SecurityLockPKI lock = createLock(
            new Identities[] {id_full_access},
            true,
            "DefEmbeddedFile",
            4,
            true,   // customAccessPermissions
            false,  // There is only one Identity in need of being encoded a Dictionary
            null
        );

        // Adjust the default crypt filters to our need.
        Map  encryptDictionary = lock.getEncryptParameters();
        // This must follow createLock, because setRecipients needed StmF to find the
        // DefEmbeddedFile dictionary. Without StrF and StmF, strings and streams default to the
        // Identity filter, and EFF sends only embedded file streams through DefEmbeddedFile.
        encryptDictionary.remove("StrF");
        encryptDictionary.remove("StmF");
        encryptDictionary.put("EFF","DefEmbeddedFile");

        // The edited map is set back explicitly, so the delegate holds it whether or not the
        // getter returned its own instance.
        lock.setEncryptParameters(encryptDictionary);
        return lock;
    }


    /**
     * Obtain a security lock based on the specified identities.
     *
     * @param id               The identity to create the security lock from.
     * @param delayMetaDataEncryption    A flag to allow encryption of just the document payload.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newAES_128bit(
        Identities[] id,
        boolean delayMetaDataEncryption
    )
        throws PDFSecurityException
    {
        // AES 128: format 4 with DefaultCryptFilter. Under this filter setRecipients always stores
        // a list, even for one identity.
        return createLock(id, delayMetaDataEncryption, "DefaultCryptFilter",
            4, true, true, null);
    }


    /**
     * Obtain a security lock based on the specified identity.
     *
     * @param id               The identity to create the security lock from.
     * @param delayMetaDataEncryption    A flag to allow encryption of just the document payload.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newAES_128bit(
        Identities id,
        boolean delayMetaDataEncryption
    )
        throws PDFSecurityException
    {
        return createLock(
            new Identities[] {id},
            delayMetaDataEncryption,
            "DefaultCryptFilter",
            4,
            true,
            true,
            null
        );
    }






    ////////////////////////////////////////////////////////////////////////////
    // AES with 128bit key PKI Encryption APIs
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Obtain a security lock based on the specified identity that only encrypts embedded files.
     *
     * @param id               The identity to create the security lock from.
     * @param securityProviders   set of security providers to use for encryption.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newAES_128bitAttachmentsOnly(Identities id, SecurityProviders securityProviders)
            throws PDFSecurityException
    {
        // Only the credentials of the identity are used, with full access permissions.
        Identities id_full_access = Identities.newInstance(id.getCredentials(), StandardEncryptionPermissions.newInstanceAll().getPermissionProvider());
        // Same as the one-argument attachments-only form, with the caller's providers.
        SecurityLockPKI lock = createLock(
                new Identities[] {id_full_access},
                true,
                "DefEmbeddedFile",
                4,
                true,   // customAccessPermissions
                false,   // There is only one Identity in need of being encoded a Dictionary
                securityProviders
        );

        // Adjust the default crypt filters to our need.
        Map  encryptDictionary = lock.getEncryptParameters();
        // Removed only after createLock has placed the recipients; see the one-argument form.
        encryptDictionary.remove("StrF");
        encryptDictionary.remove("StmF");
        encryptDictionary.put("EFF","DefEmbeddedFile");

        lock.setEncryptParameters(encryptDictionary);
        return lock;
    }


    /**
     * Obtain a security lock based on the specified identities.
     *
     * @param id               The identity to create the security lock from.
     * @param delayMetaDataEncryption    A flag to allow encryption of just the document payload.
     * @param securityProviders   set of security providers to use for encryption.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newAES_128bit(
            Identities[] id,
            boolean delayMetaDataEncryption,
            SecurityProviders securityProviders
    )
            throws PDFSecurityException
    {
        return createLock(id, delayMetaDataEncryption, "DefaultCryptFilter",
                4, true, true, securityProviders);
    }


    /**
     * Obtain a security lock based on the specified identity.
     *
     * @param id               The identity to create the security lock from.
     * @param delayMetaDataEncryption    A flag to allow encryption of just the document payload.
     * @param securityProviders   set of security providers to use for encryption.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newAES_128bit(
            Identities id,
            boolean delayMetaDataEncryption,
            SecurityProviders securityProviders
    )
            throws PDFSecurityException
    {
        return createLock(
                new Identities[] {id},
                delayMetaDataEncryption,
                "DefaultCryptFilter",
                4,
                true,
                true,
                securityProviders
        );
    }








    ////////////////////////////////////////////////////////////////////////////
    // AES with 256bit key PKI Encryption APIs
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Obtain a security lock based on the specified identity that only encrypts embedded files.
     *
     * @param id               The identity to create the security lock from.
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newAES_256bitAttachmentsOnly(Identities id)
        throws PDFSecurityException
    {
        // Only the credentials of the identity are used, with full access permissions.
        Identities id_full_access = Identities.newInstance( id.getCredentials(), StandardEncryptionPermissions.newInstanceAll().getPermissionProvider());
        // Format 5 variant of the attachments-only lock, with the same single-recipient storage.
        SecurityLockPKI lock = createLock(
            new Identities[] {id_full_access},
            true,
            "DefEmbeddedFile",
            5,
            true,   // customAccessPermissions
            false,  // There is only one Identity in need of being encoded a Dictionary
            null
        );

        // Adjust the default crypt filters to our need.
        Map  encryptDictionary = lock.getEncryptParameters();
        // Same ordering rule as the 128-bit attachments-only lock: StmF was needed while
        // recipients were placed.
        encryptDictionary.remove("StrF");
        encryptDictionary.remove("StmF");
        encryptDictionary.put("EFF","DefEmbeddedFile");

        lock.setEncryptParameters(encryptDictionary);
        return lock;
    }


    /**
     * Obtain a security lock based on the specified identities.
     *
     * @param id               The identity to create the security lock from.
     * @param delayMetaDataEncryption    A flag to allow encryption of just the document payload.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newAES_256bit(
            Identities[] id,
            boolean delayMetaDataEncryption
            )
            throws PDFSecurityException
    {
        // AES 256: format 5 with DefaultCryptFilter; recipients are always stored as a list.
        return createLock(id, delayMetaDataEncryption, "DefaultCryptFilter",
                5, true, true, null);
    }


    /**
     * Obtain a security lock based on the specified identity.
     *
     * @param id               The identity to create the security lock from.
     * @param delayMetaDataEncryption    A flag to allow encryption of just the document payload.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newAES_256bit(
        Identities id,
        boolean delayMetaDataEncryption
    )
        throws PDFSecurityException
    {
        return createLock(new Identities[] {id},
            delayMetaDataEncryption,
            "DefaultCryptFilter",
            5,
            true,
            true,
            null);
    }






    ////////////////////////////////////////////////////////////////////////////
    // AES with 256bit key PKI Encryption APIs
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Obtain a security lock based on the specified identity that only encrypts embedded files.
     *
     * @param id               The identity to create the security lock from.
     * @param securityProviders   set of security providers to use for encryption.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newAES_256bitAttachmentsOnly(Identities id, SecurityProviders securityProviders)
            throws PDFSecurityException
    {
        // Only the credentials of the identity are used, with full access permissions.
        Identities id_full_access = Identities.newInstance( id.getCredentials(), StandardEncryptionPermissions.newInstanceAll().getPermissionProvider());
        // Same as the one-argument 256-bit attachments-only form, with the caller's providers.
        SecurityLockPKI lock = createLock(
                new Identities[] {id_full_access},
                true,
                "DefEmbeddedFile",
                5,
                true,   // customAccessPermissions
                false,   // There is only one Identity in need of being encoded a Dictionary
                securityProviders
        );

        // Adjust the default crypt filters to our need.
        Map  encryptDictionary = lock.getEncryptParameters();
        // Removed after createLock for the same reason as in the other attachments-only locks.
        encryptDictionary.remove("StrF");
        encryptDictionary.remove("StmF");
        encryptDictionary.put("EFF","DefEmbeddedFile");

        lock.setEncryptParameters(encryptDictionary);
        return lock;
    }


    /**
     * Obtain a security lock based on the specified identities.
     *
     * @param id               The identity to create the security lock from.
     * @param delayMetaDataEncryption    A flag to allow encryption of just the document payload.
     * @param securityProviders   set of security providers to use for encryption.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newAES_256bit(
            Identities[] id,
            boolean delayMetaDataEncryption,
            SecurityProviders securityProviders
    )
            throws PDFSecurityException
    {
        return createLock(id, delayMetaDataEncryption, "DefaultCryptFilter",
                5, true, true, securityProviders);
    }


    /**
     * Obtain a security lock based on the specified identity.
     *
     * @param id               The identity to create the security lock from.
     * @param delayMetaDataEncryption    A flag to allow encryption of just the document payload.
     * @param securityProviders   set of security providers to use for encryption.
     *
     * @return The security lock to use for document manipulation.
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException if there are any security problems
     */
    public static SecurityLockPKI newAES_256bit(
            Identities id,
            boolean delayMetaDataEncryption,
            SecurityProviders securityProviders
    )
            throws PDFSecurityException
    {
        return createLock(new Identities[] {id},
                delayMetaDataEncryption,
                "DefaultCryptFilter",
                5,
                true,
                true,
                securityProviders);
    }




    ////////////////////////////////////////////////////////////////////////////
    // Generic functions
    ////////////////////////////////////////////////////////////////////////////
    /**
     * {@inheritDoc}
     */
    @Override
    public com.adobe.pdfjt.core.securityframework.SecurityManager getSecurityManager()
    {
        return delegate.getSecurityManager();
    }


    /**
     * Sets the encryption parameters.
     *
     * @param parameters the encryption parameters
     *
     * @see #getEncryptParameters()
     */
    @Override
    public void setEncryptParameters(final Map parameters)
    {
        delegate.setEncryptParameters(parameters);
    }

    @Override
    public Map getEncryptParameters()
    {
        return delegate.getEncryptParameters();
    }


    @Override
    public boolean shouldEncrypt()
    {
        // Always true for PKI locks, including attachments-only ones whose string and stream
        // filters were removed.
        return true;
    }
}

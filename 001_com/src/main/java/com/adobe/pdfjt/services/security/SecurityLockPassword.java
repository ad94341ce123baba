package com.adobe.pdfjt.services.security;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;
import com.adobe.pdfjt.core.permissionprovider.PermissionProviderStandard;
import com.adobe.pdfjt.core.securityframework.SecurityLock;
import com.adobe.pdfjt.core.securityframework.impl.SecurityLockPasswordInterface;
import com.adobe.pdfjt.core.securityframework.impl.SecurityProvidersImpl;
import com.adobe.pdfjt.core.util.ByteOps;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Map;

/**
 * Password-based security lock. It wraps the SecurityLock built by EncryptionHelper and passes
 * every SecurityLock call through to it. Instances come only from the static factories, so each
 * one has passed the password check in createLock.
 */
public class SecurityLockPassword implements SecurityLockPasswordInterface
{

    /**
     * The inner lock built by EncryptionHelper; getEncryptParameters, setEncryptParameters and
     * getSecurityManager all forward to it.
     */
    private SecurityLock lock;

    /**
     * Private so that no instance can skip the password check in createLock.
     */
    private SecurityLockPassword(SecurityLock lock) {
        this.lock = lock;
    }

    /**
     * @param userPassword to open the document
     * @param ownerPassword to open with full permissions eventually changing the user password and the permissions to the document
     * @param encryptParameters dictionary containing information to encrypt the document
     * @param permissionProvider to define how the document can be used
     * @param securityProviders SecurityProviders
     *
     *  @return the new lock
     *  @throws PDFSecurityException if both passwords are missing or they are equal
     */
    private static SecurityLockPassword createLock(byte[] userPassword,
                                           byte[] ownerPassword,
                                           Map encryptParameters,
                                           PermissionProvider permissionProvider,
                                           SecurityProvidersImpl securityProviders) throws PDFSecurityException {
        // Rejects two cases: both passwords null, or both present and ByteOps.equalArrays
        // returning -1 over the longer of the two lengths. One null and one non-null always
        // passes, which is what the owner-only factories rely on.
        if ((userPassword == null && ownerPassword == null) ||
            (userPassword != null && ownerPassword != null && ByteOps.equalArrays(userPassword, 0, ownerPassword, 0, Math.max(userPassword.length, ownerPassword.length)) == -1))
        {
            // The same message is used when both passwords are null, not only when they are equal.
            throw new PDFSecurityException("Cannot create SecurityLockPassword with equal user and owner passwords");
        }
        // Only this call builds the real lock; the passwords, parameter map, permissions and
        // providers all go to it unchanged. securityProviders may be null, as every factory
        // without a SecurityProviders argument passes.
        return new SecurityLockPassword(EncryptionHelper.getLockPasswordImpl().makeSecurityLock(userPassword,ownerPassword,encryptParameters,permissionProvider,securityProviders));
    }

    /**
     * Creates a security lock with 40-bit RC4 encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param permissionProvider to define how the document can be used
     * @return A security lock containing the information to create the decoders required for I/O
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newRC4_40bit(byte[] userPassword,
                                            byte[] ownerPassword,
                                            PermissionProvider permissionProvider) throws PDFSecurityException
    {
        // Build the dictionary holding the encryption properties
        final Map encryptParameters = EncryptionHelper.createEncryptDict(1, 0, 2, null, null, true, false, true);
        // If createLock throws, no lock is returned and the map is dropped.
        final SecurityLockPassword lock = createLock(userPassword, ownerPassword, encryptParameters, permissionProvider, null);
        // Hands the same map to the inner lock again after creation, so it holds exactly the
        // dictionary built above. Every factory repeats this step right after createLock.
        lock.setEncryptParameters(encryptParameters);
        return lock;
    }

    /**
     * Creates a security lock with 128-bit RC4 encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param permissionProvider to define how the document can be used
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newRC4_128bit(byte[] userPassword,
                                             byte[] ownerPassword,
                                             PermissionProvider permissionProvider) throws PDFSecurityException
    {
        // Build the dictionary holding the encryption properties
        final Map encryptParameters = EncryptionHelper.createEncryptDict(2, 128, 3, null, null, true, false, true);

        // The third createEncryptDict argument is the revision; createAES256Lock passes its
        // revision in that slot. Here it is 3, against 2 for the 40-bit variant.
        final SecurityLockPassword lock = createLock(userPassword, ownerPassword, encryptParameters, permissionProvider, null);
        // Same map as above, stored on the inner lock.
        lock.setEncryptParameters(encryptParameters);
        return lock;
    }

    /**
     * Creates a security lock with 128-bit RC4 encryption using a crypt filter.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param permissionProvider to define how the document can be used
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newRC4_128bit(byte[] userPassword,
                                             byte[] ownerPassword,
                                             PermissionProvider permissionProvider,
                                             boolean encryptMetadata) throws PDFSecurityException
    {
        // Build the dictionary holding the encryption properties
        final Map encryptParameters = EncryptionHelper.createEncryptDict(4, 128, 4, null, "StdCF", encryptMetadata, false, true);

        // This call differs from the plain 128-bit RC4 factory in two ways: it names the crypt
        // filter "StdCF", and it passes encryptMetadata through instead of true.
        final SecurityLockPassword lock = createLock(userPassword, ownerPassword, encryptParameters, permissionProvider, null);
        // Same map as above, stored on the inner lock.
        lock.setEncryptParameters(encryptParameters);
        return lock;
    }

    /**
     * Creates a security lock with AES-128 encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param permissionProvider to define how the document can be used
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newAES_128bit(byte[] userPassword,
                                             byte[] ownerPassword,
                                             PermissionProvider permissionProvider,
                                             boolean encryptMetadata) throws PDFSecurityException
    {
        // Build the dictionary holding the encryption properties
        final Map encryptParameters = EncryptionHelper.createEncryptDict(4, 128, 4, null, "StdCF", encryptMetadata, true, true);

        // The arguments match the RC4 crypt-filter factory except the seventh, which is true here;
        // that flag alone selects AES over RC4 for the same filter setup.
        final SecurityLockPassword lock = createLock(userPassword, ownerPassword, encryptParameters, permissionProvider, null);
        // Same map as above, stored on the inner lock.
        lock.setEncryptParameters(encryptParameters);
        return lock;
    }

    /**
     * Creates a security lock with AES-128 encryption that has only an owner password,
     * fixed permissions and identity filters for strings and streams.
     */
    public static SecurityLockPassword newAES_128bit(byte[] ownerPassword) throws PDFSecurityException
    {
        final String keyName = "StdCF";
        // Fixed permissions not taken from any document. -1028 is 0xFFFFFBFC. Read with the masks
        // of StandardEncryptionPermissions, it clears 0x0400 (assembly), 0x0002 (security) and
        // 0x0001, and leaves every other bit set.
        PermissionProviderStandard permissionProvider = new PermissionProviderStandard(-1028);

        // Build the dictionary holding the encryption properties
        final Map encryptParameters = EncryptionHelper.createEncryptDict(4, 128, 4, null, keyName, false, true, false);
        // The keys must go into the map before createLock and setEncryptParameters, so the inner
        // lock sees them. EFF routes embedded-file streams through the StdCF filter. Identity on
        // StrF and StmF leaves ordinary strings and streams unencrypted.
        encryptParameters.put("EFF", keyName);
        encryptParameters.put("StrF", "Identity");
        encryptParameters.put("StmF", "Identity");

        // No user password. A null ownerPassword here makes createLock throw, because both
        // passwords are then null.
        final SecurityLockPassword lock = createLock(null, ownerPassword, encryptParameters, permissionProvider, null);
        // The map now includes the EFF, StrF and StmF entries added above.
        lock.setEncryptParameters(encryptParameters);
        return lock;
    }

    /**
     * Creates a security lock with AES-256 (revision 5) encryption that has only an owner password.
     *
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newAES_256bitR5(byte[] ownerPassword) throws PDFSecurityException
    {
        // Revision 5 goes into the revision slot of createEncryptDict; everything else matches
        // revision 6.
        return createAES256Lock(ownerPassword, 5);
    }

    /**
     * Creates a security lock with AES-256 (revision 6) encryption that has only an owner password.
     *
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newAES_256bitR6(byte[] ownerPassword) throws PDFSecurityException
    {
        // Revision 6; otherwise identical to the revision 5 factory.
        return createAES256Lock(ownerPassword, 6);
    }

    /**
     * Owner-only AES-256 lock with no SecurityProviders. It uses the same fixed -1028 permissions
     * and embedded-file-only filtering as the owner-only AES-128 factory. The first two
     * createEncryptDict arguments are 5 and 256 instead of 4 and 128.
     */
    private static SecurityLockPassword createAES256Lock(byte[] ownerPassword, int revision) throws PDFSecurityException {
      final String keyName = "StdCF";
      PermissionProviderStandard permissionProvider = new PermissionProviderStandard(-1028);

      // Build the dictionary holding the encryption properties
      final Map encryptParameters = EncryptionHelper.createEncryptDict(5, 256, revision, null, keyName, false, true, false);
      // Must be added before createLock so the inner lock is built with these filters.
      encryptParameters.put("EFF", keyName);
      encryptParameters.put("StrF", "Identity");
      encryptParameters.put("StmF", "Identity");

      // The user password is always null, so ownerPassword must be non-null or createLock throws.
      final SecurityLockPassword lock = createLock(null, ownerPassword, encryptParameters, permissionProvider, null);
      lock.setEncryptParameters(encryptParameters);
      return lock;
    }

    /**
     * Same as the single-argument revision 5 factory, but the given SecurityProviders reach the
     * lock; null is allowed and behaves like the overload without providers.
     */
    public static SecurityLockPassword newAES_256bitR5(byte[] ownerPassword,
                                                       SecurityProviders securityProviders) throws PDFSecurityException
    {
        return createAES256Lock(ownerPassword, securityProviders, 5);
    }

    /**
     * Same as the single-argument revision 6 factory, but the given SecurityProviders reach the
     * lock.
     */
    public static SecurityLockPassword newAES_256bitR6(byte[] ownerPassword,
                                                       SecurityProviders securityProviders) throws PDFSecurityException
    {
        return createAES256Lock(ownerPassword, securityProviders, 6);
    }
    /**
     * Mirrors createAES256Lock(byte[], int). The only difference is that securityProviders is
     * forwarded to createLock instead of null.
     */
    private static SecurityLockPassword createAES256Lock(byte[] ownerPassword,
                                                         SecurityProviders securityProviders,int revision) throws PDFSecurityException {
        final String keyName = "StdCF";
        PermissionProviderStandard permissionProvider = new PermissionProviderStandard(-1028);

        // Build the dictionary holding the encryption properties
        final Map encryptParameters = EncryptionHelper.createEncryptDict(5, 256, revision, null, keyName, false, true, false);
        // Must be added before createLock so the inner lock is built with these filters.
        encryptParameters.put("EFF", keyName);
        encryptParameters.put("StrF", "Identity");
        encryptParameters.put("StmF", "Identity");

        // The user password is always null; a null ownerPassword makes createLock throw.
        final SecurityLockPassword lock = createLock(null, ownerPassword, encryptParameters, permissionProvider, securityProviders);
        lock.setEncryptParameters(encryptParameters);
        return lock;
    }

    /**
     * Creates a security lock with AES-256 (revision 5) encryption.
     *
     * @param encryptionBase document whose permissions are reused
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newAES_256bitR5(PDFDocument encryptionBase,
                                               byte[] userPassword,
                                               byte[] ownerPassword,
                                               boolean encryptMetadata) throws PDFSecurityException {
        // Reuses the permissions of encryptionBase. An unencrypted document, or one whose handler
        // gives no provider, yields all permissions (see permissionProviderOf).
        return newAES_256bitR5(userPassword, ownerPassword, permissionProviderOf(encryptionBase), encryptMetadata);
    }

    /**
     * Creates a security lock with AES-256 (revision 6) encryption.
     *
     * @param encryptionBase document whose permissions are reused
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newAES_256bitR6(PDFDocument encryptionBase,
                                               byte[] userPassword,
                                               byte[] ownerPassword,
                                               boolean encryptMetadata) throws PDFSecurityException {
        // As the revision 5 variant, with revision 6.
        return newAES_256bitR6(userPassword, ownerPassword, permissionProviderOf(encryptionBase), encryptMetadata);
    }

    /**
     * Creates a security lock with AES-256 (revision 5) encryption.
     *
     * @param encryptionBase document whose permissions are reused
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @param securityProviders SecurityProviders
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newAES_256bitR5(PDFDocument encryptionBase,
                                               byte[] userPassword,
                                               byte[] ownerPassword,
                                               boolean encryptMetadata,
                                               SecurityProviders securityProviders) throws PDFSecurityException {
        // Permissions come from encryptionBase; the providers are forwarded unchanged.
        return newAES_256bitR5(userPassword, ownerPassword, permissionProviderOf(encryptionBase), encryptMetadata, securityProviders);
    }

    /**
     * Creates a security lock with AES-256 (revision 6) encryption.
     *
     * @param encryptionBase document whose permissions are reused
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @param securityProviders SecurityProviders
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newAES_256bitR6(PDFDocument encryptionBase,
                                               byte[] userPassword,
                                               byte[] ownerPassword,
                                               boolean encryptMetadata,
                                               SecurityProviders securityProviders) throws PDFSecurityException {
        // Permissions come from encryptionBase; the providers are forwarded unchanged.
        return newAES_256bitR6(userPassword, ownerPassword, permissionProviderOf(encryptionBase), encryptMetadata, securityProviders);
    }

    /**
     * Creates a security lock with AES-256 (revision 5) encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param permissionProvider to define how the document can be used
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newAES_256bitR5(byte[] userPassword, byte[] ownerPassword, PermissionProvider permissionProvider, boolean encryptMetadata) throws PDFSecurityException
    {
        // Both passwords and a caller-chosen permission provider; only the revision differs from
        // newAES_256bitR6.
        return createAES256LockFor(userPassword, ownerPassword, permissionProvider, encryptMetadata, 5);
    }

    /**
     * Creates a security lock with AES-256 (revision 6) encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param permissionProvider to define how the document can be used
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newAES_256bitR6(byte[] userPassword, byte[] ownerPassword, PermissionProvider permissionProvider, boolean encryptMetadata) throws PDFSecurityException
    {
        // Revision 6 through the same helper as the revision 5 factory.
        return createAES256LockFor(userPassword, ownerPassword, permissionProvider, encryptMetadata, 6);
    }
  /**
   * Shared body of the user-plus-owner AES-256 factories without providers. Unlike the owner-only
   * variants, it adds no EFF, StrF or StmF entries, and it passes encryptMetadata and true as the
   * last flag.
   */
  private static SecurityLockPassword createAES256LockFor(byte[] userPassword, byte[] ownerPassword, PermissionProvider permissionProvider, boolean encryptMetadata, int revision) throws PDFSecurityException {
    // Build the dictionary holding the encryption properties
    final Map encryptParameters = EncryptionHelper.createEncryptDict(5, 256, revision, null, "StdCF", encryptMetadata, true, true);

    // The password rule in createLock applies: both null, or equal passwords, throw.
    final SecurityLockPassword lock = createLock(userPassword, ownerPassword, encryptParameters, permissionProvider, null);
    lock.setEncryptParameters(encryptParameters);
    return lock;
  }
    /**
     * Same as the four-argument revision 5 factory, with providers forwarded.
     */
    public static SecurityLockPassword newAES_256bitR5(byte[] userPassword,
                                               byte[] ownerPassword,
                                               PermissionProvider permissionProvider,
                                               boolean encryptMetadata,
                                               SecurityProviders securityProviders) throws PDFSecurityException
    {
        return createAES256LockFor(userPassword, ownerPassword, permissionProvider, encryptMetadata, securityProviders, 5);
    }

    /**
     * Same as the four-argument revision 6 factory, with providers forwarded.
     */
    public static SecurityLockPassword newAES_256bitR6(byte[] userPassword,
                                               byte[] ownerPassword,
                                               PermissionProvider permissionProvider,
                                               boolean encryptMetadata,
                                               SecurityProviders securityProviders) throws PDFSecurityException
    {
        return createAES256LockFor(userPassword, ownerPassword, permissionProvider, encryptMetadata, securityProviders, 6);
    }
  /**
   * Mirrors the helper above; the only difference is that securityProviders reaches createLock.
   */
  private static SecurityLockPassword createAES256LockFor(byte[] userPassword, byte[] ownerPassword, PermissionProvider permissionProvider,
      boolean encryptMetadata, SecurityProviders securityProviders, int revision) throws PDFSecurityException {
    // Build the dictionary holding the encryption properties
    final Map encryptParameters = EncryptionHelper.createEncryptDict(5, 256, revision, null, "StdCF", encryptMetadata, true, true);

    // A null securityProviders behaves like the overload without providers, since createLock then
    // receives null just as there.
    final SecurityLockPassword lock = createLock(userPassword, ownerPassword, encryptParameters, permissionProvider, securityProviders);
    lock.setEncryptParameters(encryptParameters);
    return lock;
  }

    /**
     * Creates a security lock with 40-bit RC4 encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newRC4_40bit(PDFDocument encryptionBase,
                                            byte[] userPassword,
                                            byte[] ownerPassword) throws PDFSecurityException {
        // Permissions are read from encryptionBase before any lock is built. A parse failure there
        // surfaces as PDFSecurityException, before the password check runs.
        return newRC4_40bit(userPassword, ownerPassword, permissionProviderOf(encryptionBase));
    }

    /**
     * Creates a security lock with 128-bit RC4 encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newRC4_128bit(PDFDocument encryptionBase,
                                             byte[] userPassword,
                                             byte[] ownerPassword) throws PDFSecurityException {
        // Same pattern for 128-bit RC4: permissions come from encryptionBase.
        return newRC4_128bit(userPassword, ownerPassword, permissionProviderOf(encryptionBase));
    }

    /**
     * Creates a security lock with 128-bit RC4 encryption using a crypt filter.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newRC4_128bit(PDFDocument encryptionBase,
                                             byte[] userPassword,
                                             byte[] ownerPassword,
                                             boolean encryptMetadata) throws PDFSecurityException {
        // Same pattern for the RC4 crypt-filter variant, passing encryptMetadata through.
        return newRC4_128bit(userPassword, ownerPassword, permissionProviderOf(encryptionBase), encryptMetadata);
    }

    /**
     * Creates a security lock with AES-128 encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newAES_128bit(PDFDocument encryptionBase,
                                             byte[] userPassword,
                                             byte[] ownerPassword,
                                             boolean encryptMetadata) throws PDFSecurityException {
        // Same pattern for AES-128 with user and owner passwords.
        return newAES_128bit(userPassword, ownerPassword, permissionProviderOf(encryptionBase), encryptMetadata);
    }

    /**
     * Creates a security lock with 40-bit RC4 encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param permissionProvider to define how the document can be used
     * @param securityProviders SecurityProviders
     * @return newly created lock
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newRC4_40bit(byte[] userPassword,
                                            byte[] ownerPassword,
                                            PermissionProvider permissionProvider,
                                            SecurityProviders securityProviders) throws PDFSecurityException
    {
        // Build the dictionary holding the encryption properties
        final Map encryptParameters = EncryptionHelper.createEncryptDict(1, 0, 2, null, null, true, false, true);

        // Identical dictionary to the three-argument newRC4_40bit; only securityProviders differs.
        final SecurityLockPassword lock = createLock(userPassword, ownerPassword, encryptParameters, permissionProvider, securityProviders);
        // Same map as above, stored on the inner lock.
        lock.setEncryptParameters(encryptParameters);
        return lock;
    }

    /**
     * Creates a security lock with 128-bit RC4 encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param permissionProvider to define how the document can be used
     * @param securityProviders SecurityProviders
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newRC4_128bit(byte[] userPassword,
                                             byte[] ownerPassword,
                                             PermissionProvider permissionProvider,
                                             SecurityProviders securityProviders) throws PDFSecurityException
    {
        // Build the dictionary holding the encryption properties
        final Map encryptParameters = EncryptionHelper.createEncryptDict(2, 128, 3, null, null, true, false, true);

        // Identical dictionary to the three-argument newRC4_128bit; only securityProviders
        // differs.
        final SecurityLockPassword lock = createLock(userPassword, ownerPassword, encryptParameters, permissionProvider, securityProviders);
        // Same map as above, stored on the inner lock.
        lock.setEncryptParameters(encryptParameters);
        return lock;
    }

    /**
     * Creates a security lock with 128-bit RC4 encryption using a crypt filter.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param permissionProvider to define how the document can be used
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @param securityProviders SecurityProviders
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newRC4_128bit(byte[] userPassword,
                                             byte[] ownerPassword,
                                             PermissionProvider permissionProvider,
                                             boolean encryptMetadata,
                                             SecurityProviders securityProviders) throws PDFSecurityException
    {
        // Build the dictionary holding the encryption properties
        final Map encryptParameters = EncryptionHelper.createEncryptDict(4, 128, 4, null, "StdCF", encryptMetadata, false, true);

        // Identical dictionary to the RC4 crypt-filter factory without providers.
        final SecurityLockPassword lock = createLock(userPassword, ownerPassword, encryptParameters, permissionProvider, securityProviders);
        // Same map as above, stored on the inner lock.
        lock.setEncryptParameters(encryptParameters);
        return lock;
    }

    /**
     * Creates a security lock with AES-128 encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param permissionProvider to define how the document can be used
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @param securityProviders SecurityProviders
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newAES_128bit(byte[] userPassword,
                                             byte[] ownerPassword,
                                             PermissionProvider permissionProvider,
                                             boolean encryptMetadata,
                                             SecurityProviders securityProviders) throws PDFSecurityException
    {
        // Build the dictionary holding the encryption properties
        final Map encryptParameters = EncryptionHelper.createEncryptDict(4, 128, 4, null, "StdCF", encryptMetadata, true, true);

        // Identical dictionary to the AES-128 factory without providers.
        final SecurityLockPassword lock = createLock(userPassword, ownerPassword, encryptParameters, permissionProvider, securityProviders);
        // Same map as above, stored on the inner lock.
        lock.setEncryptParameters(encryptParameters);
        return lock;
    }


    /**
     * Creates a security lock with AES-128 encryption that has only an owner password,
     * fixed permissions and identity filters for strings and streams, using the given SecurityProviders.
     */
    public static SecurityLockPassword newAES_128bit(byte[] ownerPassword,
                                                     SecurityProviders securityProviders) throws PDFSecurityException
    {
        final String keyName = "StdCF";
        // Same fixed permissions as the other owner-only factories: 0xFFFFFBFC.
        PermissionProviderStandard permissionProvider = new PermissionProviderStandard(-1028);

        // Build the dictionary holding the encryption properties
        final Map encryptParameters = EncryptionHelper.createEncryptDict(4, 128, 4, null, keyName, false, true, false);
        // Must be added before createLock, so the inner lock is built with embedded-file-only
        // encryption.
        encryptParameters.put("EFF", keyName);
        encryptParameters.put("StrF", "Identity");
        encryptParameters.put("StmF", "Identity");

        // A null ownerPassword throws, because the user password is always null here.
        final SecurityLockPassword lock = createLock(null, ownerPassword, encryptParameters, permissionProvider, securityProviders);
        lock.setEncryptParameters(encryptParameters);
        return lock;
    }

    /**
     * Creates a security lock with 40-bit RC4 encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param securityProviders SecurityProviders
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newRC4_40bit(PDFDocument encryptionBase,
                                            byte[] userPassword,
                                            byte[] ownerPassword,
                                            SecurityProviders securityProviders) throws PDFSecurityException {
        // Permissions come from encryptionBase; the providers are forwarded.
        return newRC4_40bit(userPassword, ownerPassword, permissionProviderOf(encryptionBase), securityProviders);
    }

    /**
     * Creates a security lock with 128-bit RC4 encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param securityProviders SecurityProviders
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newRC4_128bit(PDFDocument encryptionBase,
                                             byte[] userPassword,
                                             byte[] ownerPassword,
                                             SecurityProviders securityProviders) throws PDFSecurityException {
        // Permissions come from encryptionBase; the providers are forwarded.
        return newRC4_128bit(userPassword, ownerPassword, permissionProviderOf(encryptionBase), securityProviders);
    }

    /**
     * Creates a security lock with 128-bit RC4 encryption using a crypt filter.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @param securityProviders SecurityProviders
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newRC4_128bit(PDFDocument encryptionBase,
                                             byte[] userPassword,
                                             byte[] ownerPassword,
                                             boolean encryptMetadata,
                                             SecurityProviders securityProviders) throws PDFSecurityException {
        // Permissions come from encryptionBase; encryptMetadata and the providers are forwarded.
        return newRC4_128bit(userPassword, ownerPassword,  permissionProviderOf(encryptionBase), encryptMetadata, securityProviders);
    }

    /**
     * Creates a security lock with AES-128 encryption.
     *
     * @param userPassword  The user password that enables document viewers to open the file
     * @param ownerPassword The owner password that lets the user modify/manage the file
     * @param encryptMetadata Tells whether the metadata should also be encrypted (true) or not (false)
     * @param securityProviders SecurityProviders
     * @return A security lock containing the information to create the decoders required for I/O
     *
     * @throws PDFSecurityException
     */
    public static SecurityLockPassword newAES_128bit(PDFDocument encryptionBase,
                                             byte[] userPassword,
                                             byte[] ownerPassword,
                                             boolean encryptMetadata,
                                             SecurityProviders securityProviders) throws PDFSecurityException {
        // Permissions come from encryptionBase; encryptMetadata and the providers are forwarded.
        return newAES_128bit(userPassword, ownerPassword, permissionProviderOf(encryptionBase), encryptMetadata, securityProviders);
    }


    /**
     * Returns the permissions of the document's default decryption handler when the document is
     * encrypted. Otherwise it returns a provider granting every permission: bits 0x0F3E, stored as
     * 0xFFFFFFFE. A null doc throws NullPointerException.
     */
    private static PermissionProvider permissionProviderOf(PDFDocument doc) throws PDFSecurityException{
        PermissionProvider pe = null;
        try
        {
            // The encryption dictionary is read only when the document is encrypted.
            if (doc.isEncrypted()) {
                // May still yield null; that case falls through to the all-permissions default
                // below.
                pe = doc.getCosDocument().getEncryption().getDefaultDecryptionHandler().getPermissionProvider();
            }
        } catch (PDFCosParseException e) {
            // Wrapped so that callers see only PDFSecurityException; the parse exception is kept
            // as the cause.
            throw new PDFSecurityException("", e);
        }
        // Covers both an unencrypted document and a handler that has no provider.
        if (pe == null) {
            pe = StandardEncryptionPermissions.newInstanceAll().getPermissionProvider();
        }
        if (pe == null) {
            throw new PDFSecurityException("Cannot create encryption provider");
        }
        return pe;
    }


    /**
     * Forwarded to the inner lock; holds whatever map the factory stored last.
     */
    @Override
    public Map getEncryptParameters() {
        return lock.getEncryptParameters();
    }


    /**
     * Replaces the inner lock's parameters. The factories call this with the same map they gave to
     * createLock.
     */
    @Override
    public void setEncryptParameters(Map encryptParameters) {
        lock.setEncryptParameters(encryptParameters);
    }


    /**
     * A password lock always asks for encryption; there is no setting that turns it off.
     */
    @Override
    public boolean shouldEncrypt() {
        return true;
    }


    /**
     * Forwarded; the manager belongs to the inner lock.
     */
    @Override
    public com.adobe.pdfjt.core.securityframework.SecurityManager getSecurityManager() {
        return lock.getSecurityManager();
    }


    /**
     * Present only to satisfy SecurityLockPasswordInterface. Locks are made through
     * EncryptionHelper's implementation, never through this wrapper.
     */
    @Override
    public SecurityLockPasswordInterface makeSecurityLock(byte[] userPassword, byte[] ownerPassword, Map encryptParameters, PermissionProvider permissionProvider, SecurityProvidersImpl securityProviders) throws PDFSecurityException {
        // Always throws, whatever the arguments.
        throw new RuntimeException("SecurityLockPassword.makeSecurityLock should never be caleed");
    }
}

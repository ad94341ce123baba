package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.exceptions.PDFSecurityAuthorizationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;
import com.adobe.pdfjt.core.permissionprovider.PermissionProviderStandard;
import com.adobe.pdfjt.core.securityframework.DecryptedState;
import com.adobe.pdfjt.core.securityframework.EncryptionHandler;
import com.adobe.pdfjt.core.securityframework.SecurityHandler;
import com.adobe.pdfjt.core.securityframework.impl.SecurityProvidersImpl;
import com.adobe.pdfjt.core.util.ByteOps;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based standard security handler for revisions 2 to 6. Revisions below 5 use MD5 and
 * RC4; revisions 5 and 6 use SHA-2, AES and a random 32-byte file key.
 */
public abstract class PBSHStandard implements SecurityHandler
{

    /**
     * Used when encrypting: owner and user passwords plus the requested Encrypt entries and
     * permissions.
     */
    public PBSHStandard(byte[] owner, byte[] user, Map requestedEncryption,
                        PermissionProvider requestedPermissions, SecurityProvidersImpl secProviders)
            throws PDFSecurityConfigurationException
    {
        this.secProviders = secProviders;
        setup(owner, user, requestedEncryption, requestedPermissions);
    }


    /**
     * Used when opening an encrypted document with a single password that may be either the owner
     * or the user password.
     */
    public PBSHStandard(byte[] password, SecurityProvidersImpl secProviders)
            throws PDFSecurityConfigurationException
    {
        this.secProviders = secProviders;
        setup(password);
    }


    protected void setup(byte[] owner, byte[] user, Map requestedEncryption,
                         PermissionProvider requestedPermissions)
            throws PDFSecurityConfigurationException
    {
        this.password = null;
        this.owner = owner;
        this.user = user;
        this.requestedEncryption = requestedEncryption;

        // Without an R entry, revision 2 is assumed, and that decides which algorithms initialize
        // loads.
        this.revision = requestedEncryption != null && requestedEncryption.containsKey("R")
                ? ((Number) requestedEncryption.get("R")).intValue() : 2;

        initialize();
        try
        {
            PermissionProviderStandard permProv = PermissionProviderStandard.newInstance(requestedPermissions);
            // Without a permission provider, allPerms is used. Either value then has its two
            // lowest bits cleared; for example -1 becomes -4.
            requestedPerms = permProv != null ? Integer.valueOf(permProv.getPermissionBits()) : allPerms;


            // Clear the two lowest bits.
            requestedPerms = Integer.valueOf(requestedPerms.intValue() & (~3));

            if (requestedEncryption != null)
            {
                requestedEncryption.put("P", requestedPerms);
            }
            // always grant what was requested
            grantedPerms = requestedPerms;

            // The file key must exist first, because encryptPermissions encrypts the Perms block
            // with it.
            if (5 <= revision)
            {
                generateFileKey();
                if (requestedEncryption != null)
                {
                    encryptPermissions(requestedPerms, requestedEncryption);
                }
            }
        }
        catch (PDFUnableToCompleteOperationException e)
        {
            throw new PDFSecurityConfigurationException("Unable to get requested permissions", e);
        }
    }


    /**
     * Clears owner and user so that only the supplied password is tried during authentication.
     */
    protected void setup(byte[] password)
            throws PDFSecurityConfigurationException
    {
        this.password = password;
        this.owner = null;
        this.user = null;
        // Both arrays start zeroed. The zeroed encryptKey tells verifyHashAndUnwrapKey to store
        // the unwrapped file key instead of comparing against it.
        this.zeroBytes = new byte[32];
        Arrays.fill(zeroBytes, (byte) 0);
        this.encryptKey = new byte[32];
        Arrays.fill(encryptKey, (byte) 0);
    }

    /**
     * Only the first call does work. The algorithms are chosen from the revision set at that time,
     * so revision has to be set before the first call.
     */
    private void initialize() throws PDFSecurityConfigurationException
    {
        if (initialized)
        {
            return;
        }
        try
        {
            // Revisions above 6 load no algorithms here.
            if (revision == 5 || revision == 6)
            {
                initSecureRandom();
                initAesCipher();
                initSha256();
                if (revision == 6)
                {
                    initSha384();
                    initSha512();
                }
            }
            else if (revision < 5)
            {
                initRC4Provider();
                initMd5();
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new PDFSecurityConfigurationException(e);
        }
        initialized = true;
    }

    private void initRC4Provider() throws PDFSecurityConfigurationException
    {
        rc4Provider = secProviders != null ? secProviders.requireRC4() : null;
    }

    /**
     * A generator from the providers is preferred; SHA1PRNG is only the fallback.
     */
    private void initSecureRandom() throws PDFSecurityConfigurationException, NoSuchAlgorithmException
    {
        secureRandom = secProviders != null ? secProviders.getRandomGenerator() : null;
        if (secureRandom == null)
        {
            Provider secureRandomProvider = secProviders != null ? secProviders.requireSHA1PRNG() : null;
            secureRandom = secureRandomProvider == null ? SecureRandom.getInstance("SHA1PRNG")
                    : SecureRandom.getInstance("SHA1PRNG", secureRandomProvider);
        }
    }

    private void initSha512() throws PDFSecurityConfigurationException, NoSuchAlgorithmException
    {
        Provider myProvider = secProviders != null ? secProviders.requireSHA512() : null;
        sha512Digest = myProvider == null ? MessageDigest.getInstance("SHA-512") : MessageDigest.getInstance("SHA-512", myProvider);
    }

    private void initSha384() throws PDFSecurityConfigurationException, NoSuchAlgorithmException
    {
        Provider myProvider = secProviders != null ? secProviders.requireSHA384() : null;
        sha384Digest = myProvider == null ? MessageDigest.getInstance("SHA-384") : MessageDigest.getInstance("SHA-384", myProvider);
    }

    private void initSha256() throws PDFSecurityConfigurationException, NoSuchAlgorithmException
    {
        Provider myProvider = secProviders != null ? secProviders.requireSHA256() : null;
        sha256Digest = myProvider == null ? MessageDigest.getInstance("SHA-256") : MessageDigest.getInstance("SHA-256", myProvider);
    }

    private void initMd5() throws PDFSecurityConfigurationException, NoSuchAlgorithmException
    {
        Provider myProvider = secProviders != null ? secProviders.requireMD5() : null;
        md5Digest = myProvider == null ? MessageDigest.getInstance("MD5") : MessageDigest.getInstance("MD5", myProvider);
    }

    private void initAesCipher() throws PDFSecurityConfigurationException, NoSuchAlgorithmException
    {
        try
        {
            // NoPadding: every input passed to this cipher must be a whole number of 16-byte
            // blocks.
            aesCipher = (secProviders == null) ? Cipher.getInstance("AES/CBC/NoPadding")
                    : Cipher.getInstance("AES/CBC/NoPadding", secProviders.requireAES());
        }
        catch (NoSuchPaddingException e)
        {
            throw new PDFSecurityConfigurationException("Cannot instantiate cipher. No Such Padding", e);
        }
    }


    /**
     * Reads the encryption parameters and then either computes the passwords
     * (when no password was given) or authenticates the given password.
     * When the document ID changed since the last call, the passwords are recomputed.
     *
     * @param stdCryptFilter name of the crypt filter whose parameters are used
     * @param parameters     Encryption Parameters
     * @param curDocID       ID of the currently processed document
     * @throws PDFSecurityConfigurationException in case of a problem with the security configuration
     * @throws PDFSecurityAuthorizationException in case of a problem with the authentication data
     */
    protected void checkPassword(final String stdCryptFilter, Map parameters, byte[] curDocID)
            throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException
    {
        // Loads U, O, revision and key length before they are used.
        setEncryptParams(parameters, stdCryptFilter);

        if (password == null)
        {
            computePasswords(owner, user, parameters, curDocID);
            // Reads back the O and U (and OE, UE) entries that computePasswords just wrote, so the
            // fields match the map.
            setEncryptParams(parameters, stdCryptFilter);
        }
        else
        {
            if (this.curDocID == null)
            {
                // this is the first time
                authenticatePassword(password, curDocID);
            }
            else
            {
                // compare curDocID and this.curDocID
                if (ByteOps.equalArrays(curDocID, 0, this.curDocID,
                        0, Math.max(this.curDocID.length, curDocID.length)) >= 0)
                {
                    // document ID changed, recompute passwords
                    computePasswords(ownerDefined ? password : null, userPW, parameters, curDocID);
                }
            }
        }
        // Remembered so the next call can tell whether the document ID changed.
        this.curDocID = curDocID;
    }


    /**
     * determines if the given pw is user or owner & auths that
     * sets up internal info on user & owner & defined-whichness
     * <p/>
     * NB an empty user pw is accepted without check only for EFFs
     *
     * @param password password that will be checked
     * @param curDocID ID of the current document
     * @throws PDFSecurityConfigurationException in case of a problem with the configuration
     * @throws PDFSecurityAuthorizationException in case of a problem with the authorization
     */
    protected void authenticatePassword(final byte[] password, byte[] curDocID)
            throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException
    {
        byte[] prevEncKey;

        ownerDefined = false;

        // An empty password is accepted without any check, but only when the parameters carry EFF.
        if (isEFF && password.length == 0)    // "null" pw only allowed for EFFs
        {
            this.user = password;
            userPW = password;
        }
        else if (
                password.length != 0 &&
                        ((revision < 5 && !Arrays.equals(padding, password)) ||
                                (5 <= revision)) &&
                        (authenticateOwnerPassword(password, curDocID)))
        {
            // Passing the owner check means the document has a known owner password, which
            // getPermissionProvider turns into full permission bits.
            secure = true;

            // A password that passes the owner check but equals the user password is recorded as
            // the user password.
            if (ByteOps.equalArrays(password, 0, this.user, 0,
                    Math.max(this.user.length, password.length)) != -1)
            {
                this.owner = password;
                ownerDefined = true;
            }
            else
            {
                this.user = password;
                userPW = password;
            }
        }
        else if (authenticateUserPassword(password, curDocID))
        {
            // The owner probe below recomputes encryptKey below revision 5. The key derived from
            // the user password is saved here and restored afterwards.
            prevEncKey = this.encryptKey;
            // secure becomes true only when the empty or default owner password also opens the
            // document.
            secure = revision < 5 ?
                    authenticateOwnerPassword(padding, curDocID) :
                    authenticateOwnerPassword(new byte[0], curDocID);
            this.user = password;
            userPW = password;
            this.encryptKey = prevEncKey;
        }
        else
        {
            throw new PDFSecurityAuthorizationException("Wrong password");
        }

        this.curDocID = curDocID;
    }

    /**
     * Fills various fields with the Encryption Parameters
     * @param encrParams Map containing the Encryption Parameters
     * @param stdCryptFilter Standard Crypt Filter in which the Encryption Parameters are used
     * @throws PDFSecurityConfigurationException in case of a problem with the document's
     *                                                   security configuration data
     */
    protected void setEncryptParams(Map encrParams, String stdCryptFilter) throws PDFSecurityConfigurationException
    {
        encryptedUser = (byte[]) encrParams.get("U");
        encryptedOwner = (byte[]) encrParams.get("O");
        // Missing R means revision 2, as in setup.
        revision = encrParams.containsKey("R") ? ((Number) encrParams.get("R")).intValue() : 2;

        initialize();

        if (5 <= revision)
        {
            encryptedUserEncryption = (byte[]) encrParams.get("UE");
            encryptedOwnerEncryption = (byte[]) encrParams.get("OE");
        }

        // A negative length means the key is longer than this handler supports; 40 bits is the
        // default.
        length = EncryptionKeyLengths.getKeyLength(encrParams, stdCryptFilter, 40);

        if (length < 0)
        {
            throw new PDFSecurityConfigurationException(
                    "Encryption with key length greater than 128 bits is not supported");
        }

        if (revision < 5)
        {
            // Below revision 5, permissions come from P. From revision 5 they are read from the
            // encrypted Perms entry after authentication.
            grantedPerms = encrParams.containsKey("P") ? (Number) encrParams.get("P") : allPerms;

            encryptMetadata = CryptFilterUtil.isMetadataEncrypted(encrParams, stdCryptFilter);
        }

        // check for EFF flag
        isEFF = encrParams.containsKey("EFF");

        // Checked only after initialize has already run for this revision.
        if (revision < 2)

            throw new PDFSecurityConfigurationException("PBSHStandard: Not supported revision");
    }


    // These are set only once.
    protected MessageDigest md5Digest;
    protected MessageDigest sha256Digest;
    protected MessageDigest sha384Digest;
    protected MessageDigest sha512Digest;

    protected EncryptionHandler rc4encrypt;

    protected EncryptionHandler mainEncryption;

    private DecryptedState decryptedState;

    /**
     * Computes md5 hash of byte[] plus optional byte[]
     */
    protected byte[] computeMD5Hash(byte[] target, byte[] mixin)
    {
        md5Digest.update(target);
        if (mixin != null)
            md5Digest.update(mixin);
        return md5Digest.digest();
    }

    /**
     * Computes REV2/3 MD5 "50 deep" hash
     *
     * @param target    byte[] to receive REV2/3 MD5 "50 deep" hash
     * @param numDeep   revision; further rounds are done only above revision 2
     * @param keyLength number of further MD5 rounds
     * @return array of bytes containing REV2/3 MD5 "50 deep" hash
     */
    protected byte[] computeMD5DeepHash(byte[] target, int numDeep, int keyLength)
    {
        target = computeMD5Hash(target, null);

        // make sure this one, unconditional, gets done
        return deepenDigest(target, keyLength, numDeep);
    }


    /**
     * Computes artifact vital to hash used by REV2/3 for owner passwd
     *
     * @param password
     * @param revision
     * @param keyLength
     * @return array of bytes containing owner passwd vital artifact
     */
    protected byte[] makeOwnerKeyR4(byte[] password, int revision, int keyLength)
    {
        // The password is padded to 32 bytes before hashing, so passwords that differ only after
        // byte 32 produce the same key.
        password = padPassword(password);
        if (revision < 3)
            return makeKey(computeMD5Hash(password, null), revision, keyLength);
        else
            return makeKey(computeMD5DeepHash(password, revision, 50), revision, keyLength);
    }

    /**
     * Computes REV2/3 key to decrypt doc
     *
     * @param user               byte[] of user provided password (NOT padded version)
     * @param owner              byte[] of owner (already-computed memoized value)
     * @param permissions        byte[] requested / granted perms
     * @param docID              document ID
     * @param encryptMetaStreams boolean: true: metadata encrypted
     * @return array of bytes containing REV2/3 doc decryption key
     */
    protected byte[] computeEncryptionKeyR2(int revision, byte[] user, byte[] owner, byte[] permissions,
                                            byte[] docID, boolean encryptMetaStreams, int keyLength)
    {
        // Only the padded form enters the hash; null and empty both become the padding itself.
        user = padPassword(user);

        md5Digest.update(user);
        md5Digest.update(owner);

        if (permissions != null && permissions.length != 0)
            md5Digest.update(permissions);
        if (docID != null && docID.length != 0)
            md5Digest.update(docID);
        // Extra bytes are mixed in only from revision 4 upward, and only when metadata stays
        // unencrypted. Otherwise the key differs.
        if (revision > 3 && !encryptMetaStreams)
        {
            md5Digest.update(CryptFilterUtil.allOnesBytes);
        }
        byte[] result = null;
        // Revision 2 uses a single MD5; later revisions add 50 more rounds.
        if (revision < 3)
            result = md5Digest.digest();
        else
            result = deepenDigest(md5Digest.digest(), 50, revision);
        return makeKey(result, revision, keyLength);
    }


    /**
     * Applies numDeep further MD5 rounds to target when revision is above 2.
     *
     * @param target target of against which to run MD5
     * @param numDeep number of deep to run MD5 against target
     * @param revision int, the revision of the encryption
     * @return byte[] resulting from numDeep MD5s of target
     */
    protected byte[] deepenDigest(byte[] target, int numDeep, int revision)
    {
        // Revision 2 returns the target unchanged whatever numDeep is.
        if (revision > 2)
            for (; numDeep-- > 0; )
                target = computeMD5Hash(target, null);
        return target;
    }


    /**
     * Computes the O and U entries (and for revision 5 and up also OE and UE)
     * and stores them in the parameters Map.
     *
     * @param owner      user provided owner password or null if not specified
     * @param user       user provided user password or null if not specified
     * @param parameters parameters Map
     */
    protected void computePasswords(byte[] owner, byte[] user, Map parameters, byte[] docID)
            throws PDFSecurityConfigurationException
    {
        if (revision < 5)
        {
            // An absent or empty user password is replaced by the padding.
            if (user == null || user.length == 0)
                user = padding;

            // Compute owner password
            byte[] ownerHash = computeOwnerPasswordR4(owner, user, revision, length);

            byte[] perm = grantedPerms != null ?
                    ByteOps.splitInt2Bytes(grantedPerms.intValue(), 4) : null;

            // The freshly computed O value, not the stored one, enters the key, so O must be
            // computed first.
            encryptKey = computeEncryptionKeyR2(revision, user, ownerHash, perm,
                    docID, encryptMetadata, length);

            // Compute user password
            byte[] userHash = revision == 2 ? computeUserPasswordR2() : computeUserPasswordHash(docID);

            parameters.put("O", ownerHash);
            parameters.put("U", userHash);
        }
        else
        {
            computeRevision5Passwords(owner, user, parameters);
        }
    }


    /**
     * Computes owner password
     *
     * @param owner    owner password
     * @param user     user password
     * @param revision
     * @param length   key length
     * @return owner password
     */
    protected byte[] computeOwnerPasswordR4(byte[] owner, byte[] user, int revision, int length)
            throws PDFSecurityConfigurationException
    {
        // Without an owner password, the user password keys the O computation.
        byte[] ownerPad = owner == null ? user : owner;
        byte[] k = makeOwnerKeyR4(ownerPad, revision, length);

        user = padPassword(user);

        byte[] result = rc4encrypt.encrypt(user, k);

        // From revision 3, 19 more RC4 passes follow, each using k combined with the pass number 1
        // to 19.
        if (revision > 2)
        {
            for (int x = 1; x <= 19; x++)
                result = rc4encrypt.encrypt(result, ByteOps.xorArray(k, (byte) x));
        }
        return result;
    }


    /**
     * Make user password for REV2
     *
     * @throws PDFSecurityConfigurationException in case of a problem with the document's
     *                                                   security configuration data
     * @return users password
     */
    protected byte[] computeUserPasswordR2()
            throws PDFSecurityConfigurationException
    {
        return rc4encrypt.encrypt(padding, encryptKey);
    }

    /**
     * Make user password for rev >2
     *
     * @param docID ID of the document
     * @return user password hash padded to 32 bytes
     */
    private byte[] computeUserPasswordHash(byte[] docID) throws PDFSecurityConfigurationException
    {
        byte[] zzzResult;

        // The padding and the document ID are hashed together, so the same password gives a
        // different U value for each document ID.
        byte[] hashResult = computeMD5Hash(padding, docID);

        byte[] userHash = rc4encrypt.encrypt(hashResult, encryptKey);
        for (int x = 1; x <= 19; x++)
            userHash = rc4encrypt.encrypt(userHash, ByteOps.xorArray(encryptKey, (byte) x));

        // pad to 32 bytes
        zzzResult = padTo(userHash, padding, 32);
        // The 16-byte result is followed by the first 16 padding bytes to make 32.
        return zzzResult;
    }

    /**
     * Encrypt the key used for decrypting the document and store validation data from password with salt.
     *
     * @param truncatedUTF8            owner or user password bytes
     * @param validationSalt           receives the validation hash and the salts
     * @param keySalt                  user key used for owner key hash computation or null
     * @param cryptedFileKey           in this 32 bytes array encrypted file key is stored
     * @param unCryptedFileKey         unencrypted file key
     * @throws PDFSecurityConfigurationException in case of a problem with the document's
     *                                                   security configuration data
     */
    private void encryptFileKey(byte[] truncatedUTF8, byte[] validationSalt, byte[] keySalt,
                                byte[] cryptedFileKey, byte[] unCryptedFileKey)
            throws PDFSecurityConfigurationException
    {
        // The 16 random bytes supply both 8-byte salts.
        byte[] salt = new byte[16];
        byte[] key;

        if (secureRandom == null)
        {
            throw new PDFSecurityConfigurationException(
                    "Do not have a SecureRandom for making R5 key strings");
        }

        secureRandom.nextBytes(salt);

        // The 48-byte U or O value is laid out as hash in 0..31, validation salt in 32..39 and key
        // salt in 40..47. The salt has to be stored before hashing, because the hash reads it back
        // from this array.
        System.arraycopy(salt, 0, validationSalt,
                32, 16);

        // Offset 32 selects the validation salt.
        System.arraycopy(computeHashR5(truncatedUTF8, validationSalt, keySalt,
                32), 0, validationSalt, 0, 32);

        // Offset 40 selects the key salt. The resulting 32 bytes are the AES-256 key that wraps
        // the file key.
        key = computeHashR5(truncatedUTF8, validationSalt, keySalt,
                40);

        byte[] iv = new byte[16];
        java.util.Arrays.fill(iv, (byte) 0);
        IvParameterSpec aesIV = new IvParameterSpec(iv, 0, 16);
        SecretKeySpec aesKey = new SecretKeySpec(key, CryptFilterUtil.algorithmPrefix);

        try
        {
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, aesIV);

            byte[] cryptedText;

            try
            {
                // Exactly 32 bytes, two AES blocks. No padding is involved, so the input length
                // must stay a multiple of 16.
                cryptedText = aesCipher.doFinal(unCryptedFileKey, 0, 32);
                System.arraycopy(cryptedText, 0, cryptedFileKey, 0, 32);
            }
            catch (IllegalBlockSizeException e)
            {
                throw new PDFSecurityConfigurationException("Cannot encrypt R5 file key. Illegal Block Size", e);
            }
            catch (BadPaddingException e)
            {
                throw new PDFSecurityConfigurationException("Cannot encrypt R5 file key. Bad Padding", e);
            }
        }
        catch (InvalidKeyException e)
        {
            throw new PDFSecurityConfigurationException("Cannot init cipher for R5 file key. Invalid Key", e);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new PDFSecurityConfigurationException(
                    "Cannot init cipher for R5 file key. Invalid Algorithm Parameter", e);
        }
        catch (java.lang.SecurityException e)
        {
            throw new PDFSecurityConfigurationException("Cannot init cipher for R5 file key. Security Exception", e);
        }
    }

    /**
     * Computes the SHA-256 hash of password, 8 salt bytes and optional user key;
     * for revision 6 the result is further processed by computeHashR6.
     *
     * @param truncatedUTF8 owner or user password bytes or null
     * @param salt          array containing the salt
     * @param userKey       userKey used for owner key hash computation or null
     * @param offset        offset of the 8 salt bytes within salt
     * @return Hash Key
     * @throws PDFSecurityConfigurationException in case of a problem with the document's security configuration data
     */
    private byte[] computeHashR5(byte[] truncatedUTF8, byte[] salt, byte[] userKey, int offset) throws PDFSecurityConfigurationException
    {
        byte[] k = null;

        if (null != truncatedUTF8)
        {
            sha256Digest.update(truncatedUTF8);
        }
        sha256Digest.update(salt, offset, 8);

        if (null != userKey)
        {
            // The user key is always read as 48 bytes, the size of the U value produced here.
            sha256Digest.update(userKey, 0, 48);
        }

        k = sha256Digest.digest();

        // Revision 5 uses the single SHA-256 hash. Revision 6 feeds it into the iterated hash,
        // which returns 32 bytes.
        if (revision == 6)
        {
            k = computeHashR6(truncatedUTF8, userKey, k);
        }
        return k;
    }

    /**
     * Iterated hash used for revision 6.
     */
    private byte[] computeHashR6(byte[] truncatedUTF8, byte[] userKey, byte[] k) throws PDFSecurityConfigurationException
    {
        int roundLength = -1;

        // The buffer is sized for the largest k (64 bytes, from SHA-512). Each round's k can be
        // 32, 48 or 64 bytes, so its round length changes and has to fit.
        int kLength = computeBufferLength(truncatedUTF8, userKey);

        byte[] k1Buffer = new byte[kLength];

        // roundLength starts at -1, but the first 64 rounds never read it because i < 64
        // short-circuits. After that, the loop runs while the last byte produced by the previous
        // round exceeds i - 32. For example, at i = 64 another round runs only if that byte is
        // above 32.
        for (int i = 0; i < 64 || ((k1Buffer[roundLength - 1] & 0xFF) > i - 32); i++)
        {
            // Recomputed every round because k changes length with the digest picked in the
            // previous round.
            roundLength = computeRoundLength(truncatedUTF8, userKey, k);
            k = computeRound(truncatedUTF8, userKey, k1Buffer, k, roundLength);
        }

        byte[] result = new byte[32];
        System.arraycopy(k, 0, result, 0, 32);
        return result;
    }

    private int computeRoundLength(byte[] truncatedUTF8, byte[] userKey, byte[] k)
    {
        // Sixty-four copies of (password, k, user key). For a 10-byte password, 32-byte k and no
        // user key, this is 64 * 42 = 2688 bytes, a multiple of 16 as AES without padding
        // requires.
        int length = 64 * k.length;

        if (truncatedUTF8 != null)
        {
            length += 64 * truncatedUTF8.length;
        }

        if (userKey != null)
        {
            length += 64 * 48;
        }

        return length;
    }

    private int computeBufferLength(byte[] truncatedUTF8, byte[] userKey)
    {
        int length = 64 * 64;

        if (truncatedUTF8 != null)
        {
            length += 64 * truncatedUTF8.length;
        }

        if (userKey != null)
        {
            length += 64 * 48;
        }

        return length;
    }

    private byte[] computeRound(byte[] truncatedUTF8, byte[] userKey,
                                byte[] k1Buffer, byte[] k, int roundLength)
            throws PDFSecurityConfigurationException
    {
        byte[] kMain = new byte[roundLength];

        int counter = 0;
        for (int i = 0; i < 64; i++)
        {
            if (truncatedUTF8 != null)
            {
                System.arraycopy(truncatedUTF8, 0, kMain, counter, truncatedUTF8.length);
                counter += truncatedUTF8.length;
            }

            System.arraycopy(k, 0, kMain, counter, k.length);
            counter += k.length;

            if (userKey != null)
            {
                System.arraycopy(userKey, 0, kMain, counter, 48);
                counter += 48;
            }
        }

        // AES key is the first 16 bytes of k and the IV the next 16, so k must be at least 32
        // bytes.
        IvParameterSpec aesIV = new IvParameterSpec(k, 16, 16);
        SecretKeySpec aesKey = new SecretKeySpec(k, 0, 16, CryptFilterUtil.algorithmPrefix);

        try
        {
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, aesIV);
        }
        catch (InvalidKeyException e)
        {
            throw new PDFSecurityConfigurationException("Cannot init cipher", e);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new PDFSecurityConfigurationException("Cannot init cipher", e);
        }

        try
        {
            aesCipher.doFinal(kMain, 0, kMain.length, k1Buffer);
        }
        catch (ShortBufferException e)
        {
            throw new PDFSecurityConfigurationException("Cannot encrypt", e);
        }
        catch (IllegalBlockSizeException e)
        {
            throw new PDFSecurityConfigurationException("Cannot encrypt", e);
        }
        catch (BadPaddingException e)
        {
            throw new PDFSecurityConfigurationException("Cannot encrypt", e);
        }

        // The digest for the next round depends on this round's ciphertext, so the three digests
        // must all be initialised for revision 6.
        int unsignedMod = selectDigestIndex(k1Buffer, 0, 16);

        MessageDigest digest = null;
        switch (unsignedMod)
        {
            case 0:
                digest = sha256Digest;
                break;
            case 1:
                digest = sha384Digest;
                break;
            case 2:
                digest = sha512Digest;
                break;
        }

        // Only the first roundLength bytes are fresh output; the rest of the buffer can hold bytes
        // from a longer earlier round.
        digest.update(k1Buffer, 0, roundLength);
        return digest.digest();
    }

    /**
     * Summing each byte mod 3 gives the same result as taking the 16 bytes as one big-endian
     * number mod 3, because 256 mod 3 is 1.
     */
    private int selectDigestIndex(byte[] buf, int off, int len)
    {
        int sum = 0;
        for (int i = off; i < len; i++)
        {
            sum += (buf[i] & 0xFF) % 3;
        }
        return sum % 3;
    }


    private boolean verifyHashAndUnwrapKey(byte[] pwUTF8, byte[] valueSalt, byte[] keySalt,
                                           byte[] unwrapData, byte[] unCryptedFileKey, int keyLen)
            throws PDFSecurityConfigurationException
    {
        byte[] hashValue = computeHashR5(pwUTF8, valueSalt, keySalt, 32);
        // A result of -1 is treated throughout this class as a match. Any other value means the
        // password hash differs from the stored one.
        if (ByteOps.equalArrays(hashValue, 0, valueSalt, 0, 32) != -1)
        {
            return false;
        }
        else if (unCryptedFileKey != null)
        {
            // unwrap the file key

            byte[] key = computeHashR5(pwUTF8, valueSalt, keySalt, 40);

            IvParameterSpec aesIV = new IvParameterSpec(zeroBytes, 0, 16);
            SecretKeySpec aesKey = new SecretKeySpec(key, CryptFilterUtil.algorithmPrefix);

            byte[] cryptedValue;
            try
            {
                aesCipher.init(Cipher.DECRYPT_MODE, aesKey, aesIV);
                try
                {
                    cryptedValue = aesCipher.doFinal(unwrapData, 0, 32);
                }
                catch (IllegalBlockSizeException e)
                {
                    throw new PDFSecurityConfigurationException("Cannot encrypt R5 file key. Illegal Block Size", e);
                }
                catch (BadPaddingException e)
                {
                    throw new PDFSecurityConfigurationException("Cannot encrypt R5 file key. Bad Padding", e);
                }
            }
            catch (InvalidKeyException e)
            {
                throw new PDFSecurityConfigurationException("Cannot init cipher for R5 file key. Invalid Key", e);
            }
            catch (InvalidAlgorithmParameterException e)
            {
                throw new PDFSecurityConfigurationException(
                        "Cannot init cipher for R5 file key. Invalid Algorithm Parameter", e);
            }
            catch (java.lang.SecurityException e)
            {
                throw new PDFSecurityConfigurationException("Cannot init cipher for R5 file key. Security Exception", e);
            }

            // An all-zero key means no file key is known yet, so the unwrapped key is stored.
            // Otherwise the unwrapped key only has to equal the known one.
            if (!Arrays.equals(unCryptedFileKey, zeroBytes))
            {
                return Arrays.equals(unCryptedFileKey, cryptedValue);
            }
            else
            {
                System.arraycopy(cryptedValue, 0, unCryptedFileKey, 0, keyLen);
            }
        }
        return true;
    }

    private void encryptPermissions(Number permissions, Map parameters) throws PDFSecurityConfigurationException
    {
        byte[] permBlock = new byte[16];

        int perm = permissions.intValue();

        // Bytes 0 to 3 hold the permissions, low byte first; for -4 they are FC FF FF FF.
        permBlock[0] = (byte) (perm & 0xff);
        permBlock[1] = (byte) ((perm >> 8) & 0xff);
        permBlock[2] = (byte) ((perm >> 16) & 0xff);
        permBlock[3] = (byte) ((perm >> 24) & 0xff);
        // Bytes 4 to 7 are all 0xFF, byte 8 is 'T' or 'F' for metadata encryption, bytes 9 to 11
        // are the marker that decryptPermissions checks, and bytes 12 to 15 are random.
        permBlock[7] = permBlock[6] = permBlock[5] = permBlock[4] = (byte) 255;

        Boolean encrMeta = (Boolean) parameters.get("EncryptMetadata");

        // A missing EncryptMetadata entry counts as true.
        if (encrMeta == null || encrMeta)
            permBlock[8] = 'T';
        else
            permBlock[8] = 'F';

        permBlock[9] = 'a';
        permBlock[10] = 'd';
        permBlock[11] = 'b';

        byte[] randomBytes = new byte[4];
        if (secureRandom != null)
        {
            secureRandom.nextBytes(randomBytes);
        }
        else
        {
            throw new PDFSecurityConfigurationException("Do not have a SecureRandom for R5 permissions");
        }
        System.arraycopy(randomBytes, 0, permBlock, 12, 4);

        byte[] iv = new byte[16];
        java.util.Arrays.fill(iv, (byte) 0);
        IvParameterSpec aesIV = new IvParameterSpec(iv, 0, 16);
        SecretKeySpec aesKey = new SecretKeySpec(encryptKey, CryptFilterUtil.algorithmPrefix);

        try
        {
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, aesIV);
            try
            {
                // One 16-byte block with a zero IV. The result is stored as Perms.
                byte[] permValues = aesCipher.doFinal(permBlock, 0, 16);
                parameters.put("Perms", permValues);
            }
            catch (IllegalBlockSizeException e)
            {
                throw new PDFSecurityConfigurationException("Cannot encrypt R5 permissions. Illegal Block Size", e);
            }
            catch (BadPaddingException e)
            {
                throw new PDFSecurityConfigurationException("Cannot encrypt R5 permissions. Bad Padding", e);
            }
        }
        catch (InvalidKeyException e)
        {
            throw new PDFSecurityConfigurationException("Cannot init cipher for R5 permissions. Invalid Key", e);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new PDFSecurityConfigurationException(
                    "Cannot init cipher for R5 permissions. Invalid Algorithm Parameter", e);
        }
        catch (java.lang.SecurityException e)
        {
            throw new PDFSecurityConfigurationException("Cannot init cipher for R5 permissions. Security Exception", e);
        }
    }

    private Number decryptPermissions(Map parameters) throws PDFSecurityConfigurationException
    {
        byte[] iv = new byte[16];
        java.util.Arrays.fill(iv, (byte) 0);
        IvParameterSpec aesIV = new IvParameterSpec(iv, 0, 16);
        SecretKeySpec aesKey = new SecretKeySpec(encryptKey, CryptFilterUtil.algorithmPrefix);

        byte[] permBlock;

        try
        {
            aesCipher.init(Cipher.DECRYPT_MODE, aesKey, aesIV);
            try
            {
                byte[] permValues = (byte[]) parameters.get("Perms");
                permBlock = aesCipher.doFinal(permValues, 0, 16);
            }
            catch (IllegalBlockSizeException e)
            {
                throw new PDFSecurityConfigurationException("Cannot encrypt R5 file key. Illegal Block Size", e);
            }
            catch (BadPaddingException e)
            {
                throw new PDFSecurityConfigurationException("Cannot encrypt R5 file key. Bad Padding", e);
            }
        }
        catch (InvalidKeyException e)
        {
            throw new PDFSecurityConfigurationException("Cannot init cipher for R5 file key. Invalid Key", e);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new PDFSecurityConfigurationException(
                    "Cannot init cipher for R5 file key. Invalid Algorithm Parameter", e);
        }
        catch (java.lang.SecurityException e)
        {
            throw new PDFSecurityConfigurationException("Cannot init cipher for R5 file key. Security Exception", e);
        }

        // A wrong file key almost surely garbles these marker bytes, so this check also catches a
        // bad key.
        if (permBlock[9] != 'a' || permBlock[10] != 'd' || permBlock[11] != 'b')
        {
            throw new PDFSecurityConfigurationException("Invalid or old version of Encryption Parameters (filler)");
        }

        if (permBlock[8] == 'T')
        {
            encryptMetadata = true;
        }
        else if (permBlock[8] == 'F')
        {
            encryptMetadata = false;
        }
        else
        {
            throw new PDFSecurityConfigurationException("Invalid or old version of Encryption Parameters (encryptMetadata)");
        }

        // The bytes are signed, so each shifted value is masked to keep sign extension from
        // spilling into higher bits.
        int p = permBlock[0] & 0xff;
        p |= ((permBlock[1] << 8) & 0xff00);
        p |= ((permBlock[2] << 16) & 0xff0000);
        p |= ((permBlock[3] << 24) & 0xff000000);
        return p;
    }

    private boolean verifyOwnerR5(byte[] ownerPW) throws PDFSecurityConfigurationException
    {
        return verifyHashAndUnwrapKey(ownerPW, encryptedOwner, encryptedUser,
                encryptedOwnerEncryption, encryptKey, 32);
    }

    private boolean verifyUserR5(byte[] userPW) throws PDFSecurityConfigurationException
    {
        return verifyHashAndUnwrapKey(userPW, encryptedUser, null,
                encryptedUserEncryption, encryptKey, 32);
    }


    private void generateFileKey() throws PDFSecurityConfigurationException
    {
        // An existing key is kept; a new random 32-byte key is made only when none exists.
        if (encryptKey == null)
        {
            byte[] fileKey = new byte[32];
            if (secureRandom != null)
            {
                secureRandom.nextBytes(fileKey);
            }
            else
            {
                throw new PDFSecurityConfigurationException(
                        "Do not have a SecureRandom for file key");
            }
            encryptKey = fileKey;
        }
    }

    private void computeRevision5Passwords(byte[] owner, byte[] user, Map parameters) throws PDFSecurityConfigurationException
    {
        if (encryptKey == null)
        {
            generateFileKey();
        }

        // U is computed first because the owner hash mixes in all 48 bytes of U as its key salt.
        encryptedUser = new byte[48];
        encryptedUserEncryption = new byte[32];
        encryptFileKey(user, encryptedUser, null, encryptedUserEncryption, encryptKey);
        parameters.put("U", encryptedUser);
        parameters.put("UE", encryptedUserEncryption);

        encryptedOwner = new byte[48];
        encryptedOwnerEncryption = new byte[32];
        // Without an owner password, O is derived from the user password.
        if (owner != null && owner.length != 0)
        {
            encryptFileKey(owner, encryptedOwner, encryptedUser, encryptedOwnerEncryption, encryptKey);
        }
        else
        {
            encryptFileKey(user, encryptedOwner, encryptedUser, encryptedOwnerEncryption, encryptKey);
        }
        parameters.put("O", encryptedOwner);
        parameters.put("OE", encryptedOwnerEncryption);
    }

    private boolean authenticateOwnerR4(byte[] owner, byte[] docID)
            throws PDFSecurityConfigurationException
    {
        int x;
        int numDeep = 0;

        byte[] k = makeOwnerKeyR4(owner, revision, length);
        byte[] result = encryptedOwner;

        if (revision > 2)
            numDeep = 19;

        // Each layer is an RC4 keystream applied with a key derived from k and x, so the 20 layers
        // (one below revision 3) can be removed in ascending order.
        for (x = 0; x <= numDeep; x++)
        {
            result = rc4encrypt.decrypt(result, ByteOps.xorArray(k, (byte) x));
        }

        // The decrypted value is the padded user password. Trailing padding is cut off; -1 means
        // none was found and the whole value is kept.
        int len = ByteOps.endsWithPartial(result, 0, padding, 0);

        if (len == -1) len = result.length;

        userPW = new byte[len];
        System.arraycopy(result, 0, userPW, 0, len);

        // The owner password is correct only if the recovered user password authenticates.
        boolean isUser = authenticateUserPassword(userPW, docID);

        if (isUser)
        {
            // correct password supplied
            user = userPW;
        }
        return isUser;
    }

    /**
     * Authenticate user password
     * Note that parameters should already assigned via setEncryptParams()
     *
     * @param pw    String User (or non-specified) pw
     * @param docID ID of the current document
     * @return boolean true if pw is user password
     * @throws PDFSecurityConfigurationException in case of a problem with the configuration
     */
    public boolean authenticateUserPassword(byte[] pw, byte[] docID) throws PDFSecurityConfigurationException
    {
        if (revision < 5)
        {
            byte[] perm = grantedPerms != null ? ByteOps.splitInt2Bytes(grantedPerms.intValue(), 4) : null;

            encryptKey = computeEncryptionKeyR2(revision, pw, encryptedOwner, perm, docID, encryptMetadata, length);
            byte[] userHash;

            if (revision == 2)
                userHash = rc4encrypt.encrypt(padding, encryptKey);
            else userHash = computeUserPasswordHash(docID);

            // From revision 3 only the first 16 bytes carry the hash; the rest of the 32 is
            // padding. Revision 2 compares the full length.
            return ByteOps.equalArrays(userHash, 0, encryptedUser, 0,
                    revision < 3 ? Math.max(encryptedUser.length, userHash.length) : 16) == -1;
        }
        return (verifyUserR5(pw));
    }

    /**
     * Authenticate owner password
     * Note that parameters should already assigned via setEncryptParams()
     *
     * @param pw    String Owner (or non-specified) pw
     * @param docID ID of the current document
     * @return boolean true if value is owner password
     * @throws PDFSecurityConfigurationException in case of a problem with the configuration
     */
    public boolean authenticateOwnerPassword(byte[] pw, byte[] docID) throws PDFSecurityConfigurationException
    {
        if (revision < 5)
            return authenticateOwnerR4(pw, docID);
        boolean result = verifyOwnerR5(pw);
        // A correct owner password with no user password known counts as an empty user password,
        // which grants bit 1 in getPermissionProvider.
        if (result && user == null)
        {
            user = new byte[0];
        }
        return result;
    }

    /**
     * Return actual Encrypt parameters when given at construction time,
     * or otherwise possibly calculated (also) from given params
     *
     * @return Map of Encrypt parameters actually assigned to this object
     */
    @Override
    public Map getEncryptParameters()
    {
        return requestedEncryption;
    }

    /**
     * Returns the Owner Password when applicable
     * This might be NULL if it has not been calculated for R5
     * and if it has not been calculated due to authenticating a user password
     * (though in these cases it probably authenticated a zero length password
     * as the user password)
     *
     * @return Owner Password bytes or null when not known
     */
    public byte[] getOwnerPassword()
    {
        // When the owner check passed but no owner bytes were kept, an empty array is returned
        // instead of null.
        return secure && owner == null ? emptyPassword : owner;
    }

    /**
     * Returns the User Password when applicable
     * This might be NULL for older versions when the file has been encrypted
     * with the default padding string as the user password.
     * This might be NULL if it has not been calculated for R5
     * and if it has not been calculated due to authenticating an owner password
     * (though in these cases it probably authenticated a zero length password
     * as the owner password)
     *
     * @return User Password bytes or null when not known
     */
    public byte[] getUserPassword()
    {
        // Below revision 5, an empty user password or one equal to the padding is reported as
        // null.
        return revision < 5 && user != null && (user.length == 0 || ByteOps.equalArrays(user, 0, padding, 0,
                Math.max(user.length, padding.length)) == -1) ? null : user;
    }

    private Integer getBasePermissions()
    {
        // Without a known owner password, the granted permissions apply; with one, allPerms does.
        // The two lowest bits are always cleared here.
        return (getOwnerPassword() == null && grantedPerms != null ? grantedPerms : allPerms).intValue() & ~3;
    }

    /**
     * Returns the actual Permissions currently specified in the Encrypt Dictionary
     * Parameters
     *
     * @return PermissionProvider
     */
    @Override
    public PermissionProvider getPermissionProvider()
    {
        int baseBits = getBasePermissions().intValue();

        // Bit 1 is set when a user password is known, and bits 1 and 2 when the owner check
        // passed.
        if (user != null)
        {
            baseBits |= 1;
        }
        if (secure)
        {
            baseBits |= 3;
        }
        return new PermissionProviderStandard(baseBits);
    }

    /**
     * Decrypt document
     *
     * @param params Map Encryption Parameters (in JTK Crypt Filter structure)
     * @param docID  ID of the document to decrypt
     * @return boolean true when password is valid
     * @throws PDFSecurityConfigurationException in case of a problem centered on the document's
     *                                                   security configuration data
     * @throws PDFSecurityAuthorizationException in case of a problem centered on the correct
     *                                                   authorization to the document
     */
    @Override
    public boolean authenticate(final Map params, byte[] docID)
            throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException
    {
        try
        {
            // Created first so that the finally block has a state to write to.
            decryptedState = new DecryptedStatePBSH();

            CryptFilterUtil.validateVersion(params, true);

            String encrMethod;

            if (password == null)
            {
                // In encryption mode, O and U are computed only if the map does not hold them yet.
                // EFF names the crypt filter when present, otherwise StmF does.
                if (!params.containsKey("O"))
                {
                    encrMethod = (String) params.get("EFF") != null ? (String) params.get("EFF") : (String) params
                            .get("StmF");
                    checkPassword(encrMethod, params, docID);
                }
                return true;
            }


            encrMethod = null;

            Map cf = CryptFilterUtil.getCryptFilters(params);

            if (cf != null)
            {
                // The first crypt filter whose AuthEvent is DocOpen supplies the parameters; if
                // none matches, the filter name stays null.
                for (Iterator iter = cf.entrySet().iterator(); iter.hasNext(); )
                {
                    Map.Entry e = (Map.Entry) iter.next();

                    // Check if we have the right Crypt Filter
                    if ("DocOpen".equals(((Map) e.getValue()).get("AuthEvent")))
                    {
                        encrMethod = (String) e.getKey();
                        break;
                    }
                }
            }

            setEncryptParams(params, encrMethod);

            authenticatePassword(password, docID);
            // From revision 5, permissions come from Perms, which needs the file key unwrapped
            // during authentication.
            if (5 <= revision)
            {
                grantedPerms = decryptPermissions(params);
            }

        } //try
        finally
        {
            // Also runs when authentication throws, so the state then holds whatever key the
            // attempt left behind.
            decryptedState.setEncryptKey(encryptKey);

            if (grantedPerms != null)
                decryptedState.setPerms(grantedPerms.intValue());
        }
        return true;
    } //authenticate()


    /**
     * Decrypt document using DecryptedState
     * <p/>
     * If parameter decryptedState is not null, it's used to obtain encryption key.
     * Otherwise, a method authenticate( Map parameters, byte[] docID) is executed to
     * obtain the encryption key.
     *
     * @param params Encryption Parameters
     * @param docID  ID of the  document to decrypt
     * @param state  previously obtained DecryptedState
     * @return boolean true when decryption of document data is allowed
     * @throws PDFSecurityConfigurationException in case of a problem with the security configuration
     * @throws PDFSecurityAuthorizationException in case of a problem with the authentication data
     */
    @Override
    public boolean authenticate(Map params, byte[] docID, DecryptedState state)
            throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException
    {
        // A saved state skips password checking entirely; the key and permissions are taken as
        // given. initialize still runs so that digests and ciphers exist.
        if (state != null)
        {
            // Set flag
            this.initialize();
            this.decryptedUsingState = true;
            this.decryptedState = state;
            this.encryptKey = state.getEncryptKey();
            this.grantedPerms = state.getPerms();
            return true;
        }
        else
        {
            return authenticate(params, docID);
        }
    }

    /**
     * Makes compatible (padded) version of supplied password string.
     *
     * @param password &nbsp;
     * @return Compatible (padded) version of password
     */
    protected byte[] padPassword(final byte[] password)
    {
        byte[] length32 = new byte[32];
        // Passwords longer than 32 bytes are truncated. Shorter ones are completed from the start
        // of the padding; for example, a 5-byte password is followed by the first 27 padding
        // bytes.
        int len = password != null && password.length != 0 ? password.length : 0;
        if (len > 32)
            len = 32;
        if (len > 0)
            System.arraycopy(password, 0, length32, 0, len);
        if (len < 32)
            System.arraycopy(padding, 0, length32, len, 32 - len);
        return length32;
    }

    private byte[] padTo(byte[] userHash2, byte[] padding, int len)
    {
        int hashLength = userHash2.length;
        // Only pads; the hash must not be longer than len.
        int diffLength = len - hashLength;
        byte[] zzzResult = new byte[len];
        System.arraycopy(userHash2, 0, zzzResult, 0, hashLength);
        if (diffLength > 0)
            System.arraycopy(padding, 0, zzzResult, hashLength, diffLength);
        return zzzResult;
    }

    protected byte[] makeKey(byte[] digest, int revision, int keyLength)
    {
        int keyCorrectLength;
        // Revision 2 always uses a 5-byte (40-bit) key. Otherwise keyLength is in bits, so 128
        // gives 16 bytes.
        keyCorrectLength = revision == 2 ? 5 : keyLength / 8;

        // The key can never exceed the digest, 16 bytes for MD5.
        if (digest.length < keyCorrectLength)
            keyCorrectLength = digest.length;
        byte[] k = new byte[keyCorrectLength];
        System.arraycopy(digest, 0, k, 0, keyCorrectLength);
        return k;
    }

    protected void setInternalRC4Encryption() throws PDFSecurityConfigurationException
    {
        rc4encrypt = new JCERC4EncryptionHandler(null, md5Digest, true, rc4Provider);
    }

    @Override
    public DecryptedState getDecryptedState()
    {
        return decryptedState;
    }

    protected boolean decryptedUsingState = false;
    protected SecurityProvidersImpl secProviders;
    protected java.security.Provider rc4Provider;

    /**
     * Secure random generator used for salts, permissions and file keys.
     */
    private SecureRandom secureRandom;
    private Cipher aesCipher = null;
    private boolean initialized = false;

    protected byte[] encryptKey = null;
    private byte[] zeroBytes = null;

    protected byte[] password;
    protected byte[] owner;
    protected byte[] user;
    protected byte[] userPW = null;

    protected byte[] encryptedUser;
    protected byte[] encryptedOwner;
    protected byte[] encryptedUserEncryption;
    protected byte[] encryptedOwnerEncryption;
    protected int revision;
    protected int length;

    protected Number grantedPerms = null;
    protected Number requestedPerms = null;

    protected Map requestedEncryption;
    protected boolean encryptMetadata;

    protected boolean ownerDefined = false;
    protected boolean secure = false;
    protected boolean isEFF = false;

    protected byte[] curDocID = null;

    protected static final Integer allPerms = -1028;
    protected static final byte[] emptyPassword = new byte[0];

    protected final static byte[] padding = {(byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E,
            (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41, (byte) 0x64,
            (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA,
            (byte) 0x01, (byte) 0x08, (byte) 0x2E, (byte) 0x2E, (byte) 0x00,
            (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
            (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64,
            (byte) 0x53, (byte) 0x69, (byte) 0x7A};
} //PBSHStandard

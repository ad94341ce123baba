/*
 * Implements a PKCS #12 key store provider: an in-memory map of private-key and
 * trusted-certificate entries, keyed by lower-cased alias, that can be parsed from and written to
 * a PFX encoding. Loading decodes the PFX and walks each ContentInfo of the authenticated safe,
 * decrypting encrypted ones with the password. Key bags become key entries, certificate bags are
 * gathered in a CertificateIndex, and each key is then linked to its certificate chain before the
 * MAC over the raw safe is checked. Keys stay encrypted in memory and are decrypted only in
 * engineGetKey; storing re-encrypts a key only when its scheme differs from the default PBE
 * scheme. Encryption uses either PKCS #12 PBE or PBES2, chosen on each call from FipsEnvironment,
 * and every public method synchronizes on the instance.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.provider.SensitiveData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class implements a PKCS #12 key store as an extension of the JCE KeyStoreSpi interface.
 * 
 */
public class Pkcs12KeyStore extends KeyStoreSpi {

    /**
     * Raw map from normalized alias to KeyStoreEntry; find, store and removeEntry pass every alias
     * through normalizeAlias, so lookups ignore case and a null alias throws NullPointerException.
     */
    class EntryMap extends HashMap {

        public KeyStoreEntry find(final String alias) {
            return (KeyStoreEntry)super.get(normalizeAlias(alias));
        }

        public KeyStoreEntry store(final String alias, final KeyStoreEntry entry) {
            return (KeyStoreEntry)super.put(normalizeAlias(alias), entry);
        }

        public KeyStoreEntry removeEntry(final String alias) {
            return (KeyStoreEntry)super.remove(normalizeAlias(alias));
        }

        /**
         * Routes the generic put through store so that keys added as plain Objects are normalized
         * too; a non-String key or a value that is not an entry fails with ClassCastException.
         */
        @Override
        public Object put(final Object key, final Object value) {
            return store((String)key, (KeyStoreEntry)value);
        }
    }

    /**
     * Collects the certificates read during one load and afterwards links them to the key entries;
     * a new index is made for each decryptAuthenticatedSafe call.
     */
    class CertificateIndex {

        /**
         * Certificates that carry a local key id, keyed by that id; these are the leaf
         * certificates matched to keys.
         */
        private Map byKeyId = new HashMap();

        /**
         * Every indexed certificate by its resolved alias; whatever is still here after chain
         * building becomes a standalone certificate entry.
         */
        private Map byAlias = new HashMap();

        /**
         * Certificates without a local key id, keyed by subject name, used to find each next
         * issuer while walking a chain; a later certificate with the same subject replaces an
         * earlier one.
         */
        private Map bySubject = new HashMap();

        protected void index(final CertificateEntry certEntry) {
            if (certEntry.getAlias() != null) {
                byAlias.put(certEntry.getAlias(), certEntry);
            }

            // A certificate with a local key id goes into byKeyId only, never bySubject, so it can
            // start a chain but is never picked as another certificate's issuer.
            if (certEntry.getLocalKeyId() != null) {
                byKeyId.put(certEntry.getLocalKeyId(), certEntry);
            } else {
                bySubject.put(certEntry.getCertificate().getSubjectX500Principal(), certEntry);
            }
        }

        protected void attachChains(final EntryMap target) {
            // During a load, target holds only the key entries stored by the bag loaders:
            // engineLoad cleared it, and certificates are added only by the putAll at the end.
            for (final Iterator iterator = target.values().iterator(); iterator.hasNext();) {
                final PrivateKeyEntry privateKeyEntry = (PrivateKeyEntry)iterator.next();
                CertificateEntry entry = (CertificateEntry)byKeyId.get(privateKeyEntry.getLocalKeyId());
                // The leaf is removed from byKeyId once taken, so it is attached to one key entry
                // only.
                byKeyId.remove(privateKeyEntry.getLocalKeyId());
                // Tracks certificates already added so that an issuer cycle, such as A issued by B
                // and B issued by A, ends after each has been added once.
                final List visited = new ArrayList();

                while (entry != null && !visited.contains(entry)) {
                    visited.add(entry);
                    privateKeyEntry.addCertificate(entry.getCertificate());
                    entry.markAsUsed();
                    // A certificate placed in any chain is dropped from byAlias, so it does not
                    // also become a standalone certificate entry.
                    byAlias.remove(entry.getAlias());

                    // Stops at a self-issued certificate, because looking up its issuer would lead
                    // back to a certificate with its own subject.
                    if (entry.getCertificate().getIssuerX500Principal()
                        .equals(entry.getCertificate().getSubjectX500Principal())) {
                        break;
                    }

                    // The chain ends when no indexed certificate has this issuer as its subject;
                    // for example, leaf L issued by CA1 and CA1 issued by a self-signed Root gives
                    // the chain L, CA1, Root.
                    entry = (CertificateEntry)this.bySubject.get(entry.getCertificate().getIssuerX500Principal());
                }
            }

            // The remaining certificates become certificate entries under their already-normalized
            // aliases, and any key entry with the same alias is replaced.
            target.putAll(byAlias);
        }

    }

    /**
     * Length in bytes of the random salts used for key encryption, certificate-bag encryption and
     * the MAC.
     */
    private static final int KEY_SALT_LENGTH = 20;

    /**
     * Length in bytes of the random IV that optionalSalt produces for PBES2; it matches the 8-byte
     * block of the DES-EDE CBC cipher that pbes2Encrypt uses.
     */
    private static final int SALT_LENGTH = 8;

    private static final String ADD_KEY_ERROR = "Error adding key to KeyStore ";

    private static final String DECRYPT_KEY_ERROR = "Could not decrypt key: ";

    /**
     * PFX version written by engineStore and the only version engineLoad accepts.
     */
    private static final int VERSION_3 = 3;

    /**
     * Digest named in the MacData that engineStore writes; DIGEST_NAME is the matching name used
     * to pick the HMAC.
     */
    private static final ControlType SHA1_OID = ControlType.SHA1;

    private static final String DIGEST_NAME = "SHA1";

    /**
     * Prefixed to a digest name to name the PKCS #12 PBE HMAC, e.g. HmacPKCS12PBESHA1.
     */
    private static final String HMAC_PBE_PREFIX = "HmacPKCS12PBE";

    /**
     * Name of the secret key factory that turns a password into a PKCS #12 PBE key.
     */
    private static final String PKCS12_PBE = "PKCS12PBE";

    private static final int DEFAULT_ITERATIONS = 1;

    /**
     * Iteration count for every key, certificate bag and MAC that this class encrypts or writes.
     */
    private static final int ITERATION_COUNT = 1024;

    private static final String INVALID_PASSWORD_MSG = "Invalid password.";

    private static final String PASSWORD_REQUIRED_MSG = "Password required.";

    private static final String DECODE_ERROR_MSG = "Error decoding PKCS 12 input.";

    private static final String UNSUPPORTED_PROTECTION_MSG = "Key store does not support"
                                                             + " public-key protection of data.";

    /**
     * All entries of this store, keyed by normalized alias; they are reached only through the
     * synchronized engine methods.
     */
    private final EntryMap entries = new EntryMap();

    /**
     * Numbers bags that carry no friendly name; because it is static, the count continues across
     * all instances.
     */
    private static int aliasCounter;

    private final FipsContext context;

    /**
     * The context and provider list are passed to every algorithm lookup, to the random source and
     * to the certificate factory.
     */
    private final List<Device> providers;

    /**
     * Parses the X.509 certificates found in certificate bags.
     */
    private final X509CertFactory certFactory;

    /**
     * Last creation date handed out by nextDate; null until the first call.
     */
    private Date lastDate;

    /**
     * Added to lastDate so that dates handed out within the same millisecond stay distinct; reset
     * to 1 whenever lastDate moves.
     */
    private long dateOffset = 1;

    private static final String DECRYPT_DATA_ERROR = "Could not decrypt data.";

    /**
     * Creates an instance of Pkcs12KeyStore.
     * 
     * @param context Fips context for the Pkcs12KeyStore instance
     * @param providers JCE providers.
     */
    public Pkcs12KeyStore(final FipsContext context, final List<Device> providers) {
        this.context = context;
        this.providers = providers;
        this.certFactory = new X509CertFactory(context, providers);
    }

    /**
     * Aliases are compared case-insensitively by lower-casing them with the default locale.
     */
    protected String normalizeAlias(final String alias) {
        return alias.toLowerCase();
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineAliases()
     */
    @Override
    public synchronized Enumeration engineAliases() {
        // Copies the map into a Hashtable so the returned enumeration is a snapshot that later
        // changes do not affect; the aliases are the normalized forms.
        return new Hashtable(this.entries).keys();
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineContainsAlias(java.lang.String)
     */
    @Override
    public synchronized boolean engineContainsAlias(final String alias) {
        return (entries.find(alias) != null);
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineDeleteEntry(java.lang.String)
     */
    @Override
    public synchronized void engineDeleteEntry(final String alias) throws KeyStoreException {
        // Removing an unknown alias does nothing.
        entries.removeEntry(alias);
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineGetCertificate(java.lang.String)
     */
    @Override
    public synchronized Certificate engineGetCertificate(final String alias) {
        final KeyStoreEntry entry = entries.find(alias);
        if (entry == null) {
            return null;
        }

        // A key entry answers with the certificate it holds; anything else in the map is taken to
        // be a certificate entry.
        if (entry instanceof PrivateKeyEntry) {
            return ((PrivateKeyEntry)entry).getCertificate();
        }
        return ((CertificateEntry)entry).getCertificate();
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineGetCertificateAlias(java.security.cert.Certificate)
     */
    @Override
    public synchronized String engineGetCertificateAlias(final Certificate cert) {
        if (cert == null) {
            return null;
        }

        // Linear scan in map order: the first entry whose certificate equals cert wins, and the
        // entry's own alias is returned rather than the map key.
        for (final Iterator iterator = entries.keySet().iterator(); iterator.hasNext();) {
            final KeyStoreEntry entry = (KeyStoreEntry)entries.get(iterator.next());
            Certificate entryCert = null;

            if (entry instanceof PrivateKeyEntry) {
                entryCert = ((PrivateKeyEntry)entry).getCertificate();
            } else if (entry instanceof CertificateEntry) {
                entryCert = ((CertificateEntry)entry).getCertificate();
            }

            if (cert.equals(entryCert)) {
                return entry.getAlias();
            }
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineGetCertificateChain(java.lang.String)
     */
    @Override
    public synchronized Certificate[] engineGetCertificateChain(final String alias) {
        final KeyStoreEntry entry = entries.find(alias);
        // Only key entries have chains; certificate entries and unknown aliases give null.
        if (entry instanceof PrivateKeyEntry) {
            return ((PrivateKeyEntry)entry).getCertificateChain();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineGetCreationDate(java.lang.String)
     */
    @Override
    public synchronized Date engineGetCreationDate(final String alias) {
        final KeyStoreEntry entry = entries.find(alias);
        if (entry == null) {
            return null;
        }

        return entry.getCreationDate();
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineGetKey(java.lang.String, char[])
     */
    @Override
    public synchronized Key engineGetKey(final String alias, final char[] password) throws NoSuchAlgorithmException,
        UnrecoverableKeyException {
        final KeyStoreEntry entry = entries.find(alias);
        // Unknown aliases and certificate entries give null rather than an exception.
        if (!(entry instanceof PrivateKeyEntry)) {
            return null;
        }

        final PrivateKeyEntry pkEntry = (PrivateKeyEntry)entry;
        try {
            final byte[] encodedKey;
            // The stored algorithm picks the path: PBES2 entries carry their own KDF, cipher,
            // salt, IV and key length, while any other algorithm is treated as a PKCS #12 PBE
            // cipher named by its identifier.
            if (pkEntry.getAlgorithm().equals(ControlType.PBES2)) {
                final Pbes2Params params = (Pbes2Params)pkEntry.getAlgorithmParams();
                encodedKey = pbes2Decrypt(params.getKeyDerivationAlgorithm(), params.getCipherAlgorithm(),
                    params.getSalt(), params.getIterationCount(), password, pkEntry.getEncryptedBytes(), params
                        .getIv(), params.getKeyLength());
            } else {
                encodedKey = pkcs12Decrypt(PKCS12_PBE, pkEntry.getAlgorithm().toString(), pkEntry
                    .getAlgorithmParams().getSalt(), pkEntry.getAlgorithmParams().getIterationCount(), password,
                    pkEntry.getEncryptedBytes());
            }

            // The decrypted bytes are a PKCS #8 PrivateKeyInfo, and its algorithm identifier
            // selects the key factory that rebuilds the key.
            final String keyAlgorithm = getKeyAlgorithm(encodedKey);
            if (keyAlgorithm == null) {
                throw new UnrecoverableKeyException("Unsupported key.");
            }

            return KeyFactoryFinder
                .find(keyAlgorithm, this.context, this.providers, null)
                .engineGeneratePrivate(new PKCS8EncodedKeySpec(encodedKey));
        } catch (final IOException e) {
            // Decryption and parsing failures, including a wrong password, all become
            // UnrecoverableKeyException carrying the underlying message.
            throw new UnrecoverableKeyException(DECRYPT_KEY_ERROR + e.getMessage());
        } catch (final InvalidKeySpecException e) {
            throw new UnrecoverableKeyException(DECRYPT_KEY_ERROR + e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineIsCertificateEntry(java.lang.String)
     */
    @Override
    public synchronized boolean engineIsCertificateEntry(final String alias) {
        return entries.find(alias) instanceof CertificateEntry;
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineIsKeyEntry(java.lang.String)
     */
    @Override
    public synchronized boolean engineIsKeyEntry(final String alias) {
        return entries.find(alias) instanceof PrivateKeyEntry;
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineSetCertificateEntry(java.lang.String,
     * java.security.cert.Certificate)
     */
    @Override
    public synchronized void engineSetCertificateEntry(final String alias, final Certificate certificate)
        throws KeyStoreException {
        final KeyStoreEntry entry = entries.find(alias);
        // Only a certificate entry may be replaced; an existing key entry under this alias is
        // refused.
        if (entry != null && !(entry instanceof CertificateEntry)) {
            throw new KeyStoreException("Cannot override an entry which is not a " + "trusted certificate entry.");
        }

        if (!(certificate instanceof X509Certificate)) {
            throw new KeyStoreException("Unsupported certificate class. Expected "
                                        + "java.security.cert.X509Certificate");
        }

        // The entry has no local key id, so when stored it is written with a friendly name
        // attribute only.
        final CertificateEntry certEntry = new CertificateEntry((X509Certificate)certificate, normalizeAlias(alias),
                                                                null);

        entries.store(alias, certEntry);
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineSetKeyEntry(java.lang.String, byte[],
     * java.security.cert.Certificate[])
     */
    @Override
    public synchronized void engineSetKeyEntry(final String alias, final byte[] key, final Certificate[] chain)
        throws KeyStoreException {

        // decode EncryptedPrivateKeyInfo
        try {
            // The bytes must already be an EncryptedPrivateKeyInfo; they are kept encrypted
            // exactly as given, no password is needed here, and the embedded algorithm later
            // drives engineGetKey.
            final Asn1Value encKeyInfo = Asn1Codec.decode("EncryptedPrivateKeyInfo", key, 0);
            final AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier(encKeyInfo
                .getComponent("encryptionAlgorithm"));
            final byte[] encryptedKey = ((Asn1ByteArray)encKeyInfo.getComponent("encryptedData")).getBytes();
            // nextDate gives each new entry a creation date later than any date it handed out
            // before.
            final PrivateKeyEntry privateKeyEntry = new PrivateKeyEntry(normalizeAlias(alias), encryptedKey,
                nextDate(), chain);

            privateKeyEntry.setAlgorithmId(encryptionAlgorithm);
            entries.store(alias, privateKeyEntry);
        } catch (final Asn1DecodeException decodeError) {
            // A decode failure gets its own message; any other failure is wrapped with
            // ADD_KEY_ERROR.
            throw new KeyStoreException("Input key bytes do not contain a valid " + "EncryptedPrivateKeyInfo.");
        } catch (final Exception e) {
            throw new KeyStoreException(ADD_KEY_ERROR + e.getMessage());
        }

    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineSetKeyEntry(java.lang.String, java.security.Key,
     * char[], java.security.cert.Certificate[])
     */
    @Override
    public synchronized void engineSetKeyEntry(final String alias, final Key key, final char[] password,
                                               final Certificate[] chain) throws KeyStoreException {

        if (!(key instanceof PrivateKey)) {
            throw new KeyStoreException("Only PrivateKey storage is supported.");
        }

        // The key is stored encrypted under this password, so a missing or empty password is
        // rejected.
        if (password == null || password.length == 0) {
            throw new KeyStoreException("Password must be non-null and must not be of length 0.");
        }

        try {
            // A fresh 20-byte salt is made for each key; under PBES2 a fresh 8-byte IV is made as
            // well, otherwise iv is null.
            final byte[] keySalt = randomKeySalt();
            final byte[] iv = optionalSalt();
            // Encrypts with the current default scheme and 1024 iterations; protectKey then
            // records the same scheme, salt, count and IV, so engineGetKey and engineStore can
            // decrypt the key later.
            final byte[] encryptedKey = pbeEncrypt(getPbeScheme(), keySalt, ITERATION_COUNT, password, key
                .getEncoded(), iv);
            final PrivateKeyEntry privateKeyEntry = new PrivateKeyEntry(alias, encryptedKey, nextDate(), chain);

            privateKeyEntry.protectKey(getPbeScheme(), keySalt, ITERATION_COUNT, iv);
            entries.store(alias, privateKeyEntry);
        } catch (final IOException e) {
            throw new KeyStoreException(ADD_KEY_ERROR + e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineSize()
     */
    @Override
    public synchronized int engineSize() {
        return entries.size();
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineStore(java.io.OutputStream, char[])
     */
    @Override
    public synchronized void engineStore(final OutputStream stream, final char[] password) throws IOException,
        NoSuchAlgorithmException, CertificateException {

        // The password protects the certificate bags and the MAC, and it re-encrypts keys whose
        // scheme differs from the default, so it is required.
        if (password == null || password.length == 0) {
            throw new IOException("Password must be non-null and must not be of length 0.");
        }

        // parts[0] holds the key entries; parts[1] holds the standalone certificates plus one
        // certificate entry for every certificate in each chain.
        final List[] parts = partitionEntries();
        // The authenticated safe holds two ContentInfos: a plain Data one with the
        // already-encrypted key bags, and an EncryptedData one with all certificate bags.
        final Object[] authenticatedSafe = { buildShroudedKeyBags(parts[0], password),
            buildEncryptedCertBags(parts[1], password), };

        // These exact octets are both wrapped in the outer ContentInfo and fed to the MAC, so the
        // MAC covers the same bytes a reader recovers.
        final byte[] authSafeOctets = Asn1Codec.encodeBer(Asn1Codec.encode("AuthenticatedSafe", authenticatedSafe));
        final Object[] contentInfo = { ControlType.DATA.getOid(),
            Asn1Codec.encode((Asn1Type)OctetStringType.INSTANCE, (Object)authSafeOctets).tagExplicitly(
                Asn1Codec.contextTag(0)), };

        final Object[] pfx;
        final Asn1Value macData;
        // Whether MacData is written depends on FipsEnvironment; without it macData is null and
        // the PFX has no MAC, and engineLoad skips verification when MacData is absent.
        if (!FipsEnvironment.isMacOutput()) {
            macData = null;
        } else {
            // A fresh 20-byte MAC salt is made; the MacData records SHA-1 with NULL parameters,
            // the salt and ITERATION_COUNT, so verifyMac can recompute the value.
            final byte[] macSalt = randomKeySalt();
            macData = Asn1Codec
                .encode(
                    "MacData",
                    new Object[] {
                        new Object[] {
                            new Object[] { SHA1_OID.getOid(),
                                Asn1Codec.encode((Asn1Type)NullType.INSTANCE, (Object)null), },
                            computeMac(authSafeOctets, DIGEST_NAME, macSalt, ITERATION_COUNT, password), },
                        macSalt, Integer.valueOf(ITERATION_COUNT), });
        }

        pfx = new Object[] {
            Integer.valueOf(VERSION_3), Asn1Codec.encode("ContentInfo", contentInfo), macData, };

        // The whole PFX is written as one BER encoding; the stream is left open.
        stream.write(Asn1Codec.encodeBer(Asn1Codec.encode("PFX", pfx)));
    }

    /**
     * Builds the EncryptedData ContentInfo for certificates: the SafeContents is CER-encoded,
     * encrypted with a new salt (and a new IV under PBES2), and paired with parameters that
     * describe that encryption.
     */
    private Asn1Value buildEncryptedCertBags(final List c, final char[] password) throws CertificateEncodingException,
        IOException {
        final Asn1Value safeContents = buildSafeBags(c, ControlType.CERT_BAG, password);

        final byte[] nextSalt = randomKeySalt();
        final byte[] iv = optionalSalt();
        final byte[] encCertBags = pbeEncrypt(getPbeScheme(), nextSalt, ITERATION_COUNT, password, Asn1Codec
            .encodeCer(safeContents), iv);

        final Object[] encContents = { ControlType.DATA.getOid(), encryptionParams(nextSalt, ITERATION_COUNT, iv),
            Asn1Codec.encode((Asn1Type)OctetStringType.INSTANCE, (Object)encCertBags)
                .tagImplicitly(Asn1Codec.contextTag(0)), };
        // EncryptedData version 0 followed by the EncryptedContentInfo, whose ciphertext is tagged
        // implicitly with [0].
        final Object[] encData = { Integer.valueOf(0), encContents, };
        final Object[] algContent = { ControlType.ENCRYPTED_DATA.getOid(),
            Asn1Codec.encode("EncryptedData", encData).tagExplicitly(Asn1Codec.contextTag(0)), };

        return Asn1Codec.encode("ContentInfo", algContent);
    }

    /**
     * Encodes the parameters for the current default scheme. PBES2 needs an IV, so one is
     * generated when none is given; PKCS #12 PBE records only salt and iteration count.
     */
    private Asn1Value encryptionParams(final byte[] salt, final int iterationCount, final byte[] iv)
        throws IOException {

        if (getPbeScheme() == ControlType.PBES2) {
            return Pbes2Params.encode(salt, iterationCount, ((iv == null ? optionalSalt() : iv)));
        }
        return Pkcs12PbeParams.encode(salt, iterationCount);
    }

    private List[] partitionEntries() {
        final List privateKeys = new ArrayList();
        final List certs = new ArrayList();

        for (final Iterator iterator = entries.keySet().iterator(); iterator.hasNext();) {
            final Object value = entries.get(iterator.next());
            if (value instanceof PrivateKeyEntry) {
                privateKeys.add(value);

                final PrivateKeyEntry pke = (PrivateKeyEntry)value;
                final Certificate[] chain = pke.getCertificateChain();
                if (chain == null) {
                    continue;
                }

                // Each chain certificate is written as a certificate bag named after its
                // lower-cased subject DN. Only the first one carries the key's local key id, which
                // attachChains matches on reload to rebuild the chain.
                for (int i = 0; i != chain.length; i++) {
                    final X509Certificate cert = (X509Certificate)chain[i];
                    final byte[] keyId = (i == 0) ? pke.getLocalKeyId().getBytes() : null;

                    certs.add(new CertificateEntry(cert, normalizeAlias(cert.getSubjectX500Principal().getName()),
                        keyId));
                }
            } else if (value instanceof CertificateEntry) {
                certs.add(value);
            }
        }

        return new List[] { privateKeys, certs, };
    }

    /**
     * Derives a PKCS #12 PBE MAC key from the password alone and computes HmacPKCS12PBE plus the
     * digest name over the data, with salt and iteration count passed as PBEParameterSpec; e.g.
     * SHA1 selects HmacPKCS12PBESHA1.
     */
    private byte[] computeMac(final byte[] dataToDigest, final String digest, final byte[] salt,
                              final int iterationCount, final char[] password) throws IOException,
        NoSuchAlgorithmException {

        KeyedMac mac = null;
        SecretKey hmacKey = null;

        try {
            final PBEParameterSpec params = new PBEParameterSpec(salt, iterationCount);
            mac = KeyFactoryFinder.findMac(HMAC_PBE_PREFIX + digest, this.context, this.providers);

            final PBEKeySpec keySpec = new PBEKeySpec(password);
            hmacKey = KeyFactoryFinder.findSecretKeyFactory(PKCS12_PBE, this.context, this.providers, null)
                .engineGenerateSecret(keySpec);

            mac.engineInit(hmacKey, params);
            mac.engineUpdate(dataToDigest, 0, dataToDigest.length);

            return mac.engineDoFinal();
        } catch (final NoSuchAlgorithmException e) {
            throw e;
        } catch (final Exception e) {
            throw new IOException("Error performing Mac: " + e.getMessage());
        } finally {
            // The derived key is cleared and the MAC released whether or not the computation
            // succeeded.
            SensitiveData.clear(hmacKey);
            if (mac != null) {
                mac.release();
            }
        }
    }

    /**
     * Key bags go into a plain Data ContentInfo whose SafeContents is BER-encoded into an
     * explicitly [0]-tagged octet string; each key inside is already encrypted on its own.
     */
    private Asn1Value buildShroudedKeyBags(final List vector, final char[] password)
        throws CertificateEncodingException, IOException {

        final Asn1Value safeContents = buildSafeBags(vector, ControlType.SHROUDED_KEY_BAG, password);

        return Asn1Codec
            .encode(
                "ContentInfo",
                new Object[] {
                    ControlType.DATA.getOid(),
                    Asn1Codec.encode(OctetStringType.INSTANCE.withExplicitTag(Asn1Codec.contextTag(0)),
                        (Object)Asn1Codec.encodeBer(safeContents)), });
    }

    /**
     * Each entry becomes one SafeBag made of the given bag type, the bag value explicitly tagged
     * [0], and the attribute set from attributes.
     */
    private Asn1Value buildSafeBags(final List vector, final ControlType algId, final char[] password)
        throws CertificateEncodingException, IOException {
        final List asn1Safes = new ArrayList();

        for (final Iterator iterator = vector.iterator(); iterator.hasNext();) {
            final KeyStoreEntry entry = (KeyStoreEntry)iterator.next();

            asn1Safes.add(Asn1Codec.encode(
                "SafeBag",
                new Object[] {
                    algId.getOid(),
                    bagValue(entry, password).tagExplicitly(Asn1Codec.contextTag(0)), attributes(entry), }));
        }

        return Asn1Codec.encode("SafeContents", asn1Safes);
    }

    /**
     * Every bag gets a friendlyName BMPString holding the entry's alias; localKeyId is added only
     * when the entry has one.
     */
    private Object[] attributes(final KeyStoreEntry entry) {
        final Asn1Value friendlyNameAttr = Asn1Codec.encode(
            "PKCS12Attribute",
            new Object[] { ControlType.FRIENDLY_NAME.getOid(),
                new Object[] { new BmpString(Asn1Utf8String.BMP_STRING_TYPE, entry.getAlias()), } });

        if (entry.getLocalKeyId() == null) {
            return new Object[] { friendlyNameAttr, };
        }

        final Asn1Value localKeyIdAttr = Asn1Codec.encode("PKCS12Attribute", new Object[] {
            ControlType.LOCAL_KEY_ID.getOid(), new Object[] { new Asn1ByteArray(entry.getLocalKeyId().getBytes()), } });

        return new Object[] { friendlyNameAttr, localKeyIdAttr, };
    }

    /**
     * A CertBag holds the X.509 certificate type and the DER certificate in an explicitly
     * [0]-tagged octet string.
     */
    private Asn1Value certBag(final CertificateEntry certEntry) throws CertificateEncodingException {
        final Object[] algId = {
            ControlType.X509_CERT.getOid(),
            Asn1Codec.encode(OctetStringType.INSTANCE.withExplicitTag(Asn1Codec.contextTag(0)), (Object)certEntry
                .getCertificate().getEncoded()), };

        return Asn1Codec.encode("CertBag", algId);
    }

    /**
     * Key entries become encrypted key bags; any other entry is treated as a certificate entry.
     */
    private Asn1Value bagValue(final KeyStoreEntry entry, final char[] password) throws CertificateEncodingException,
        IOException {

        if (entry instanceof PrivateKeyEntry) {
            return encryptKeyBag((PrivateKeyEntry)entry, password);
        }
        return certBag((CertificateEntry)entry);
    }

    /**
     * Produces the EncryptedPrivateKeyInfo for a key entry, first converting its ciphertext to the
     * current default scheme when the two differ.
     */
    private Asn1Value encryptKeyBag(final PrivateKeyEntry pkEntry, final char[] password) throws IOException {
        // Re-encrypt.
        if (getPbeScheme() == ControlType.PBES2 && pkEntry.getAlgorithmParams() instanceof Pkcs12PbeParams) {
            // The conversion decrypts with the password given to engineStore, keeps the salt and
            // iteration count, and re-encrypts with PBES2 under a fresh IV, so it succeeds only
            // when that password also protects this key.
            try {
                final Pkcs12PbeParams params = (Pkcs12PbeParams)pkEntry.getAlgorithmParams();

                final byte[] encKey = pkcs12Decrypt(PKCS12_PBE, pkEntry.getAlgorithm().toString(), params.getSalt(),
                    params.getIterationCount(), password, pkEntry.getEncryptedBytes());
                final byte[] iv = optionalSalt();

                pkEntry.setEncryptedKey(pbes2Encrypt(params.getSalt(), params.getIterationCount(), password, encKey, iv));
                // The entry itself is updated, so the converted form stays in memory after the
                // store.
                pkEntry.setParams(new Pbes2Params(params.getSalt(), params.getIterationCount(), iv));

                SensitiveData.clear(encKey);
            } catch (final NoSuchAlgorithmException e) {
                throw new IOException(e.getMessage());
            }
        }
        // Re-encrypt.
        if (getPbeScheme() == ControlType.PKCS12_PBE && pkEntry.getAlgorithmParams() instanceof Pbes2Params) {
            // The reverse conversion: PBES2 ciphertext is decrypted with the store password and
            // re-encrypted with PKCS #12 PBE, again keeping salt and iteration count.
            try {
                final Pbes2Params params = (Pbes2Params)pkEntry.getAlgorithmParams();

                final byte[] encKey = pbes2Decrypt(params.getKeyDerivationAlgorithm(), params.getCipherAlgorithm(),
                    params.getSalt(), params.getIterationCount(), password, pkEntry.getEncryptedBytes(), params
                        .getIv(), params.getKeyLength());

                pkEntry.setEncryptedKey(pkcs12Encrypt(ControlType.PKCS12_PBE, params.getSalt(), params
                    .getIterationCount(), password, encKey));
                pkEntry.setParams(new Pkcs12PbeParams(params.getSalt(), params.getIterationCount()));

                SensitiveData.clear(encKey);
            } catch (final NoSuchAlgorithmException e) {
                throw new IOException(e.getMessage());
            }
        }

        // Entries already in the default scheme are written with their stored ciphertext, and
        // their parameters are re-encoded for that scheme.
        final Object[] encryptedKeyInfo = { encryptionParams(pkEntry.getAlgorithmParams().getSalt(),
            pkEntry.getAlgorithmParams().getIterationCount(), pkEntry.getAlgorithmParams().getIv()),
            pkEntry.getEncryptedBytes(), };

        return Asn1Codec.encode("EncryptedPrivateKeyInfo", encryptedKeyInfo);
    }

    /*
     * (non-Javadoc)
     * @see java.security.KeyStoreSpi#engineLoad(java.io.InputStream, char[])
     */
    @Override
    public synchronized void engineLoad(final InputStream stream, final char[] password) throws IOException,
        NoSuchAlgorithmException, CertificateException {

        // A null stream leaves the current entries untouched, which gives an empty store on first
        // use.
        if (stream == null) {
            return;
        }

        // Existing entries are discarded before parsing, so after a failure the map holds whatever
        // was loaded up to that point.
        entries.clear();

        try {
            final Asn1Value pfx = Asn1Codec.decode("PFX", Asn1Codec.readOctetString(stream));

            // check version
            final int version = ((AsnInteger)pfx.getComponent("version")).toInt();
            // Only the PKCS #12 version 3 PFX format is accepted.
            if (version != VERSION_3) {
                throw new IOException("PKCS #12 keystore must be in " + "V3 format.");
            }

            // load the entries of the authenticated safe
            final byte[] authSafeContent = decryptAuthenticatedSafe(pfx.getComponent("authSafe"), password);

            // verify MAC
            if (password != null) {
                // The MAC is checked only after all bags are loaded, and only when a password was
                // given and the file has MacData; a mismatch throws, but the loaded entries
                // remain.
                final Asn1Value macData = pfx.getComponent("macData");
                if (macData != null) {
                    verifyMac(authSafeContent, macData, password);
                }
            }

        } catch (final Asn1DecodeException decodeError) {
            // Only ASN.1 decode errors are mapped to DECODE_ERROR_MSG; other IOExceptions
            // propagate with their own messages.
            throw new IOException(DECODE_ERROR_MSG);
        }
    }

    private byte[] randomBytes(final int numBytes) {
        final byte[] saltBytes = new byte[numBytes];
        // The random bytes come from the random source bound to this store's context.
        RandomFactory.forContext(this.context).nextBytes(saltBytes);
        return saltBytes;
    }

    private byte[] optionalSalt() throws IOException {
        // PBES2 needs an 8-byte IV; PKCS #12 PBE needs none, so null is returned.
        if (getPbeScheme() == ControlType.PBES2) {
            return randomBytes(SALT_LENGTH);
        }
        return null;
    }

    private byte[] randomKeySalt() {
        return randomBytes(KEY_SALT_LENGTH);
    }

    /**
     * Hands out creation dates that increase strictly across calls on this instance, even when
     * several calls fall within one millisecond or the clock goes back.
     */
    private Date nextDate() {
        if (lastDate == null) {
            lastDate = new Date();
            return lastDate;
        }

        long nextTime = System.currentTimeMillis();
        if (nextTime == lastDate.getTime()) {
            // In the same millisecond as lastDate, the growing offset is added without moving
            // lastDate: with lastDate 1000, two calls at 1000 give 1001 and then 1002.
            nextTime += dateOffset++;
        } else {
            // Otherwise the date is never below lastDate plus the offset: after those two calls, a
            // call at 1001 yields 1003, which becomes lastDate with the offset reset to 1.
            if (nextTime < lastDate.getTime() + dateOffset) {
                nextTime = lastDate.getTime() + dateOffset;
            }
            lastDate = new Date(nextTime);
            dateOffset = 1;
        }

        return new Date(nextTime);
    }

    /**
     * Reads the algorithm name from the PrivateKeyInfo; bytes that do not parse mean the key
     * cannot be recovered.
     */
    private String getKeyAlgorithm(final byte[] pkcs8Encoding) throws UnrecoverableKeyException {
        try {
            final Asn1Value keyInfo = Asn1Codec.decode("PrivateKeyInfo", pkcs8Encoding, 0);

            return new AlgorithmIdentifier(keyInfo.getComponent("privateKeyAlgorithm")).getAlgorithmName();
        } catch (final Asn1DecodeException e) {
            throw new UnrecoverableKeyException("Key was not a valid PrivateKey.");
        }
    }

    private byte[] pbeEncrypt(final ControlType algId, final byte[] salt, final int iterationCount,
                              final char[] password, final byte[] plaintext, final byte[] iv) throws IOException {
        // The choice follows the current default scheme, not algId; algId is used only by the PKCS
        // #12 path.
        if (getPbeScheme() == ControlType.PBES2) {
            return pbes2Encrypt(salt, iterationCount, password, plaintext, iv);
        }
        return pkcs12Encrypt(algId, salt, iterationCount, password, plaintext);
    }

    private byte[] pbes2Encrypt(final byte[] salt, final int iterationCount, final char[] password,
                                final byte[] plaintext, final byte[] iv) throws IOException {
        try {
            // PBES2 writes always use PBKDF2 with SHA-1 and three-key DES-EDE in CBC mode with
            // PKCS #5 padding, deriving a 192-bit key.
            return pbes2Cipher(Cipher.ENCRYPT_MODE, "PBKDF2WithSHA1", "DES_EDE/CBC/PKCS5PADDING", salt, iterationCount,
                password, plaintext, iv, 192);
        } catch (final NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private byte[] pkcs12Encrypt(final ControlType algId, final byte[] salt, final int iterationCount,
                                 final char[] password, final byte[] plaintext) throws IOException {
        BaseCipherSpi cipher = null;
        SecretKey key = null;

        try {
            // The PBE key holds only the password; salt and iteration count go in through
            // PBEParameterSpec, and algId names the cipher.
            final PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
            key = KeyFactoryFinder.findSecretKeyFactory(PKCS12_PBE, this.context, this.providers, null)
                .engineGenerateSecret(pbeKeySpec);

            final PBEParameterSpec params = new PBEParameterSpec(salt, iterationCount);
            cipher = (BaseCipherSpi)KeyFactoryFinder.findCipher(algId.toString(), this.context, this.providers);
            cipher.engineInit(Cipher.ENCRYPT_MODE, key, params, null);

            return cipher.engineDoFinal(plaintext, 0, plaintext.length);
        } catch (final Exception e) {
            // Every failure is reduced to an IOException carrying the cause's message.
            throw new IOException(e.getMessage());
        } finally {
            if (cipher != null) {
                cipher.releaseCipher();
            }
            SensitiveData.clear(key);
        }
    }

    /**
     * Decrypts with a PKCS #12 PBE cipher named by algId, using a key made from the password by
     * the algName factory together with the given salt and iteration count.
     */
    private byte[] pkcs12Decrypt(final String algName, final String algId, final byte[] salt,
                                 final int iterationCount, final char[] password, final byte[] ciphertext)
        throws IOException, NoSuchAlgorithmException {

        BaseCipherSpi cipher = null;
        SecretKey key = null;

        try {
            final PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
            key = KeyFactoryFinder.findSecretKeyFactory(algName, this.context, this.providers, null)
                .engineGenerateSecret(pbeKeySpec);

            final PBEParameterSpec params = new PBEParameterSpec(salt, iterationCount);
            cipher = (BaseCipherSpi)KeyFactoryFinder.findCipher(algId, this.context, this.providers);
            cipher.engineInit(Cipher.DECRYPT_MODE, key, params, null);
            byte[] result = null;
            result = cipher.engineDoFinal(ciphertext, 0, ciphertext.length);

            return result;
        } catch (final BadPaddingException e) {
            // Bad padding after decryption is the usual result of a wrong password, so it is
            // reported with an UnrecoverableKeyException cause.
            final IOException ioe = new IOException("Could not decrypt data.");
            ioe.initCause(new UnrecoverableKeyException(INVALID_PASSWORD_MSG));
            throw ioe;
        } catch (final NoSuchAlgorithmException e) {
            // Missing algorithms and security exceptions pass through unchanged; everything else
            // becomes a generic decryption error.
            throw e;
        } catch (final SecurityException e) {
            throw e;
        } catch (final Exception e) {
            throw new IOException("Could not decrypt data.");
        } finally {
            if (cipher != null) {
                cipher.releaseCipher();
            }
            SensitiveData.clear(key);
        }
    }

    private byte[] pbes2Decrypt(final String algName, final String algId, final byte[] salt,
                                final int iterationCount, final char[] password, final byte[] encryptedBytes,
                                final byte[] iv, final int keyLen) throws IOException, NoSuchAlgorithmException {
        return pbes2Cipher(Cipher.DECRYPT_MODE, algName, algId, salt, iterationCount, password, encryptedBytes, iv,
            keyLen);
    }

    /**
     * Shared PBES2 routine for both directions: derives key bits from the password with the named
     * KDF, rebuilds them as a key for the base cipher, then applies the transformation's mode,
     * padding and IV.
     */
    private byte[] pbes2Cipher(final int mode, final String keyDerivationAlgName, final String cipherAlgId,
                               final byte[] salt, final int iterationCount, final char[] password,
                               final byte[] encryptedBytes, final byte[] iv, final int userKeyLen) throws IOException,
        NoSuchAlgorithmException {

        BaseCipherSpi cipher = null;
        SecretKey passwordKey = null;
        SecretKey key = null;
        byte[] encoded = null;

        try {
            // TransformationParser splits the transformation string into the base algorithm, mode
            // and padding used below.
            final String genericCipherAlgId = TransformationParser.getBaseAlgorithm(cipherAlgId);
            // a key length of -1 means the cipher's default key length
            final int keyLen = (userKeyLen == -1) ? TransformationParser
                .getDefaultKeyLength(cipherAlgId) : userKeyLen;

            // The key length in PBEKeySpec is in bits, e.g. 192 for the DES-EDE keys that
            // pbes2Encrypt asks for.
            final PBEKeySpec pbeKeySpec = new PBEKeySpec(password, salt, iterationCount, keyLen);
            passwordKey = KeyFactoryFinder.findSecretKeyFactory(keyDerivationAlgName, this.context,
                this.providers, null).engineGenerateSecret(pbeKeySpec);
            final BaseKeyFactory secretKeyFactory = KeyFactoryFinder.findSecretKeyFactory(genericCipherAlgId,
                this.context, this.providers, null);
            encoded = passwordKey.getEncoded();
            // The raw derived bytes are rebuilt as a secret key of the base cipher algorithm.
            key = secretKeyFactory.engineGenerateSecret(new SecretKeySpec(encoded, genericCipherAlgId));

            // An IV is required; a null iv makes IvParameterSpec throw, and that ends in the
            // generic IOException below.
            final IvParameterSpec params = new IvParameterSpec(iv);

            /* Cipher */
            cipher = (BaseCipherSpi)KeyFactoryFinder.findCipher(genericCipherAlgId, this.context, this.providers);

            /* Mode */
            final String cipherMode = TransformationParser.getMode(cipherAlgId);
            cipher.engineSetMode(cipherMode);

            /* Padding */
            final String padding = TransformationParser.getPadding(cipherAlgId);
            cipher.engineSetPadding(padding);

            cipher.engineInit(mode, key, params, null);

            byte[] result = null;
            result = cipher.engineDoFinal(encryptedBytes, 0, encryptedBytes.length);

            return result;
        } catch (final BadPaddingException e) {
            final IOException ioe = new IOException("Could not decrypt data.");
            ioe.initCause(new UnrecoverableKeyException(INVALID_PASSWORD_MSG));
            throw ioe;
        } catch (final NoSuchAlgorithmException e) {
            throw e;
        } catch (final SecurityException e) {
            throw e;
        } catch (final Exception e) {
            throw new IOException("Could not decrypt data.");
        } finally {
            // The cipher is released, and the password key, its raw bytes and the cipher key are
            // cleared, on every path.
            if (cipher != null) {
                cipher.releaseCipher();
            }

            // clear password/key
            SensitiveData.clear(passwordKey);
            SensitiveData.clear(encoded);
            SensitiveData.clear(key);
        }
    }

    /**
     * Recomputes the MAC over the authenticated safe with the stored digest algorithm, salt and
     * iteration count (1 when absent) and compares it with the stored digest.
     */
    private void verifyMac(final byte[] authSafeContent, final Asn1Value macData, final char[] password)
        throws IOException, NoSuchAlgorithmException {

        if (password == null) {
            throw new IOException(PASSWORD_REQUIRED_MSG);
        }
        final String digestAlg = new AlgorithmIdentifier(macData.getComponent("mac").getComponent("digestAlgorithm"))
            .getAlgorithmName();

        final byte[] digest = ((Asn1ByteArray)macData.getComponent("mac").getComponent("digest")).getBytes();

        final byte[] macSalt = ((Asn1ByteArray)macData.getComponent("macSalt")).getBytes();

        final AsnInteger iterations = (AsnInteger)macData.getComponent("iterations");

        final byte[] expectedDigest = computeMac(authSafeContent, digestAlg, macSalt, ((iterations == null) ? 1
            : iterations.toInt()), password);

        // Arrays.equals compares contents; a mismatch, from a wrong password or altered data,
        // throws with an UnrecoverableKeyException cause.
        if (!Arrays.equals(digest, expectedDigest)) {
            final IOException e = new IOException("Failed PKCS12 integrity checking.");
            e.initCause(new UnrecoverableKeyException());
            throw e;
        }
    }

    private byte[] decryptAuthenticatedSafe(final Asn1Value contentInfo, final char[] password) throws IOException,
        CertificateException, NoSuchAlgorithmException {
        final AlgorithmId algOid = (AlgorithmId)contentInfo.getComponent("contentType");
        // Only PFX files whose authSafe is plain Data, protected by a password MAC, are supported.
        if (!algOid.equals(ControlType.DATA.getOid())) {
            throw new IOException(UNSUPPORTED_PROTECTION_MSG);
        }

        // The content is an octet string holding the DER AuthenticatedSafe; these bytes are also
        // returned for the MAC check.
        final byte[] dataValue = ((AnyValue) contentInfo.getComponent("content")).getBytes();
        final byte[] authSafe = ((Asn1ByteArray) Asn1Codec.decode(
            OctetStringType.INSTANCE, dataValue, 0))
            .getBytes();
        final CertificateIndex certMap = new CertificateIndex();

        final Asn1Value authSafeValues = Asn1Codec.decode("AuthenticatedSafe", authSafe, 0);
        // Each ContentInfo feeds one shared index, and chains are built only after all of them,
        // because a key and its certificates may sit in different ContentInfos.
        for (int i = 0; i != authSafeValues.size(); i++) {
            processContentInfo(authSafeValues.getComponent(i), password, certMap);
        }

        finishChains(certMap);

        return authSafe;
    }

    private void processContentInfo(final Asn1Value contentInfo, final char[] password, final CertificateIndex certMap)
        throws IOException, NoSuchAlgorithmException, CertificateException {
        // Plain Data is parsed directly; EncryptedData is decrypted only when a password is given
        // and skipped without error otherwise; any other type is refused.
        final AlgorithmId contentType = (AlgorithmId)contentInfo.getComponent("contentType");
        final byte[] octets = ((AnyValue) contentInfo.getComponent("content")).getBytes();

        if (contentType.equals(ControlType.DATA.getOid())) {
            final byte[] dataContent = ((Asn1ByteArray)Asn1Codec.decode("Data", octets, 0)).getBytes();
            processSafeContents(dataContent, certMap, password, false);
        } else if (contentType.equals(ControlType.ENCRYPTED_DATA.getOid())) {
            if (password != null) {
                processEncryptedContent(octets, password, certMap);
            }
        } else {
            throw new IOException(UNSUPPORTED_PROTECTION_MSG);
        }
    }

    protected void processEncryptedContent(final byte[] octets, final char[] password, final CertificateIndex certMap)
        throws IOException, NoSuchAlgorithmException, CertificateException {

        // Encrypted content is parsed with makeEntry true, which is the only case where secret
        // bags are accepted.
        processSafeContents(decryptEncryptedData(octets, password), certMap, password, true);
    }

    protected void finishChains(final CertificateIndex certMap) {
        certMap.attachChains(this.entries);
    }

    protected byte[] decryptEncryptedData(final byte[] octets, final char[] password) throws IOException,
        NoSuchAlgorithmException {
        // Requires the encrypted inner content to be Data, then picks the PBES2 or PKCS #12 PBE
        // path from the content encryption algorithm.
        final Asn1Value encryptedData = Asn1Codec.decode("EncryptedData", octets, 0);

        final Asn1Value encContentInfo = encryptedData.getComponent("encryptedContentInfo");
        final AlgorithmId encContentType = (AlgorithmId)encContentInfo.getComponent("contentType");
        if (!encContentType.equals(ControlType.DATA.getOid())) {
            throw new IOException("Only Data is supported as encrypted content.");
        }

        final AlgorithmIdentifier encAlgId = new AlgorithmIdentifier(encContentInfo
            .getComponent("contentEncryptionAlgorithm"));

        if (encAlgId.getAlgorithmOid().equals(ControlType.PBES2)) {
            return decryptPbes2Content(password, encContentInfo, encAlgId);

        }
        return decryptPkcs12Content(password, encContentInfo, encAlgId);
    }

    private byte[] decryptPbes2Content(final char[] password, final Asn1Value encContentInfo,
                                       final AlgorithmIdentifier encAlgId) throws IOException, NoSuchAlgorithmException {
        // PBES2 parameters supply the KDF, cipher, salt, iteration count, IV and key length.
        final Pbes2Params params = new Pbes2Params(encAlgId.getParameters());

        final Asn1ByteArray encryptedContent = (Asn1ByteArray)encContentInfo.getComponent("encryptedContent");
        // The encrypted content may be absent from the structure, so its absence is reported
        // explicitly.
        if (encryptedContent == null) {
            throw new IOException("No encrypted content is present.");
        }
        final byte[] octets = encryptedContent.getBytes();

        return pbes2Decrypt(params.getKeyDerivationAlgorithm(), params.getCipherAlgorithm(), params.getSalt(), params
            .getIterationCount(), password, octets, params.getIv(), params.getKeyLength());
    }

    private byte[] decryptPkcs12Content(final char[] password, final Asn1Value encContentInfo,
                                        final AlgorithmIdentifier encAlgId) throws IOException, NoSuchAlgorithmException {
        // PKCS #12 PBE parameters give the salt and iteration count; the algorithm identifier
        // itself names the cipher.
        final Asn1Value pkcs12params = Asn1Codec.decode("pkcs-12PbeParams", encAlgId.getParameters(), 0);
        final Pkcs12PbeParams keyParams = new Pkcs12PbeParams(pkcs12params);

        final Asn1ByteArray encryptedContent = (Asn1ByteArray)encContentInfo.getComponent("encryptedContent");
        if (encryptedContent == null) {
            throw new IOException("No encrypted content is present.");
        }
        final byte[] octets = encryptedContent.getBytes();

        return pkcs12Decrypt(PKCS12_PBE, encAlgId.getAlgorithmOid().toString(), keyParams.getSalt(), keyParams
            .getIterationCount(), password, octets);
    }

    /**
     * Read a PKCS#12 safe, adding any certificates found to the given certificate map.
     * 
     * @param data the DER encoding of the SafeContents
     * @param certMap the map to add the certificates to.
     * @param password a password if required.
     * @param makeEntry true if this is an encrypted safeContent, false otherwise.
     * @exception java.io.IOException if any read fails
     */
    protected void processSafeContents(final byte[] data, final CertificateIndex certMap, final char[] password,
                                       final boolean makeEntry) throws CertificateException, IOException {
        Asn1Value safeContents = null;
        try {
            // Decrypting with a wrong password yields bytes that usually fail to parse as
            // SafeContents, so a decode failure is reported as an invalid password.
            safeContents = Asn1Codec.decode("SafeContents", data, 0);
        } catch (final Asn1DecodeException e) {
            final IOException invalidPassword = new IOException("Invalid " + "password.");
            invalidPassword.initCause(new UnrecoverableKeyException());
            throw invalidPassword;
        }

        for (int i = 0; i != safeContents.size(); i++) {
            final Asn1Value safeBag = safeContents.getComponent(i);

            final AlgorithmId bagId = (AlgorithmId)safeBag.getComponent("bagId");
            final AnyValue bagValue = (AnyValue) safeBag.getComponent("bagValue");
            final Asn1Value bagAttributes = safeBag.getComponent("bagAttributes");

            // Certificate bags go to the index and key bags straight into entries; secret bags are
            // read only inside encrypted content, nested SafeContents bags are read recursively
            // with the same flag, and other bag types are ignored.
            if (bagId.equals(ControlType.CERT_BAG.getOid())) {
                loadCertBag(bagValue, bagAttributes, certMap);
            } else if (bagId.equals(ControlType.SHROUDED_KEY_BAG.getOid())) {
                loadShroudedKeyBag(bagValue, bagAttributes);
            } else if (makeEntry && bagId.equals(ControlType.SECRET_BAG.getOid())) {
                loadSecretBag(bagValue, bagAttributes, password);
            } else if (bagId.equals(ControlType.SAFE_CONTENTS_BAG.getOid())) {
                processSafeContents(bagValue.getBytes(), certMap, password, makeEntry);
            }
        }
    }

    /**
     * Treats the secret bag's raw value as key material and encrypts it under the load password
     * with the current default scheme, a fresh salt and 1024 iterations before storing it as a key
     * entry.
     */
    private void loadSecretBag(final AnyValue bagValue, final Asn1Value bagAttributes, final char[] password)
        throws IOException {
        try {
            final byte[] keySalt = randomKeySalt();
            final byte[] iv = optionalSalt();

            final PrivateKeyEntry privEntry = newKeyEntry(pbeEncrypt(getPbeScheme(), keySalt, ITERATION_COUNT,
                password, bagValue.getBytes(), iv), bagAttributes);

            // Only bags with a local key id are kept; that id is what attachChains uses to find
            // the key's certificate.
            if (privEntry.getLocalKeyId() != null) {
                privEntry.protectKey(getPbeScheme(), keySalt, ITERATION_COUNT, iv);

                entries.store(privEntry.getAlias(), privEntry);
            }
        } catch (final Exception e) {
            // Any failure, including an unsupported default scheme, becomes one generic
            // IOException.
            throw new IOException("Error loading key into keystore.");
        }
    }

    private PrivateKeyEntry newKeyEntry(final byte[] data, final Asn1Value bagAttributes) {
        // read the attributes
        final Object[] attributes = readBagAttributes(bagAttributes);
        // The alias comes from the friendlyName attribute, or from the counter when it is missing;
        // the local key id comes from the localKeyId attribute, or is null.
        final String name = resolveAlias((String)attributes[0]);
        final byte[] pKeyId = (byte[])attributes[1];

        return new PrivateKeyEntry(name, data, pKeyId);
    }

    /**
     * Keeps the key encrypted exactly as it is in the bag and records its algorithm, so
     * engineGetKey can later decrypt it with the key's password.
     */
    private void loadShroudedKeyBag(final AnyValue bagValue, final Asn1Value bagAttributes) throws IOException {
        try {
            final Asn1Value keyBag = Asn1Codec.decode("PKCS8ShroudedKeyBag", bagValue.getBytes(), 0);

            final AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier(keyBag
                .getComponent("encryptionAlgorithm"));
            final byte[] encryptedKey = ((Asn1ByteArray)keyBag.getComponent("encryptedData")).getBytes();

            final PrivateKeyEntry privEntry = newKeyEntry(encryptedKey, bagAttributes);

            // As with secret bags, keys without a local key id are not stored.
            if (privEntry.getLocalKeyId() != null) {
                privEntry.setAlgorithmId(encryptionAlgorithm);
                entries.store(privEntry.getAlias(), privEntry);
            }
        } catch (final Exception e) {
            throw new IOException("Error loading key into keystore.");
        }
    }

    private void loadCertBag(final AnyValue bagValue, final Asn1Value bagAttributes, final CertificateIndex certMap)
        throws CertificateException {
        // Read the certBag
        final Asn1Value certBag = Asn1Codec.decode("CertBag", bagValue.getBytes(), 0);
        final AlgorithmId algId = (AlgorithmId)certBag.getComponent("certId");
        // Only X.509 certificate bags are handled; other certificate types are skipped without
        // error.
        if (!algId.equals(ControlType.X509_CERT.getOid())) {
            return; // Unhandled cert type.
        }

        // Read x509CertBag
        final ByteBuffer x509 = ((AnyValue)certBag.getComponent("certValue")).asByteBuffer();
        // After skipElement, the remaining bytes of the buffer are passed to the certificate
        // factory as the certificate encoding.
        Asn1Codec.skipElement(x509);

        final byte[] certBytes = new byte[x509.remaining()];
        x509.get(certBytes);

        final X509Certificate cert = (X509Certificate)certFactory.engineGenerateCertificate(new ByteArrayInputStream(
            certBytes)); // Read x509Certificate

        // read the attributes
        final Object[] attributes = readBagAttributes(bagAttributes);
        final String name = resolveAlias((String)attributes[0]);
        final byte[] pKeyId = (byte[])attributes[1];

        // The resolved alias and local key id decide whether attachChains uses this certificate as
        // a leaf, an issuer or a standalone entry.
        certMap.index(new CertificateEntry(cert, name, pKeyId));
    }

    private String resolveAlias(final String alias) {
        // A missing friendly name gives the next counter value as a decimal string, e.g. 0 and
        // then 1; a present name is lower-cased.
        return (alias == null) ? String.valueOf(aliasCounter++) : normalizeAlias(alias);
    }

    private Object[] readBagAttributes(final Asn1Value bagAttributes) {
        // Returns a two-element array of alias and local key id; both are null when the bag has no
        // attributes or lacks those two.
        if (bagAttributes == null) {
            return new Object[2];
        }

        String alias = null;
        byte[] localId = null;

        for (int i = 0; i != bagAttributes.size(); i++) {
            final Asn1Value attribute = bagAttributes.getComponent(i);

            final AlgorithmId bagAttributeId = (AlgorithmId)attribute.getComponent("type");
            final Asn1Value bagAttribute = attribute.getComponent("values");

            // Only the first value of each attribute is read, and a later attribute of the same
            // type overrides an earlier one.
            if (bagAttributeId.equals(ControlType.FRIENDLY_NAME.getOid())) {
                if (bagAttribute.size() != 0) {
                    final byte[] value = ((AnyValue) bagAttribute.getComponent(0)).getBytes();
                    // friendlyName is decoded as a BMPString; localKeyId below is decoded as an
                    // octet string.
                    final BmpString str = (BmpString)Asn1Codec.decode(Asn1Utf8String.BMP_STRING_TYPE, value, 0);

                    alias = str.toString();
                }
            } else if (bagAttributeId.equals(ControlType.LOCAL_KEY_ID.getOid())) {
                if (bagAttribute.size() != 0) {
                    final byte[] value = ((AnyValue) bagAttribute.getComponent(0)).getBytes();
                    final Asn1ByteArray derOct = ((Asn1ByteArray) Asn1Codec.decode(
                        OctetStringType.INSTANCE, value, 0));
                    localId = derOct.getBytes();
                }
            }
        }

        return new Object[] { alias, localId, };
    }

    private ControlType getPbeScheme() throws IOException {
        // The default PBE setting is read on every call and matched case-insensitively against
        // PBES2 or PKCS12PBE; any other value makes every encrypting path fail with an
        // IOException.
        if (FipsEnvironment.getDefaultPbe().equalsIgnoreCase("PBES2")) {
            return ControlType.PBES2;
        } else if (FipsEnvironment.getDefaultPbe().equalsIgnoreCase("PKCS12PBE")) {
            return ControlType.PKCS12_PBE;
        } else {
            throw new IOException("Unsupported PBE format");
        }
    }

}

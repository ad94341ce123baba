/*
 * Builds and opens CMS PasswordRecipientInfo values. The public constructor keeps a copy of the
 * password and the PRF digest for wrap. The package constructor reads salt, iteration count, PRF,
 * KEK cipher, KEK IV and encrypted key from a decoded value for decryptKey. Each path leaves the
 * other path's fields null. Both directions derive the KEK with PBKDF2 in deriveKek and drive an
 * ECB cipher through cbc. That hand-made chaining lets wrap run two CBC passes, the second seeded
 * by the last block of the first, and lets decryptKey undo them in reverse.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.KeyContainer;
import com.peldevo.shaded.com.rsa.jsafe.cms.PasswordRecipientInfo;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A password recipient (RFC 3211): the content-encryption key is wrapped with a key derived
 * from the password by PBKDF2, with the two-pass CBC wrap of RFC 3211, 2.3.
 */
public final class PasswordRecipient extends EncryptedKeyRecipientInfo implements PasswordRecipientInfo
{
    /** id-alg-PWRI-KEK. */
    private static final String PWRI_KEK = "1.2.840.113549.1.9.16.3.9";

    /** id-PBKDF2. */
    private static final String PBKDF2 = "1.2.840.113549.1.5.12";

    /** PRF identifiers and their digest names; hmacWithSHA1 is the default. */
    private static final String[][] PRFS = {
        { "1.2.840.113549.2.7", "SHA1" }, { "1.2.840.113549.2.8", "SHA224" },
        { "1.2.840.113549.2.9", "SHA256" }, { "1.2.840.113549.2.10", "SHA384" },
        { "1.2.840.113549.2.11", "SHA512" },
    };

    /**
     * Length in bytes of the fresh random salt drawn for every wrap.
     */
    private static final int SALT_LENGTH = 16;

    /**
     * Set only by the public constructor. It is null for a decoded recipient, which gets its
     * password from decryptKey instead.
     */
    private final char[] password;

    /**
     * Digest name that deriveKek appends to "PBKDF2WithHmac". A decoded recipient whose prf OID is
     * not in PRFS has null here and fails in deriveKek, not during decoding.
     */
    private final String prf;

    private final int iterationCount;

    private final byte[] salt;

    /**
     * This field and the next two are set only for decoded recipients; wrap never reads them.
     */
    private final String kekOid;

    private final byte[] kekIv;

    private final byte[] encryptedKey;

    /**
     * A recipient for encoding.
     *
     * @param password the password
     * @param kdf the key derivation, {@code "PBKDF2"} (HMAC-SHA1) or
     *        {@code "PBKDF2WithSHA256"} and the like
     * @param iterationCount the PBKDF2 iteration count
     * @throws IllegalArgumentException if the key derivation is not supported
     */
    public PasswordRecipient(char[] password, String kdf, int iterationCount)
    {
        // A null kdf, like "PBKDF2", keeps the HMAC-SHA1 default.
        String digest = "SHA1";
        if (kdf != null && kdf.toUpperCase().startsWith("PBKDF2WITH")) {
            // The prefix test ignores case, and the rest is normalised. For example,
            // "PBKDF2WithHmacSHA-256" leaves "HmacSHA-256", which becomes "HMACSHA-256", then
            // "HMACSHA256", then "SHA256".
            digest = kdf.substring("PBKDF2With".length()).toUpperCase().replace("-", "").replace("HMAC", "");
        } else if (kdf != null && !"PBKDF2".equalsIgnoreCase(kdf)) {
            throw new IllegalArgumentException("Unsupported key derivation: " + kdf);
        }
        // The derived name must match a row of PRFS, so a digest such as "MD5" is rejected here
        // and not at wrap time.
        if (prfOid(digest) == null) {
            throw new IllegalArgumentException("Unsupported key derivation: " + kdf);
        }
        // Cloned so that a caller who later clears or changes the array does not change what wrap
        // derives from. A null password throws NullPointerException here.
        this.password = password.clone();
        this.prf = digest;
        this.iterationCount = iterationCount;
        this.salt = null;
        this.kekOid = null;
        this.kekIv = null;
        this.encryptedKey = null;
    }

    /**
     * A recipient read from a PasswordRecipientInfo value.
     */
    PasswordRecipient(Asn1Value value)
    {
        // Without a key derivation algorithm the KEK cannot be derived from a password, so such
        // recipients are rejected while decoding.
        Asn1Value kdf = value.getComponent("keyDerivationAlgorithm");
        if (kdf == null) {
            throw new Asn1DecodeException("Password recipients without key derivation algorithm are not supported.");
        }
        // The [0] tag takes the place of the SEQUENCE tag of the AlgorithmIdentifier.
        AlgorithmIdentifier kdfId = new AlgorithmIdentifier(kdf.retag(Asn1Codec.TAG_SEQUENCE));
        if (!PBKDF2.equals(kdfId.getAlgorithmOid().toString())) {
            throw new Asn1DecodeException("Unsupported key derivation: " + kdfId.getAlgorithmOid());
        }
        // Only salt, iterationCount and prf are read. A keyLength, if present, is ignored; the key
        // size comes from the KEK cipher in deriveKek.
        Asn1Value params = Asn1Codec.decode("PBKDF2-params", kdfId.getParameters());
        this.salt = ((Asn1ByteArray) params.getComponent("salt")).getBytes();
        this.iterationCount = ((AsnInteger) params.getComponent("iterationCount")).toInt();
        Asn1Value prfId = params.getComponent("prf");
        String digest = "SHA1";
        if (prfId != null) {
            String oid = new AlgorithmIdentifier(prfId).getAlgorithmOid().toString();
            // A present but unknown prf OID leaves digest null. An absent prf keeps the SHA1
            // default.
            digest = null;
            for (String[] row : PRFS) {
                if (row[0].equals(oid)) {
                    digest = row[1];
                }
            }
        }
        this.prf = digest;
        AlgorithmIdentifier kekAlg = new AlgorithmIdentifier(value.getComponent("keyEncryptionAlgorithm"));
        // The outer key encryption must be id-alg-PWRI-KEK. Its parameter is a second
        // AlgorithmIdentifier that names the CBC cipher and carries its IV.
        if (!PWRI_KEK.equals(kekAlg.getAlgorithmOid().toString())) {
            throw new Asn1DecodeException("Unsupported key encryption: " + kekAlg.getAlgorithmOid());
        }
        AlgorithmIdentifier inner = new AlgorithmIdentifier(Asn1Codec.decode("AlgorithmIdentifier",
                                                                             kekAlg.getParameters()));
        this.kekOid = inner.getAlgorithmOid().toString();
        // The inner cipher's parameter is read as an OCTET STRING: the IV of the first, inner CBC
        // pass.
        this.kekIv = ((Asn1ByteArray) Asn1Codec.decode(OctetStringType.INSTANCE, inner.getParameters())).getBytes();
        this.encryptedKey = ((Asn1ByteArray) value.getComponent("encryptedKey")).getBytes();
        this.password = null;
    }

    /**
     * Reverse lookup of PRFS from digest name to OID; null means the digest is unsupported.
     */
    private static String prfOid(String digest)
    {
        for (String[] row : PRFS) {
            if (row[1].equals(digest)) {
                return row[0];
            }
        }
        return null;
    }

    private static SecretKeySpec deriveKek(char[] password, byte[] salt, int iterations, String digest, String kekOid)
        throws GeneralSecurityException
    {
        // The KEK OID selects a transformation, and its key size sets the PBKDF2 output length.
        // For example, "AES/CBC/..." with 256 key bits gives a 32-byte key labelled "AES". A null
        // digest from decoding also ends up here as NoSuchAlgorithmException.
        String transformation = CmsSupport.contentCipherTransformation(kekOid);
        if (transformation == null || digest == null) {
            throw new java.security.NoSuchAlgorithmException("Unsupported key encryption algorithm: " + kekOid);
        }
        String algorithm = transformation.split("/")[0];
        int keyBits = CmsSupport.contentCipherKeyBits(kekOid);
        // PBKDF2 is looked up in the JCE by name, so digest must be a valid JCE suffix such as
        // SHA256.
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmac" + digest);
        byte[] key = factory.generateSecret(new PBEKeySpec(password, salt, iterations, keyBits)).getEncoded();
        return new SecretKeySpec(key, algorithm);
    }

    /** CBC over whole blocks with the ECB cipher of the key. */
    private static byte[] cbc(Cipher ecb, byte[] iv, byte[] data, boolean encrypt) throws GeneralSecurityException
    {
        // The block size is taken from the IV length. Every caller passes data whose length is a
        // whole multiple of it.
        int n = iv.length;
        byte[] out = new byte[data.length];
        byte[] chain = iv.clone();
        for (int i = 0; i < data.length; i += n) {
            byte[] block = Arrays.copyOfRange(data, i, i + n);
            // Encrypting: XOR the block with the previous ciphertext, which is the IV for the
            // first block, encrypt it, and chain the result.
            if (encrypt) {
                for (int k = 0; k < n; k++) {
                    block[k] ^= chain[k];
                }
                // doFinal resets the ECB cipher to its initialised state, so one Cipher object
                // serves every block of both passes.
                chain = ecb.doFinal(block);
                System.arraycopy(chain, 0, out, i, n);
            } else {
                // Decrypting: decrypt the block, XOR it with the previous ciphertext block, and
                // chain the ciphertext block itself, not the output.
                byte[] plain = ecb.doFinal(block);
                for (int k = 0; k < n; k++) {
                    out[i + k] = (byte) (plain[k] ^ chain[k]);
                }
                chain = block;
            }
        }
        return out;
    }

    /**
     * Wraps the content-encryption key for this recipient.
     *
     * @param contentEncryptionKey the key octets
     * @param kekAlgorithm the identifier of the CBC cipher to wrap with
     * @return the PasswordRecipientInfo value
     * @throws CMSException if the algorithms are not available
     */
    Asn1Value wrap(byte[] contentEncryptionKey, String kekAlgorithm) throws CMSException
    {
        try {
            // Salt, padding and IV all come from this one generator, freshly drawn on each call.
            SecureRandom random = new SecureRandom();
            byte[] newSalt = new byte[SALT_LENGTH];
            random.nextBytes(newSalt);
            SecretKeySpec kek = deriveKek(password, newSalt, iterationCount, prf, kekAlgorithm);
            Cipher ecb = Cipher.getInstance(kek.getAlgorithm() + "/ECB/NoPadding");
            ecb.init(Cipher.ENCRYPT_MODE, kek);
            int n = ecb.getBlockSize();
            // Room for the 4-byte header plus the key, rounded up to whole blocks, and at least
            // two blocks. For example, a 16-byte key with n=16 needs 20 bytes, which becomes 32. A
            // 5-byte key needs 9, which rounds to 16 and is raised to 32. The two-block minimum is
            // what decryptKey relies on to rebuild the outer IV.
            int length = Math.max(2 * n, ((4 + contentEncryptionKey.length + n - 1) / n) * n);
            byte[] formatted = new byte[length];
            // Filled with random bytes first, so everything after the key becomes random padding.
            random.nextBytes(formatted);
            // Layout: byte 0 is the key length, bytes 1 to 3 are the complements of the first
            // three key bytes, then the key, then padding.
            formatted[0] = (byte) contentEncryptionKey.length;
            for (int i = 0; i < 3; i++) {
                formatted[1 + i] = (byte) ~contentEncryptionKey[i];
            }
            System.arraycopy(contentEncryptionKey, 0, formatted, 4, contentEncryptionKey.length);
            byte[] iv = new byte[n];
            random.nextBytes(iv);
            // Inner pass under the random IV that is sent in the KEK parameters.
            byte[] inner = cbc(ecb, iv, formatted, true);
            // The outer pass re-encrypts the whole inner result, using its last block as IV. That
            // IV is never sent, which is why decryptKey rebuilds it from the final two blocks.
            byte[] outer = cbc(ecb, Arrays.copyOfRange(inner, length - n, length), inner, true);
            // Clears the buffer that held a plaintext copy of the key.
            Arrays.fill(formatted, (byte) 0);
            // PBKDF2-params in order: salt, iteration count, no keyLength, and prf. The prf is
            // left out for SHA1 because hmacWithSHA1 is the DEFAULT.
            Object kdf = new Object[] { new AlgorithmId(PBKDF2), Asn1Codec.encode("PBKDF2-params", new Object[] {
                newSalt, iterationCount, null,
                "SHA1".equals(prf) ? null : new Object[] { new AlgorithmId(prfOid(prf)), new AsnNullValue() } }) };
            // PWRI-KEK wraps a second AlgorithmIdentifier that names the CBC cipher, with the
            // inner IV as its OCTET STRING parameter.
            Object kekId = new Object[] { new AlgorithmId(PWRI_KEK), Asn1Codec.encode("AlgorithmIdentifier",
                new Object[] { new AlgorithmId(kekAlgorithm), Asn1Codec.encode(OctetStringType.INSTANCE, iv) }) };
            // Version 0, as RFC 3211 requires for this structure.
            return Asn1Codec.encode("PasswordRecipientInfo", new Object[] { 0, kdf, kekId, outer });
        } catch (GeneralSecurityException e) {
            throw new CMSException(e);
        }
    }

    /**
     * @param recipientKey holds the password
     * @return the content-encryption key
     * @throws CMSException if there is no password, it is wrong, or the algorithms are not
     *         available
     */
    @Override
    public byte[] decryptKey(KeyContainer recipientKey) throws CMSException
    {
        // A null container and a container without a password both count as no password. An
        // encoding-side recipient has a null encryptedKey and therefore cannot decrypt.
        char[] secret = recipientKey == null ? null : recipientKey.getPassword();
        if (secret == null || encryptedKey == null) {
            throw new CMSException("A password is needed to decrypt the key of a password recipient.");
        }
        try {
            SecretKeySpec kek = deriveKek(secret, salt, iterationCount, prf, kekOid);
            Cipher ecb = Cipher.getInstance(kek.getAlgorithm() + "/ECB/NoPadding");
            ecb.init(Cipher.DECRYPT_MODE, kek);
            int n = ecb.getBlockSize();
            int length = encryptedKey.length;
            // At least two whole blocks are needed because the outer IV is rebuilt from the last
            // two.
            if (length < 2 * n || length % n != 0) {
                throw new CMSException("Invalid encrypted key length.");
            }
            // The last block, decrypted with the block before it as IV, is the IV of the outer
            // pass.
            byte[] lastInner = cbc(ecb, Arrays.copyOfRange(encryptedKey, length - 2 * n, length - n),
                                   Arrays.copyOfRange(encryptedKey, length - n, length), false);
            // With that IV, the outer pass is undone over all blocks, giving the inner ciphertext.
            byte[] inner = cbc(ecb, lastInner, encryptedKey, false);
            // The inner pass is then undone with the transmitted IV, giving the formatted block.
            byte[] formatted = cbc(ecb, kekIv, inner, false);
            // Masked to 0 to 255 to undo the signed byte stored by wrap.
            int keyLength = formatted[0] & 0xFF;
            // The length must cover the three check bytes and fit after the 4-byte header. For
            // example, a 32-byte blob accepts keys of 3 to 28 bytes.
            if (keyLength < 3 || keyLength > length - 4) {
                throw new CMSException("Wrong password or invalid encrypted key.");
            }
            // A wrong password produces random-looking plaintext. This complement test and the
            // length test above are the only ways it is detected.
            for (int i = 0; i < 3; i++) {
                if ((byte) ~formatted[1 + i] != formatted[4 + i]) {
                    throw new CMSException("Wrong password or invalid encrypted key.");
                }
            }
            byte[] key = Arrays.copyOfRange(formatted, 4, 4 + keyLength);
            Arrays.fill(formatted, (byte) 0);
            return key;
        } catch (GeneralSecurityException e) {
            throw new CMSException(e);
        }
    }
}

/*
 * Builds the pieces of OCSP messages defined in RFC 6960. Nonce extensions get random or given
 * octets; responder key IDs and CertIDs hash the subjectPublicKey bits of a key. A small table
 * maps digest names to OIDs and back to JCA names, so that a CertID's algorithm identifier and its
 * hashes always come from the same digest.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.List;

/**
 * Builds the parts of OCSP requests and responder IDs (RFC 6960): nonce extensions, CertIDs
 * and key hashes.
 */
public final class OcspEncoder
{
    /** Length of a generated nonce in bytes. */
    private static final int NONCE_LENGTH = 16;

    /** Digest names and the identifiers of the digests. */
    private static final String[][] DIGESTS = {
        { "SHA1", "1.3.14.3.2.26" }, { "SHA224", "2.16.840.1.101.3.4.2.4" },
        { "SHA256", "2.16.840.1.101.3.4.2.1" }, { "SHA384", "2.16.840.1.101.3.4.2.2" },
        { "SHA512", "2.16.840.1.101.3.4.2.3" }, { "MD5", "1.2.840.113549.2.5" },
    };

    /**
     * One generator is shared by all callers; SecureRandom may be used from several threads at
     * once.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private OcspEncoder()
    {
    }

    /**
     * @param nonce the nonce octets
     * @return the nonce Extension, whose value is the nonce as an OCTET STRING
     */
    public static Asn1Value encodeNonce(byte[] nonce)
    {
        // The nonce is DER-encoded as an OCTET STRING first, and that encoding becomes the
        // extension value; the critical field is passed as null.
        byte[] value = Asn1Codec.encodeDer(Asn1Codec.encode(OctetStringType.INSTANCE, nonce));
        return Asn1Codec.encode("Extension", new Object[] { ControlType.OCSP_NONCE.getOid(), null, value });
    }

    /**
     * @return a nonce Extension with a fresh random nonce
     */
    public static Asn1Value newNonce()
    {
        // Each call draws 16 new bytes, so repeated requests carry different nonces.
        byte[] nonce = new byte[NONCE_LENGTH];
        RANDOM.nextBytes(nonce);
        return encodeNonce(nonce);
    }

    /**
     * The byKey form of a ResponderID: the SHA-1 hash of the public key bits.
     *
     * @param key the responder's public key
     * @param tagged whether to give the hash the [2] tag of the byKey choice
     * @param context the FIPS 140 context; the caller must have the user role in it
     * @param devices the devices to prefer
     * @return the encoding
     */
    public static byte[] encodeResponderKeyId(PublicKey key, boolean tagged, FipsContext context, List<Device> devices)
    {
        byte[] hash;
        try {
            // Every Java platform provides SHA-1, so a missing digest is treated as an internal
            // error rather than declared.
            hash = keyHash("SHA1", key);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Asn1Value keyHash = Asn1Codec.encode(OctetStringType.INSTANCE, hash);
        if (tagged) {
            // The [2] tag is added explicitly around the OCTET STRING.
            keyHash = keyHash.withExplicitTag(Asn1Codec.contextTag(2));
        }
        return Asn1Codec.encodeDer(keyHash);
    }

    /**
     * @param digest a digest name such as {@code "SHA1"} or {@code "SHA-256"}
     * @return its identifier in dotted form, or {@code null} if unknown
     */
    static String digestOid(String digest)
    {
        // Names are upper-cased and stripped of hyphens, so "sha-256" becomes "SHA256"; a null
        // name matches no row and gives null.
        String name = digest == null ? "" : digest.toUpperCase().replace("-", "");
        for (String[] row : DIGESTS) {
            if (row[0].equals(name)) {
                return row[1];
            }
        }
        return null;
    }

    /**
     * @param oid a digest identifier
     * @return the JCA name of the digest, or {@code null} if unknown
     */
    static String digestName(String oid)
    {
        // Identifiers are compared as exact dotted strings.
        for (String[] row : DIGESTS) {
            if (row[1].equals(oid)) {
                return jcaDigest(row[0]);
            }
        }
        return null;
    }

    private static String jcaDigest(String name)
    {
        // "SHA256" becomes "SHA-256" and "SHA1" becomes "SHA-1"; "MD5" is unchanged.
        return name.startsWith("SHA") ? "SHA-" + name.substring(3) : name;
    }

    /**
     * @return the hash of the subjectPublicKey bits of the key
     */
    static byte[] keyHash(String digest, PublicKey key) throws NoSuchAlgorithmException
    {
        Asn1Value spki = Asn1Codec.decode("SubjectPublicKeyInfo", key.getEncoded());
        // Component 1 of SubjectPublicKeyInfo is the subjectPublicKey BIT STRING, so the hash
        // covers only the key bits and not the algorithm identifier.
        byte[] bits = ((Asn1Octets) spki.getComponent(1)).getOctets();
        // The name is normalised the same way as in digestOid, but it is not checked against the
        // table.
        return MessageDigest.getInstance(jcaDigest(digest.toUpperCase().replace("-", ""))).digest(bits);
    }

    /**
     * A CertID (RFC 6960, 4.1.1) for a certificate.
     *
     * @param digest the digest name
     * @param issuerName the encoding of the issuer's name
     * @param issuerKey the issuer's public key
     * @param serialNumber the serial number of the certificate
     * @return the CertID value
     * @throws NoSuchAlgorithmException if the digest is unknown
     */
    static Asn1Value certId(String digest, byte[] issuerName, PublicKey issuerKey, java.math.BigInteger serialNumber)
        throws NoSuchAlgorithmException
    {
        // Only table digests are allowed; for "SHA-256" the OID is 2.16.840.1.101.3.4.2.1, and
        // digestName maps it back to "SHA-256" for the name hash.
        String oid = digestOid(digest);
        if (oid == null) {
            throw new NoSuchAlgorithmException("Unknown digest algorithm: " + digest);
        }
        MessageDigest md = MessageDigest.getInstance(digestName(oid));
        byte[] nameHash = md.digest(issuerName);
        byte[] keyHash = keyHash(digest, issuerKey);
        // Fields in CertID order: hash algorithm with NULL parameters, issuer name hash, issuer
        // key hash, serial number.
        return Asn1Codec.encode("CertID", new Object[] {
            new Object[] { new AlgorithmId(oid), new AsnNullValue() }, nameHash, keyHash, serialNumber });
    }
}

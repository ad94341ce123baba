/*
 * Maps OID byte arrays and version or strength names to the JSAFE objects and OIDs used by the
 * enveloped-data code. OIDs live as raw content bytes in static arrays filled once by the static
 * block. Lookups compare whole arrays with Arrays.equals, so a different length or any differing
 * byte never matches. Each lookup tries its known values in order and throws
 * JSAFE_UnimplementedException when none matches, never returning null. createCertJContext builds
 * a CertJ context from credentials and, when CertJ reports FIPS 140 compliance, sets the global
 * mode to the one requested.
 */
package com.adobe.pdfjt.core.encryption.impl;

import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.securityframework.CryptoMode;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.certj.CertJ;
import com.peldevo.shaded.com.rsa.certj.InvalidParameterException;
import com.peldevo.shaded.com.rsa.certj.InvalidUseException;
import com.peldevo.shaded.com.rsa.certj.Provider;
import com.peldevo.shaded.com.rsa.certj.ProviderManagementException;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.pkcs7.PKCS7Exception;
import com.peldevo.shaded.com.rsa.certj.provider.db.MemoryDB;
import com.peldevo.shaded.com.rsa.certj.provider.path.PKIXCertPath;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_AsymmetricCipher;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidUseException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_MessageDigest;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecretKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecureRandom;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SymmetricCipher;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Utilities for creating the CertJ and JSAFE classes used in retrieving the EnvelopedData
 */
public class PKCS7Utils {

    /**
     * The arrays hold OID content bytes only; some getters wrap them in a new OIDContainer while
     * others return the array itself, so those callers share one array per OID.
     */
    private static final byte[] sha224Oid;
    private static final byte[] sha256Oid;
    private static final byte[] sha384Oid;
    private static final byte[] sha512Oid;
    private static final byte[] aes128WrapOid;
    private static final byte[] aes192WrapOid;
    private static final byte[] aes256WrapOid;
    private static final byte[] aes128CbcOid;
    private static final byte[] aes192CbcOid;
    private static final byte[] aes256CbcOid;
    private static final byte[] tripleDesCbcOid;
    private static final byte[] rc4Oid;
    private static final byte[] rsaEncryptionOid;
    private static final byte[] ecPublicKeyOid;
    private static final byte[] prime256v1Sha192Oid;
    private static final byte[] secp224r1Oid;
    private static final byte[] prime256v1Oid;
    private static final byte[] secp384r1Oid;
    private static final byte[] secp521r1Oid;
    private static final byte[] pkcs7DataOid;
    private static final byte[] pkcs7EnvelopedDataOid;

    /**
     * A new container is built on each call, spanning the whole shared array from offset 0.
     */
    static OIDContainer getPkcs7DataOid() throws ASN_Exception {
        return new OIDContainer(16777216,true,0,
                pkcs7DataOid,0,pkcs7DataOid.length);
    }

    static OIDContainer getPkcs7EnvelopedDataOid()
            throws ASN_Exception {
        return new OIDContainer(16777216,true,0,
                pkcs7EnvelopedDataOid,0,pkcs7EnvelopedDataOid.length);
    }

    /**
     * Same layout as the PKCS7 getters apart from the first constructor argument, which is also
     * used by getEcPrimeOid.
     */
    static OIDContainer getEcPublicKeyOid() throws ASN_Exception {

        return new OIDContainer(0, true, 0,
                ecPublicKeyOid, 0, ecPublicKeyOid.length);
    }

    /**
     * Maps a digest name to the matching elliptic curve OID.
     */
    static OIDContainer getEcPrimeOid(String algorithm)
            throws ASN_Exception, JSAFE_UnimplementedException {

        // Matching ignores case, so "sha256" and "SHA256" give the same curve; a null name throws
        // NullPointerException before any match.
        if(algorithm.equalsIgnoreCase("SHA192")) {
            return new OIDContainer(0, true, 0, prime256v1Sha192Oid,
                    0, prime256v1Sha192Oid.length);
        }
        else if(algorithm.equalsIgnoreCase("SHA224")) {
            return new OIDContainer(0, true, 0, secp224r1Oid,
                    0, secp224r1Oid.length);
        }
        else if(algorithm.equalsIgnoreCase("SHA256")) {
            return new OIDContainer(0, true, 0, prime256v1Oid,
                    0, prime256v1Oid.length);
        }
        else if(algorithm.equalsIgnoreCase("SHA384")) {
            return new OIDContainer(0, true, 0, secp384r1Oid,
                    0, secp384r1Oid.length);
        }
        else if(algorithm.equalsIgnoreCase("SHA512")) {
            return new OIDContainer(0, true, 0, secp521r1Oid,
                    0, secp521r1Oid.length);
        }

        // Reached for any name outside the five listed, such as "SHA1".
        throw new JSAFE_UnimplementedException("EC Public Key Prime algorithm OID is not supported.");
    }

    /**
     * Maps a key strength to the ECDH KDF digest OID.
     */
    static byte[] getEcdhDigestOid(Integer keystrength)
            throws ASN_Exception, JSAFE_UnimplementedException {

        // intValue is compared, so boxed values from any source match; a null keystrength throws
        // NullPointerException. For example 192 selects sha384Oid.
        if(keystrength.intValue() == 128) {
            return sha256Oid;
        }
        else if(keystrength.intValue() == 192) {
            return sha384Oid;
        }
        else if(keystrength.intValue() == 256) {
            return sha512Oid;
        }

        // Any other strength, such as 0 or 64, ends here.
        throw new JSAFE_UnimplementedException("ECDH SHA algorithm OID is not supported.");
    }

    /**
     * Maps an encryption version name to the key wrap OID.
     */
    static byte[] getKeyEncryptionOid(String algorithm)
            throws JSAFE_UnimplementedException, ASN_Exception {

        // The three names map in step with getDataEncryptionOid, so "AESV2" pairs aes192WrapOid
        // here with aes192CbcOid there.
        if (algorithm.equalsIgnoreCase("V2")) {
            return aes128WrapOid;
        }
        else if (algorithm.equalsIgnoreCase("AESV2")) {
            return aes192WrapOid;
        }
        else if (algorithm.equalsIgnoreCase("AESV3")) {
            return aes256WrapOid;
        }

        throw new JSAFE_UnimplementedException("key Encryption algorithm OID is not supported.");
    }

    /**
     * Maps an encryption version name to the data cipher OID.
     */
    static byte[] getDataEncryptionOid(String algorithm)
            throws JSAFE_UnimplementedException, ASN_Exception {

        // Keep this chain aligned with getKeyEncryptionOid; a name added to only one of them gets
        // a data OID with no matching wrap OID, or the reverse.
        if (algorithm.equalsIgnoreCase("V2")) {
            return aes128CbcOid;
        }
        else if (algorithm.equalsIgnoreCase("AESV2")) {
            return aes192CbcOid;
        }
        else if (algorithm.equalsIgnoreCase("AESV3")) {
            return aes256CbcOid;
        }

        throw new JSAFE_UnimplementedException("Data Encryption algorithm OID is not supported.");
    }

    static {
        // Runs once at class load, before any static method can run, so the final arrays are never
        // seen as null.
        sha224Oid = new byte[]{(byte) 0x2B, (byte) 0x81, 0x04, 0x01, 0x0B, 0x00};
        sha256Oid = new byte[]{(byte) 0x2B, (byte) 0x81, 0x04, 0x01, 0x0B, 0x01};
        sha384Oid = new byte[]{(byte) 0x2B, (byte) 0x81, 0x04, 0x01, 0x0B, 0x02};
        sha512Oid = new byte[]{(byte) 0x2B, (byte) 0x81, 0x04, 0x01, 0x0B, 0x03};
        aes128WrapOid = new byte[]{(byte) 0x60, (byte) 0x86, 0x48, 0x01, (byte) 0x65, 0x03, 0x04, 0x01, 0x05};
        aes192WrapOid = new byte[]{(byte) 0x60, (byte) 0x86, 0x48, 0x01, (byte) 0x65, 0x03, 0x04, 0x01, 0x19};
        aes256WrapOid = new byte[]{(byte) 0x60, (byte) 0x86, 0x48, 0x01, (byte) 0x65, 0x03, 0x04, 0x01, 0x2D};
        aes128CbcOid = new byte[]{(byte) 0x60, (byte) 0x86, 0x48, 0x01, (byte) 0x65, 0x03, 0x04, 0x01, 0x02};
        aes192CbcOid = new byte[]{(byte) 0x60, (byte) 0x86, 0x48, 0x01, (byte) 0x65, 0x03, 0x04, 0x01, 0x16};
        aes256CbcOid = new byte[]{(byte) 0x60, (byte) 0x86, 0x48, 0x01, (byte) 0x65, 0x03, 0x04, 0x01, 0x2A};
        tripleDesCbcOid = new byte[]{42, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 3, 7};
        rc4Oid = new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x03, 0x04};
        rsaEncryptionOid = new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01};
        ecPublicKeyOid = new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x02, 0x01};
        prime256v1Sha192Oid = new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x03, 0x01, 0x01};
        secp224r1Oid = new byte[] {0x2b, (byte) 0x81, 0x04, 0x00, 0x21};
        prime256v1Oid = new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x03, 0x01, 0x07};
        secp384r1Oid = new byte[] {0x2b, (byte) 0x81, 0x04, 0x00, 0x22};
        secp521r1Oid = new byte[] {0x2b, (byte) 0x81, 0x04, 0x00, 0x23};
        // OID: 1.2.840.113549.1.7.1
        pkcs7DataOid= new byte[] {(byte)0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x0d, 0x01, 0x07, 0x01};
        // OID: 1.2.840.113549.1.7.3
        pkcs7EnvelopedDataOid= new byte[] {(byte)0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x0d, 0x01, 0x07, 0x03};
    }

    /**
     * Retrieves a JSAFE cipher from a given algorithm oid
     *
     * @param algorithmOid the alg
     * @return the cipher
     * @throws JSAFE_UnimplementedException
     * @throws JSAFE_InvalidParameterException
     */

    static JSAFE_SymmetricCipher getDataCipher(byte[] algorithmOid)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        // Branches are tried in order; a key-wrap OID is not among the listed arrays and falls
        // through to the throw.
        if (Arrays.equals(algorithmOid, aes128CbcOid)) {
            return JSAFE_SymmetricCipher.getInstance(
                    "AES128/CBC/PKCS5Padding",
                    "Native/Java");

        } else if (Arrays.equals(algorithmOid, aes192CbcOid)) {
            return JSAFE_SymmetricCipher.getInstance(
                    "AES192/CBC/PKCS5Padding",
                    "Native/Java");
        } else if (Arrays.equals(algorithmOid, aes256CbcOid)) {
            return JSAFE_SymmetricCipher.getInstance(
                    "AES256/CBC/PKCS5Padding",
                    "Native/Java");
        } else if (Arrays.equals(algorithmOid, tripleDesCbcOid)) {
            // No padding is requested here, unlike the AES entries, so this cipher neither adds
            // nor strips any.
            return JSAFE_SymmetricCipher.getInstance(
                    "3DES_EDE/CBC/NoPad",
                    "Native/Java");
        } else if (Arrays.equals(algorithmOid, rc4Oid)) {
            return JSAFE_SymmetricCipher.getInstance(
                    "RC4/CBC/PKCS5Padding",
                    "Native/Java");
        }
        throw new JSAFE_UnimplementedException("data encryption algorithm OID is not supported.");
    }

    static JSAFE_SecretKey getKeyWrapKey(byte[] algorithmOid) throws JSAFE_UnimplementedException,
                                                                     JSAFE_InvalidParameterException{
        // Returns a key object with no key bytes yet; KDFDataDecryptor fills it with
        // setSecretKeyData, and the bytes must fit the type, e.g. 16 for AES128.
        if (Arrays.equals(algorithmOid, tripleDesCbcOid)) {
            return JSAFE_SecretKey.getInstance(
                    "3DES_EDE",
                    "Native/Java");
        } else if (Arrays.equals(algorithmOid, aes128WrapOid)) {
            return JSAFE_SecretKey.getInstance(
                    "AES128",
                    "Native/Java");
        } else if (Arrays.equals(algorithmOid, aes192WrapOid)) {
            return JSAFE_SecretKey.getInstance(
                    "AES192",
                    "Native/Java");
        } else if (Arrays.equals(algorithmOid, aes256WrapOid)) {
            return JSAFE_SecretKey.getInstance(
                    "AES256",
                    "Native/Java");
        } else if (Arrays.equals(algorithmOid, rc4Oid)) {
            return JSAFE_SecretKey.getInstance(
                    "RC4",
                    "Native/Java");
        }
        throw new JSAFE_UnimplementedException("Key encryption OID is not supported.");
    }

   static JSAFE_MessageDigest getDigest(byte[] digestAlgorithmOid )
   throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException{
        // The digest lengths, 28, 32, 48 and 64 bytes for SHA224 through SHA512, decide how much
        // key material KDFDataDecryptor.deriveKey yields.
        if (Arrays.equals(digestAlgorithmOid, sha224Oid)) {

            return JSAFE_MessageDigest.getInstance("SHA224", "Java");
        }
        else if (Arrays.equals(digestAlgorithmOid, sha256Oid)) {
           return JSAFE_MessageDigest.getInstance("SHA256", "Java");
        }
        else if (Arrays.equals(digestAlgorithmOid, sha384Oid)) {
            return JSAFE_MessageDigest.getInstance("SHA384", "Java");
        }
        else if (Arrays.equals(digestAlgorithmOid, sha512Oid)) {
            return JSAFE_MessageDigest.getInstance("SHA512", "Java");
        }
        throw new JSAFE_UnimplementedException("KDF SHA is not supported.");
    }

    static String getEcRandomAlgorithm(byte[]  digestAlgorithmOid) throws JSAFE_UnimplementedException{

        // The argument is matched against the 128-bit and 256-bit key-wrap OIDs; any other array,
        // including aes192WrapOid, throws.
        if (Arrays.equals(digestAlgorithmOid, aes128WrapOid)||
                Arrays.equals(digestAlgorithmOid, aes256WrapOid)) {

            return  "FIPS186Random";
        }

        throw new JSAFE_UnimplementedException("Elliptic curve strength is not defined.");
    }

    /**
     * Retrieves a JSAFE cipher from a given algorithm oid
     *
     * @param algorithmOid the alg
     * @return the cipher
     * @throws JSAFE_UnimplementedException
     * @throws JSAFE_InvalidParameterException
     */

    static JSAFE_AsymmetricCipher getAsymmetricCipher(byte[] algorithmOid)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        // Only rsaEncryptionOid maps to RSA with PKCS #1 block type 2 padding; the other branches
        // ask for the same names as getDataCipher, but from the asymmetric factory.
        if (Arrays.equals(algorithmOid, rsaEncryptionOid)) {
            return JSAFE_AsymmetricCipher.getInstance(
                    "RSA/PKCS1Block02Pad",
                    "Java");

        } else if (Arrays.equals(algorithmOid, aes128CbcOid)) {
            return JSAFE_AsymmetricCipher.getInstance(
                    "AES128/CBC/PKCS5Padding",
                    "Native/Java");

        } else if (Arrays.equals(algorithmOid, aes192CbcOid)) {
            return JSAFE_AsymmetricCipher.getInstance(
                    "AES192/CBC/PKCS5Padding",
                    "Native/Java");
        } else if (Arrays.equals(algorithmOid, aes256CbcOid)) {
            return JSAFE_AsymmetricCipher.getInstance(
                    "AES256/CBC/PKCS5Padding",
                    "Native/Java");
        } else if (Arrays.equals(algorithmOid, tripleDesCbcOid)) {
            return JSAFE_AsymmetricCipher.getInstance(
                    "3DES_EDE/CBC/NoPad",
                    "Native/Java");
        } else if (Arrays.equals(algorithmOid, rc4Oid)) {
            return JSAFE_AsymmetricCipher.getInstance(
                    "RC4/CBC/PKCS5Padding",
                    "Native/Java");
        }
        throw new JSAFE_UnimplementedException("data encryption algorithm OID is not supported.");
    }


    /**
     * Creates a CertJ object from the credentials array
     * @param creds certificate credentials
     * @param cryptoMode the crypto mode (FIPS or non-FIPS)
     * @throws CertificateEncodingException
     * @throws CertificateException
     * @throws JSAFE_UnimplementedException
     * @throws InvalidParameterException
     * @throws ProviderManagementException
     * @throws InvalidUseException
     * @throws PKCS7Exception
     */
    public static CertJ createCertJContext(RSACredentials[] creds,
            CryptoMode cryptoMode) throws CertificateEncodingException,
            CertificateException, JSAFE_UnimplementedException,
            InvalidParameterException, ProviderManagementException,
            InvalidUseException, PKCS7Exception, JSAFE_InvalidUseException  {

        // The four vectors are handed to MemoryDB; the CRL vector always stays empty here.
        Vector trustedCerts = new Vector();
        Vector trustedCrls = new Vector();
        Vector trustedPrivateKeys = new Vector();
        Vector trustedPublicKeys = new Vector();

        // Index i of each vector refers to the same credential, and the public key is taken from
        // the certificate, not the credential.
        for (int i = 0; i < creds.length; i++) {

            // build trusted certificates
            X509Certificate certX509 = creds[i].getRSAX509Cert();
            trustedCerts.add(certX509);
            // build trusted private keys
            trustedPrivateKeys.add(creds[i].getJSAFEPrivateKey());

            // build trusted public keys
            trustedPublicKeys.add(certX509.getSubjectPublicKey("Java"));
        }
        // create CertJ context
        MemoryDB memDb = new MemoryDB("Gibson DB", trustedCerts,
                trustedCrls, trustedPrivateKeys, trustedPublicKeys);
        // The context gets two providers, the in-memory database first and the path verifier
        // second.
        PKIXCertPath pathVerifier = new PKIXCertPath(
                "PKIX Cert Path Verifier");
        Provider[] p = new Provider[2];
        p[0] = memDb;
        p[1] = pathVerifier;
        // The mode is changed only when CertJ reports FIPS 140 compliance; otherwise cryptoMode
        // has no effect.
        CertJ certj = new CertJ(p);
        //check if we are FIPS enabled
        if (CertJ.isFIPS140Compliant())
        {
            // set the crypto mode
            if (cryptoMode == CryptoMode.NON_FIPS_MODE) {
                // Both branches bracket setMode between setRole(10) and setRole(11) and differ
                // only in the mode value. These are static calls, so the mode holds for the whole
                // process, not just this context.
                CertJ.setRole(10);
                CertJ
                        .setMode(1);
                CertJ.setRole(11);
            } else if (cryptoMode == CryptoMode.FIPS_MODE) {
                CertJ.setRole(10);
                CertJ
                        .setMode(0);
                CertJ.setRole(11);
            }
        }
        return certj;
    }

    /**
     * Returns a FIPS186Random secure random; a key strength of 0 is not supported.
     */
    static SecureRandom  getFipsSecureRandom(int KeyStrength) throws NoSuchAlgorithmException, JSAFE_UnimplementedException {

        // Only a strength of exactly 0 is rejected; any other value, even a negative one, gets the
        // same FIPS186Random instance, as the strength shapes nothing else.
        if(KeyStrength == 0)
            throw new JSAFE_UnimplementedException("Secure random FIPS186Random is not supported.");

        return JSAFE_SecureRandom.getInstance("FIPS186Random", "Java");
    }
}

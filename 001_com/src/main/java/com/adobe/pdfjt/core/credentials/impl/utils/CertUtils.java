/*
 * Converts between DER-encoded X.509 certificate bytes and java.security Certificate objects,
 * builds JCE private keys from PKCS#8 bytes, measures RSA and DSA key sizes in bits, and reads the
 * common name from a certificate subject. All methods are static and keep no state. The chain
 * methods apply the single-certificate conversions element by element, so for X.509 chains
 * importCertificateChain and buildDERCertChain undo each other. Both keep array order and map a
 * null array to null.
 */
package com.adobe.pdfjt.core.credentials.impl.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class CertUtils
{

    /**
     * Creates a Certificate object from a stream of DER encoded bytes
     */
    public static Certificate importCertificate(final byte[] bytes) throws CertificateException, IOException
    {
        // A new CertificateFactory is obtained on every call and parses one certificate from the
        // bytes; malformed input surfaces as CertificateException.
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        final CertificateFactory factory = CertificateFactory.getInstance("X.509");
        Certificate cert = factory.generateCertificate(in);
        in.close();
        return cert;
    }

    /**
     * Creates a Certificate[] object from a stream of DER encoded byte strings
     */
    public static Certificate[] importCertificateChain(final byte[][] bytes)
            throws CertificateException, IOException
    {
        if (bytes != null) {
            // The result has the input's length and order, an empty outer array gives an empty
            // chain, and the first entry that fails to parse aborts the whole import.
            Certificate[] certificates = new Certificate[bytes.length];
            for (int index = 0; index < bytes.length; index++) {
                certificates[index] = importCertificate(bytes[index]);
            }
            return certificates;
        }
        return null;
    }

    /**
     * private constructor
     */
    private CertUtils() { }

    /**
     * Create a private key instance from a PKCS8 encoded PrivateKeyInfo object.
     */
    public static PrivateKey createJCEPrivateKey(final byte[] in, final String type)
            throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        // The bytes must be a PKCS#8 PrivateKeyInfo; only the exact strings "RSA" and "DSA" are
        // handled, and any other type returns null without parsing.
        final PKCS8EncodedKeySpec eks = new PKCS8EncodedKeySpec(in);
        PrivateKey  ps = null;
        if (type.equals("RSA")) {
            final KeyFactory fact = KeyFactory.getInstance("RSA");
            ps = fact.generatePrivate(eks);
        }
        else if (type.equals("DSA")) {
            final KeyFactory fact = KeyFactory.getInstance(type);
            ps = fact.generatePrivate(eks);
        }
        return ps;
    }

    /**
     * Encodes each certificate of the chain as DER bytes.
     */
    public static byte[][] buildDERCertChain(final Certificate[] src)
            throws CertificateEncodingException, CertificateException
    {
        if (src != null) {
            // Every element must be an X509Certificate because each one is cast before getEncoded;
            // index i of the result holds the DER bytes of src[i].
            byte[][] dst = new byte[src.length][];
            for (int index = 0; index < src.length; index++) {
                dst[index] =
                     ((X509Certificate) src[index]).getEncoded();
            }
            return dst;
        }
        return null;
    }

    /**
     * Utility function to return the modulus for DSA and RSA Private Keys
     */
    public static int computeJavaPrivateKeySize(final PrivateKey o)
            throws NoSuchAlgorithmException,  InvalidKeySpecException
    {
        BigInteger modulus = null;
        // The key's own algorithm name selects both the KeyFactory and which key spec is extracted
        // below.
        final String ptype = o.getAlgorithm();
        final KeyFactory factory = KeyFactory.getInstance(ptype);
        if (ptype.equals("RSA")) {
            // For RSA the size is the bit length of the modulus, so a 2048-bit key gives 2048.
            RSAPrivateKeySpec rsaSpec =
                    factory.getKeySpec(o, RSAPrivateKeySpec.class);
            modulus =
                    rsaSpec.getModulus();
        }
        // P parameter of DSA Private Key will give
        // us modulus of Private key
        if (ptype.equals("DSA")) {
            DSAPrivateKeySpec dsaSpec =
                     factory.getKeySpec(o, DSAPrivateKeySpec.class);
            modulus = dsaSpec.getP();
        }
        // bitLength counts up to the highest set bit, so a 256-byte modulus whose top bit is set
        // yields 2048.
        return modulus.bitLength();
    }

    /**
     * Get the common name from certificate
     * @param cert X509Certificate
     * @return common name
     */
    public static String getCommonSubjectName(final X509Certificate cert) {
        String subjectName = null;

        try {
            // getName returns the RFC 2253 form, where attribute keywords such as CN are written
            // in upper case; that is the form the case-sensitive comparison below checks against.
            String fullName = cert.getSubjectX500Principal().getName();
            if (fullName != null) {
                LdapName ln = new LdapName(fullName);
                List<Rdn> rdns = ln.getRdns();
                // LdapName numbers RDNs from the rightmost one, so for a subject written
                // "CN=a,CN=b" the loop meets CN=b first and returns "b"; with no CN the result
                // stays null.
                for (Rdn rdn : rdns) {
                    if (rdn.getType().equals("CN")) {
                        subjectName = (String) rdn.getValue();
                        break;
                    }
                }
            }

        } catch (InvalidNameException e) {
            // A subject that LdapName cannot parse is reported as IllegalArgumentException, with
            // the parse error kept as its cause.
            throw new IllegalArgumentException("Certificate DN is incorrectly formatted", e);
        }

        return subjectName;
    }
}

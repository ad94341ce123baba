/*
 * Static helpers that move certificates, CRLs, keys, names, attributes and signer infos between
 * the CertJ classes and the JCE and JSAFE_Crypto CMS classes. Every conversion goes through the
 * object's encoding: CertJ objects are DER-encoded and parsed by the platform's
 * CertificateFactory, KeyFactory or CertStore, and encodings from the other side are fed to the
 * CertJ constructors. Null input gives null or an empty result depending on the method. Failures
 * become CMSException with the cause kept, except for certificates and CRLs read back, which throw
 * IllegalArgumentException.
 */
package com.peldevo.shaded.com.rsa.certj.cms;

import com.peldevo.shaded.com.rsa.certj.DatabaseService;
import com.peldevo.shaded.com.rsa.certj.cert.AttributeException;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X501Attributes;
import com.peldevo.shaded.com.rsa.certj.cert.X509CRL;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.spi.db.DatabaseException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;
import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;
import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * Conversions between the CertJ objects and the JCE and JSAFE_Crypto CMS objects.
 */
final class CMSUtils {

    /** id-PBKDF2 1.2.840.113549.1.5.12 */
    private static final String PBKDF2_OID = "1.2.840.113549.1.5.12";

    private CMSUtils() {
    }

    /** The JCE provider for ctx (null: the default FIPS 140 context). */
    static JsafeJCE createJceProvider(FIPS140Context ctx) {
        return ctx == null ? new JsafeJCE() : new JsafeJCE(ctx);
    }

    /** The JCE form of cert, or null for null. */
    static java.security.cert.X509Certificate convertToJceCertificate(X509Certificate cert, JsafeJCE jceProv)
        throws CMSException {
        if (cert == null)
            return null;
        try {
            // The length query sizes the buffer, the encoding fills it, and the platform's X.509
            // CertificateFactory parses it.
            byte[] der = new byte[cert.getDERLen(0)];
            cert.getDEREncoding(der, 0, 0);
            return (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
        } catch (CertificateException | java.security.cert.CertificateException e) {
            throw new CMSException("Could not convert the certificate: " + e.getMessage(), e);
        }
    }

    /** The JCE form of key (through its PKCS #8 encoding), or null for null. */
    static PrivateKey convertToJcePrivateKey(JSAFE_PrivateKey key, JsafeJCE jceProv) throws CMSException {
        if (key == null)
            return null;
        try {
            // The first array of key data in the requested wrapping format is taken as the PKCS #8
            // encoding.
            byte[] ber = key.getKeyData(key.getKeyWrappingFormat(true))[0];
            // The KeyFactory comes from jceProv and is chosen by the key's algorithm name.
            return KeyFactory.getInstance(key.getAlgorithm(), jceProv).generatePrivate(new PKCS8EncodedKeySpec(ber));
        } catch (JSAFE_UnimplementedException | GeneralSecurityException e) {
            throw new CMSException("Could not convert the private key: " + e.getMessage(), e);
        }
    }

    /** The JSAFE_Crypto form of the attributes, or null when there are none. */
    static Attribute[] convertToJceAttributes(X501Attributes attributes) {
        if (attributes == null || attributes.getAttributeCount() == 0)
            return null;
        Attribute[] result = new Attribute[attributes.getAttributeCount()];
        for (int i = 0; i < result.length; i++) {
            // Each attribute is DER-encoded on its own and wrapped as a JSAFE_Crypto Attribute,
            // keeping the order.
            byte[] der = new byte[attributes.getAttribute(i).getDERLen(0)];
            attributes.getAttribute(i).getDEREncoding(der, 0, 0);
            result[i] = new Attribute(der);
        }
        return result;
    }

    /** The CertJ form of the attributes; empty for none. */
    static X501Attributes convertToJsafeAttributes(Attribute[] attributes) throws CMSException {
        // Null and empty input both give an empty attribute set rather than null.
        if (attributes == null || attributes.length == 0)
            return new X501Attributes();
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        // The attribute encodings are joined in order to form the SET contents.
        for (Attribute attribute : attributes) {
            byte[] der = attribute.getEncoded();
            contents.write(der, 0, der.length);
        }
        byte[] body = contents.toByteArray();
        ByteArrayOutputStream set = new ByteArrayOutputStream();
        // 0x31 is the DER SET identifier; the length octets follow, then the contents.
        set.write(0x31);
        writeLength(set, body.length);
        set.write(body, 0, body.length);
        try {
            return new X501Attributes(set.toByteArray(), 0, 0);
        } catch (AttributeException e) {
            throw new CMSException("Could not convert the attributes: " + e.getMessage(), e);
        }
    }

    private static void writeLength(ByteArrayOutputStream out, int len) {
        // Short form, one octet, for lengths up to 127.
        if (len < 0x80) {
            out.write(len);
            return;
        }
        // Long form: n counts the bytes that len needs, then 0x80 | n is written, followed by
        // those bytes, highest first. 300 gives 82 01 2C, and 128 gives 81 80.
        int n = 0;
        for (int v = len; v != 0; v >>>= 8)
            n++;
        out.write(0x80 | n);
        for (int i = n - 1; i >= 0; i--)
            out.write(len >>> (8 * i));
    }

    /** The CertJ form of an issuer name, or null for null. */
    static X500Name convertToJsafeIssuerName(X500Principal issuer) throws CMSException {
        if (issuer == null)
            return null;
        try {
            // Reads the principal's DER encoding from offset 0.
            return new X500Name(issuer.getEncoded(), 0, 0);
        } catch (NameException e) {
            throw new CMSException("Could not convert the issuer name: " + e.getMessage(), e);
        }
    }

    /** The CertJ form of the certificates; a certificate that cannot be read throws. */
    static X509Certificate[] convertToJsafeCertificates(java.security.cert.X509Certificate[] certs) {
        // Null gives an empty array, never null.
        if (certs == null)
            return new X509Certificate[0];
        X509Certificate[] result = new X509Certificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
            try {
                result[i] = new X509Certificate(certs[i].getEncoded(), 0, 0);
            } catch (CertificateException | java.security.cert.CertificateEncodingException e) {
                // A failure becomes an unchecked IllegalArgumentException that names the index,
                // not a CMSException.
                throw new IllegalArgumentException("Could not convert certificate " + i + ": " + e.getMessage(), e);
            }
        }
        return result;
    }

    /** The CertJ form of the CRLs; a CRL that cannot be read throws. */
    static X509CRL[] convertToJsafeCRLs(java.security.cert.X509CRL[] crls) {
        if (crls == null)
            return new X509CRL[0];
        X509CRL[] result = new X509CRL[crls.length];
        for (int i = 0; i < crls.length; i++) {
            try {
                result[i] = new X509CRL(crls[i].getEncoded(), 0, 0);
            } catch (CertificateException | java.security.cert.CRLException e) {
                // A failure becomes an unchecked IllegalArgumentException that names the index of
                // the CRL.
                throw new IllegalArgumentException("Could not convert CRL " + i + ": " + e.getMessage(), e);
            }
        }
        return result;
    }

    /** The CertJ form of the signer infos. */
    static SignerInfo[] convertToJsafeSignerInfo(com.peldevo.shaded.com.rsa.jsafe.cms.SignerInfo[] infos) {
        if (infos == null)
            return new SignerInfo[0];
        SignerInfo[] result = new SignerInfo[infos.length];
        for (int i = 0; i < infos.length; i++)
            result[i] = new SignerInfo(infos[i]);
        return result;
    }

    /** A collection CertStore of the certificates of the database. */
    static CertStore convertToJceCertStore(DatabaseService db, JsafeJCE jceProv) throws CMSException {
        // No database gives no store, whereas the array form below always builds one.
        if (db == null)
            return null;
        try {
            List<com.peldevo.shaded.com.rsa.certj.cert.Certificate> all = db.getAllCertificates();
            // All certificates are read up front and handed to the array form.
            return convertToJceCertStore(all.toArray(new com.peldevo.shaded.com.rsa.certj.cert.Certificate[0]), jceProv);
        } catch (DatabaseException e) {
            throw new CMSException("Could not read the certificate database: " + e.getMessage(), e);
        }
    }

    /** A collection CertStore of the X.509 certificates given. */
    static CertStore convertToJceCertStore(com.peldevo.shaded.com.rsa.certj.cert.Certificate[] certs, JsafeJCE jceProv)
        throws CMSException {
        List<java.security.cert.Certificate> jceCerts = new ArrayList<java.security.cert.Certificate>();
        if (certs != null) {
            for (com.peldevo.shaded.com.rsa.certj.cert.Certificate cert : certs) {
                // Only X.509 certificates are converted; certificates of any other kind are left
                // out of the store.
                if (cert instanceof X509Certificate)
                    jceCerts.add(convertToJceCertificate((X509Certificate) cert, jceProv));
            }
        }
        try {
            // The Collection store type is looked up among the installed providers, not in
            // jceProv.
            return CertStore.getInstance("Collection", new CollectionCertStoreParameters(jceCerts));
        } catch (GeneralSecurityException e) {
            throw new CMSException("Could not create the certificate store: " + e.getMessage(), e);
        }
    }

    /** The JSAFE_Crypto name of a key derivation algorithm given by name or by OID. */
    static String convertToJceKDFAlg(String algorithm) {
        // Matches the OID text exactly; any other value, whether a name or null, is returned
        // unchanged.
        if (PBKDF2_OID.equals(algorithm))
            return "PBKDF2";
        return algorithm;
    }
}

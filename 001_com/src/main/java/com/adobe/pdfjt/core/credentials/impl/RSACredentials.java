/*
 * Converts supported Credentials into JSAFE and certj types: the private key becomes a
 * JSAFE_PrivateKey, and each certificate is re-parsed from its getEncoded() bytes into a certj
 * X509Certificate. The static newInstance methods choose the conversion path, while
 * toJsafePrivateKey, getRSACert and buildRSACertChain do the per-item work. The class has no
 * setters; HSMCredentials extends it with session state.
 */
package com.adobe.pdfjt.core.credentials.impl;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.peldevo.shaded.com.rsa.certj.cert.Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;

public class RSACredentials implements Credentials {

    protected X509Certificate rsaX509Cert;
    protected Certificate[] rsaX509CertChain;
    /**
     * Null when the source JCECredentials carried no private key, as with credentials from
     * CredentialFactory.createEncryptionCredentials, so check it before using it for signing.
     */
    protected JSAFE_PrivateKey JSAFEPrivateKey;

    /**
     * @param JSAFEPrivateKey
     * @param rsaX509Cert
     * @param rsaX509CertChain
     */
    public RSACredentials(final JSAFE_PrivateKey JSAFEPrivateKey, final X509Certificate rsaX509Cert,
                          final Certificate[] rsaX509CertChain) {
        this.JSAFEPrivateKey = JSAFEPrivateKey;
        this.rsaX509Cert = rsaX509Cert;
        this.rsaX509CertChain = rsaX509CertChain;
    }

    /**
     * 
     * @param crendentials
     * @throws JSAFE_UnimplementedException
     * @throws CertificateEncodingException
     * @throws CertificateException
     */
    public static RSACredentials newInstance(final Credentials crendentials) throws JSAFE_UnimplementedException,
            CertificateEncodingException, CertificateException {
        // An existing RSACredentials, including an HSMCredentials, is returned as the same object
        // rather than copied.
        if (crendentials instanceof RSACredentials) {
            return (RSACredentials) crendentials;
        } else if (crendentials instanceof JCECredentials && !crendentials.isHSM()) {
            // Reached only by JCECredentials whose isHSM() is false. The key, certificate and
            // chain are converted independently, and each null input gives null in the result.
            final JCECredentials jceCredentials = (JCECredentials) crendentials;
            final PrivateKey privateKey = jceCredentials.getPrivateKey();

            return new RSACredentials(privateKey != null ? toJsafePrivateKey(privateKey) : null,
                    getRSACert(jceCredentials.getCertificate()),
                    buildRSACertChain(jceCredentials.getCertificateChain()));
        } else {
            // Any other type, including a JCECredentials flagged as HSM, fails with an unchecked
            // RuntimeException. A null argument matches neither test and throws
            // NullPointerException from getClass() instead.
            throw new RuntimeException("Unsupported Credential type: " + crendentials.getClass());
        }
    }

    /**
     * 
     * @param crendentialsArray
     * @return the converted credentials, in the same order
     * @throws JSAFE_UnimplementedException
     * @throws CertificateEncodingException
     * @throws CertificateException
     */
    public static RSACredentials[] newInstance(final Credentials[] crendentialsArray)
            throws JSAFE_UnimplementedException, CertificateEncodingException, CertificateException {
        // The result has the same length and order as the input, and an empty array gives an empty
        // result. The first element that fails to convert aborts the whole call with its
        // exception.
        final RSACredentials[] result = new RSACredentials[crendentialsArray.length];

        for (int i = 0; i < crendentialsArray.length; i++) {
            result[i] = RSACredentials.newInstance(crendentialsArray[i]);
        }

        return result;
    }

    static JSAFE_PrivateKey toJsafePrivateKey(final PrivateKey privateKey) throws JSAFE_UnimplementedException {
        if (privateKey != null) {
            // Re-imports the key from its getEncoded() bytes starting at offset 0; the null check
            // means a null key yields null for any package caller, not only for newInstance.
            return JSAFE_PrivateKey.getInstance(privateKey.getEncoded(), 0, "Java");
        }

        return null;
    }

    /**
     * 
     * @param jceCertificate
     * @return the RSA certificate, or null if jceCertificate is null
     * @throws CertificateEncodingException
     * @throws CertificateException
     */
    public static X509Certificate getRSACert(java.security.cert.X509Certificate jceCertificate)
            throws CertificateEncodingException, CertificateException {
        if (jceCertificate != null) {
            // The two zero arguments match the infoType and decodingControl values named in
            // buildRSACertChain. Encoding or parsing failures surface as
            // CertificateEncodingException or the certj CertificateException.
            return new X509Certificate(jceCertificate.getEncoded(), 0, 0);
        }
        return null;
    }

    /**
     * @return Returns the rsaX509Cert.
     */
    public X509Certificate getRSAX509Cert() {
        return rsaX509Cert;
    }

    /**
     * @return Returns the JSAFEPrivateKey.
     */
    public JSAFE_PrivateKey getJSAFEPrivateKey() {
        return JSAFEPrivateKey;
    }

    /**
     * @return Returns the rsaX509CertChain.
     */
    public Certificate[] getRSAX509CertChain() {
        return rsaX509CertChain;
    }

    /**
     * 
     * @param jceCertificates
     * @return the RSA certificate chain, or null if jceCertificates is null
     * @throws CertificateEncodingException
     * @throws CertificateException
     */
    public static Certificate[] buildRSACertChain(final java.security.cert.Certificate[] jceCertificates)
            throws CertificateEncodingException, CertificateException {
        Certificate[] result = null;
        if (jceCertificates != null) {
            result = new Certificate[jceCertificates.length];

            for (int i = 0; i < jceCertificates.length; i++) {
                // Each element must be a java.security.cert.X509Certificate, otherwise the cast
                // throws ClassCastException; a null element passes the cast but throws
                // NullPointerException at getEncoded().
                final java.security.cert.X509Certificate jceCertificate = (java.security.cert.X509Certificate) jceCertificates[i];
                final int infoType = 0;
                final int decodingControl = 0;

                result[i] = new X509Certificate(jceCertificate.getEncoded(), infoType, decodingControl);
            }
        }
        return result;
    }

    @Override
    public boolean isHSM() {
        // HSMCredentials inherits this without overriding it, so isHSM() also reports false for
        // HSMCredentials instances.
        return false;
    }
}

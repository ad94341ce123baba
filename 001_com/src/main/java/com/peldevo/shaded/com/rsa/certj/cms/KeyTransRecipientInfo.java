package com.peldevo.shaded.com.rsa.certj.cms;

import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1ByteArray;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.CertificateUtils;
import com.peldevo.shaded.com.rsa.cryptoj.core.ControlType;
import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;

/**
 * KeyTransRecipientInfo structure.
 * <p>
 * This class acts as a container for the RecipientIdentifier and EncryptedKey field of the
 * KeyTransRecipientInfo type. User can create this object with a <code>X509Certificate</code>
 * object and a key encryption algorithm for public key-based encryption. This objects gets passed
 * to the EnvelopedDataEncoder class through the RecipientInfoContainer.
 * 
 * @see RecipientInfoContainer
 * @see PasswordRecipientInfo
 */

public final class KeyTransRecipientInfo extends RecipientInfo {

    /**
     * X.509 certificate used for retrieving recipient identifier
     */
    private final X509Certificate cert;

    /**
     * Algorithm used for encrypting the key used for encrypting the content
     */
    private final String encAlg;

    /**
     * JSAFE_Crypto KeyTransRecipientInfo object, either given in the constructor or created on
     * first use.
     */
    private com.peldevo.shaded.com.rsa.jsafe.cms.KeyTransRecipientInfo jceInfoObj;

    /**
     * KeyTransRecipientInfo constructor based on a JSAFE_Crypto KeyTransRecipientInfo.
     * 
     * @param info
     *            KeyTransRecipientInfo to set values from
     */
    /* package */KeyTransRecipientInfo(
                                       final com.peldevo.shaded.com.rsa.jsafe.cms.KeyTransRecipientInfo info) {
        // Built from an already decoded structure, so cert and encAlg stay null. Every getter
        // reads from info instead, because jceInfoObj is non-null.
        this.jceInfoObj = info;
        this.cert = null;
        this.encAlg = null;
    }

    /**
     * Constructor for creating a KeyTransRecipientInfo object from a certificate.
     * <p>
     * User can invoke this constructor by passing a <code>X509Certificate</code> object and an
     * encryption algorithm to be used for encrypting the content encryption key. User should create
     * this corresponding <code>RecipientInfoContainer</code> and pass to the
     * <code>EnvelopedDataEncoder</code> class for doing public key-based encryption.
     * 
     * @param certR
     *            X509Certificate of the recipient
     * @param alg
     *            Key Encryption algorithm to use (such as RSA)
     * @throws CMSException
     *             If the certificate cannot be cloned
     */
    /* package */KeyTransRecipientInfo(final X509Certificate certR, final String alg)
                                                                                     throws CMSException {
        this.jceInfoObj = null;
        try {
            // The certificate is cloned so later changes to the caller's object cannot alter this
            // recipient. A null certificate is kept as null, and a failed clone is rethrown as
            // CMSException.
            this.cert = certR == null ? null : (X509Certificate) certR.clone();
        } catch (final CloneNotSupportedException cnse) {
            throw new CMSException(cnse);
        }
        this.encAlg = alg;

    }

    /**
     * Method to return the <code>X500Name</code> representation of the issuer of the recipient's
     * certificate
     * 
     * @return X500Name representation of issuer
     * @throws CMSException
     *             If the issuer name cannot be converted
     */
    public X500Name getIssuer() throws CMSException {
        // The wrapped object takes precedence over cert whenever it is set. That includes after
        // getJceRecipientInfo has built and cached it.
        if (this.jceInfoObj != null) {
            return CMSUtils.convertToJsafeIssuerName(this.jceInfoObj.getIssuer());
        }

        return this.cert == null ? null : this.cert.getIssuerName();
    }

    /**
     * Method to return the SerialNumber of recipient's certificate.
     * 
     * @return byte array representation of the certificate's serial number
     */
    public byte[] getSerialNumber() {
        if (this.jceInfoObj != null) {
            // The wrapped serial number is converted to bytes on each call.
            return this.jceInfoObj.getSerialNumber().toByteArray();
        }

        return this.cert == null ? null : this.cert.getSerialNumber();
    }

    /**
     * Method to return the SubjectKeyIdentifier of recipient's certificate.
     * 
     * @return byte array representation of the certificate's subject key identifier, or null when
     *         the certificate has no subject key identifier extension
     * @throws CMSException
     *             If the certificate cannot be converted
     */
    public byte[] getSubjectKeyIdentifier() throws CMSException {
        if (this.jceInfoObj != null) {
            return this.jceInfoObj.getSubjectKeyIdentifier();
        }

        final byte[] keyId = this.cert == null ? null : CertificateUtils.getExtension(
                CMSUtils.convertToJceCertificate(this.cert, null), ControlType.SUBJECT_KEY_IDENTIFIER);
        return keyId == null ? null : ((Asn1ByteArray) Asn1Codec.decode("SubjectKeyIdentifier", keyId)).getBytes();
    }

    @Override
    /* package */com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo getJceRecipientInfo(
                                                                          final JsafeJCE jceProv)
                                                                                                 throws CMSException {
        // Built on first use and cached. Later calls return the same object, and a different
        // jceProv passed then is not used.
        if (this.jceInfoObj == null) {
            final java.security.cert.X509Certificate jceCert = CMSUtils.convertToJceCertificate(
                                                                                                this.cert,
                                                                                                jceProv);
            try {
                this.jceInfoObj = com.peldevo.shaded.com.rsa.jsafe.cms.InfoObjectFactory.newKeyTransRecipientInfo(jceCert,
                                                                             this.encAlg);
            } catch (final com.peldevo.shaded.com.rsa.jsafe.cms.CMSException e) {
                // The JSAFE_Crypto exception is wrapped in this package's CMSException, so callers
                // see one exception type.
                throw new CMSException(e);
            }
        }

        return this.jceInfoObj;
    }
}

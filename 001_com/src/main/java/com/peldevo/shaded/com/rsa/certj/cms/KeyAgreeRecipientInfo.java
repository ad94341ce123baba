/*
 * Holds a key agreement recipient's certificate together with the originator's ephemeral key pair,
 * and reports the issuer and serial number that identify the recipient certificate.
 */
package com.peldevo.shaded.com.rsa.certj.cms;

import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;

/**
 * A key agreement recipient: the recipient's certificate and the originator's ephemeral key
 * pair.
 */
public final class KeyAgreeRecipientInfo {

    private final JSAFE_PublicKey originatorPublicKey;
    private final JSAFE_PrivateKey originatorPrivateKey;
    private final X509Certificate recipientCert;

    KeyAgreeRecipientInfo(JSAFE_PublicKey originatorPublicKey, JSAFE_PrivateKey originatorPrivateKey,
                          X509Certificate recipientCert) {
        this.originatorPublicKey = originatorPublicKey;
        this.originatorPrivateKey = originatorPrivateKey;
        this.recipientCert = recipientCert;
    }

    /** The issuer of the recipient's certificate. */
    public X500Name getRecipientIssuer() throws CMSException {
        // A missing certificate is an error here, whereas getRecipientSerialNumber returns null
        // for the same case.
        if (recipientCert == null)
            throw new CMSException("No recipient certificate.");
        return recipientCert.getIssuerName();
    }

    /** The serial number of the recipient's certificate. */
    public byte[] getRecipientSerialNumber() {
        // Returns null rather than throwing when no certificate was given.
        return recipientCert == null ? null : recipientCert.getSerialNumber();
    }
}

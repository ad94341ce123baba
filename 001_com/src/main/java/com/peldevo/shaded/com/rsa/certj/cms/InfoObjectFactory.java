/*
 * Static factory that builds the CertJ CMS info objects. The KeyAgreeRecipientInfo constructor is
 * package-private, so code outside this package gets instances only through here.
 */
package com.peldevo.shaded.com.rsa.certj.cms;

import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;

/**
 * Creates the CertJ CMS info objects.
 */
public final class InfoObjectFactory {

    /**
     * Private so the class is never instantiated; it has only static members.
     */
    private InfoObjectFactory() {
    }

    /**
     * A key agreement recipient for recipientCert with the originator's ephemeral key pair.
     */
    public static KeyAgreeRecipientInfo newKeyAgreeRecipientInfo(JSAFE_PublicKey ephemeralPublicKey,
                                                                 JSAFE_PrivateKey ephemeralPrivateKey,
                                                                 X509Certificate recipientCert) {
        // The arguments pass through unchecked, so a null recipientCert only shows up later, when
        // getRecipientIssuer throws.
        return new KeyAgreeRecipientInfo(ephemeralPublicKey, ephemeralPrivateKey, recipientCert);
    }
}

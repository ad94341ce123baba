/*
 * Holds the signers, certificates and CRLs for a SignedData encoder as private arrays, each copied
 * on the way in and on the way out.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSParameters;
import com.peldevo.shaded.com.rsa.jsafe.cms.SignerInfo;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * Parameters of a SignedData encoder: the signers (made by
 * {@code InfoObjectFactory.newSignerInfo}) and the certificates and CRLs to include.
 */
public final class SignedDataParameters implements CMSParameters
{
    private final SignerInfo[] signers;

    private final X509Certificate[] certificates;

    private final X509CRL[] crls;

    /**
     * @param signers the signers
     * @param certificates the certificates to include, or {@code null}
     * @param crls the CRLs to include, or {@code null}
     */
    public SignedDataParameters(SignerInfo[] signers, X509Certificate[] certificates, X509CRL[] crls)
    {
        // A null array becomes an empty one, so the getters never return null. clone copies only
        // the array, so callers still share the element objects.
        this.signers = signers == null ? new SignerInfo[0] : signers.clone();
        this.certificates = certificates == null ? new X509Certificate[0] : certificates.clone();
        this.crls = crls == null ? new X509CRL[0] : crls.clone();
    }

    /**
     * @return the signers
     */
    public SignerInfo[] getSigners()
    {
        // Returns a fresh copy on each call, so changing the result leaves the stored signers
        // unchanged.
        return signers.clone();
    }

    /**
     * @return the certificates to include
     */
    public X509Certificate[] getCertificates()
    {
        return certificates.clone();
    }

    /**
     * @return the CRLs to include
     */
    public X509CRL[] getCRLs()
    {
        return crls.clone();
    }
}

/*
 * Describes what the signature handler for the adbe.x509.rsa_sha1 subfilter accepts and offers:
 * its subfilter, digest methods, transform digest methods, encryption and signature algorithms,
 * and feature flags. The constructor fills per-instance arrays with one or two entries each. The
 * getters return those arrays directly, so every caller gets the same array objects. Time stamping
 * and revocation embedding are reported as unsupported. The matching provider setters discard
 * their argument, and the getters always return null.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.services.digsig.spi.RevocationInfoProvider;
import com.adobe.pdfjt.services.digsig.spi.TimeStampProvider;

/**
 * This SignatureHandler handles the Adobe.PPKLite filter and the adbe.x509.rsa_sha1 subfilter
 */

public final class SignatureHandlerPKCS1 extends SignatureHandlerPPKLite
{
    /**
     * The only subfilter. Its index 0 entry is what getDefaultSubFilterName returns.
     */
    String [] subFilterNames;

    String [] supportedDigestMethods;

    String [] supportedTransformDigestMethods;

    String [] encryptionSupported;

    String [] supportedSignatureAlgorithms;

    public static final int JCE_DSA_MAXKEYSIZE = 1024;
    public static final int JCE_RSA_MAXKEYSIZE = 2048;

    public static final String CRYPTOJ_RSA_ALG = "SHA1/RSA/PKCS1Block01Pad";
    public static final String CRYPTOJ_MD5_RSA_ALG = "MD5/RSA/PKCS1Block01Pad";
    public static final String CRYPTOJ_DSA_ALG = "SHA1/DSA";

    public SignatureHandlerPKCS1()
    {
        subFilterNames = new String [1];
        subFilterNames[0] = PDFSignature.k_adbe_x509_rsa_sha1.asString(true);

        supportedDigestMethods = new String [1];
        supportedDigestMethods[0] = PDFSignature.k_SHA1.asString(true);

        // Transform digests accept MD5 as well as SHA1, while signature digests accept SHA1 only.
        // getDefaultTransformDigestMethod returns the MD5 entry, not index 0.
        supportedTransformDigestMethods = new String [2];
        supportedTransformDigestMethods[0] = PDFSignature.k_SHA1.asString(true);
        supportedTransformDigestMethods[1] = PDFSignature.k_MD5.asString(true);

        encryptionSupported = new String [1];
        encryptionSupported[0] = "RSA";

        supportedSignatureAlgorithms = new String [1];
        supportedSignatureAlgorithms[0] = "RSA";
    }

    /**
     * Returns the inherited filter field unchanged.
     */
    public String getFilterName()
    {
        return filter;
    }

    public String[] getSubFilterNames()
    {
        return subFilterNames;
    }

    public String getDefaultSubFilterName()
    {
        return subFilterNames [0];
    }

    /**
     * subFilter must be non-null because equals is called on it. Any other subfilter gets null,
     * not an empty array.
     */
    public String[] getSupportedDigestMethods(String subFilter)
    {
        if (subFilter.equals(PDFSignature.k_adbe_x509_rsa_sha1.asString(true)))
            return supportedDigestMethods;
        else
            return null;
    }

    public String getDefaultDigestMethod()
    {
        return PDFSignature.k_SHA1.asString(true);
    }

    /**
     * Ignores subFilter and checks only the SHA1-only list. A SHA1 request is therefore accepted
     * even for a subfilter that getSupportedDigestMethods answers with null.
     */
    public boolean isDigestMethodSupported(String subFilter, String digestMethod) {
        if(ArrayContainsStringIgnoreCase(supportedDigestMethods,digestMethod))
            return true;
        else
            return false;
    }

    /**
     * Ignores subFilter and returns the shared SHA1/MD5 array.
     */
    public String[] getSupportedTransformDigestMethods(String subFilter)
    {
        return supportedTransformDigestMethods;
    }

    public String getDefaultTransformDigestMethod()
    {
        return PDFSignature.k_MD5.asString(true);
    }

    public String[] getEncryptionSupported(String subFilter)
    {
        return encryptionSupported;
    }

    public String[] getSupportedSignatureAlgorithms(String subfilter) 
    {
        return supportedSignatureAlgorithms;
    }

    /**
     * Uses the same subfilter-independent check as isDigestMethodSupported, against the single RSA
     * entry.
     */
    public boolean isSignatureAlgorithmSupported(String subFilter, String signatureAlgorithm)
    {
        if(ArrayContainsStringIgnoreCase(supportedSignatureAlgorithms,signatureAlgorithm))
            return true;
        else
            return false;
    }
  

    /**
     * Returns true here, whereas the PKCS7 handler returns false.
     */
    public boolean usesCertField()
    {
        return true;
    }

    public boolean supportsDocMDP()
    {
        return true;
    }

    public boolean supportsFieldMDP()
    {
        return true;
    }

    public boolean supportsUR()
    {
        return true;
    }

    /**
     * Both feature queries return false for every subfilter, which agrees with the no-op provider
     * setters below.
     */
    public boolean supportsEmbeddingRevocationInfo(String subfilter)
    {
        return false;
    }

    public boolean supportsTimeStamping(String subFilter)
    {
        return false;
    }

    /**
     * The provider is discarded, so getTimeStampProvider still returns null after this call.
     */
    public void setTimeStampProvider(TimeStampProvider tsProvider)
    {
        /* DO NOTHING */
    }

    public TimeStampProvider getTimeStampProvider()
    {
        return null;
    }

    public void setRevocationInfoProvider(RevocationInfoProvider revInfoProvider)
    {
        /* DO NOTHING */
    }

    public RevocationInfoProvider getRevocationInfoProvider()
    {
        return null;
    }
}

/*
 * Builds a Signer for one subfilter, fixed when newInstance creates the factory. newSigner asks
 * the given SignatureServiceProvider for the signer that matches that subfilter and passes the
 * credentials through. For the two SHA1-bound subfilters it first checks the digest in the
 * provider's crypto context. An unmatched subfilter, including null, returns null.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureSubFilter;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;
import com.adobe.pdfjt.services.digsig.spi.Signer;

public final class SignerFactory
{
    /**
     * Set once by the private constructor. The no-argument constructor leaves it null, and
     * newSigner then returns null.
     */
    private PDFSignatureSubFilter subFilter;
    
    private SignerFactory()
    { }

    private SignerFactory(PDFSignatureSubFilter subFilter)
    {
        this.subFilter = subFilter;
    }

    public static SignerFactory newInstance(PDFSignatureSubFilter subFilter)
    {
        return new SignerFactory(subFilter);
    }

    public Signer newSigner(Credentials cred, SignatureServiceProvider digProv)
                          throws PDFInvalidParameterException,
                                 PDFConfigurationException,
                                 PDFSignatureException
    {
        // Subfilters are compared by reference, as enum constants.
        if (subFilter == PDFSignatureSubFilter.X509RSASha1)
        {
            // The digest must exactly equal the SHA1 or MD5 string. For example, a SHA256 context
            // throws here before any signer is requested.
            if (!digProv.getCryptoContext().getDigestAlgorithm().equals(PDFSignature.k_SHA1.asString(true))&&
		!digProv.getCryptoContext().getDigestAlgorithm().equals(PDFSignature.k_MD5.asString(true)))
                throw new PDFSignatureException("Only SHA1 and MD5 are allowed for the X509SHA1 signer");
            
            return digProv.getPKCS1Signer(cred);
        }
        
        else if (subFilter == PDFSignatureSubFilter.PKCS7Sha1)
        {
            if (!digProv.getCryptoContext().getDigestAlgorithm().equals(PDFSignature.k_SHA1.asString(true))&&
		!digProv.getCryptoContext().getDigestAlgorithm().equals(PDFSignature.k_MD5.asString(true)))
                throw new PDFSignatureException("Only SHA1 and MD5 are allowed for the PKCS7SHA1 signer");
            
            // The boolean is false here and true for PKCS7Detached below; that flag is the only
            // difference between the two requests.
            return digProv.getPKCS7Signer(cred, false);
        }
        
        else if (subFilter == PDFSignatureSubFilter.PKCS7Detached)
        {
            // PKCS7Detached has no digest check, so any digest in the crypto context passes
            // through.
            return digProv.getPKCS7Signer(cred, true);
        }      
        else if (subFilter == PDFSignatureSubFilter.ETSIRFC3161)
        {
            /* Document Time Stamping */
            return digProv.getDocumentTimeStampSigner();
        }
	else if (subFilter == PDFSignatureSubFilter.ETSICADESDetached)
        {
            // Like PKCS7Detached, this branch applies no digest restriction. The time stamp branch
            // above is the only one that does not pass cred.
            return digProv.getCADESDetachedSigner(cred);
	}

        else return null;
    }
}

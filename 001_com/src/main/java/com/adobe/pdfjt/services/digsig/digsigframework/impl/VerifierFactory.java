/*
 * Counterpart of SignerFactory for verification: newInstance fixes a subfilter, and newVerifier
 * asks the SignatureServiceProvider for the matching verifier. Only the X509RSASha1 verifier
 * receives certChains, and every other branch ignores them. An unmatched or null subfilter returns
 * null.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureSubFilter;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;
import com.adobe.pdfjt.services.digsig.spi.Verifier;

public final class VerifierFactory
{
    private PDFSignatureSubFilter subFilter;
    
    private VerifierFactory()
    { }

    private VerifierFactory(PDFSignatureSubFilter subFilter)
    {
        this.subFilter = subFilter;
    }

    public static VerifierFactory newInstance(PDFSignatureSubFilter subFilter)
    {
        return new VerifierFactory(subFilter);
    }

    /**
     * certChains, an array of byte arrays, goes unchanged to getPKCS1Verifier. No digest checks
     * happen here, unlike in newSigner.
     */
    public Verifier newVerifier(SignatureServiceProvider digProv, byte [][]certChains)
                       throws PDFConfigurationException,
                              PDFInvalidParameterException,
                              PDFSignatureException
    {
        int i = 0;
        if (subFilter == PDFSignatureSubFilter.X509RSASha1)
        { 

            return digProv.getPKCS1Verifier(certChains); 
	}
        
        else if (subFilter == PDFSignatureSubFilter.PKCS7Detached)
        { 
            // The flag is true here and false for PKCS7Sha1 below, mirroring newSigner.
            return digProv.getPKCS7Verifier(true); 
	}
        
        else if (subFilter == PDFSignatureSubFilter.PKCS7Sha1)
        { 
            return digProv.getPKCS7Verifier(false); 
	}
        else if (subFilter == PDFSignatureSubFilter.ETSIRFC3161)
        { 
            return digProv.getDocumentTimeStampVerifier(); 
	}
	else if (subFilter == PDFSignatureSubFilter.ETSICADESDetached)
        { 
            return digProv.getCADESDetachedVerifier(); 
	}

        else return null;
    }
}

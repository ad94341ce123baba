/*
 * Creates a new signature handler by comparing the given name with the toString form of each
 * PDFSignatureSubFilter constant. X509RSASha1 gets the PKCS1 handler. Both PKCS7 variants and
 * ETSICADESDetached get the PKCS7 handler, and ETSIRFC3161 gets the document time stamp handler.
 * Any other name yields null.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.pdfjt.pdf.digsig.PDFSignatureSubFilter;
import com.adobe.pdfjt.services.digsig.digsigframework.SignatureHandler;

public final class SignatureHandlerPPKLiteFactory extends SignatureHandlerFactory
{
    public SignatureHandlerPPKLiteFactory() {}

    /**
     * filterName must be non-null because equals is called on it. Each call returns a fresh
     * handler.
     */
    public SignatureHandler getSignatureHandler(String filterName)
    {
        if (filterName.equals(PDFSignatureSubFilter.X509RSASha1.toString())) {
            return new SignatureHandlerPKCS1();
        }
        
        else if (filterName.equals(PDFSignatureSubFilter.PKCS7Detached.toString())) {
            return new SignatureHandlerPKCS7();
        }
        
        else if (filterName.equals(PDFSignatureSubFilter.PKCS7Sha1.toString())) {
            return new SignatureHandlerPKCS7();
        }
        else if (filterName.equals(PDFSignatureSubFilter.ETSIRFC3161.toString())) {
            return new SignatureHandlerDocumentTimeStamp();
        }
	else if (filterName.equals(PDFSignatureSubFilter.ETSICADESDetached.toString())) {
            return new SignatureHandlerPKCS7();
        }

        return null;
    }
}

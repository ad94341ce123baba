/*
 * Picks a factory by filter name, compared ignoring case. Only the PPKLite filter gets one, any
 * other name gets null, and a null name throws NullPointerException.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.services.digsig.digsigframework.SignatureHandler;

public abstract class SignatureHandlerFactory
{
    public abstract SignatureHandler getSignatureHandler(String filter);
    
    public static SignatureHandlerFactory getSignatureHandlerFactory(String filter)
    {
    	SignatureHandlerFactory shf = null;
		
        if (filter.equalsIgnoreCase(PDFSignature.k_Adobe_PPKLite.asString(true)))
        {
        	shf = new SignatureHandlerPPKLiteFactory();
        }

    	return shf;
    }
}

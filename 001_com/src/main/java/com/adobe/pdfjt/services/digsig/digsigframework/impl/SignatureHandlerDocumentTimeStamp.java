/*
 * Describes a signature handler for document time stamps. It inherits signing and validation from
 * SignatureHandlerPPKLite and overrides only the capability queries. It offers one subfilter and
 * six digest methods and answers yes only to time stamping. The encryption, signature algorithm
 * and transform digest lists are returned as null, so callers must handle null rather than an
 * empty array.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.digsig.SignatureFieldInterface;
import com.adobe.pdfjt.services.digsig.SignatureOptions;
import com.adobe.pdfjt.services.digsig.SignatureValidationStatus;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;

public final class SignatureHandlerDocumentTimeStamp extends SignatureHandlerPPKLite
{
    
    /**
     * Its only entry is what getDefaultSubFilterName returns.
     */
    final static String[] subFilterNames = {
        PDFSignature.k_ETSI_RFC3161.asString(true),
    };
    /**
     * getSupportedDigestMethods returns this array itself, not a copy, so a caller changing it
     * would also change what isDigestMethodSupported accepts.
     */
    final static String[] digestMethods = { 
    	PDFSignature.k_MD5.asString(true), 
    	PDFSignature.k_SHA1.asString(true), 
        PDFSignature.k_SHA256.asString(true), 
        PDFSignature.k_SHA384.asString(true),
        PDFSignature.k_SHA512.asString(true), 
        PDFSignature.k_RIPEMD160.asString(true)
    };
    
    /**
     * The default, SHA1, is one of the entries in digestMethods.
     */
    @Override
    public String getDefaultDigestMethod()
    {
        return PDFSignature.k_SHA1.asString(true);
    }

    @Override
    public String getDefaultSubFilterName()
    {
        return subFilterNames[0];
    }

    @Override
    public String getDefaultTransformDigestMethod()
    {
        return null;
    }

    @Override
    public String[] getEncryptionSupported(String subfilterName)
    {
        return null;
    }

    @Override
    public String getFilterName()
    {
        return filter;
    }

    @Override
    public String[] getSubFilterNames()
    {
        return subFilterNames;
    }

    @Override
    public String[] getSupportedDigestMethods(String subfilterName)
    {
        return digestMethods;
    }

    @Override
    public String[] getSupportedSignatureAlgorithms(String subfilterName)
    {
        return null;
    }

    @Override
    public String[] getSupportedTransformDigestMethods(String subfilterName)
    {
        return null;
    }

    /**
     * The subfilter name is ignored; the name is checked against digestMethods with the inherited
     * helper.
     */
    @Override
    public boolean isDigestMethodSupported(String subfilterName, String diestMethodName)
    {
        return ArrayContainsStringIgnoreCase(digestMethods, diestMethodName);
    }

    @Override
    public boolean isSignatureAlgorithmSupported(String subfilterName, String algorithmName)
    {
        return false;
    }

    @Override
    public boolean supportsDocMDP()
    {
        return false;
    }

    @Override
    public boolean supportsEmbeddingRevocationInfo(String subfilterName)
    {
        return false;
    }

    @Override
    public boolean supportsFieldMDP()
    {
        return false;
    }

    @Override
    public boolean supportsTimeStamping(String subfilterName)
    {
        return true;
    }

    @Override
    public boolean supportsUR()
    {
        return false;
    }

    @Override
    public boolean usesCertField()
    {
        return false;
    }

    // Same implementation as parent
    @Override
    public SignatureValidationStatus validate(PDFDocument anON_PDFDocument,
                                                  SignatureFieldInterface fieldParameters,
                                                  SignatureOptions verifyOptions,
                                                  SignatureServiceProvider validator)
            throws PDFSignatureException
    {
        return super.validate(anON_PDFDocument, fieldParameters, verifyOptions,
                validator);
    }
}

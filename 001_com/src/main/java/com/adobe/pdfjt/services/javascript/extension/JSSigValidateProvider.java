package com.adobe.pdfjt.services.javascript.extension;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * Validates signatures on behalf of scripts (Field.signatureValidate and
 * Field.signatureInfo).
 */
public interface JSSigValidateProvider
{
    /**
     * Validates the signature in the named signature field.
     * @param fieldName the fully qualified name of the signature field
     * @return the signature information, with the validation status set
     */
    JSSigInfo validateSignature(String fieldName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;
}

/*
 * Wraps the encryption dictionary. The security handler is read from its Filter entry and
 * classified into a PDFEncryptionType. getEncryptParameters exposes all the entries as a map for
 * the security handlers. getInstance returns null for a null object and otherwise reuses the
 * wrapper cached for that dictionary, so all callers share one PDFEncryption.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.Map;

/**
 * Wraps the encryption dictionary (the Encrypt entry of the trailer). Its Filter entry names the
 * security handler, which gives the encryption type.
 */
public class PDFEncryption extends PDFCosDictionary
{
    /**
     * Filter name of the public-key security handler.
     */
    private static final ASName k_AdobePubSec = ASName.create("Adobe.PubSec");

    /**
     * Private, so wrappers only come from getInstance.
     */
    private PDFEncryption(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Returns the wrapper of the encryption dictionary, or null for a null object. One dictionary
     * keeps one wrapper.
     */
    public static PDFEncryption getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFEncryption instance =
            PDFCosObject.getCachedInstance(cosObject, PDFEncryption.class);
        if (instance == null)
        {
            instance = new PDFEncryption(cosObject);
        }
        return instance;
    }

    /**
     * Password for the Standard filter, Certificate for Adobe.PubSec, Unknown for any other or a
     * missing filter.
     */
    public PDFEncryptionType getEncryptionType()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        ASName filter = getDictionaryNameValue(ASName.k_Filter);
        // Names are compared by identity (==) with the shared constants. For example, a Filter of
        // Standard gives Password, while a missing Filter reads as null and falls through to
        // Unknown.
        if (filter == ASName.k_Standard)
        {
            return PDFEncryptionType.Password;
        }
        if (filter == k_AdobePubSec)
        {
            return PDFEncryptionType.Certificate;
        }
        return PDFEncryptionType.Unknown;
    }

    /**
     * The encryption dictionary's entries as a map keyed by the plain key strings (Filter, V,
     * CF, EFF ...), the way the security handlers take their parameters.
     */
    public Map getEncryptParameters()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // The dictionary's value is cast unchecked to a raw Map, so callers must treat its keys
        // and values in whatever form the COS dictionary holds them.
        return (Map)getCosDictionary().getValue();
    }
}

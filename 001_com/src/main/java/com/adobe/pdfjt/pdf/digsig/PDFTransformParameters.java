/*
 * Abstract base for the typed TransformParams dictionaries of signature references.
 * PDFSignatureUtils tests for its PDFTransformParametersUR subclass with instanceof. Reading and
 * writing go through the PDFCosDictionary helpers on this dictionary's Type and V entries.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;

/**
 * The transform parameters of a signature reference (TransformParams): their Type
 * (TransformParams) and the version of the transform method (V, a name such as 1.2).
 */
public abstract class PDFTransformParameters extends PDFCosDictionary
{
    /**
     * Created once and shared. setType writes this name.
     */
    private static final ASName k_TransformParams = ASName.create("TransformParams");

    protected PDFTransformParameters(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Returns whatever name Type holds; it does not check that the name is TransformParams.
     */
    public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Writes Type as TransformParams.
     */
    public void setType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_Type, k_TransformParams);
    }

    /**
     * The version (V) as a string, or null.
     */
    public String getVersion() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValueAsString(ASName.k_V);
    }

    public void setVersion(String version) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The version is stored as a name, not a string, and getVersion reads it back as that
        // name's string form.
        setDictionaryNameValue(ASName.k_V, version);
    }
}

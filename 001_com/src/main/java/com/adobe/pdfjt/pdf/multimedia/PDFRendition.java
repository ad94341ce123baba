/*
 * Abstract base for rendition dictionaries. Its getInstance reads the S name of a COS dictionary
 * and hands the object to the matching subtype factory, and every subtype shares the N name entry.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;

public abstract class PDFRendition extends PDFCosDictionary
{
    protected PDFRendition(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * An object for which checkNullCosObject yields null gives null, a non-dictionary throws, and
     * a missing S throws. An S of k_MR goes to PDFRenditionMedia and k_SR goes to
     * PDFRenditionSelector; any other S returns null, so a null result can mean either an absent
     * object or an unrecognised kind.
     */
    public static PDFRendition getInstance(CosObject cosObject)
            throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (checkNullCosObject(cosObject) == null)
            return null;

        if (!(cosObject instanceof CosDictionary))
            throw new PDFInvalidDocumentException("CosDictionary expected");

        CosDictionary cosDictionary = (CosDictionary) cosObject;
        ASName name = cosDictionary.getName(ASName.k_S);
        if (name == null)
            throw new PDFInvalidDocumentException("Unknown type.");

        if (name == ASName.k_MR)
            return PDFRenditionMedia.getInstance(cosObject);
        else if (name == ASName.k_SR)
            return PDFRenditionSelector.getInstance(cosObject);
        else
            return null;

    }

    public String getName()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns N converted to a Java String from its stored text-string form.
        return getDictionaryTextStringValue(ASName.k_N);
    }

    public void setName(String value)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_N, value);
    }

}

/*
 * Wraps a COS dictionary that holds a file's Mac-specific information, and reads and writes three
 * of its entries: Subtype, Creator and ResFork. Instances come from newInstance, which builds a
 * fresh dictionary in a given document, or from getInstance, which wraps an existing COS object
 * and reuses a cached wrapper when one exists. Subtype and Creator each have string, byte-array
 * and integer setters and string and integer getters that all act on the same key, so the setter
 * that ran last decides what the entry holds. ResFork is read and written as a PDFStream.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;

public class PDFMacSpecificFileInfo extends PDFCosDictionary
{
    /**
     * Private so that wrappers are made only through newInstance or getInstance, which handle the
     * null and caching cases.
     */
    private PDFMacSpecificFileInfo(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFMacSpecificFileInfo newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        CosDictionary cosDictionary =
            PDFCosObject.newCosDictionary(pdfDocument);
        return new PDFMacSpecificFileInfo(cosDictionary);
    }

    public static PDFMacSpecificFileInfo getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // When checkNullCosObject returns null there is nothing to wrap and null is returned, so
        // callers must check the result before using it.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A wrapper already cached for this COS object is reused; otherwise a new wrapper is built
        // around the same COS object.
        PDFMacSpecificFileInfo instance =
            PDFCosObject.getCachedInstance(
                cosObject,
                PDFMacSpecificFileInfo.class);
        if (instance == null)
        {
            instance = new PDFMacSpecificFileInfo(cosObject);
        }
        return instance;
    }

    public ASString getSubtypeAsString()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_Subtype);
    }

    /**
     * The three setSubtype overloads all write ASName.k_Subtype, so a later call to any overload
     * replaces what an earlier one wrote.
     */
    public void setSubtype(ASString str)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        setDictionaryASStringValue(ASName.k_Subtype, str);
    }

    public void setSubtype(byte[] byteArray)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        setDictionaryByteArrayValue(ASName.k_Subtype, byteArray);
    }

    /**
     * Reads the same Subtype entry as getSubtypeAsString; which getter fits depends on which kind
     * of value was stored there.
     */
    public int getSubtypeAsInteger()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_Subtype);
    }

    public void setSubtype(int value)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_Subtype, value);
    }

    public boolean hasSubtype()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Subtype);
    }

    public PDFStream getResFork()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFStream.getInstance(
            getDictionaryCosObjectValue(ASName.k_ResFork));
    }

    public void setResFork(PDFStream str)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_ResFork, str);
    }

    /**
     * Returns the existing ResFork stream when the key is present; otherwise it creates a new
     * stream in this dictionary's document through PDFStream.newInstance and returns that.
     */
    public PDFStream procureResFork()
        throws PDFInvalidParameterException,
               PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (!hasResFork())
        {
            return PDFStream.newInstance(getPDFDocument());
        }
        return getResFork();
    }

    public boolean hasResFork()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_ResFork);
    }

    public ASString getCreatorAsString()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_Creator);
    }

    public void setCreator(ASString str)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        setDictionaryASStringValue(ASName.k_Creator, str);
    }

    public void setCreator(byte[] byteArray)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        setDictionaryByteArrayValue(ASName.k_Creator, byteArray);
    }

    public int getCreatorAsInteger()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_Creator);
    }

    /**
     * Like setSubtype(int), this writes the Creator key that the string and byte-array overloads
     * also write.
     */
    public void setCreator(int value)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_Creator, value);
    }

    public boolean hasCreator()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Creator);
    }
}

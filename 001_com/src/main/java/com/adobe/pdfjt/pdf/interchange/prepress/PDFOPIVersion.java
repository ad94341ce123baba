/*
 * Wraps a dictionary whose keys are names chosen by the caller and whose values are OPI
 * dictionaries. getOPI reads the entry under a given name and hands it to PDFOPI for wrapping, and
 * setOPI stores a wrapper under a name. Instances come from getInstance, which reuses a cached
 * wrapper for an existing object, or from newInstance, which builds an empty dictionary in a
 * document.
 */
package com.adobe.pdfjt.pdf.interchange.prepress;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFOPIVersion extends PDFCosDictionary
{
    //--------------------------------------------------------------------------------
    //	Constructor (disabled)
    //--------------------------------------------------------------------------------
    private PDFOPIVersion(CosObject inCosObject) throws PDFInvalidDocumentException
    {
        super(inCosObject);
    }

    //--------------------------------------------------------------------------------
    //	factory method
    //--------------------------------------------------------------------------------
    public static PDFOPIVersion getInstance(CosObject inCosObject) throws PDFInvalidDocumentException
    {
        // Rejected input gives null. A cached wrapper for the same object is preferred over
        // building a new one.
        if (null == checkNullCosObject(inCosObject))
            return null;

        PDFOPIVersion result = getCachedInstance(inCosObject, PDFOPIVersion.class);
        if (result == null)
            result = new PDFOPIVersion(inCosObject);

        return result;
    }

    public static PDFOPIVersion newInstance(PDFDocument in) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The new dictionary has no entries, so getOPI finds nothing until setOPI has been called.
        CosDictionary newCosDictionary = newCosDictionary(in);
        return new PDFOPIVersion(newCosDictionary);
    }

    //--------------------------------------------------------------------------------
    //	pseudo-adaptor methods
    //--------------------------------------------------------------------------------
    public PDFOPI getOPI(ASName inOPIVersion) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The key is whatever name the caller passes. The raw entry is fetched first and then
        // wrapped through PDFOPI.getInstance.
        return PDFOPI.getInstance(getDictionaryCosObjectValue(inOPIVersion));
    }

    public void setOPI(ASName inOPIVersion, PDFOPI inOPI) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The key is not checked, so any name can be written, and an existing entry under the same
        // name is the one targeted.
        setDictionaryValue(inOPIVersion, inOPI);
    }

}

/*
 * Wraps a source information dictionary from web capture data, giving typed get, set and has
 * access to its AU, S, E, C and TS entries. Objects come either from newInstance, which builds a
 * new dictionary in the document and fills AU at once, or from getInstance, which wraps an
 * existing dictionary and reuses a cached wrapper. AU may be held as an aliased URL dictionary or
 * as a string, so it has one getter for each form and three setters. The AU setters refuse null
 * because AU is treated as required, while the E, C and TS setters remove their entry when given
 * null.
 */
package com.adobe.pdfjt.pdf.interchange.webcapture;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interchange.PDFAliasedURL;

public class
PDFSourceInfo extends PDFCosDictionary
{
    /**
     * Private, so callers go through newInstance or getInstance.
     */
    private
    PDFSourceInfo(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFSourceInfo
    newInstance(final PDFDocument pdfDocument, final PDFAliasedURL au)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException
    {
        // The check comes before any dictionary is created, so a null AU fails without allocating
        // one.
        if (au == null) {
            throw new PDFInvalidParameterException(
                    "AU is required when creating newInstance of PDFSourceInfo.");
        }

        final CosDictionary sourceInfo = PDFCosObject.newCosDictionary(pdfDocument);
        final PDFSourceInfo pdfSourceInfo = new PDFSourceInfo(sourceInfo);
        // AU is written straight away so every dictionary built here starts with the required key.
        pdfSourceInfo.setAU(au);
        return pdfSourceInfo;
    }

    public static PDFSourceInfo
    getInstance(final CosObject cosObject)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // A null COS object gives null rather than an empty source information wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) return null;
        PDFSourceInfo instance =
            PDFCosObject.getCachedInstance(cosObject, PDFSourceInfo.class);
        if (instance == null) instance = new PDFSourceInfo(cosObject);
        return instance;
    }

    public PDFAliasedURL
    getAUAsDict() throws PDFInvalidDocumentException,
                         PDFIOException,
                         PDFSecurityException
    {
        // Reads AU as a raw COS object and wraps it as an aliased URL dictionary; getAUAsString is
        // the reader for the string form.
        final CosObject auObject = getDictionaryCosObjectValue(ASName.k_AU);
        final PDFAliasedURL au = PDFAliasedURL.getInstance(auObject);
        return au;
    }

    public void
    setAU(final PDFAliasedURL au)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException
    {
        // Null is refused rather than treated as removal because AU is a required key; the
        // ASString and byte array overloads keep the same rule.
        if (au == null) {
            throw new PDFInvalidParameterException("AU is a required key therefore cannot be removed.");
        }
        setDictionaryValue(ASName.k_AU, au);
    }

    public ASString
    getAUAsString() throws PDFInvalidDocumentException,
                           PDFIOException,
                           PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_AU);
    }

    public void
    setAU(final ASString au)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException
    {
        if (au == null) {
            throw new PDFInvalidParameterException("AU is a required key therefore cannot be removed.");
        }
        setDictionaryASStringValue(ASName.k_AU, au);
    }

    public void
    setAU(final byte[] au)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException
    {
        if (au == null) {
            throw new PDFInvalidParameterException("AU is a required key therefore cannot be removed.");
        }
        // Stores the raw bytes as the AU string, as an alternative to passing an ASString.
        setDictionaryByteArrayValue(ASName.k_AU, au);
    }

    public boolean
    hasAU() throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        return dictionaryContains(ASName.k_AU);
    }

    public int
    getSubmission() throws PDFInvalidDocumentException,
                           PDFIOException,
                           PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_S);
    }

    public void
    setSubmission(final int submission)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        // Because an int cannot be null, there is no removal path for S here: the entry can be
        // overwritten but not cleared through this class.
        setDictionaryIntValue(ASName.k_S, submission);
    }

    public boolean
    hasSubmission() throws PDFInvalidDocumentException,
                           PDFIOException,
                           PDFSecurityException
    {
        return dictionaryContains(ASName.k_S);
    }

    public ASDate
    getExpirationDate() throws PDFInvalidDocumentException,
                               PDFIOException,
                               PDFSecurityException
    {
        return getDictionaryDateValue(ASName.k_E);
    }

    public void
    setExpirationDate(final ASDate expirationDate)
            throws                   PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // Passing null is how a caller clears the E entry instead of storing a date.
        if (expirationDate == null) removeValue(ASName.k_E);
        else setDictionaryDateValue(ASName.k_E, expirationDate);
    }

    public boolean
    hasExpiration() throws PDFInvalidDocumentException,
                           PDFIOException,
                           PDFSecurityException
    {
        return dictionaryContains(ASName.k_E);
    }

    public PDFWebCaptureCommand
    getC() throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException
    {
        final CosObject cosObject = getDictionaryCosObjectValue(ASName.k_C);
        // The local variable takes the type's simple name and is already in scope in its own
        // initializer, so the static call must use the fully qualified class name.
        final PDFWebCaptureCommand PDFWebCaptureCommand =
                com.adobe.pdfjt.pdf.interchange.webcapture.PDFWebCaptureCommand.getInstance(cosObject);
        return PDFWebCaptureCommand;
    }

    public void
    setC(final PDFWebCaptureCommand command)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException,
                    PDFInvalidParameterException
    {
        // Null removes C, matching the way the E and TS setters treat null.
        if (command == null) {
            removeValue(ASName.k_C);
        } else {
            setDictionaryValue(ASName.k_C, command);
        }
    }

    public boolean
    hasC() throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException
    {
        return dictionaryContains(ASName.k_C);
    }

    public ASDate
    getTS() throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        return getDictionaryDateValue(ASName.k_TS);
    }

    public void
    setTS(final ASDate timeStamp)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException
    {
        // As with E, null removes TS rather than storing a date.
        if (timeStamp == null) removeValue(ASName.k_TS);
        else setDictionaryDateValue(ASName.k_TS, timeStamp);
    }

    public boolean
    hasTimeStamp()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        return dictionaryContains(ASName.k_TS);
    }
}

/*
 * Wraps a software-identifier dictionary whose Type is written as SoftwareIdentifier. It holds
 * version arrays under L and H, read and written as lower and upper bound versions, booleans under
 * LI and HI marking each bound as inclusive, an OS array, and a URI string under U. newInstance
 * creates a dictionary in the document and writes only Type, so every other key stays absent until
 * its setter is called. getInstance wraps an existing object, reusing a cached wrapper when there
 * is one. Each key has get, set and has methods that act on that one key directly; none of these
 * setters checks its argument.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFSoftwareIdentifier
    extends PDFCosDictionary
{
    /**
     * Private; instances come only from newInstance or getInstance.
     */
    private PDFSoftwareIdentifier(CosObject object)
        throws PDFInvalidDocumentException
    {
        super(object);
    }

    public static PDFSoftwareIdentifier newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        final CosDictionary cosDictionary =
            PDFCosObject.newCosDictionary(pdfDocument);
        final PDFSoftwareIdentifier softwareIdentifier =
            new PDFSoftwareIdentifier(cosDictionary);
        // Type is the only key written at creation; the version, OS and URI keys are left to the
        // caller.
        softwareIdentifier.setType();
        return softwareIdentifier;
    }

    public static PDFSoftwareIdentifier getInstance(CosObject object)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Returns null when checkNullCosObject yields null; otherwise the cached wrapper for the
        // object, or a new one when none is cached.
        if (null == PDFCosObject.checkNullCosObject(object))
        {
            return null;
        }
        else
        {
            PDFSoftwareIdentifier softwareIdentifier = PDFCosObject.getCachedInstance(
                    object, PDFSoftwareIdentifier.class);

            return (null == softwareIdentifier) ?
                new PDFSoftwareIdentifier(object):softwareIdentifier;
        }
    }

    /* H accessor methods */
    public CosArray getUpperBoundVersion()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // H is the upper bound; its inclusiveness is stored separately under HI.
        return getDictionaryArrayValue(ASName.k_H);
    }

    public void setUpperBoundVersion(CosArray upperBoundVersion)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // No check on the argument; the array goes straight to setDictionaryValue, so its elements
        // are not validated as a version here.
        setDictionaryValue(ASName.k_H, upperBoundVersion);
    }

    public boolean hasUpperBoundVersion()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_H);
    }

    /* Type accessor methods */
    public ASName getType()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    public void setType()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Public and argument-free, it always writes the same SoftwareIdentifier name, so calling
        // it again after newInstance only rewrites that value.
        setDictionaryNameValue(ASName.k_Type,
            ASName.create("SoftwareIdentifier"));
    }

    public boolean hasType()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }

    /* OS accessor methods */
    public CosArray getOS()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_OS);
    }

    public void setOS(CosArray osArray)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // Like the version setters, the OS array is stored without any check on its contents.
        setDictionaryValue(ASName.k_OS, osArray);
    }

    public boolean hasOS()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_OS);
    }

    /* U accessor methods */
    public ASString getSoftwareURI()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_U);
    }

    public void setSoftwareURI(ASString softwareURI)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // The ASString and byte-array overloads both write U, so a later call through either
        // replaces the earlier value.
        setDictionaryASStringValue(ASName.k_U, softwareURI);
    }

    public void setSoftwareURI(byte[] softwareURI)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // Bytes are stored through setDictionaryByteArrayValue; the getter above reads U back with
        // getDictionaryStringValue.
        setDictionaryByteArrayValue(ASName.k_U, softwareURI);
    }

    public boolean hasSoftwareURI()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_U);
    }

    /* HI accessor methods */
    public boolean getUpperBoundInclusive()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Returns a primitive boolean, which has no null to signal a missing key; call
        // hasUpperBoundInclusive to learn whether HI is present.
        return getDictionaryBooleanValue(ASName.k_HI);
    }

    public void setUpperBoundInclusive(boolean hI)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        setDictionaryBooleanValue(ASName.k_HI, hI);
    }

    public boolean hasUpperBoundInclusive()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_HI);
    }

    /* L accessor methods */
    public CosArray getLowerBoundVersion()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // L is the lower bound; its inclusiveness is stored separately under LI.
        return getDictionaryArrayValue(ASName.k_L);
    }

    public void setLowerBoundVersion(CosArray lowerBoundVersion)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_L, lowerBoundVersion);
    }

    public boolean hasLowerBoundVersion()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_L);
    }

    /* LI accessor methods */
    public boolean getLowerBoundInclusive()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Same as getUpperBoundInclusive: use hasLowerBoundInclusive to tell whether LI is
        // present.
        return getDictionaryBooleanValue(ASName.k_LI);
    }

    public void setLowerBoundInclusive(boolean lI)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        setDictionaryBooleanValue(ASName.k_LI, lI);
    }

    public boolean hasLowerBoundInclusive()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_LI);
    }
}

package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecificationList;

/**
 * Represent the Documents/StructTreeRoot/MarkInfo dictionary.
 */
public class PDFMarkInfo extends PDFCosDictionary
{
    /**
     * Private. Use newInstance for a fresh dictionary, or getInstance to wrap an existing one.
     */
    private PDFMarkInfo(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Returns a new, empty MarkInfo dictionary.
     *
     * @param pdfDoc a target document that the object will belongs to.
     * @return a new MarkInfo dictionary.
     * @throws PDFInvalidDocumentException if target document is not valid.
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFMarkInfo newInstance(PDFDocument pdfDoc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosDictionary = newCosDictionary(pdfDoc);
        return new PDFMarkInfo(cosDictionary);
    }

    public static PDFMarkInfo getInstance(CosObject cosObject) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFMarkInfo retVal = null;
        // A null result from checkNullCosObject returns null. Otherwise a cached wrapper for the
        // same dictionary is reused when present.
        if( checkNullCosObject(cosObject) != null)
        {
            retVal = getCachedInstance(cosObject, PDFMarkInfo.class);
            if (retVal == null)
                retVal = new PDFMarkInfo(cosObject);
        }
        return retVal;
    }

    /**
     * Check MarkInfo dictionary from the UserProperties point of view.
     * @return the UserProperties flag from MarkInfo dictionary.
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean getUserProperties()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // hasUserProperties tells whether the key is present at all, which this getter alone
        // cannot show.
        return getDictionaryBooleanValue(ASName.k_UserProperties);
    }

    /**
     * Set the UserProperties flag into the MarkInfo dictionary.
     * The UserProperties flag means whether the document contains the user properties.
     * If it's present and it's set to true, the structure tree containes elements
     * with a User Properties dictionary.
     * @param userProperties set the UserProperties flag.
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void setUserProperties(Boolean userProperties)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Takes a Boolean object, not a primitive, so a null reference is passed on as is.
        // setSuspects takes a primitive instead.
        setDictionaryBooleanValue(ASName.k_UserProperties, userProperties);
    }

    /**
     * Return true if the MarkInfo dictionary has UserProperties flag.
     */
    public boolean hasUserProperties()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_UserProperties);
    }

    /***
     * Check MarkInfo dictionary from the "marked content" point of view.
     * @return the Marked flag.
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean getMarked()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Pair this with hasMarked to tell a missing Marked key from a stored value.
        return getDictionaryBooleanValue(ASName.k_Marked);
    }

    /**
     * Set the Marked flag into the MarkInfo dictionary.
     *
     * @param marked value of the Marked flag is written into the MarkInfo dictionary.
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void setMarked(Boolean marked)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Boolean object, so null reaches setDictionaryBooleanValue unchanged.
        setDictionaryBooleanValue(ASName.k_Marked, marked);
    }

    /**
     * Return true if the MarkInfo dictionary has Marked flag.
     */
    public boolean hasMarked()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Marked);
    }

    /***
     * Check MarkInfo dictionary from the "Suspects" point of view.
     * @return the Suspects flag.
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean getSuspects()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryBooleanValue(ASName.k_Suspects);
    }

    /**
     * Set the Suspects flag into the MarkInfo dictionary.
     *
     * @param suspects value of the Suspects flag is written into the MarkInfo dictionary.
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void setSuspects(boolean suspects)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The primitive is boxed here, so a null value can never be written through this setter.
        setDictionaryBooleanValue(ASName.k_Suspects, Boolean.valueOf(suspects));
    }

    /**
     * Return true if the MarkInfo dictionary has Suspects flag.
     */
    public boolean hasSuspects()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Suspects);
    }

    /**
     * Returns file specifications associated with the document.
     *
     * @return the document level associated files.
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public PDFFileSpecificationList getAssociatedFiles()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Whatever getDictionaryCosObjectValue returns for AF goes straight to
        // PDFFileSpecificationList.getInstance.
        return PDFFileSpecificationList
            .getInstance(getDictionaryCosObjectValue(ASName.k_AF));
    }

    /**
     * Sets the document level associated files.
     *
     * @param associatedFiles this are set as the values for the document level AF entry.
     * @throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void setAssociatedFiles(PDFFileSpecificationList associatedFiles)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Writes the list under the AF key of this MarkInfo dictionary.
        setDictionaryValue(ASName.k_AF, associatedFiles);
    }
}

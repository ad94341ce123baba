package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestination;

/**
 * Go-to action whose target is held in the D entry.
 */
public class PDFActionGoTo extends PDFAction
{
    /**
     * Use this constructor for representing an existing instance
     *
     * @param cosObject
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     */
    private PDFActionGoTo(final CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObject);
    }

    /**
     * Use this contructor for representing a new instance.
     *
     * @param pdfDocument
     * @param destination
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     */
    private PDFActionGoTo(final PDFDocument pdfDocument, PDFDestination destination)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The base constructor writes Type, then S is set, then D.
        super(pdfDocument);
        this.setSubtype(ASName.k_GoTo);
        this.setDestination(destination);
    }

    /**
     * Returns a non-null instance of PDFActionGoTo if the cosObject specified is not null.
     *
     * @param cosObject
     * @return PDFActionGoTo instance
     * @throws PDFInvalidDocumentException
     */
    public static PDFActionGoTo getInstance(final CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // When checkNullCosObject reports null, the result is null. Otherwise the cached wrapper
        // for this object is reused when one exists.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }
        PDFActionGoTo action = PDFCosObject.getCachedInstance(cosObject, PDFActionGoTo.class);
        if (action == null) {
            action = new PDFActionGoTo(cosObject);
        }
        return action;
    }

    /**
     * Returns an instance of PDFActionGoto containing a in-memory CosDictionary object for this action.
     *
     * @param pdfDocument
     * @throws PDFInvalidDocumentException
     */
    public static PDFActionGoTo newSkeletonInstance(final PDFDocument pdfDocument)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Type and S are written directly, so the result has no D entry until setDestination is
        // called.
        CosDictionary cosDictionary = PDFCosObject.newCosDictionary(pdfDocument);
        cosDictionary.put(ASName.k_Type, ASName.k_Action);
        cosDictionary.put(ASName.k_S, ASName.k_GoTo);
        return getInstance(cosDictionary);
    }

    /**
     * Return a new goto action created with the destination specified and the pdfDocument provided.
     *
     * @param pdfDocument
     * @param pdfDestination
     * @return PDFActionGoto added with the destination specified.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFActionGoTo newInstance(
            final PDFDocument pdfDocument,
            final PDFDestination pdfDestination
    ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null is rejected before any dictionary is created in the document.
        if (pdfDestination == null) {
            throw new PDFInvalidDocumentException("Destination can't be null, it's a required field.");
        }
        return new PDFActionGoTo(pdfDocument, pdfDestination);
    }

    /**
     * @return True if a destination is present in this Action.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasDestination() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Skeleton instances and wrapped dictionaries may lack D, so check this before using
        // getDestination.
        return this.dictionaryContains(ASName.k_D);
    }

    /**
     * @return returns a PDFDestination object corresponding to the destination value of this action
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public PDFDestination getDestination() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        return PDFDestination.getInstance(this.getDictionaryCosObjectValue(ASName.k_D));
    }

    /**
     * @param destination
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     */
    public void setDestination(PDFDestination destination) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unlike newInstance, this performs no null check.
        this.setDictionaryValue(ASName.k_D, destination);
    }
}

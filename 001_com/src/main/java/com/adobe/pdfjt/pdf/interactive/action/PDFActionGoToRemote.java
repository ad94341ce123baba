package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestination;

/**
 * GoToR action: a destination (D) in another file named by a file specification (F), with an
 * optional NewWindow flag. PDFActionGoToEmbedded extends it, which is why the two non-private
 * constructors are protected.
 */
public class PDFActionGoToRemote
    extends PDFAction
{
    /**
     * Constructor to create a PDFAction from an existing CosObject.
     * <p>
     * This new PDFAction is now attached to the
     * PDF document associated with the CosObject.
     * CosObject should be a valid PDF CosDictionary object and a
     * ValidpdfEntry should be set to a valid pdfAttributeEntry.
     * @param valueEntry  The original CosObject cos entry
     * @exception PDFInvalidDocumentException If the given CosObject
     *            does not represent valid PDF document object.
     *
     */

    protected PDFActionGoToRemote(CosObject valueEntry)  throws PDFInvalidDocumentException
    {
        super(valueEntry);
    }

    /**
     * Constructor to create a PDFAction in the given document.
     * @param destDoc document the action belongs to
     * @exception  PDFIOException - Indicates an io exception.
     * @exception PDFInvalidDocumentException If the given document
     *            is not valid.
     *
     */

    protected PDFActionGoToRemote(PDFDocument destDoc)  throws PDFInvalidDocumentException,
                                                               PDFIOException,
                                                               PDFSecurityException
    {
        // Sets no subtype; the subclass and newSkeletonInstance write S themselves.
        super(destDoc);
    }

    /**
     * Constructor to create a PDFAction from a PDFDestination object.
     * @param destObject  Destination object associated with the Action
     * @exception  PDFIOException - Indicates an io exception.
     * @exception PDFInvalidDocumentException If the given document
     *            is not valid.
     *
     */
    private PDFActionGoToRemote(PDFDocument destDoc,
                                PDFDestination destObject,
                                PDFFileSpecification fileSpec) throws PDFInvalidDocumentException,
                                            PDFIOException,
                                            PDFSecurityException
    {
        // Order is subtype, then D, then F; the values go to the setters exactly as given.
        super(destDoc);
        setSubtype(ASName.k_GoToR);
        setDestination(destObject);
        setFileSpecification(fileSpec);
    }


    public static PDFActionGoToRemote getInstance(CosObject baseObject)  throws PDFInvalidDocumentException
    {
        // A null COS object yields null rather than a wrapper.
        if (PDFCosObject.checkNullCosObject(baseObject) == null)
        {
            return null;
        }

        // A cached wrapper for this COS object is reused; a new one is built only when none is
        // found.
        PDFActionGoToRemote thisObj = PDFCosObject.getCachedInstance(baseObject, PDFActionGoToRemote.class);


        if (thisObj == null)
        {
            thisObj = new PDFActionGoToRemote(baseObject);
        }

        return thisObj;
    }

    public static PDFActionGoToRemote newSkeletonInstance(PDFDocument pdfDoc)  throws PDFInvalidDocumentException,
                                                                                       PDFIOException,
                                                                                       PDFSecurityException
    {
        CosDictionary cosDictObj = PDFCosObject.newCosDictionary(pdfDoc);

        cosDictObj.put(ASName.k_Type, ASName.k_Action);

        // The skeleton holds only Type and S; D and F are left for the caller.
        cosDictObj.put(ASName.k_S, ASName.k_GoToR);

        return new PDFActionGoToRemote(cosDictObj);
    }

    ///////
    // newInstances
    ///////
    public static PDFActionGoToRemote newInstance(PDFDocument pdfDoc,
                                               PDFDestination destination,
                                               PDFFileSpecification fileSpec)  throws PDFInvalidDocumentException,
                                                                                      PDFIOException,
                                                                                      PDFSecurityException
    {
        return new PDFActionGoToRemote(pdfDoc, destination, fileSpec);
    }

    public boolean hasDestination() throws PDFInvalidDocumentException,
                                                PDFIOException ,
                                                PDFSecurityException
    {
        // Reports only whether the D key is present.
        return dictionaryContains(ASName.k_D);
    }


    public PDFDestination getDestination() throws PDFIOException,
                                               PDFInvalidDocumentException,
                                               PDFSecurityException
    {
        // Reads D with no presence check; hasDestination tells whether the key exists.
        return PDFDestination.getInstance(getDictionaryCosObjectValue(ASName.k_D));
    }

    public void setDestination(PDFDestination value) throws PDFInvalidDocumentException,
                                                            PDFIOException,
                                                            PDFSecurityException
    {
       setDictionaryValue(ASName.k_D, value);
    }


    public boolean hasFileSpecification() throws PDFInvalidDocumentException,
                                                        PDFIOException ,
                                                        PDFSecurityException
    {
        return dictionaryContains(ASName.k_F);
    }


    public PDFFileSpecification getFileSpecification() throws PDFInvalidDocumentException,
                                               PDFIOException ,
                                               PDFSecurityException
    {
        return PDFFileSpecification.getInstance(getDictionaryCosObjectValue(ASName.k_F));
    }

    public void setFileSpecification(PDFFileSpecification value) throws PDFInvalidDocumentException,
                                               PDFIOException ,
                                               PDFSecurityException
    {
        setDictionaryValue(ASName.k_F, value);
    }


    /////////
    // New Window
    /////////

    public boolean hasNewWindow() throws PDFInvalidDocumentException,
                                             PDFIOException,
                                             PDFSecurityException
    {
        // getNewWindow returns a primitive boolean and so cannot report that the key is absent;
        // this tells absent apart from false.
        return dictionaryContains(ASName.k_NewWindow);
    }


    public boolean  getNewWindow() throws PDFInvalidDocumentException,
                                              PDFIOException ,
                                              PDFSecurityException
    {
        return getDictionaryBooleanValue(ASName.k_NewWindow);
    }

    public void  setNewWindow(boolean newWindow) throws PDFInvalidDocumentException,
                                                       PDFIOException,
                                                       PDFSecurityException
    {
        setDictionaryBooleanValue(ASName.k_NewWindow,
                                  Boolean.valueOf(newWindow));
    }
}

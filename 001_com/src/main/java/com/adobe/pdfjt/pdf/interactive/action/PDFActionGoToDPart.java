package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interchange.documentparts.PDFDPart;

/**
 * Wraps an action dictionary whose S entry is GoToDp; the target document part is kept under the
 * Dp key.
 */
public class PDFActionGoToDPart
    extends PDFAction
{
    /**
     * Constructor to create a PDFActionGoToDPart from an
     * existing CosObject.
     * <p>
     * This new PDFActionGoToDPart is now attached to the
     * PDF document associated with the CosObject.
     * CosObject should be a valid PDF CosDictionary object and a
     * ValidpdfEntry should be set to a valid pdfAttributeEntry.
     * @param valueEntry  The original CosObject cos entry
     * @exception PDFInvalidDocumentException If the given CosObject
     *            does not represent valid PDF document object.
     *
     */

    protected PDFActionGoToDPart(CosObject valueEntry)  throws PDFInvalidDocumentException
    {
        super(valueEntry);
    }

    /**
     * Constructor to create a PDFActionGoToDPart in the given document.
     * @param destDoc  document the action belongs to
     * @exception  PDFIOException - Indicates an io exception.
     * @exception PDFInvalidDocumentException If the given document
     *            is not valid.
     *
     */

    protected PDFActionGoToDPart(PDFDocument destDoc)  throws PDFInvalidDocumentException,
                                                              PDFIOException,
                                                              PDFSecurityException
    {
        super(destDoc);
    }


    /**
     * Constructor to create a PDFActionGoToDPart from a
     * PDFDPart object.
     * @param destDoc document associated with the action
     * @param destObject  document part associated with the Action
     * @exception  PDFIOException - Indicates an io exception.
     * @exception PDFInvalidDocumentException If the given document
     *            is not valid.
     *
     */
    private PDFActionGoToDPart(PDFDocument destDoc,
                               PDFDPart destObject)  throws PDFInvalidDocumentException,
                                                            PDFIOException,
                                                            PDFSecurityException
    {
        // The subtype is written before the Dp entry, so the dictionary already names its action
        // type when the target is added.
        super(destDoc);
        setSubtype(ASName.k_GoToDp);
        setDpat(destObject);
    }

    /**
        Get a pointer to the PDFActionGoToDPart object
        associated with the given General PDF COS instance.
      @param baseObject must be a valid PDF COS object.
     */
    public static PDFActionGoToDPart getInstance(CosObject baseObject)  throws PDFInvalidDocumentException
    {

        // A null COS object yields null rather than a wrapper, so callers must check the result.
        if (PDFCosObject.checkNullCosObject(baseObject) == null)
        {
            return null;
        }

        // A cached wrapper for this COS object is reused when one exists; a new one is built only
        // when the lookup returns null.
        PDFActionGoToDPart thisObj = PDFCosObject.getCachedInstance(baseObject, PDFActionGoToDPart.class);


        if (thisObj == null)
        {
            thisObj = new PDFActionGoToDPart(baseObject);
        }

        return thisObj;
    }

    public static PDFActionGoToDPart newSkeletonInstance(PDFDocument pdfDoc)  throws PDFInvalidDocumentException,
                                                                                     PDFIOException,
                                                                                     PDFSecurityException
    {
        // Type and S are put straight into the new dictionary, so the skeleton has no Dp entry
        // until setDpat is called.
        CosDictionary cosDictObj = PDFCosObject.newCosDictionary(pdfDoc);

        cosDictObj.put(ASName.k_Type, ASName.k_Action);

        cosDictObj.put(ASName.k_S, ASName.k_GoToDp);

        return new PDFActionGoToDPart(cosDictObj);
    }



    /*********************************
     * Public Methods.
     *********************************/

    public static PDFActionGoToDPart newInstance(PDFDocument pdfDoc,
                                              PDFDPart    dPart)  throws PDFInvalidDocumentException,
                                                                         PDFIOException,
                                                                         PDFSecurityException
    {
        return new PDFActionGoToDPart(pdfDoc, dPart);
    }


    public void  setDpat(PDFDPart dPart) throws PDFInvalidDocumentException,
                                                   PDFIOException,
                                                   PDFSecurityException
    {
        // Written under Dp, the same key getDpart reads back.
        setDictionaryValue(ASName.k_Dp,
                           dPart);
    }

    public PDFDPart getDpart() throws PDFInvalidDocumentException,
                                              PDFIOException,
                                              PDFSecurityException
    {
        // Reads the Dp entry and wraps it as a PDFDPart on each call.
        return  PDFDPart.getInstance(getDictionaryValue(ASName.k_Dp));
    }


}

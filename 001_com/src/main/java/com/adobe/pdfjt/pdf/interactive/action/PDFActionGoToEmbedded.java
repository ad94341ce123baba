package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestination;

/**
 * GoToE action. It inherits the D, F and NewWindow accessors from PDFActionGoToRemote and adds the
 * T target entry.
 */
public class PDFActionGoToEmbedded
    extends PDFActionGoToRemote
{
    /**
     * Constructor to create a PDFActionGoToEmbedded from an
     * existing CosObject.
     * <p>
     * This new PDFActionGoToEmbedded is now attached to the
     * PDF document associated with the CosObject.
     * CosObject should be a valid PDF CosDictionary object and a
     * ValidpdfEntry should be set to a valid pdfAttributeEntry.
     * @param valueEntry  The original CosObject cos entry
     * @exception PDFInvalidDocumentException If the given CosObject
     *            does not represent valid PDF document object.
     *
     */

    private PDFActionGoToEmbedded(CosObject valueEntry)  throws PDFInvalidDocumentException
    {
        super(valueEntry);
    }

    /**
     * Constructor to create a PDFActionGoToEmbedded from a
     * PDFDestination object.
     * @param destDoc document associated with the destination
     * @param destObject  Destination object associated with the Action
     * @exception  PDFIOException - Indicates an io exception.
     * @exception PDFInvalidDocumentException If the given document
     *            is not valid.
     *
     */
    private PDFActionGoToEmbedded(PDFDocument destDoc,
                                  PDFDestination destObject) throws PDFInvalidDocumentException,
                                                                    PDFIOException,
                                                                    PDFSecurityException
    {
        // The one-argument parent constructor sets no subtype, so GoToE set here is the only S
        // value written.
        super(destDoc);
        setSubtype(ASName.k_GoToE);
        setDestination(destObject);
    }


    /**
        Get a pointer to the PDFActionGoToEmbedded object
        associated with the given General PDF COS instance.
      @param baseObject must be a valid PDF COS object.
     */
    public static PDFActionGoToEmbedded getInstance(CosObject baseObject)  throws PDFInvalidDocumentException
    {

        // A null COS object yields null rather than a wrapper.
        if (PDFCosObject.checkNullCosObject(baseObject) == null)
        {
            return null;
        }

        // A cached wrapper for this COS object is reused; a new one is built only when none is
        // found.
        PDFActionGoToEmbedded thisObj = PDFCosObject.getCachedInstance(baseObject, PDFActionGoToEmbedded.class);


        if (thisObj == null)
        {
            thisObj = new PDFActionGoToEmbedded(baseObject);
        }

        return thisObj;
    }

    public static PDFActionGoToEmbedded newSkeletonInstance(PDFDocument pdfDoc)  throws PDFInvalidDocumentException,
                                                                                        PDFIOException,
                                                                                        PDFSecurityException
    {
        CosDictionary cosDictObj = PDFCosObject.newCosDictionary(pdfDoc);

        cosDictObj.put(ASName.k_Type, ASName.k_Action);

        // The skeleton carries only Type and S; D, F and T are left for the caller.
        cosDictObj.put(ASName.k_S, ASName.k_GoToE);

        return new PDFActionGoToEmbedded(cosDictObj);
    }

    /*********************************
     * Public Methods.
     *********************************/
    ///////
    // newInstances
    ///////
    public static PDFActionGoToEmbedded newInstance(PDFDocument pdfDoc,
                                                    PDFDestination destObj)  throws PDFInvalidDocumentException,
                                                                                    PDFIOException,
                                                                                    PDFSecurityException
    {
        // Every GoToE action built through these factories needs a destination, so null is refused
        // before anything is constructed.
        if (destObj == null)
        {
            throw new PDFInvalidDocumentException("Destination is a required key");
        }

        return new PDFActionGoToEmbedded(pdfDoc,
                                         destObj);
    }

    /**
     * @param target Specifies the target subdocument and attachment. If this
    parameter is missing, the embedded file specification (f) must be provided
    to identify the target file.
     */
    public static PDFActionGoToEmbedded newInstance(PDFDocument pdfDoc,
                                                    PDFEmbeddedTarget target,
                                                    PDFDestination destObj,
                                                    PDFFileSpecification f)  throws PDFInvalidDocumentException,
                                                                                    PDFIOException,
                                                                                    PDFSecurityException,
                                                                                    PDFInvalidParameterException
    {
        // Delegates to the two-argument form, so a null destObj throws PDFInvalidDocumentException
        // before f or target are looked at.
        PDFActionGoToEmbedded lGoToEaction = newInstance(pdfDoc,
                                       destObj);

        // When both f and target are given, both entries are written.
        if (f != null)
        {
            lGoToEaction.setFileSpecification(f);
        }

        if (target != null)
        {
            lGoToEaction.setEmbeddedTarget(target);
        }
        else if (f == null)
        {
          // Reached only when target and f are both null; at least one of them must identify the
          // embedded file.
          throw new PDFInvalidParameterException("Target dictionary required if no File Spec is specified");
        }

        return lGoToEaction;
    }


    public boolean hasEmbeddedTarget() throws PDFInvalidDocumentException,
                                                  PDFIOException ,
                                                  PDFSecurityException
    {
        // Reports only whether the T key is present.
        return dictionaryContains(ASName.k_T);
    }


    public PDFEmbeddedTarget getEmbeddedTarget() throws PDFInvalidDocumentException,
                                               PDFIOException ,
                                               PDFSecurityException
    {
        // The key is checked first, so an absent T gives null rather than a wrapper.
        if (dictionaryContains(ASName.k_T))
        {
            return PDFEmbeddedTarget.getInstance(getDictionaryCosObjectValue(ASName.k_T));
        }

        return null;
    }

    public void setEmbeddedTarget(PDFEmbeddedTarget value) throws PDFInvalidDocumentException,
                                               PDFIOException ,
                                               PDFSecurityException
    {
        setDictionaryValue(ASName.k_T, value);
    }
}

/*
 * Wraps a PDF action dictionary whose subtype is Launch and gives typed access to three of its
 * entries: the file specification (F), the new-window flag (NewWindow) and the Windows launch
 * parameters (Win). Instances come from three places. getInstance reuses the cached wrapper for a
 * dictionary already read. newSkeletonInstance writes only the Type and S entries. newInstance
 * also demands a file specification. Every accessor reads or writes the one dictionary held by
 * PDFAction.
 */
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

public class PDFActionLaunch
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

    private PDFActionLaunch(CosObject valueEntry)  throws PDFInvalidDocumentException
    {
        super(valueEntry);
    }


    /**
     * Order matters here. super(destDoc) creates the action dictionary in the document, setSubtype
     * marks it as Launch, and only then is F written. Because setFileSpecification throws on null,
     * this path never leaves F unset.
     */
    private PDFActionLaunch(PDFDocument destDoc,
                            PDFFileSpecification fileSpec)  throws PDFInvalidDocumentException,
                                                                   PDFIOException,
                                                                   PDFSecurityException
    {
        super(destDoc);
        setSubtype(ASName.k_Launch);
        setFileSpecification(fileSpec);
    }


    /**
     * Returns null when checkNullCosObject reports no object. Otherwise it returns the cached
     * wrapper for this dictionary, so repeated lookups share one PDFActionLaunch, and it builds a
     * new one only on a cache miss.
     */
    public static PDFActionLaunch getInstance(CosObject baseObject)  throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(baseObject) == null)
        {
            return null;
        }

        PDFActionLaunch thisObj = PDFCosObject.getCachedInstance(baseObject, PDFActionLaunch.class);


        if (thisObj == null)
        {
            thisObj = new PDFActionLaunch(baseObject);
        }

        return thisObj;
    }

    /**
     * Builds a bare Launch action, bypassing the null check that newInstance and
     * setFileSpecification enforce. The result has no F entry until setFileSpecification is
     * called.
     */
    public static PDFActionLaunch newSkeletonInstance(PDFDocument pdfDoc)  throws PDFInvalidDocumentException,
                                                                                  PDFIOException,
                                                                                  PDFSecurityException
    {
        CosDictionary cosDictObj = PDFCosObject.newCosDictionary(pdfDoc);
        cosDictObj.put(ASName.k_Type, ASName.k_Action);
        cosDictObj.put(ASName.k_S, ASName.k_Launch);
        return new PDFActionLaunch(cosDictObj);
    }

    /*********************************
     * Public Methods.
     *********************************/

    public static PDFActionLaunch newInstance(PDFDocument pdfDoc,
                                              PDFFileSpecification fileSpec) throws PDFIOException,
                                                                                    PDFInvalidDocumentException,
                                                                                    PDFSecurityException
    {
        // Rejecting null before the constructor runs keeps a half-built action dictionary from
        // being created in the document when the file specification is missing.
        if (fileSpec == null)
        {
            throw new PDFInvalidDocumentException("File Specification is a required key");
        }
        return new PDFActionLaunch(pdfDoc,
                                   fileSpec);
    }



    public boolean hasFileSpecification() throws PDFInvalidDocumentException,
                                                 PDFIOException ,
                                                 PDFSecurityException
    {
        return dictionaryContains(ASName.k_F);
    }


    /**
     * There is no presence check, so call hasFileSpecification first when F may be absent.
     */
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

        // F cannot be cleared through this setter. A null value throws the same exception
        // newInstance uses, so the entry can only be replaced here.
        if (value == null)
        {
            throw new PDFInvalidDocumentException("File Specification is a required key");
        }
        setDictionaryValue(ASName.k_F, value);
    }




    ////////
    // New Window
    ////////
    public boolean hasNewWindow() throws PDFInvalidDocumentException,
                                               PDFIOException,
                                               PDFSecurityException
    {
        return dictionaryContains(ASName.k_NewWindow);
    }


    public boolean  getNewWindow() throws PDFInvalidDocumentException,
                                                PDFIOException ,
                                                PDFSecurityException
    {
        // The primitive result cannot signal a missing entry; hasNewWindow tells whether NewWindow
        // is stored at all.
        return getDictionaryBooleanValue(ASName.k_NewWindow);
    }

    public void  setNewWindow(boolean newWindow) throws PDFInvalidDocumentException,
                                                          PDFIOException,
                                                          PDFSecurityException
    {
        // The flag is always written, so passing false stores an explicit NewWindow entry rather
        // than removing it.
        setDictionaryBooleanValue(ASName.k_NewWindow,
                                  Boolean.valueOf(newWindow));
    }



    public boolean hasWindowsLaunchParameters() throws PDFInvalidDocumentException,
                                                         PDFIOException,
                                                         PDFSecurityException
    {
        return dictionaryContains(ASName.k_Win);
    }

    public PDFWindowsLaunchParameters getWindowsLaunchParameters() throws PDFInvalidDocumentException,
                                                       PDFIOException,
                                                       PDFSecurityException
    {
        // Wraps the Win dictionary in PDFWindowsLaunchParameters; test with
        // hasWindowsLaunchParameters first when Win may be missing.
        return PDFWindowsLaunchParameters.getInstance(getDictionaryCosObjectValue(ASName.k_Win));
    }

    public void setWindowsLaunchParameters(PDFWindowsLaunchParameters value) throws PDFInvalidDocumentException,
                                                       PDFIOException,
                                                       PDFSecurityException
    {
       setDictionaryValue(ASName.k_Win, value);
    }
}

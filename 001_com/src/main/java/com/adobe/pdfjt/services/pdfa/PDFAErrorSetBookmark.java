package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFABookmarkErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;

import java.util.ArrayList;

/**
 * The set of standards-conformance errors that relate to a bookmark.
 */
public class PDFAErrorSetBookmark extends PDFAErrorSet
{
    /**
     * An instance of a PDFAErrorSetBookmark.
     * The errors contained by this instance can be iterated over.
     */
    public PDFAErrorSetBookmark()
    {
        // Binds this set to PDFABookmarkErrorCode. Codes from the annotation or catalog enums
        // cannot be stored here, even where the constant names match.
        super(PDFABookmarkErrorCode.class);
    }
    
    /**
     * Creates a new instance of the set and adds the passed in error code.
     * @param eCode The error code.
     */
    public PDFAErrorSetBookmark(PDFAErrorCode eCode)
    {
        this();
        // eCode must be a PDFABookmarkErrorCode, otherwise the add throws ClassCastException.
        addErrorCode(eCode);
    }

    /**
     * Returns true if actionNotAllowed error occurred.
     * @return true if actionNotAllowed error occurred
     */
    public boolean actionNotAllowed()
    {
        return errorCodeSet(PDFABookmarkErrorCode.actionNotAllowed);
    }
    
    /**
     * Returns true if actionLaunchPresent error occurred.
     * @return true if actionLaunchPresent error occurred
     */
    public boolean actionLaunchPresent()
    {
        // This tests actionLaunchNotAllowed. The "...Present" accessors of this class map to the
        // "...NotAllowed" codes.
        return errorCodeSet(PDFABookmarkErrorCode.actionLaunchNotAllowed);
    }

    /**
     * Returns true if actionSoundPresent error occurred.
     * @return true if actionSoundPresent error occurred
     */
    public boolean actionSoundPresent()
    {
        return errorCodeSet(PDFABookmarkErrorCode.actionSoundNotAllowed);
    }

    /**
     * Returns true if actionMoviePresent error occurred.
     * @return true if actionMoviePresent error occurred
     */
    public boolean actionMoviePresent()
    {
        return errorCodeSet(PDFABookmarkErrorCode.actionMovieNotAllowed);
    }

    /**
     * Returns true if actionResetFormNotPresent error occurred.
     * @return true if actionResetFormNotPresent error occurred
     */
    public boolean actionResetFormNotPresent()
    {
        return errorCodeSet(PDFABookmarkErrorCode.actionResetFormNotAllowed);
    }

    /**
     * Returns true if actionImportDataPresent error occurred.
     * @return true if actionImportDataPresent error occurred
     */
    public boolean actionImportDataPresent()
    {
        return errorCodeSet(PDFABookmarkErrorCode.actionImportDataNotAllowed);
    }

    /**
     * Returns true if actionJavaScriptPresent error occurred.
     * @return true if actionJavaScriptPresent error occurred
     */
    public boolean actionJavaScriptPresent()
    {
        return errorCodeSet(PDFABookmarkErrorCode.actionJavaScriptNotAllowed);
    }

    /**
     * Returns true if actionSetStatePresent error occurred.
     * @return true if actionSetStatePresent error occurred
     */
    public boolean actionSetStatePresent()
    {
        return errorCodeSet(PDFABookmarkErrorCode.actionSetStateNotAllowed);
    }

    /**
     * Returns true if actionNoOpPresent error occurred.
     * @return true if actionNoOpPresent error occurred
     */
    public boolean actionNoOpPresent()
    {
        return errorCodeSet(PDFABookmarkErrorCode.actionNoOpNotAllowed);
    }
    
    /**
     * Returns true if nullPageAsDestination error occurred.
     * @return true if nullPageAsDestination error occurred
     */
    public boolean nullPageAsDestination()
    {
        return errorCodeSet(PDFABookmarkErrorCode.nullPageAsDestination);
    }

    /**
     * {@inheritDoc}
     */
    public boolean pdfGeneralFailure()
    {
        // This tests the general failure constant of the bookmark enum.
        return errorCodeSet(PDFABookmarkErrorCode.pdfGeneralFailure);
    }
    
    /**
     * Returns the set of standards-conformance errors in this error set.
     *  
     * @return errors as implementation specific message
     */
    public String toString()
    {
        // Message order follows the checks below, starting with the general failure. An empty set
        // prints as "PDFAErrorSetBookmark []".
        ArrayList msg = new ArrayList(10);
        
        if (pdfGeneralFailure())
        {
            msg.add("pdf general failure");
        }
        
        if (actionNotAllowed())
        {
            msg.add("action not allowed");
        }

        if (actionLaunchPresent())
        {
            msg.add("action launch not allowed");
        }

        if (actionSoundPresent())
        {
            msg.add("action sound not allowed");
        }

        if (actionMoviePresent())
        {
            msg.add("action movie not allowed");
        }

        if (actionResetFormNotPresent())
        {
            msg.add("action resetform not allowed");
        }

        if (actionImportDataPresent())
        {
            msg.add("action import data not allowed");
        }

        if (actionJavaScriptPresent())
        {
            msg.add("action javascript not allowed");
        }

        if (actionSetStatePresent())
        {
            msg.add("action set state not allowed");
        }

        if (actionNoOpPresent())
        {
            msg.add("action no-op not allowed");
        }
        
        // This is reported last. The text says "invalid page" for the nullPageAsDestination code.
        if (nullPageAsDestination())
        {
            msg.add("destination for action specifies invalid page");
        }
        
        return super.toString() + " " + msg;
    }
}

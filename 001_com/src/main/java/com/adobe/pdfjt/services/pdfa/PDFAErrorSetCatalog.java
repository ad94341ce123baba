package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFACatalogErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;

import java.util.ArrayList;

/**
 * The set of standards-conformance errors relating to a catalog.
 */
public class PDFAErrorSetCatalog extends PDFAErrorSet
{
    /**
     * An instance of a PDFAErrorSetCatalog.
     * The errors contained by this instance can be iterated over.
     */
    public PDFAErrorSetCatalog()
    {
        // Binds this set to PDFACatalogErrorCode. Only codes of that enum can be added.
        super(PDFACatalogErrorCode.class);
    }
    
    /**
     * Creates a new instance of the set and adds the passed in error code.
     * @param eCode The error code.
     */
    public PDFAErrorSetCatalog(PDFAErrorCode eCode)
    {
        this();
        // eCode must be a PDFACatalogErrorCode, otherwise the add throws ClassCastException.
        addErrorCode(eCode);
    }

    /**
     * Returns true if openActionNotAllowed error occurred.
     * @return true if openActionNotAllowed error occurred
     */
    public boolean openActionNotAllowed()
    {
        return errorCodeSet(PDFACatalogErrorCode.openActionNotAllowed);
    }

    /**
     * Returns true if additionalActionsNotAllowed error occurred.
     * @return true if additionalActionsNotAllowed error occurred
     */
    public boolean additionalActionsNotAllowed()
    {
        return errorCodeSet(PDFACatalogErrorCode.additionalActionsNotAllowed);
    }

    /**
     * Returns true if optionalContentNotAllowed error occurred.
     * @return true if optionalContentNotAllowed error occurred
     */
    public boolean optionalContentNotAllowed()
    {
        return errorCodeSet(PDFACatalogErrorCode.optionalContentNotAllowed);
    }

    /**
     * Returns true if namedEmbeddedFilesNotAllowed error occurred.
     * @return true if namedEmbeddedFilesNotAllowed error occurred
     */
    public boolean namedEmbeddedFilesNotAllowed()
    {
        return errorCodeSet(PDFACatalogErrorCode.namedEmbeddedFilesNotAllowed);
    }

    /**
     * Returns true if certifyingSignatureNotAllowed error occurred.
     * @return true if certifyingSignatureNotAllowed error occurred
     */
    public boolean certifyingSignatureNotAllowed()
    {
        return errorCodeSet(PDFACatalogErrorCode.certifyingSignatureNotAllowed);
    }

    /**
     * Returns true if xfaNotAllowed error occurred.
     * @return true if xfaNotAllowed error occurred
     */
    public boolean xfaNotAllowed()
    {
        return errorCodeSet(PDFACatalogErrorCode.xfaNotAllowed);
    }

    /**
     * Returns true if namedJavaScriptsNotAllowed error occurred.
     * @return true if namedJavaScriptsNotAllowed error occurred
     */
    public boolean namedJavaScriptsNotAllowed()
    {
        return errorCodeSet(PDFACatalogErrorCode.namedJavaScriptsNotAllowed);
    }

    /**
     * Returns true if actionLaunchPresent error occurred.
     * @return true if actionLaunchPresent error occurred
     */
    public boolean actionLaunchPresent()
    {
        // This tests actionLaunchNotAllowed. The other "...Present" accessors likewise map to
        // "...NotAllowed" codes.
        return errorCodeSet(PDFACatalogErrorCode.actionLaunchNotAllowed);
    }

    /**
     * Returns true if actionSoundPresent error occurred.
     * @return true if actionSoundPresent error occurred
     */
    public boolean actionSoundPresent()
    {
        return errorCodeSet(PDFACatalogErrorCode.actionSoundNotAllowed);
    }

    /**
     * Returns true if actionMoviePresent error occurred.
     * @return true if actionMoviePresent error occurred
     */
    public boolean actionMoviePresent()
    {
        return errorCodeSet(PDFACatalogErrorCode.actionMovieNotAllowed);
    }

    /**
     * Returns true if actionResetFormNotPresent error occurred.
     * @return true if actionResetFormNotPresent error occurred
     */
    public boolean actionResetFormNotPresent()
    {
        return errorCodeSet(PDFACatalogErrorCode.actionResetFormNotAllowed);
    }

    /**
     * Returns true if actionImportDataPresent error occurred.
     * @return true if actionImportDataPresent error occurred
     */
    public boolean actionImportDataPresent()
    {
        return errorCodeSet(PDFACatalogErrorCode.actionImportDataNotAllowed);
    }

    /**
     * Returns true if actionJavaScriptPresent error occurred.
     * @return true if actionJavaScriptPresent error occurred
     */
    public boolean actionJavaScriptPresent()
    {
        return errorCodeSet(PDFACatalogErrorCode.actionJavaScriptNotAllowed);
    }

    /**
     * Returns true if actionSetStatePresent error occurred.
     * @return true if actionSetStatePresent error occurred
     */
    public boolean actionSetStatePresent()
    {
        return errorCodeSet(PDFACatalogErrorCode.actionSetStateNotAllowed);
    }

    /**
     * Returns true if actionNoOpPresent error occurred.
     * @return true if actionNoOpPresent error occurred
     */
    public boolean actionNoOpPresent()
    {
        return errorCodeSet(PDFACatalogErrorCode.actionNoOpNotAllowed);
    }
    
    /**
     * Returns true if nullPageAsDestination error occurred.
     * @return true if nullPageAsDestination error occurred
     */
    public boolean nullPageAsDestination()
    {
        return errorCodeSet(PDFACatalogErrorCode.nullPageAsDestination);
    }

    /**
     * {@inheritDoc}
     */
    public boolean pdfGeneralFailure()
    {
        // This tests the general failure constant of the catalog enum.
        return errorCodeSet(PDFACatalogErrorCode.pdfGeneralFailure);
    }
    
    /**
     * Returns the set of standards-conformance errors in this error set.
     *  
     * @return errors as implementation specific message.
     */
    public String toString()
    {
        // Every accessor of this class has a matching check below. Messages appear in check order,
        // not declaration order. For example, a set holding openActionNotAllowed and xfaNotAllowed
        // prints as "PDFAErrorSetCatalog [open action not allowed, xfa not allowed]".
        ArrayList msg = new ArrayList(10);
        
        if (pdfGeneralFailure())
        {
            msg.add("pdf general failure");
        }

        // The open action message comes right after the general failure and before the
        // action-specific messages.
        if (openActionNotAllowed())
        {
            msg.add("open action not allowed");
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
        
        // Additional actions are listed after the action-specific messages, unlike the accessor
        // order.
        if (additionalActionsNotAllowed())
        {
            msg.add("additional actions not allowed");
        }
        
        if (optionalContentNotAllowed())
        {
            msg.add("optional content not allowed");
        }
        
        if (namedEmbeddedFilesNotAllowed())
        {
            msg.add("named embedded files not allowed");
        }
        
        if (certifyingSignatureNotAllowed())
        {
            msg.add("certifying signatures not allowed");
        }
        
        if (xfaNotAllowed())
        {
            msg.add("xfa not allowed");
        }
        
        if (namedJavaScriptsNotAllowed())
        {
            msg.add("named javascripts not allowed");
        }
        
        // This is reported last, with the same text the bookmark set uses for this code.
        if (nullPageAsDestination())
        {
            msg.add("destination for action specifies invalid page");
        }
        
        return super.toString() + " " + msg;
    }
}

package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFAAnnotationErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;

import java.util.ArrayList;

/**
 * The set of standards-conformance errors relating to an annotation dictionary.
 */
public class PDFAErrorSetAnnotation extends PDFAErrorSet
{
    /**
     * An instance of a PDFAErrorSetAnnotation.
     * The errors contained by this instance can be iterated over.
     */
    public PDFAErrorSetAnnotation()
    {
        // Binds this set to PDFAAnnotationErrorCode, so only codes of that enum can be added.
        super(PDFAAnnotationErrorCode.class);
    }
    
    /**
     * Creates a new instance of the set and adds the passed in error code.
     * @param eCode The error code.
     */
    public PDFAErrorSetAnnotation(PDFAErrorCode eCode)
    {
        this();
        // eCode must be a PDFAAnnotationErrorCode, otherwise the add throws ClassCastException.
        addErrorCode(eCode);
    }

    /**
     * Returns true if annotNotAllowed error has occurred.
     * @return whether the annotNotAllowed error occurred
     */
    public boolean annotNotAllowed()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.annotNotAllowed);
    }
    
    /**
     * Returns true if annotFlagsMissing error occurred.
     * @return true if annotFlagsMissing error occurred
     */
    public boolean annotFlagsMissing()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.annotFlagsMissing);
    }

    /**
     * Returns true if error annotFlagPrintNotSet occurred.
     * @return true if annotFlagPrintNotSet error occurred
     */
    public boolean annotFlagPrintNotSet()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.annotFlagPrintNotSet);
    }

    /**
     * Returns true if annotFlagHiddenSet error occurred.
     * @return true if annotFlagHiddenSet error occurred
     */
    public boolean annotFlagHiddenSet()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.annotFlagHiddenSet);
    }

    /**
     * Returns true if annotFlagInvisibleSet error occurred.
     * @return true if annotFlagInvisibleSet error occurred
     */
    public boolean annotFlagInvisibleSet()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.annotFlagInvisibleSet);
    }

    /**
     * Returns true if annotFlagNoViewSet error occurred.
     * @return true if annotFlagNoViewSet error occurred
     */
    public boolean annotFlagNoViewSet()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.annotFlagNoViewSet);
    }

    /**
     * Returns true if textAnnotFlagNoZoomNotSet error occurred.
     * @return true if textAnnotFlagNoZoomNotSet error occurred
     */
    public boolean textAnnotFlagNoZoomNotSet()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.textAnnotFlagNoZoomNotSet);
    }

    /**
     * Returns true if textAnnotFlagNoRotateNotSet error occurred.
     * @return true if textAnnotFlagNoRotateNotSet error occurred
     */
    public boolean textAnnotationFlagNoRotateNotSet()
    {
        // The method name spells out "Annotation", but the code tested is
        // textAnnotFlagNoRotateNotSet.
        return errorCodeSet(PDFAAnnotationErrorCode.textAnnotFlagNoRotateNotSet);
    }

    /**
     * Returns true if markupAnnotHasNonAllowedOpacity error occurred.
     * @return true if markupAnnotHasNonAllowedOpacity error occurred
     */
    public boolean markupAnnotHasNonAllowedOpacity()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.markupAnnotHasNonAllowedOpacity);
    }
    
    /**
     * Returns true if actionNotAllowed error occurred.
     * @return true if actionNotAllowed error occurred
     */
    public boolean actionNotAllowed()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.actionNotAllowed);
    }
    
    /**
     * Returns true if additionalActionsNotAllowed error occurred.
     * @return true if additionalActionsNotAllowed error occurred
     */
    public boolean additionalActionsNotAllowed()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.additionalActionsNotAllowed);
    }

    /**
     * Returns true if rgbPDFA1DestOuputProfileNotFound error occurred.
     * @return true if rgbPDFA1DestOuputProfileNotFound error occurred
     */
    public boolean rgbPDFA1DestOuputProfileNotFound()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.rgbPDFA1DestOuputProfileNotFound);
    }
    
    /**
     * Returns true if normalAppearanceMissing error occurred.
     * @return true if normalAppearanceMissing error occurred
     */
    public boolean normalAppearanceMissing()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.normalAppearanceMissing);
    }

    /**
     * Returns true if nonNormalAppearancesPresent error occurred.
     * @return true if nonNormalAppearancesPresent error occurred
     */
    public boolean nonNormalAppearancesPresent()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.nonNormalAppearancesPresent);
    }
    
    /**
     * Returns true if actionLaunchPresent error occurred.
     * @return true if actionLaunchPresent error occurred
     */
    public boolean actionLaunchPresent()
    {
        // The "...Present" accessors below test the matching "...NotAllowed" code, not a code of
        // their own name.
        return errorCodeSet(PDFAAnnotationErrorCode.actionLaunchNotAllowed);
    }

    /**
     * Returns true if actionSoundPresent error occurred.
     * @return true if actionSoundPresent error occurred
     */
    public boolean actionSoundPresent()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.actionSoundNotAllowed);
    }

    /**
     * Returns true if actionMoviePresent error occurred.
     * @return true if actionMoviePresent error occurred
     */
    public boolean actionMoviePresent()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.actionMovieNotAllowed);
    }

    /**
     * Returns true if actionResetFormNotPresent error occurred.
     * @return true if actionResetFormNotPresent error occurred
     */
    public boolean actionResetFormNotPresent()
    {
        // This accessor tests actionResetFormNotAllowed.
        return errorCodeSet(PDFAAnnotationErrorCode.actionResetFormNotAllowed);
    }

    /**
     * Returns true if actionImportDataPresent error occurred.
     * @return true if actionImportDataPresent error occurred
     */
    public boolean actionImportDataPresent()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.actionImportDataNotAllowed);
    }

    /**
     * Returns true if actionJavaScriptPresent error occurred.
     * @return true if actionJavaScriptPresent error occurred
     */
    public boolean actionJavaScriptPresent()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.actionJavaScriptNotAllowed);
    }

    /**
     * Returns true if actionSetStatePresent error occurred.
     * @return true if actionSetStatePresent error occurred
     */
    public boolean actionSetStatePresent()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.actionSetStateNotAllowed);
    }

    /**
     * Returns true if actionNoOpPresent error occurred.
     * @return true if actionNoOpPresent error occurred
     */
    public boolean actionNoOpPresent()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.actionNoOpNotAllowed);
    }

    /**
     * Returns true if namedActionNotAllowed error occurred.
     * @return true if namedActionNotAllowed error occurred
     */
    public boolean namedActionNotAllowed()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.namedActionNotAllowed);
    }

    /**
     * Returns true if annotIsOptionalContent error occurred.
     * @return true if annotIsOptionalContent error occurred
     */
    public boolean annotIsOptionalContent()
    {
        return errorCodeSet(PDFAAnnotationErrorCode.annotIsOptionalContent);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean pdfGeneralFailure()
    {
        // This tests pdfGeneralFailure of the annotation enum. Each subclass checks the constant
        // of its own enum.
        return errorCodeSet(PDFAAnnotationErrorCode.pdfGeneralFailure);
    }
    
    /**
     * Returns the set of standards-conformance errors in this error set.
     *  
     * @return errors as implementation specific message.
     */
    public String toString()
    {
        // Messages are collected in the fixed order of the checks below, not in enum order. The
        // list prints in brackets, e.g. "PDFAErrorSetAnnotation [annot flags missing, action not
        // allowed]". An empty set gives "PDFAErrorSetAnnotation []". The capacity of 10 is only a
        // starting size; the list grows when more messages are added.
        ArrayList msg = new ArrayList(10);
        
        // The general failure is checked first so that it leads the message.
        if (pdfGeneralFailure())
        {
            msg.add("pdf general failure");
        }

        if (annotNotAllowed())
        {
            msg.add("annot type not allowed");
        }
        
        if (annotFlagsMissing())
        {
            msg.add("annot flags missing");
        }
        
        if (annotFlagPrintNotSet())
        {
            msg.add("annot flag Print not set");
        }
        
        if (annotFlagHiddenSet())
        {
            msg.add("annot flag Hidden set");
        }
        
        if (annotFlagInvisibleSet())
        {
            msg.add("annot flag Invisible set");
        }
        
        if(annotFlagNoViewSet())
        {
            msg.add("annot flag NoView set");
        }

        if (textAnnotFlagNoZoomNotSet())
        {
            msg.add("text annot flag NoZoom set");
        }
        
        if (textAnnotationFlagNoRotateNotSet())
        {
            msg.add("text annot flag NoRotate set");
        }
        
        if (markupAnnotHasNonAllowedOpacity())
        {
            msg.add("markup annot has non-allowed opacity");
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
        
        if (namedActionNotAllowed())
        {
            // This text names the named actions treated as allowed. The accessor itself only tests
            // namedActionNotAllowed.
            msg.add("Named actions other than NextPage, PrevPage, FirstPage, and LastPage are not allowed.");
        }
        
        // additionalActionsNotAllowed is reported after the action-specific messages, although its
        // accessor is declared earlier.
        if (additionalActionsNotAllowed())
        {
            msg.add("additional actions not allowed");
        }
        
        if (rgbPDFA1DestOuputProfileNotFound())
        {
            msg.add("RGB GTS_PDFA1 color space not found in DestOutputProfiles");
        }
        
        if (normalAppearanceMissing())
        {
            msg.add("normal appearance stream missing");
        }
        
        if (nonNormalAppearancesPresent())
        {
            msg.add("non-normal appearances present");
        }
        
        // An annotation carrying an OC entry is reported last.
        if (annotIsOptionalContent())
        {
            msg.add("annot has an OC (optional content) entry");
        }
        
        return super.toString() + " " + msg;
    }
}

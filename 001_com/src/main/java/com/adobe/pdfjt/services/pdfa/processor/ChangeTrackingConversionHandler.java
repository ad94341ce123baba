/*
 * Wraps a conversion handler so the processor can later ask whether the conversion changed the
 * document and whether it left reported errors behind. Every conversion callback passes its
 * arguments to the wrapped handler and returns that handler's answer unchanged, and most of them
 * first set a modified flag. Error reporting and the begin and end scan callbacks come from the
 * inherited error-tracking layer, which shares the same wrapped handler through its delegate
 * field. Both flags only ever go from false to true, so they are meant to be read after the run,
 * through isModified and isPartialConversion.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFOpenAction;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceICCBased;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFICCProfile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectPostScript;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFileStructure;
import com.adobe.pdfjt.services.pdfa.PDFAInvalidNamespaceUsage;
import com.adobe.pdfjt.services.pdfa.PDFAXMPSchema;

import java.util.Collection;

/**
 * A PDFAConversionHandler that tracks if changes where made to the document.
 * This class is not meant to be instantiated outside of this package.
 */
class ChangeTrackingConversionHandler extends ErrorTrackingValidationHandler
           implements PDFAConversionHandler
{
    /**
     * One-way latch that conversion callbacks set to true and no method here clears, so one
     * instance reports changes from every callback it has received since construction.
     */
    private boolean modified = false;

    /**
     * The parameter is typed as a conversion handler and passed up to the parent, which stores it
     * as a plain validation handler. That is why every conversion callback below can cast the
     * inherited delegate back to PDFAConversionHandler without failing. The handler must not be
     * null, or the first forwarded callback throws NullPointerException.
     */
    ChangeTrackingConversionHandler(PDFAConversionHandler handlerIn)
    {
        super(handlerIn);
    }

    /**
     * Reads the latch only; it is true once any flag-setting callback has run, even if the wrapped
     * handler then returned false or threw.
     */
    boolean isModified()
    {
        return modified;
    }

    /**
     * True when errors were reported that the conversion did not fix, so the conversion is
     * only partial.
     */
    boolean isPartialConversion()
    {
        // Reuses the inherited error flag, so any error callback from the validation pass
        // (annotation, font, page and so on) makes the conversion count as partial, whichever
        // conversion callbacks ran.
        return isErrorFound();
    }

    public boolean CIDSetUpdatedInType0Font(PDFFont fontIn)
    {
        // The flag is set before delegating, so a change counts even if the wrapped handler
        // returns false or throws; every unconditional callback below keeps the same order.
        modified = true;
        // The cast cannot fail because the constructor only accepts a PDFAConversionHandler; the
        // wrapped handler's boolean is returned as is for the caller to act on.
        return ((PDFAConversionHandler) delegate).CIDSetUpdatedInType0Font(fontIn);
    }

    public boolean CIDToGIDMapUpdatedInType0Font(PDFFont fontIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).CIDToGIDMapUpdatedInType0Font(fontIn);
    }

    public boolean alternatesRemovedFromImage(PDFXObjectImage imageIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).alternatesRemovedFromImage(imageIn);
    }

    public boolean annotOnOCEntryRemoved(PDFAnnotation annotIn, PDFOCObject ocmdIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).annotOnOCEntryRemoved(annotIn, ocmdIn);
    }

    public boolean annotWithOffOCRemoved(PDFAnnotation annotIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).annotWithOffOCRemoved(annotIn);
    }

    public boolean annotationFlagsSet(final PDFAnnotation annotIn, final int beforeIn,
                                      final int afterIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).annotationFlagsSet(annotIn, beforeIn, afterIn);
    }

    public boolean cMapEmbeddedInType0Font(PDFFont fontIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).cMapEmbeddedInType0Font(fontIn);
    }

    public boolean charSetUpdatedInType1Font(PDFFont fontIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).charSetUpdatedInType1Font(fontIn);
    }

    public boolean defaultColorSpaceSet(ASName nameIn, PDFColorSpace csIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).defaultColorSpaceSet(nameIn, csIn);
    }

    /**
     * Unlike the other callbacks, the change is counted only when the wrapped handler actually
     * supplies a replacement profile.
     */
    public PDFICCProfile getValidICCProfile(final PDFICCProfile profile)
    {
        final PDFICCProfile result = ((PDFAConversionHandler) delegate).getValidICCProfile(profile);
        // A null result means no profile was offered, so the flag stays as it was; any non-null
        // result sets it, even the same object that was passed in.
        if (result != null) {
            modified = true;
        }
        return result;
    }

    public boolean embeddedFilesNameTreeRemoved()
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).embeddedFilesNameTreeRemoved();
    }

    /**
     * The flag depends on the second argument only: it is set when unfixableErrorsIn is non-null
     * and hasErrors() is true, and a null or empty unfixable set leaves it unchanged whatever
     * errorsIn holds. For example, errorsIn with errors and unfixableErrorsIn null is forwarded
     * without flagging.
     */
    public boolean fileStructureErrorsFixed(final PDFAErrorSetFileStructure errorsIn,
                                            final PDFAErrorSetFileStructure unfixableErrorsIn)
    {
        if ((unfixableErrorsIn != null) && unfixableErrorsIn.hasErrors()) {
            modified = true;
        }
        return ((PDFAConversionHandler) delegate).fileStructureErrorsFixed(errorsIn, unfixableErrorsIn);
    }

    public boolean fontEmbedded(PDFFont fontIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).fontEmbedded(fontIn);
    }

    public boolean illegalActionRemoved(PDFAction actIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).illegalActionRemoved(actIn);
    }

    public boolean illegalAdditionalActionsRemoved(PDFAdditionalActions actsIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).illegalAdditionalActionsRemoved(actsIn);
    }

    public boolean illegalAnnotationRemoved(PDFAnnotation annotIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).illegalAnnotationRemoved(annotIn);
    }

    public boolean illegalInstructionRemoved(ASName instructIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).illegalInstructionRemoved(instructIn);
    }

    public boolean illegalInterpolationRemoved()
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).illegalInterpolationRemoved();
    }

    public boolean invisibleHiddenOrNoViewAnnotRemoved(PDFAnnotation annotIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).invisibleHiddenOrNoViewAnnotRemoved(annotIn);
    }

    public boolean javaScriptNameTreeRemoved()
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).javaScriptNameTreeRemoved();
    }

    public boolean normalAPDictConvertedToStream(PDFAnnotation annotIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).normalAPDictConvertedToStream(annotIn);
    }

    public boolean nonNormalAnnotAppearanceRemoved(PDFAnnotation annotIn, ASName keyIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).nonNormalAnnotAppearanceRemoved(annotIn, keyIn);
    }

    public boolean ocPropertiesRemovedFromCatalog(PDFOCProperties ocprIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).ocPropertiesRemovedFromCatalog(ocprIn);
    }

    public boolean openActionRemovedFromCatalog(PDFOpenAction oaIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).openActionRemovedFromCatalog(oaIn);
    }

    public boolean openTypeFontReEmbedded(PDFFont fontIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).openTypeFontReEmbedded(fontIn);
    }

    public boolean opiRemovedFromXObject(PDFXObject xobjIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).opiRemovedFromXObject(xobjIn);
    }

    public boolean optionalMarkedContentRemoved(ASName tagIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).optionalMarkedContentRemoved(tagIn);
    }

    public boolean pdfaInfoSetInMetadata(PDFAConformanceLevel levelIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).pdfaInfoSetInMetadata(levelIn);
    }

    public boolean pdfaOutputIntentSet(PDFOutputIntent outintIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).pdfaOutputIntentSet(outintIn);
    }

    public boolean postScriptXObjectRemoved(ASName nameIn, PDFXObjectPostScript psIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).postScriptXObjectRemoved(nameIn, psIn);
    }

    public boolean psRemovedFromXObject(PDFXObjectForm xobjIn, ASName keyIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).psRemovedFromXObject(xobjIn, keyIn);
    }

    public boolean referenceXObjectRemoved(ASName nameIn, PDFXObjectForm refxIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).referenceXObjectRemoved(nameIn, refxIn);
    }

    public boolean renderingIntentOverridden(ASName intentIn, ASName ripIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).renderingIntentOverridden(intentIn, ripIn);
    }

    public boolean inlineImageLZWFilterReplaced(ASName prevFilterNameIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).inlineImageLZWFilterReplaced(prevFilterNameIn);
    }

    public boolean transferFunctionRemovedOrReset(PDFExtGState gsIn, ASName nameIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).transferFunctionRemovedOrReset(gsIn, nameIn);
    }

    public boolean trueTypeFontReEmbedded(PDFFont fontIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).trueTypeFontReEmbedded(fontIn);
    }

    public boolean wModeUpdatedInType0Font(PDFFont fontIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).wModeUpdatedInType0Font(fontIn);
    }

    public boolean widthsMetricsUpdated(PDFFont fontIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).widthsMetricsUpdated(fontIn);
    }

    public boolean xObjectOnOCEntryRemoved(PDFXObject xobjIn, PDFOCObject ocmdIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).xObjectOnOCEntryRemoved(xobjIn, ocmdIn);
    }

    public boolean xObjectWithOffOCRemoved(ASName nameIn, PDFXObject xobjIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).xObjectWithOffOCRemoved(nameIn, xobjIn);
    }

    public boolean xfaRemoved()
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).xfaRemoved();
    }

    public boolean fontXMPRemoved(PDFFont fontIn)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).fontXMPRemoved(fontIn);
    }

    /**
     * This is the one conversion callback that never touches the flag. Both booleans are forwarded
     * as received, so a summary stating that metadata or the structure tree changed does not by
     * itself make isModified true.
     */
    public boolean conversionSummary(boolean metaDataModifiedIn,
                                     boolean structTreeModifiedIn)
    {
        return ((PDFAConversionHandler) delegate).conversionSummary(metaDataModifiedIn,
                                                                    structTreeModifiedIn);
    }

    /**
     * Flags the document as modified on every call, even when both collections are empty; this
     * wrapper neither reads nor changes them before passing them on.
     */
    public boolean schemasForInsertion(Collection<PDFAInvalidNamespaceUsage> limNsFoundIn,
                                       Collection<PDFAXMPSchema> schemaLimInsert)
    {
        modified = true;
        return ((PDFAConversionHandler) delegate).schemasForInsertion(limNsFoundIn,
                                                                      schemaLimInsert);
    }

    public boolean alternateColorSpaceUsedAsInvalidICCProfileFound(
                       final PDFColorSpaceICCBased cs)
    {
        modified = true;
        // Same flag-then-forward order; the color space is not checked here, so a null cs reaches
        // the wrapped handler.
        return ((PDFAConversionHandler) delegate).
            alternateColorSpaceUsedAsInvalidICCProfileFound(cs);
    }
}

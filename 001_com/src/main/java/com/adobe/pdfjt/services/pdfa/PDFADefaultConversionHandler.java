/*
 * Gives a fixed answer to every conversion callback declared by PDFAConversionHandler, adding
 * these to the validation callbacks inherited from PDFADefaultValidationHandler. Each boolean
 * callback ignores its arguments and returns true for any object or name passed in, null included.
 * getValidICCProfile returns null, so no substitute ICC profile is offered. The class declares no
 * fields, so its callbacks can be called in any order and keep nothing between calls. A subclass
 * overrides only the callbacks whose answer it wants to change.
 */
package com.adobe.pdfjt.services.pdfa;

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

import java.util.Collection;

/**
 * A subclass that overrides one method leaves every other callback returning its constant answer
 * shown here.
 */
public class PDFADefaultConversionHandler
    extends PDFADefaultValidationHandler
    implements PDFAConversionHandler
{
    /**
     * The open action is never read, so any action, or null, gives the same result.
     */
    @Override
    public boolean openActionRemovedFromCatalog(PDFOpenAction openAction)
    {
        return true;
    }

    @Override
    public boolean ocPropertiesRemovedFromCatalog(PDFOCProperties ocProperties)
    {
        return true;
    }

    /**
     * This callback takes no argument, so it learns nothing about which XFA content was removed,
     * and it returns true on every call.
     */
    @Override
    public boolean xfaRemoved()
    {
        return true;
    }

    @Override
    public boolean annotWithOffOCRemoved(PDFAnnotation annot)
    {
        return true;
    }

    @Override
    public boolean annotOnOCEntryRemoved(PDFAnnotation annot, PDFOCObject ocObject)
    {
        return true;
    }

    @Override
    public boolean javaScriptNameTreeRemoved()
    {
        return true;
    }

    @Override
    public boolean embeddedFilesNameTreeRemoved()
    {
        return true;
    }

    /**
     * The conformance level is ignored, so every level gives true.
     */
    @Override
    public boolean pdfaInfoSetInMetadata(PDFAConformanceLevel conformanceLevel)
    {
        return true;
    }

    @Override
    public boolean opiRemovedFromXObject(PDFXObject xObject)
    {
        return true;
    }

    @Override
    public boolean psRemovedFromXObject(PDFXObjectForm form, ASName name)
    {
        return true;
    }

    /**
     * Neither the resource name nor the XObject is examined, so the result never depends on which
     * XObject was dropped.
     */
    @Override
    public boolean xObjectWithOffOCRemoved(ASName name, PDFXObject xObject)
    {
        return true;
    }

    @Override
    public boolean xObjectOnOCEntryRemoved(PDFXObject xObject, PDFOCObject ocObject)
    {
        return true;
    }

    @Override
    public boolean alternatesRemovedFromImage(PDFXObjectImage im)
    {
        return true;
    }

    @Override
    public boolean illegalInterpolationRemoved()
    {
        return true;
    }

    @Override
    public boolean renderingIntentOverridden(ASName originalIntent, ASName overRideIntent)
    {
        return true;
    }

    @Override
    public boolean inlineImageLZWFilterReplaced(ASName filterName)
    {
        return true;
    }

    @Override
    public boolean transferFunctionRemovedOrReset(PDFExtGState extGState, ASName key)
    {
        return true;
    }

    @Override
    public boolean illegalAnnotationRemoved(PDFAnnotation annot)
    {
        return true;
    }

    @Override
    public boolean invisibleHiddenOrNoViewAnnotRemoved(PDFAnnotation annot)
    {
        return true;
    }

    /**
     * Both flag integers are ignored, so no bit in the overridden or original flags changes the
     * answer.
     */
    @Override
    public boolean annotationFlagsSet(PDFAnnotation annot,int overiddenFlags, int origFlags)
    {
        return true;
    }

    @Override
    public boolean normalAPDictConvertedToStream(PDFAnnotation annot)
    {
        return true;
    }

    /**
     * Per the interface, a null appearance state means every stream not referenced by /AS was
     * removed; here null and non-null states both return true.
     */
    @Override
    public boolean nonNormalAnnotAppearanceRemoved(PDFAnnotation annot, ASName s)
    {
        return true;
    }

    @Override
    public boolean illegalActionRemoved(PDFAction annot)
    {
        return true;
    }

    @Override
    public boolean illegalAdditionalActionsRemoved(PDFAdditionalActions a)
    {
        return true;
    }

    @Override
    public boolean pdfaOutputIntentSet(PDFOutputIntent oi)
    {
        return true;
    }

    @Override
    public boolean defaultColorSpaceSet(ASName cSpaceName, PDFColorSpace cspace)
    {
        return true;
    }

    /**
     * Returns null rather than a profile, so this handler never supplies a replacement for the
     * profile it is given. A subclass must return a PDFICCProfile to offer one.
     */
    @Override
    public PDFICCProfile getValidICCProfile(PDFICCProfile pdficcprofile)
    {
        return null;
    }

    /**
     * Returns true even though getValidICCProfile above never offers a profile.
     */
    @Override
    public boolean alternateColorSpaceUsedAsInvalidICCProfileFound(PDFColorSpaceICCBased cspace)
    {
        return true;
    }

    @Override
    public boolean optionalMarkedContentRemoved(ASName optionalMCTag)
    {
        return true;
    }

    @Override
    public boolean referenceXObjectRemoved(ASName keyInResource, PDFXObjectForm form)
    {
        return true;
    }

    @Override
    public boolean postScriptXObjectRemoved(ASName keyInResource, PDFXObjectPostScript ps)
    {
        return true;
    }

    @Override
    public boolean illegalInstructionRemoved(ASName op)
    {
        return true;
    }


    /**
     * The font callbacks from here on ignore the font they receive, whatever its type, and return
     * true.
     */
    @Override
    public boolean fontEmbedded(PDFFont font)
    {
        return true;
    }

    @Override
    public boolean openTypeFontReEmbedded(PDFFont font)
    {
        return true;
    }

    @Override
    public boolean trueTypeFontReEmbedded(PDFFont font)
    {
        return true;
    }

    @Override
    public boolean cMapEmbeddedInType0Font(PDFFont type0Font)
    {
        return true;
    }

    @Override
    public boolean CIDToGIDMapUpdatedInType0Font(PDFFont type0Font)
    {
        return true;
    }

    @Override
    public boolean CIDSetUpdatedInType0Font(PDFFont type0Font)
    {
        return true;
    }

    @Override
    public boolean wModeUpdatedInType0Font(PDFFont type0Font)
    {
        return true;
    }

    @Override
    public boolean widthsMetricsUpdated(PDFFont font)
    {
        return true;
    }

    @Override
    public boolean charSetUpdatedInType1Font(PDFFont type1Font)
    {
        return true;
    }

    /**
     * Neither error set is inspected, so the answer does not depend on how many file structure
     * errors existed before or after conversion.
     */
    @Override
    public boolean fileStructureErrorsFixed(PDFAErrorSetFileStructure prvFileErrors,
                                            PDFAErrorSetFileStructure newFileErrors)
    {
        return true;
    }


    /**
     * All four combinations of isCompliant and isConverted give true.
     */
    @Override
    public boolean conversionSummary(boolean isCompliant, boolean isConverted)
    {
        return true;
    }

    /**
     * Both collections are ignored, so empty, null or populated ones give the same answer.
     */
    @Override
    public boolean schemasForInsertion(Collection<PDFAInvalidNamespaceUsage> namespaces,
                                       Collection<PDFAXMPSchema> schemas)
    {
        return true;
    }

    /**
     * The font whose XMP was removed is not read, so the result is true for any font.
     */
    @Override
    public boolean fontXMPRemoved(PDFFont font)
    {
        return true;
    }
}

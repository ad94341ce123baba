/*
 * Supplies a do-nothing conversion handler. It inherits every validation callback from
 * PDFA2DefaultValidationHandler and adds the conversion callbacks. No method here reads or changes
 * its arguments, and the class declares no fields, so the handler holds no state. Its methods can
 * therefore be called in any order, any number of times, and with null arguments. A subclass can
 * override only the callbacks it needs and keep these results for the rest.
 */
package com.adobe.pdfjt.services.pdfa2;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFOpenAction;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceICCBased;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFICCProfile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfig;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectPostScript;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFileStructureErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractXObjectErrorCode;

import java.util.Collection;
import java.util.Set;

/**
 * Default implementation of the {@link PDFA2ConversionHandler} interface. Every boolean callback returns 'true';
 * the methods returning objects return null.
 */
public class PDFA2DefaultConversionHandler extends PDFA2DefaultValidationHandler
                                           implements PDFA2ConversionHandler
{
    /**
     * The action is never read, so a null action gives the same true result as a real one.
     */
    public boolean openActionRemovedFromCatalog(final PDFOpenAction action)
    {
        return true;
    }
    
    public boolean ocPropertiesRemovedFromCatalog(final PDFOCProperties ocProperties)
    {
        return true;
    }

    public boolean xfaRemoved()
    {
        return true;
    }

    /**
     * The annotation is not inspected. A subclass that needs to know which annotation was dropped
     * has to override this callback and annotOnOCEntryRemoved.
     */
    public boolean annotWithOffOCRemoved(final PDFAnnotation annot)
    {
        return true;
    }

    public boolean annotOnOCEntryRemoved(final PDFAnnotation annot, final PDFOCObject ocObject)
    {
        return true;
    }

    public boolean javaScriptNameTreeRemoved()
    {
        return true;
    }

    public boolean embeddedFilesNameTreeRemoved()
    {
        return true;
    }

    /**
     * Overrides a supertype method. The conformance level is ignored, so every level gives the
     * same true result.
     */
    @Override
    public boolean pdfaInfoSetInMetadata(final PDFA2ConformanceLevel conformanceLevel)
    {
        return true;
    }

    public boolean opiRemovedFromXObject(final PDFXObject xObj)
    {
        return true;
    }
    
    /**
     * Neither the parent form nor the name is read, so the result does not depend on which
     * PostScript entry was involved.
     */
    public boolean psRemovedFromXObject(final PDFXObjectForm parentXObj, final ASName xObjName)
    {
        return true;
    }
    
    public boolean xObjectWithOffOCRemoved(final ASName xobjName, final PDFXObject xObj)
    {
        return true;
    }
    
    public boolean xObjectOnOCEntryRemoved(final PDFXObject xObj, final PDFOCObject ocObject)
    {
        return true;
    }
    
    /**
     * The image XObject is not read; a null image returns true as well.
     */
    public boolean alternatesRemovedFromImage(final PDFXObjectImage imageXObj)
    {
        return true;
    }
    
    public boolean illegalInterpolationRemoved()
    {
        return true;
    }

    /**
     * Both rendering-intent names are ignored and never compared, so an override from any intent
     * to any other returns true.
     */
    public boolean renderingIntentOverridden(final ASName illegalRenderingIntent, final ASName newRenderingIntent)
    {
        return true;
    }

    public boolean inlineImageInvalidFilterReplaced(final ASName filterName)
    {
        return true;
    }

    public boolean transferFunctionRemoved(final PDFExtGState extGState, final ASName key)
    {
        return true;
    }

    /**
     * The annotation is not examined, so the result is the same whatever its subtype.
     */
    public boolean illegalAnnotationRemoved(final PDFAnnotation annotation)
    {
        return true;
    }

    public boolean annotWithInvalidFlagValueRemoved(final PDFAnnotation annotation)
    {
        return true;
    }

    /**
     * The flag values are not compared: originalFlags 4 with newFlags 6 returns true, and so do
     * equal values such as 2 and 2.
     */
    public boolean annotationFlagsSet(final PDFAnnotation annotation, final int originalFlags, final int newFlags)
    {
        return true;
    }

    public boolean normalAPDictConvertedToStream(final PDFAnnotation annot)
    {
        return true;
    }

    public boolean nonNormalAnnotAppearanceRemoved(final PDFAnnotation annot, final ASName appearance)
    {
        return true;
    }

    public boolean illegalActionRemoved(final PDFAction action)
    {
        return true;
    }

    public boolean illegalAdditionalActionsRemoved(final PDFAdditionalActions aa)
    {
        return true;
    }

    public boolean pdfaOutputIntentSet(final PDFOutputIntent oi)
    {
        return true;
    }

    /**
     * key and cs are not read, so the result is the same for any default colour space key.
     */
    public boolean defaultColorSpaceSet(final ASName key, final PDFColorSpace cs)
    {
        return true;
    }

    public boolean optionalMarkedContentRemoved(final ASName tag)
    {
        return true;
    }

    public boolean referenceXObjectRemoved(final ASName key, final PDFXObjectForm xObj)
    {
        return true;
    }

    public boolean postScriptXObjectRemoved(final ASName name, final PDFXObjectPostScript psXObj)
    {
        return true;
    }

    public boolean illegalInstructionRemoved(final ASName operator)
    {
        return true;
    }

    public boolean fontEmbedded(final PDFFont font)
    {
        return true;
    }
    
    public boolean openTypeFontReEmbedded(final PDFFont font)
    {
        return true;
    }

    @Override
    public boolean trueTypeFontReEmbedded(final PDFFont font)
    {
        return true;
    }

    @Override
    public boolean cMapEmbeddedInType0Font(final PDFFont font)
    {
        return true;
    }

    @Override
    public boolean CIDToGIDMapUpdatedInType0Font(final PDFFont font)
    {
        return true;
    }

    @Override
    public boolean CIDSetUpdatedInType0Font(final PDFFont font)
    {
        return true;
    }

    @Override
    public boolean wModeUpdatedInType0Font(final PDFFont font)
    {
        return true;
    }
    
    @Override
    public boolean widthsMetricsUpdated(final PDFFont font)
    {
        return true;
    }

    @Override
    public boolean charSetUpdatedInType1Font(final PDFFont font)
    {
        return true;
    }
    
    /**
     * Neither error set is read. True comes back even when remainingErrors still holds codes, so
     * this default does not check whether the fix worked.
     */
    @Override
    public boolean fileStructureErrorsFixed(final PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> origErrors, 
                                            final PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> remainingErrors)
    {
        return true;
    }
    
    /**
     * Returns true for all four combinations of conversionSuccess and outputIntentWarning,
     * including a failed conversion.
     */
    @Override
    public boolean conversionSummary(final boolean conversionSuccess, final boolean outputIntentWarning) 
    {
        return true;
    }

    /**
     * Neither collection is read or modified, so schemas leaves this method with the same contents
     * it had on entry.
     */
    @Override
    public boolean schemasForInsertion(final Collection<PDFA2InvalidNamespaceUsage> invalidNamespaceUsage,
                                       final Collection<PDFA2XMPSchema> schemas)
    {
        return true;
    }
    
    public boolean fontXMPRemoved(final PDFFont font)
    {
        return true;
    }
    
    /**
     * Returns null for every font and ordinal. Because ordinal is an Integer that is never
     * unboxed, a null ordinal also returns null instead of throwing.
     */
    public byte[] getUnicodeValue(final PDFFont font, final Integer ordinal) 
    {
        return null;
    }

    public boolean streamObjectDLKeyRemoved(final PDFStream stream)
    {
        return true;
    }

    public boolean presStepsRemoved(final PDFPage page)
    {
        return true;
    }

    public boolean requirementsRemovedFromCatalog() 
    {
        return true;
    }

    public boolean annotationAppearanceSet(final PDFAnnotation annotation) 
    {
        return true;
    }
    
    /**
     * The appearance passed in is left exactly as it arrived; true is returned without filling it.
     */
    @Override
    public boolean getAnnotationAppearance(final PDFAnnotation annotation, final PDFAppearance appearance)
    {
        return true;
    }

    public boolean extGStateHTPKeyRemoved(final PDFExtGState extGState) 
    {
        return true;
    }

    public boolean embeddedFileRemovedFromNameTree(final PDFFileSpecification fSpec)
    {
        return true;
    }

    public boolean alternatePresentationsRemovedFromNameTree() 
    {
        return true;
    }

    /**
     * Returns null whatever existingNames holds, empty or not, and never adds to that set.
     */
    public String getConfigName(final PDFOCConfig config, final Set<String> existingNames)
    {
        return null;
    }

    public boolean asKeyRemovedFromOptionalContentConfig()
    {
        return true;
    }

    public boolean orderKeyRemovedFromOptionalContentConfig()
    {
        return true;
    }

    public boolean notdefGlyphRemoved(final PDFFont font) 
    {
        return true;
    }

    /**
     * origErrors and newFilterList are not inspected, so the result does not depend on the
     * replacement filter chain.
     */
    public boolean jpxDecodeFilterReplaced(final PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> origErrors, 
                                           final PDFFilterList newFilterList) 
    {
        return true;
    }

    /**
     * colorSpaceContainer is never written to, so it keeps whatever it held on entry.
     * colorComponents values such as 1, 3 or 4 all give true.
     */
    public boolean getColorSpaceBasedOnColorComponents(final int colorComponents, 
                                                       final ColorSpaceContainer colorSpaceContainer) 
    {
        return true;
    }
    
    public boolean alternateColorSpaceUsedAsInvalidICCProfileFound(final PDFColorSpaceICCBased origCS)
    {
        return true;
    }

    /**
     * Returns null rather than origProfile, so no replacement profile is produced by this default.
     */
    public PDFICCProfile getValidICCProfile(final PDFICCProfile origProfile) 
    {
        return null;
    }
}

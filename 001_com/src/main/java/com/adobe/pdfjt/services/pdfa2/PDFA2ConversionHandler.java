/*
 * Declares the callbacks a PDF/A-2 conversion can make to its caller, on top of the validation
 * callbacks it extends. Most are named after one change and receive the object it touches, such as
 * an annotation, font, XObject or graphics state, and return a boolean. A few return data the
 * caller supplies instead: an ICC profile, Unicode bytes for a character code, a colour space
 * placed into a ColorSpaceContainer, and a name for an optional content configuration.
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

public interface PDFA2ConversionHandler extends PDFA2ValidationHandler
{
    /**
     * Takes both the error set found before fixing and the one found afterwards, so an
     * implementation can compare them to see which file structure errors remain.
     */
    boolean fileStructureErrorsFixed(PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> originalErrors,
                                     PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> currentErrors);

    boolean openActionRemovedFromCatalog(PDFOpenAction openAction);

    boolean xfaRemoved();

    boolean javaScriptNameTreeRemoved();

    boolean pdfaInfoSetInMetadata(PDFA2ConformanceLevel level);

    boolean opiRemovedFromXObject(PDFXObject xobj);

    boolean psRemovedFromXObject(PDFXObjectForm xobj, ASName AP);

    boolean alternatesRemovedFromImage(PDFXObjectImage xobj);

    boolean illegalInterpolationRemoved();

    /**
     * Receives both the rendering intent name that was found and the name put in its place.
     */
    boolean renderingIntentOverridden(ASName orignalRenderingIntent, ASName newRenderingIntent);

    boolean inlineImageInvalidFilterReplaced(ASName invalidFilter);

    boolean transferFunctionRemoved(PDFExtGState extGState, ASName param);

    boolean extGStateHTPKeyRemoved(PDFExtGState extGState);

    boolean illegalAnnotationRemoved(PDFAnnotation annot);

    boolean annotWithInvalidFlagValueRemoved(PDFAnnotation annotation);

    /**
     * Receives the flag bitmask before and after the change, so an implementation can compare the
     * two ints bit by bit.
     */
    boolean annotationFlagsSet(PDFAnnotation annotation, int oldFlagBitmask, int newFlagBitmask);

    boolean getAnnotationAppearance(PDFAnnotation annot, PDFAppearance appearance);

    boolean annotationAppearanceSet(PDFAnnotation annot);

    boolean normalAPDictConvertedToStream(PDFAnnotation annot);

    boolean nonNormalAnnotAppearanceRemoved(PDFAnnotation annot, ASName newAppearanceState);

    boolean pdfaOutputIntentSet(PDFOutputIntent pdfaOutputIntent);

    boolean defaultColorSpaceSet(ASName deviceSpaceName, PDFColorSpace newColorSpace);

    /**
     * Unlike the notification methods, returns a PDFICCProfile that the implementation supplies
     * for the profile passed in.
     */
    PDFICCProfile getValidICCProfile(PDFICCProfile originalProfile);

    boolean alternateColorSpaceUsedAsInvalidICCProfileFound(PDFColorSpaceICCBased colorSpace);

    boolean illegalActionRemoved(PDFAction action);

    boolean illegalAdditionalActionsRemoved(PDFAdditionalActions actions);

    boolean referenceXObjectRemoved(ASName parentResourceDictionary, PDFXObjectForm xobj);

    boolean postScriptXObjectRemoved(ASName parentResourceDictionary, PDFXObjectPostScript xobj);

    boolean illegalInstructionRemoved(ASName operator);

    boolean fontEmbedded(PDFFont font);

    boolean trueTypeFontReEmbedded(PDFFont font);

    boolean cMapEmbeddedInType0Font(PDFFont font);

    boolean CIDToGIDMapUpdatedInType0Font(PDFFont font);

    boolean CIDSetUpdatedInType0Font(PDFFont font);

    boolean wModeUpdatedInType0Font(PDFFont font);

    boolean widthsMetricsUpdated(PDFFont font);

    boolean charSetUpdatedInType1Font(PDFFont font);

    boolean notdefGlyphRemoved(PDFFont font);

    /**
     * Returns raw bytes for one character code of the given font, so the implementation supplies a
     * value instead of only acknowledging a change.
     */
    byte[] getUnicodeValue(PDFFont font, Integer charcode);

    /**
     * Takes two flags in one call, one about removed CMYK operators and one about updating the
     * intent.
     */
    boolean conversionSummary(boolean cmykOperatorsRemoved, boolean shouldUpdateIntent);

    /**
     * Receives the namespace usages and the XMP schemas as two collections in a single call.
     */
    boolean schemasForInsertion(Collection<PDFA2InvalidNamespaceUsage> namespaceUsage,
                                Collection<PDFA2XMPSchema> schemas);

    boolean streamObjectDLKeyRemoved(PDFStream streamObject);

    boolean presStepsRemoved(PDFPage page);

    boolean requirementsRemovedFromCatalog();

    boolean alternatePresentationsRemovedFromNameTree();

    boolean asKeyRemovedFromOptionalContentConfig();

    boolean orderKeyRemovedFromOptionalContentConfig();

    boolean embeddedFileRemovedFromNameTree(PDFFileSpecification fileSpec);

    /**
     * Receives the XObject error set together with a filter list in one call.
     */
    boolean jpxDecodeFilterReplaced(PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet,
                                    PDFFilterList filterList);

    /**
     * The boolean result comes back alongside a ColorSpaceContainer whose only setter is
     * setColorSpace, which is how an implementation can return a colour space for the given
     * component count.
     */
    public boolean getColorSpaceBasedOnColorComponents(int numberOfColorComponents,
				                       ColorSpaceContainer colorSpaceContainer);

    /**
     * Receives the names already taken, so an implementation can return one that does not collide
     * with them.
     */
    String getConfigName(PDFOCConfig pdfOCConfig, Set<String> existingConfigNames);

}

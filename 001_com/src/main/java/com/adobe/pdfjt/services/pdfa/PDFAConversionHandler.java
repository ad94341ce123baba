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
 * Callbacks through which PDFA conversion reports its changes, on top of the validation callbacks
 * it inherits. Every method is abstract, so an implementer must supply all of them.
 * PDFADefaultConversionHandler supplies every one and can be subclassed to override only a few.
 * Parameter names need not match: annotationFlagsSet is declared here as (annot, fixedFlags, user)
 * and in the default handler as (annot, overiddenFlags, origFlags). Java matches them by position
 * only.
 */
public interface PDFAConversionHandler extends PDFAValidationHandler {
    // Was the open action removed from the document catalog?
    public boolean openActionRemovedFromCatalog(PDFOpenAction openAction);

    // Was the OCProperties removed from the document catalog?
    public boolean ocPropertiesRemovedFromCatalog(PDFOCProperties ocProperties);

    // Was the XFA removed from the AcroForm in the document catalog?
    public boolean xfaRemoved();

    // Was the JavaScript file name tree removed from the document catalog?
    public boolean javaScriptNameTreeRemoved();

    // Was the Embedded file name tree removed from the document catalog?
    public boolean embeddedFilesNameTreeRemoved();

    // Was the metadata stream updated with PDFA Conformance level?
    public boolean pdfaInfoSetInMetadata(PDFAConformanceLevel conformanceLevel);

    // Was the OPI dictionary removed from the pageable object while converting?
    public boolean opiRemovedFromXObject(PDFXObject xObject);

    // Was the PS key removed from the PDFXObjectForm while converting?
    public boolean psRemovedFromXObject(PDFXObjectForm form, ASName name);

    // Was the xObject with OFF oc entry removed as not in Default oc configuration?
    public boolean xObjectWithOffOCRemoved(ASName name, PDFXObject xObject);

    // Was the xObject OC entry not in Default OC config removed?
    public boolean xObjectOnOCEntryRemoved(PDFXObject xObject, PDFOCObject ocObject);

    // Was the annotation with OFF oc entry removed as not in Default oc configuration?
    public boolean annotWithOffOCRemoved(PDFAnnotation annot);

    // Was the annotation OC entry not in Default OC config removed?
    public boolean annotOnOCEntryRemoved(PDFAnnotation annot, PDFOCObject ocObject);

    // Was the alternates dictionary removed from PDFXObjectImage?
    public boolean alternatesRemovedFromImage(PDFXObjectImage im);

    // Was the interpolation key removed from PDFXObjectImage?
    public boolean illegalInterpolationRemoved();

    // Was the RenderingIntent overridden ?
    public boolean renderingIntentOverridden(ASName originalIntent, ASName overRideIntent);

    // Was the Inline image LZW filter replaced using the local destination filter?
    public boolean inlineImageLZWFilterReplaced(ASName filterName);

    // Was the transfer function removed from the external graphics state or was
    // it reset to equal the name /Identity?  The SMask key in an External Graphics State
    // cannot contain the Special /None state, nor can the transfer function key contain a
    // transfer function array.

    public boolean transferFunctionRemovedOrReset(PDFExtGState extGState, ASName key);

    // Was the annotationremoved from the page annotations?
    public boolean illegalAnnotationRemoved(PDFAnnotation annot);

    // Was the annotation with either Invisible, Hidden or No_View flag set and
    // subtype other than Popup, Link or Widget removed?
    public boolean invisibleHiddenOrNoViewAnnotRemoved(PDFAnnotation annot);

    // Were the flags in the annotation overridden?
    public boolean annotationFlagsSet(PDFAnnotation annot, int fixedFlags, int user);

    // Was the AP dict converted to a stream using the normal appearance as
    // reference?
    public boolean normalAPDictConvertedToStream(PDFAnnotation annot);

    // Was the stream for a non existent non-normal appearance dict removed
    // If the name of appearance is null then all the streams that are not
    // referenced by the /AS in annotation were removed.
    public boolean nonNormalAnnotAppearanceRemoved(PDFAnnotation annot, ASName appearanceState);

    // Was the illegal action removed?
    public boolean illegalActionRemoved(PDFAction annot);

    // Was the illegal additional actions removed?
    public boolean illegalAdditionalActionsRemoved(PDFAdditionalActions a);

    // Was the output intent dict set?
    public boolean pdfaOutputIntentSet(PDFOutputIntent oi);

    // Was the default color space set in the resource dict?
    public boolean defaultColorSpaceSet(ASName cSpaceName, PDFColorSpace cspace);

    // Was the ICC profile associated with the color space included in the
    // PDFA0bConversion options? This will be used in the foll. place(s):
    // An alternate Color space specified for in colorspace for and ICC profile
    // is invalid
    public PDFICCProfile getValidICCProfile(PDFICCProfile pdficcprofile);

    // getValidICCProfile was used to override an invalid
    // ICC profile and the alternate color space profile was used instead .
    public boolean alternateColorSpaceUsedAsInvalidICCProfileFound(PDFColorSpaceICCBased cspace);

    // Was the optional marked content removed from the document?
    public boolean optionalMarkedContentRemoved(ASName optionalMCTag);

    // Was the reference xobject removed?
    public boolean referenceXObjectRemoved(ASName keyInResource, PDFXObjectForm form);

    // Was the postscript xobject removed?
    public boolean postScriptXObjectRemoved(ASName keyInResource, PDFXObjectPostScript ps);

    // Was the illegal instruction removed from the graphics data?
    public boolean illegalInstructionRemoved(ASName op);

    // Was the font embedded in the document?
    public boolean fontEmbedded(PDFFont font);

    // Was the Opentype font re-embedded in the document?
    public boolean openTypeFontReEmbedded(PDFFont font);

    // Was the TrueType font re-embedded in the document?
    public boolean trueTypeFontReEmbedded(PDFFont font);

    // Was the associated CMap embedded in the document?
    public boolean cMapEmbeddedInType0Font(PDFFont type0Font);

    // Was the CID to GID Map updated as Identity?
    public boolean CIDToGIDMapUpdatedInType0Font(PDFFont type0Font);

    // Was the CID set updated as all used CIds in the document?
    public boolean CIDSetUpdatedInType0Font(PDFFont type0Font);

    // Was the W mode of the cmap updated as per the encoding key?
    public boolean wModeUpdatedInType0Font(PDFFont type0Font);

    // Was the Widths array and descriptoe metrics updated with new values?
    public boolean widthsMetricsUpdated(PDFFont font);

    /**
     * Type 1 counterpart of the Type 0 font callbacks above. It is called with the affected font.
     */
    public boolean charSetUpdatedInType1Font(PDFFont type1Font);

    // Were parse errors or syntax errors fixed while converting the pdfa document?
    public boolean fileStructureErrorsFixed(PDFAErrorSetFileStructure prvFileErrors, PDFAErrorSetFileStructure newFileErrors);

    /**
     * Receives the outcome as two separate flags rather than one status value. The default handler
     * ignores both and returns true.
     */
    public boolean conversionSummary(boolean isCompliant, boolean isConverted);

    /**
     * Both collections arrive in one call, so an implementation can weigh the namespace usages
     * against the schemas together. PDFAConversionOptions holds the external schemas that are
     * offered for inserting invalid metadata schemas.
     */
    public boolean schemasForInsertion(Collection<PDFAInvalidNamespaceUsage> namespaces, Collection<PDFAXMPSchema> schemas);
    /**
     * Like the other font callbacks, this one takes the affected font as its only argument.
     */
    public boolean fontXMPRemoved(PDFFont font);
}

/*
 * Wraps a caller's PDF/A-2 conversion handler so that each conversion callback is forwarded to it
 * unchanged while a single modified flag records whether the document was actually altered. Most
 * callbacks set the flag before delegating, and the client's boolean answer is returned as is. The
 * three lookups that return an object set it only when the client supplies a non-null value. The
 * file-structure callback sets it only when errors remain, and the summary and appearance query
 * never touch it. Callers read getModified and isPartialConversion after the conversion pass.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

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
import com.adobe.pdfjt.services.pdfa2.ColorSpaceContainer;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2InvalidNamespaceUsage;
import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFileStructureErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractXObjectErrorCode;

import java.util.Collection;
import java.util.Set;

/**
 * Extends the validation tracker with the conversion callbacks; every override casts clientHandler
 * to PDFA2ConversionHandler, which matches the type the constructor accepts.
 */
public class TrackingConversionHandler extends TrackingValidationHandler implements PDFA2ConversionHandler
{
    /**
     * Starts false and is only ever set to true here, never reset, so once a callback marks a
     * change the flag stays set for the lifetime of this handler.
     */
    private boolean modified;

    /**
     * Takes the conversion handler specifically, so the casts of clientHandler to
     * PDFA2ConversionHandler throughout this class line up with what was supplied; the constructor
     * is package-private, so only code in this package creates one.
     */
    TrackingConversionHandler(PDFA2ConversionHandler hdlr)
    {
        super(hdlr);
    }

    /**
     * True when errors were reported that the conversion did not fix, so the conversion is
     * only partial.
     */
    boolean isPartialConversion()
    {
        return hasErrorSeen();
    }

    /**
     * Reports whether any change-reporting callback fired; read it after the conversion pass,
     * since a value taken earlier may still turn true later.
     */
    boolean getModified()
    {
        return this.modified;
    }

    /**
     * The flag is set before delegating, so it stays true even when the client returns false or
     * throws from its own callback.
     */
    @Override
    public boolean CIDSetUpdatedInType0Font(PDFFont font)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).CIDSetUpdatedInType0Font(font);
    }

    @Override
    public boolean CIDToGIDMapUpdatedInType0Font(PDFFont font)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).CIDToGIDMapUpdatedInType0Font(font);
    }

    @Override
    public boolean alternatesRemovedFromImage(PDFXObjectImage image)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).alternatesRemovedFromImage(image);
    }

    /**
     * Marks the document as modified whatever the two values are, for example oldFlags 4 and
     * newFlags 4; both are forwarded untouched for the client to compare.
     */
    @Override
    public boolean annotationFlagsSet(PDFAnnotation annot, int oldFlags,
            int newFlags)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).annotationFlagsSet(annot, oldFlags,
                newFlags);
    }

    @Override
    public boolean cMapEmbeddedInType0Font(PDFFont font)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).cMapEmbeddedInType0Font(font);
    }

    @Override
    public boolean charSetUpdatedInType1Font(PDFFont font)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).charSetUpdatedInType1Font(font);
    }

    @Override
    public boolean defaultColorSpaceSet(ASName key, PDFColorSpace colorSpace)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).defaultColorSpaceSet(key, colorSpace);
    }

    /**
     * Unlike the other callbacks, the flag depends on remaining: with remaining holding two errors
     * the flag becomes true, while a null or error-free remaining leaves it as it was, and fixed
     * is never inspected here.
     */
    @Override
    public boolean fileStructureErrorsFixed(
            PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> fixed,
            PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> remaining)
    {
        if (remaining != null && remaining.hasErrors())
            this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).fileStructureErrorsFixed(fixed,
                remaining);
    }

    @Override
    public boolean fontEmbedded(PDFFont font)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).fontEmbedded(font);
    }

    @Override
    public boolean illegalActionRemoved(PDFAction action)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).illegalActionRemoved(action);
    }

    @Override
    public boolean illegalAdditionalActionsRemoved(PDFAdditionalActions actions)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .illegalAdditionalActionsRemoved(actions);
    }

    @Override
    public boolean illegalAnnotationRemoved(PDFAnnotation annot)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).illegalAnnotationRemoved(annot);
    }

    @Override
    public boolean illegalInstructionRemoved(ASName operator)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).illegalInstructionRemoved(operator);
    }

    @Override
    public boolean illegalInterpolationRemoved()
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).illegalInterpolationRemoved();
    }

    @Override
    public boolean annotWithInvalidFlagValueRemoved(PDFAnnotation annot)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .annotWithInvalidFlagValueRemoved(annot);
    }

    @Override
    public boolean javaScriptNameTreeRemoved()
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).javaScriptNameTreeRemoved();
    }

    @Override
    public boolean normalAPDictConvertedToStream(PDFAnnotation annot)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .normalAPDictConvertedToStream(annot);
    }

    @Override
    public boolean nonNormalAnnotAppearanceRemoved(PDFAnnotation annot,
            ASName key)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .nonNormalAnnotAppearanceRemoved(annot, key);
    }

    @Override
    public boolean openActionRemovedFromCatalog(PDFOpenAction oAction)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .openActionRemovedFromCatalog(oAction);
    }

    @Override
    public boolean opiRemovedFromXObject(PDFXObject xObject)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).opiRemovedFromXObject(xObject);
    }

    /**
     * Sets the flag for metadata and output-intent updates just like structural removals, so
     * writing PDF/A identification alone is enough to count as a change.
     */
    @Override
    public boolean pdfaInfoSetInMetadata(PDFA2ConformanceLevel part)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).pdfaInfoSetInMetadata(part);
    }

    @Override
    public boolean pdfaOutputIntentSet(PDFOutputIntent oi)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).pdfaOutputIntentSet(oi);
    }

    @Override
    public boolean postScriptXObjectRemoved(ASName resEntryName,
            PDFXObjectPostScript psXObject)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).postScriptXObjectRemoved(
                resEntryName, psXObject);
    }

    @Override
    public boolean psRemovedFromXObject(PDFXObjectForm xObject,
            ASName operator)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).psRemovedFromXObject(xObject,
                operator);
    }

    @Override
    public boolean referenceXObjectRemoved(ASName resEntryName,
            PDFXObjectForm refXObject)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).referenceXObjectRemoved(
                resEntryName, refXObject);
    }

    @Override
    public boolean renderingIntentOverridden(ASName intent1, ASName intent2)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).renderingIntentOverridden(
                intent1, intent2);
    }

    @Override
    public boolean inlineImageInvalidFilterReplaced(ASName filterName)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .inlineImageInvalidFilterReplaced(filterName);
    }

    @Override
    public boolean transferFunctionRemoved(PDFExtGState eGS, ASName tr)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).transferFunctionRemoved(eGS, tr);
    }

    @Override
    public boolean trueTypeFontReEmbedded(PDFFont font)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).trueTypeFontReEmbedded(font);
    }

    @Override
    public boolean wModeUpdatedInType0Font(PDFFont font)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).wModeUpdatedInType0Font(font);
    }

    @Override
    public boolean widthsMetricsUpdated(PDFFont font)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).widthsMetricsUpdated(font);
    }

    @Override
    public boolean xfaRemoved()
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).xfaRemoved();
    }

    /**
     * Only forwards the final result; it never sets the flag, so calling it does not make
     * getModified report a change.
     */
    @Override
    public boolean conversionSummary(boolean res, boolean rfaf)
    {
        return ((PDFA2ConversionHandler) this.clientHandler).conversionSummary(res, rfaf);
    }

    /**
     * Marks a change as soon as the schema lists are handed over, even if both collections are
     * empty.
     */
    @Override
    public boolean schemasForInsertion(
            Collection<PDFA2InvalidNamespaceUsage> invalidSchemasWithoutPrefix,
            Collection<PDFA2XMPSchema> requiredSchemas)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).schemasForInsertion(
                invalidSchemasWithoutPrefix, requiredSchemas);
    }

    @Override
    public boolean streamObjectDLKeyRemoved(PDFStream streamObj)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).streamObjectDLKeyRemoved(streamObj);
    }

    /**
     * A query for an appearance rather than a report of a change, so it delegates without setting
     * the flag.
     */
    @Override
    public boolean getAnnotationAppearance(PDFAnnotation annot, PDFAppearance ap)
    {
        return ((PDFA2ConversionHandler) this.clientHandler)
                .getAnnotationAppearance(annot, ap);
    }

    @Override
    public boolean presStepsRemoved(PDFPage page)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).presStepsRemoved(page);
    }

    @Override
    public boolean requirementsRemovedFromCatalog()
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).requirementsRemovedFromCatalog();
    }

    @Override
    public boolean annotationAppearanceSet(PDFAnnotation annot)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).annotationAppearanceSet(annot);
    }

    @Override
    public boolean extGStateHTPKeyRemoved(PDFExtGState extGState)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .extGStateHTPKeyRemoved(extGState);
    }

    /**
     * The fixed error set and the filter list go to the client as received; this wrapper neither
     * reads nor alters them.
     */
    @Override
    public boolean jpxDecodeFilterReplaced(
            PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> fixedErrors, PDFFilterList filterList)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).jpxDecodeFilterReplaced(
                fixedErrors, filterList);
    }

    /**
     * Although it asks the client for a colour space, the flag is set before delegating and
     * regardless of the boolean the client returns or what it puts in colorSpaceContainer.
     */
    @Override
    public boolean getColorSpaceBasedOnColorComponents(
            int numColorComponents,
            ColorSpaceContainer colorSpaceContainer)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .getColorSpaceBasedOnColorComponents(numColorComponents, colorSpaceContainer);
    }

    @Override
    public boolean embeddedFileRemovedFromNameTree(PDFFileSpecification fs)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .embeddedFileRemovedFromNameTree(fs);
    }

    @Override
    public boolean alternatePresentationsRemovedFromNameTree()
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .alternatePresentationsRemovedFromNameTree();
    }

    @Override
    public boolean asKeyRemovedFromOptionalContentConfig()
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .asKeyRemovedFromOptionalContentConfig();
    }

    @Override
    public boolean orderKeyRemovedFromOptionalContentConfig()
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .orderKeyRemovedFromOptionalContentConfig();
    }

    @Override
    public boolean notdefGlyphRemoved(PDFFont font)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler).notdefGlyphRemoved(font);
    }

    /**
     * The flag is set whenever an alternate colour space is adopted in place of an invalid ICC
     * profile, independent of getValidICCProfile below.
     */
    @Override
    public boolean alternateColorSpaceUsedAsInvalidICCProfileFound(
            PDFColorSpaceICCBased colorSpaceICCBased)
    {
        this.modified = true;
        return ((PDFA2ConversionHandler) this.clientHandler)
                .alternateColorSpaceUsedAsInvalidICCProfileFound(colorSpaceICCBased);
    }

    /**
     * The flag depends on the client's answer instead of being set up front: a null return means
     * no replacement profile, so the document counts as unchanged by this call.
     */
    @Override
    public PDFICCProfile getValidICCProfile(PDFICCProfile invalidProfile)
    {
        PDFICCProfile validICCProfile =
                ((PDFA2ConversionHandler) this.clientHandler).getValidICCProfile(invalidProfile);

        // Only a non-null profile is taken as a change; null is passed back to the caller as is.
        if (validICCProfile != null)
        {
            this.modified = true;
        }
        return validICCProfile;
    }

    /**
     * Same pattern as the profile lookup: a non-null byte array, even an empty one, sets the flag,
     * while null leaves it alone and is returned unchanged.
     */
    @Override
    public byte[] getUnicodeValue(PDFFont font, Integer code)
    {
        byte[] unicodeValue = ((PDFA2ConversionHandler) this.clientHandler).getUnicodeValue(
                font, code);
        if (unicodeValue != null)
            this.modified = true;
        return unicodeValue;
    }

    /**
     * definedConfigNames is forwarded as received, so the client can see which names are already
     * in use.
     */
    @Override
    public String getConfigName(PDFOCConfig ocCfg,
            Set<String> definedConfigNames)
    {
        String configName =
                ((PDFA2ConversionHandler) this.clientHandler).getConfigName(ocCfg,
                        definedConfigNames);
        // A non-null name, including an empty string, marks the document as modified; null means
        // the client supplied no name, and the flag is left as it was.
        if (configName != null)
            this.modified = true;
        return configName;
    }
}

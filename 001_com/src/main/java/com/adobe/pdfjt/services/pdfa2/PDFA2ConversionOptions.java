/*
 * Collects the settings for a PDF/A-2 conversion on top of the validation options it extends:
 * replacement filter lists, an inline image filter with its decode parameters, an output intent
 * with an overwrite flag, default colour spaces keyed by device space name, a rendering intent
 * override, an optional content mode with its usage event, external XMP schemas and many removal
 * flags. Each setter only stores its argument and each getter returns the stored reference, so
 * nothing is copied or checked here. Every flag starts false and every object starts null, except
 * the optional content mode and event; PDFA2ConversionOptionsFactory turns on a fixed subset.
 */
package com.adobe.pdfjt.services.pdfa2;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.services.pdfa.PDFAOCConversionMode;

import java.util.HashMap;

public class PDFA2ConversionOptions extends PDFA2ValidationOptions
{

    /**
     * The LZW list has no default; the factory fills it with one Flate filter, while the crypt and
     * default substitute lists stay null there.
     */
    public PDFFilterList getLZWReplacementFilterList()
    {
        return this.lzwReplacementFilterList;
    }

    public PDFFilterList getCryptReplacementFilterList()
    {
        return this.cryptReplacementFilterList;
    }

    /**
     * Stores the caller's list object itself, so later changes to that list also show through the
     * getter.
     */
    public void setLZWReplacementFilterList(final PDFFilterList lzwFilterList)
    {
        this.lzwReplacementFilterList = lzwFilterList;
    }

    public void setCryptReplacementFilterList(final PDFFilterList cryptFilterList)
    {
        this.cryptReplacementFilterList = cryptFilterList;
    }

    public PDFFilterList getDefaultSubstituteFilterList()
    {
        return defaultSubstituteFilterList;
    }

    public void setDefaultSubstituteFilterList(PDFFilterList filterList)
    {
        this.defaultSubstituteFilterList = filterList;
    }

    /**
     * Filter and decode parameters are set only together, so passing null parameters clears
     * earlier ones even when the filter stays the same.
     */
    public void setInlineImageReplacementFilter(ASName replacementFilter, ASDictionary replacementDecodeParams)
    {
        inlineImageReplacementFilter = replacementFilter;
        inlineImageReplacementFilterDecodeParams = replacementDecodeParams;
    }

    /**
     * Both this getter and the next return null until setInlineImageReplacementFilter is called;
     * the factory never calls it.
     */
    public ASName getInlineImageReplacementFilter()
    {
        return inlineImageReplacementFilter;
    }

    public ASDictionary getInlineImageReplacementFilterDecodeParams()
    {
        return inlineImageReplacementFilterDecodeParams;
    }

    /**
     * Defaults to false, and the factory also sets it to false explicitly.
     */
    public void setUpdatePDFAMetadataOnPartialConversion(boolean flag)
    {
        updatePDFAMetadataOnPartialConversion = flag;
    }

    public boolean getUpdatePDFAMetadataOnPartialConversion()
    {
        return updatePDFAMetadataOnPartialConversion;
    }

    public void setRemoveXFA(boolean flag)
    {
        removeXFA = flag;
    }

    public boolean getRemoveXFA()
    {
        return removeXFA;
    }

    public void setRemoveJavaScriptNameTree(boolean flag)
    {
        removeJavaScriptNameTree = flag;
    }

    public boolean getRemoveJavaScriptNameTree()
    {
        return removeJavaScriptNameTree;
    }

    /**
     * The intent and its overwrite flag are set in one call, so every new intent also resets the
     * flag; the factory passes false.
     */
    public void setPDFAOutputIntent(PDFOutputIntent pdfaOutputIntent, boolean shouldOverWrite)
    {
        this.pdfaOutputIntent = pdfaOutputIntent;
        overWritePDFAOutputIntent = shouldOverWrite;
    }

    /**
     * Null by default; the factory creates an intent whenever this is null, which on a fresh
     * options object is every time.
     */
    public PDFOutputIntent getPDFAOutputIntent()
    {
        return pdfaOutputIntent;
    }

    /**
     * Reports the flag stored by the last setPDFAOutputIntent call, or false if that method was
     * never called.
     */
    public boolean overWritePDFAOutputIntentSet()
    {
        return overWritePDFAOutputIntent;
    }

    /**
     * This and the following annotation flags default to false; the factory turns on removal of
     * illegal, non-printable, invisible, hidden and NoView annotations and flag overriding, but
     * leaves ToggleNoView and the text annotation zoom and rotate flags off.
     */
    public void setRemoveIllegalAnnotations(boolean flag)
    {
        removeIllegalAnnotations = flag;
    }

    public boolean getRemoveIllegalAnnotations()
    {
        return removeIllegalAnnotations;
    }

    public void setRemoveNonPrintableAnnots(boolean flag)
    {
        removeNonPrintableAnnots = flag;
    }

    public boolean getRemoveNonPrintableAnnots()
    {
        return removeNonPrintableAnnots;
    }

    public void setRemoveInvisibleAnnots(boolean flag)
    {
        removeInvisibleAnnots = flag;
    }

    public boolean getRemoveInvisibleAnnots()
    {
        return removeInvisibleAnnots;
    }

    public void setRemoveHiddenAnnots(boolean flag)
    {
        removeHiddenAnnots = flag;
    }

    public boolean getRemoveHiddenAnnots()
    {
        return removeHiddenAnnots;
    }

    public void setRemoveToggleNoViewAnnots(boolean flag)
    {
        removeToggleNoViewAnnots = flag;
    }

    public boolean getRemoveToggleNoViewAnnots()
    {
        return removeToggleNoViewAnnots;
    }

    public void setRemoveNoViewAnnots(boolean flag)
    {
        removeNoViewAnnots = flag;
    }

    public boolean getRemoveNoViewAnnots()
    {
        return removeNoViewAnnots;
    }

    public void setRemoveTextAnnotsWithZoom(boolean flag)
    {
        removeTextAnnotsWithZoom = flag;
    }

    public boolean getRemoveTextAnnotsWithZoom()
    {
        return removeTextAnnotsWithZoom;
    }

    public void setRemoveTextAnnotsWithRotate(boolean flag)
    {
        removeTextAnnotsWithRotate = flag;
    }

    public boolean getRemoveTextAnnotsWithRotate()
    {
        return removeTextAnnotsWithRotate;
    }

    public void setOverrideAnnotationFlags(boolean flag)
    {
        overrideAnnotationFlags = flag;
    }

    public boolean getOverrideAnnotationFlags()
    {
        return overrideAnnotationFlags;
    }

    /**
     * Creates the map on first use and then overwrites all three entries on every call, so a null
     * argument stores a null value rather than keeping the earlier colour space.
     */
    public void setDefaultColorSpaces(PDFColorSpace defaultRGBColorSpace,
                                      PDFColorSpace defaultCMYKColorSpace,
                                      PDFColorSpace defaultGrayColorSpace)
    {
        if (defaultColorSpaces == null)
        {
            // Sized for the three device space names put below.
            defaultColorSpaces = new HashMap<ASName, PDFColorSpace>(3);
        }
        defaultColorSpaces.put(ASName.k_DefaultRGB, defaultRGBColorSpace);
        defaultColorSpaces.put(ASName.k_DefaultCMYK, defaultCMYKColorSpace);
        defaultColorSpaces.put(ASName.k_DefaultGray, defaultGrayColorSpace);
    }

    /**
     * Returns null both before setDefaultColorSpaces is called and for any name other than
     * DefaultRGB, DefaultCMYK and DefaultGray; after the factory runs, for example, k_DefaultCMYK
     * yields the ICC-based space built from the web coated profile.
     */
    public PDFColorSpace getDefaultDeviceColorSpace(ASName deviceName)
    {
        return defaultColorSpaces != null ? defaultColorSpaces.get(deviceName) : null;
    }

    /**
     * Both action flags default to false, and the factory enables both.
     */
    public void setRemoveIllegalActions(boolean flag)
    {
        removeIllegalActions = flag;
    }

    public boolean getRemoveIllegalActions()
    {
        return removeIllegalActions;
    }

    public void setRemoveIllegalAdditionalActions(boolean flag)
    {
        removeIllegalAdditionalActions = flag;
    }

    public boolean getRemoveIllegalAdditionalActions()
    {
        return removeIllegalAdditionalActions;
    }

    /**
     * Defaults to false and the factory enables it; the value is read back through
     * getRemoveNonNormalAnnotApperances.
     */
    public void setRemoveNonNormalAnnotAppearances(boolean flag)
    {
        removeNonNormalAnnotAppearances = flag;
    }

    public boolean getRemoveNonNormalAnnotApperances()
    {
        return removeNonNormalAnnotAppearances;
    }

    public void setRemoveIllegalInterpolation(boolean flag)
    {
        removeIllegalInterpolation = flag;
    }

    public boolean getRemoveIllegalInterpolation()
    {
        return removeIllegalInterpolation;
    }

    /**
     * Null by default; the factory sets RELATIVE_COLORIMETRIC.
     */
    public void setOverrideRenderingIntent(PDFRenderingIntent renderingIntent)
    {
        overrideRenderingIntent = renderingIntent;
    }

    public PDFRenderingIntent getOverrideRenderingIntent()
    {
        return overrideRenderingIntent;
    }

    /**
     * Of the image, XObject and graphics state flags, the factory enables image alternates, OPI,
     * form PostScript data, transfer functions and interpolation removal, and leaves reference
     * XObjects, PostScript XObjects and the HTP key off.
     */
    public void setRemoveImageAlternates(boolean flag)
    {
        removeImageAlternates = flag;
    }

    public boolean getRemoveImageAlternates()
    {
        return removeImageAlternates;
    }

    public void setRemoveXObjectOPI(boolean flag)
    {
        removeXObjectOPI = flag;
    }

    public boolean getRemoveXObjectOPI()
    {
        return removeXObjectOPI;
    }

    public void setRemoveFormXObjectPSData(boolean flag)
    {
        removeFormXObjectPSData = flag;
    }

    public boolean getRemoveFormXObjectPSData()
    {
        return removeFormXObjectPSData;
    }

    public void setRemoveReferenceXObjects(boolean flag)
    {
        removeReferenceXObjects = flag;
    }

    public boolean getRemoveReferenceXObjects()
    {
        return removeReferenceXObjects;
    }

    public void setRemovePostScriptXObjects(boolean flag)
    {
        removePostScriptXObjects = flag;
    }

    public boolean getRemovePostScriptXObjects()
    {
        return removePostScriptXObjects;
    }

    public void setRemoveTransferFunctions(boolean flag)
    {
        removeTransferFunctions = flag;
    }

    public boolean getRemoveTransferFunctions()
    {
        return removeTransferFunctions;
    }

    public void setRemoveExtGStateHTPKey(boolean flag)
    {
        removeExtGStateHTPKey = flag;
    }

    public boolean getRemoveExtGStateHTPKey()
    {
        return removeExtGStateHTPKey;
    }

    /**
     * The factory enables font embedding.
     */
    public void setShouldEmbedFonts(boolean flag)
    {
        shouldEmbedFonts = flag;
    }

    public boolean getShouldEmbedFonts()
    {
        return shouldEmbedFonts;
    }

    /**
     * Null by default, and the factory does not set it.
     */
    public PDFA2ExternalSchemas getExternalSchemas()
    {
        return externalSchemas;
    }

    public void setExternalSchemas(PDFA2ExternalSchemas externalSchemas)
    {
        this.externalSchemas = externalSchemas;
    }

    /**
     * These catalog, optional content and stream flags default to false; of them the factory
     * enables only embedded file removal from the name tree, so the AS key, alternate
     * presentations, DL key, PresSteps, Requirements and Order key flags stay off.
     */
    public void setRemoveASKeyFromOCConfigDict(boolean value)
    {
        this.removeASKeyFromOCConfigDict = value;
    }

    public boolean isRemoveASKeyFromOCConfigDict()
    {
        return this.removeASKeyFromOCConfigDict;
    }

    public void setRemoveAlternatePresentations(boolean value)
    {
        this.removeAlternatePresentations = value;
    }

    public boolean isRemoveAlternatePresentations()
    {
        return this.removeAlternatePresentations;
    }

    public boolean getRemoveStreamObjectDLKey()
    {
        return removeStreamObjectDLKey;
    }

    public void setRemoveStreamObjectDLKey(boolean value)
    {
        removeStreamObjectDLKey = value;
    }

    public void setRemovePresStepsFromPage(boolean value)
    {
        removePresStepsFromPage = value;
    }

    public boolean isRemovePresStepsFromPage()
    {
        return removePresStepsFromPage;
    }

    public void setRemoveRequirementsEntry(boolean value)
    {
        removeRequirementsEntry = value;
    }

    public boolean isRemoveRequirementsEntry()
    {
        return removeRequirementsEntry;
    }

    public void setRemoveEmbeddedFileFromNameTree(boolean value)
    {
        removeEmbeddedFileFromNameTree = value;
    }

    public boolean isRemoveEmbeddedFileFromNameTree()
    {
        return removeEmbeddedFileFromNameTree;
    }

    public void setRemoveOrderKeyFromOptionalContentConfig(boolean value)
    {
        removeOrderKeyFromOptionalContentConfig = value;
    }

    public boolean isRemoveOrderKeyFromOptionalContentConfig()
    {
        return removeOrderKeyFromOptionalContentConfig;
    }

    /**
     * Null unless set here; the factory does not set a JPX replacement list.
     */
    public PDFFilterList getJPXDecodeReplacementFilterList()
    {
        return this.jpxDecodeReplacementFilterList;
    }

    public void setJPXDecodeReplacementFilterList(PDFFilterList jpxFilterList)
    {
        this.jpxDecodeReplacementFilterList = jpxFilterList;
    }

    /**
     * Defaults to false; the factory enables it.
     */
    public void setRemoveInvalidXMPProperties(boolean value)
    {
        removeInvalidXMPProperties = value;
    }

    public boolean getRemoveInvalidXMPProperties()
    {
        return removeInvalidXMPProperties;
    }

    /**
     * A null event falls back to k_View, so getOCUsageAppEvent never returns null; for example
     * setOCConversionMode(mode, null) stores the mode and k_View.
     */
    public void setOCConversionMode(PDFAOCConversionMode ocConversionMode,
                                    ASName ocCConversionUsageAppEvent)
    {
        this.ocConversionMode = ocConversionMode;
        this.ocUsageAppEvent = ocCConversionUsageAppEvent != null ?
                               ocCConversionUsageAppEvent :
                               ASName.k_View;
    }

    public PDFAOCConversionMode getOCConversionMode()
    {
        return this.ocConversionMode;
    }

    public ASName getOCUsageAppEvent()
    {
        return this.ocUsageAppEvent;
    }

    private PDFFilterList       lzwReplacementFilterList = null;
    private PDFFilterList       cryptReplacementFilterList = null;
    private PDFFilterList       defaultSubstituteFilterList = null;
    private ASName              inlineImageReplacementFilter = null;
    private ASDictionary        inlineImageReplacementFilterDecodeParams = null;
    private boolean             updatePDFAMetadataOnPartialConversion = false;
    private PDFOutputIntent     pdfaOutputIntent = null;
    private boolean             overWritePDFAOutputIntent = false;
    private boolean             removeIllegalAnnotations = false;
    private boolean             removeNonPrintableAnnots = false;
    private boolean             removeInvisibleAnnots = false;
    private boolean             removeHiddenAnnots = false;
    private boolean             removeToggleNoViewAnnots = false;
    private boolean             removeNoViewAnnots = false;
    private boolean             removeTextAnnotsWithZoom = false;
    private boolean             removeTextAnnotsWithRotate = false;
    private boolean             overrideAnnotationFlags = false;
    /**
     * Stays null until setDefaultColorSpaces runs; getDefaultDeviceColorSpace treats null as
     * having no defaults.
     */
    private HashMap<ASName, PDFColorSpace> defaultColorSpaces = null;
    private boolean             removeIllegalActions = false;
    private boolean             removeIllegalAdditionalActions = false;
    private boolean             removeNonNormalAnnotAppearances = false;
    private boolean             removeXFA = false;
    private boolean             removeJavaScriptNameTree = false;
    private boolean             removeIllegalInterpolation = false;
    private PDFRenderingIntent  overrideRenderingIntent = null;
    private boolean             removeImageAlternates = false;
    private boolean             removeXObjectOPI = false;
    private boolean             removeFormXObjectPSData = false;
    private boolean             removeReferenceXObjects = false;
    private boolean             removePostScriptXObjects = false;
    private boolean             removeTransferFunctions = false;
    private boolean             removeExtGStateHTPKey = false;
    private boolean             shouldEmbedFonts = false;
    private PDFA2ExternalSchemas externalSchemas = null;
    private boolean             removeASKeyFromOCConfigDict = false;
    private boolean             removeAlternatePresentations = false;
    private PDFFilterList       jpxDecodeReplacementFilterList = null;
    private boolean             removeStreamObjectDLKey = false;
    private boolean             removeEmbeddedFileFromNameTree = false;
    private boolean             removeOrderKeyFromOptionalContentConfig = false;
    private boolean             removePresStepsFromPage = false;
    private boolean             removeRequirementsEntry = false;
    private boolean             removeInvalidXMPProperties = false;

    /**
     * Optional content is left unconverted by default, with View as the usage event; the factory
     * switches to ConvertOCUsingDefaultConfigIncludingUsageApp with k_View.
     */
    private PDFAOCConversionMode ocConversionMode = PDFAOCConversionMode.DoNotConvertOptionalContent;
    private ASName ocUsageAppEvent = ASName.k_View;
}

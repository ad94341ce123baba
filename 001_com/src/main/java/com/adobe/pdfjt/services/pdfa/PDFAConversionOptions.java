package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;

/**
 *  Class to set all the configurational settings for Converting a PDF document to PDFA.
 */
public class PDFAConversionOptions extends PDFAValidationOptions
{
    /**
     * Null until set. The factory puts a single Flate filter here.
     */
    private PDFFilterList lzwReplacementFilterList;
    /**
     * Null until set. The factory leaves it null.
     */
    private PDFFilterList jpxDecodeReplacementFilterList;
    /**
     * Null until set. The factory leaves it null.
     */
    private PDFFilterList defaultSubstituteFilterList;
    /**
     * The name and its decode params are set only together, through
     * setInlineImageLZWReplacementFilter. Both are null until then.
     */
    private ASName inlineImageLZWReplacementFilter;
    private ASDictionary inlineImageLZWReplacementFilterDecodeParams;
    /**
     * The explicit false matches the Java default for boolean. It keeps the documented default
     * visible at the field.
     */
    private boolean updatePDFAMetadataOnPartialConversion = false;
    /**
     * With this default, getRemoveOptionalContent returns false until setOCConversionMode picks
     * another mode.
     */
    private PDFAOCConversionMode ocConversionMode = PDFAOCConversionMode.DoNotConvertOptionalContent;
    /**
     * setOCConversionMode falls back to this same value for a null event, so the field only ever
     * holds k_View or a non-null name from the caller.
     */
    private ASName ocUsageAppEvent = ASName.k_View;
    private PDFOutputIntent pdfaOutputIntent;
    /**
     * Starts false and changes only together with the output intent, through setPDFAOutputIntent.
     */
    private boolean overWritePDFAOutputIntent;
    /**
     * All of these boolean options start false. The factory turns most of them on but leaves
     * removeReferenceXObjects and removePostScriptXObjects false.
     */
    private boolean removeXFA;
    private boolean removeJavaScriptNameTree;
    private boolean removeEmbeddedFilesNameTree;
    private boolean removeIllegalAnnotations;
    private boolean removeInvisibleNonStandardAnnots;
    private boolean removeHiddenAnnots;
    private boolean removeNoViewAnnots;
    private boolean overrideAnnotationFlags;
    /**
     * The three default color spaces are null until setDefaultColorSpaces, which replaces all
     * three at once.
     */
    private PDFColorSpace defaultRGBColorSpace;
    private PDFColorSpace defaultCMYKColorSpace;
    private PDFColorSpace defaultGrayColorSpace;
    private boolean removeIllegalActions;
    private boolean removeIllegalAdditionalActions;
    private boolean removeNonNormalAnnotAppearances;
    private boolean removeIllegalInterpolation;
    /**
     * Null until set. The factory sets RELATIVE_COLORIMETRIC.
     */
    private PDFRenderingIntent overrideRenderingIntent;
    private boolean removeImageAlternates;
    private boolean removeXObjectOPI;
    private boolean removeFormXObjectPSData;
    private boolean removeReferenceXObjects;
    private boolean removePostScriptXObjects;
    private boolean removeTransferFunctions;
    private boolean shouldEmbedFonts;
    /**
     * Null until set. The factory does not set it.
     */
    private PDFAExternalSchemas externalSchemas;


    /**
     *  Constructor.
     */
    public PDFAConversionOptions()
    {
    }

    /**
     *  Sets the Filter list to be used to replace LZW Decode filter on xobject images.
     *  @param filterList PDFFilterList to be used to replace a LZW decode filter.
     *  PDFA specification does not allow LZW filters and these need to be converted to
     *  one of the allowed filters.
     */
    public void setLZWReplacementFilterList(PDFFilterList filterList)
    {
        // The list is stored by reference, not copied, so later edits the caller makes to it are
        // seen through the getter. Null is accepted and clears the setting. The same holds for the
        // other reference-typed setters here.
        this.lzwReplacementFilterList = filterList;
    }
    /**
     *  Gets the Filter list to be used to replace LZW Decode filter on xobject images.
     *  @return PDFFilterList to be used to replace a LZW decode filter.
     *  PDFA specification does not allow LZW filters and these need to be converted to
     *  one of the allowed filters.
     */
    public PDFFilterList getLZWReplacementFilterList()
    {
        return this.lzwReplacementFilterList;
    }
    /**
     *  Sets the Filter list to be used to replace JPXDecode filter on xobject images.
     *  @param filterList PDFFilterList to be used to replace a JPXDecode filter.
     *  PDFA specification does not allow JPXDECode filter unless it encodes JBIG2 images.
     */
    public void setJPXDecodeReplacementFilterList(PDFFilterList filterList)
    {
        this.jpxDecodeReplacementFilterList = filterList;
    }
    /**
     *  Gets the FilterList to be used to replace JPXDecode filter on xobject images.
     *  @return PDFFilterList to be used to replace a JPXDecode filter.
     *  PDFA specification does not allow JPXDECode filter unless it encodes JBIG2 images.
     */
    public PDFFilterList getJPXDecodeReplacementFilterList()
    {
        return this.jpxDecodeReplacementFilterList;
    }

    /**
     *  Sets the filterlist to be used as a substitute where streams donot have filters explictly specified.
     *  @param filterList The filterlist to be used as a substitute where streams donot have filters explictly specified.
     *  If a stream object does not have a filter explictly specified, then the default filter in the filter list is set.
     */
    public void setDefaultSubstituteFilterList(PDFFilterList filterList)
    {
        this.defaultSubstituteFilterList = filterList;
    }
    /**
     *  Gets the filterlist to be used as a substitute where streams donot have filters explictly specified.
     *  @return PDFFilterList to be used as a substitute where streams donot have filters explictly specified.
     *  If a stream object does not have a filter explictly specified, then the default filter in the filter list is set.
     */
    public PDFFilterList getDefaultSubstituteFilterList()
    {
        return this.defaultSubstituteFilterList;
    }

    /**
     *  Sets the filter to be used as replacement for inline image filter LZW.
     *  @param filterName The ASName of the filter. (/CCITTFaxDecode, /DCTDecode, /JBIG2Decode, /JPXDecode)
     *  @param filterDecodeParams The ASDictionary with the parameters for the filter specified..
     *  If the Appearence dictionary has Filter LZW specified in Inline images, then the filter to be used has to be
     *  specified in the PDFAConversionOptions, so that the LZW filter can be replaced by the given filter during
     *  conversion. In case the filter is DCTDecode the filterParams is ignored otherwise the parameters specified must
     *  be sufficient to completely decode the image.
     */
    public void setInlineImageLZWReplacementFilter
    (
        ASName filterName,
        ASDictionary filterDecodeParams
    )
    {
        // Both values are overwritten on every call. Passing a null dictionary therefore clears
        // any earlier params, even when only the name changes.
        this.inlineImageLZWReplacementFilter = filterName;
        // The params are stored whatever the filter name is; nothing here pairs them with the
        // filter.
        this.inlineImageLZWReplacementFilterDecodeParams = filterDecodeParams;
    }
    /**
     *  Gets the filter to be used as replacement for inline image filter LZW.
     *  @return The ASName of the filter specified.
     *  If the Appearence dictionary has Filter LZW specified in Inline images, then the filter to be used has to be
     *  specified in the PDFAConversionOptions, so that the LZW filter can be replaced by the given filter during
     *  conversion. In case the filter is DCTDecode the filterParams is ignored otherwise the parameters specified must
     *  be sufficient to completely decode the image.
     */
    public ASName getInlineImageLZWReplacementFilter()
    {
        return this.inlineImageLZWReplacementFilter;
    }
    /**
     *  Gets the decode parameters of the filter to be used as replacement for inline image filter LZW.
     *  @return The ASDictionary with the parameters for the filter specified..
     *  If the Appearence dictionary has Filter LZW specified in Inline images, then the filter to be used has to be
     *  specified in the PDFAConversionOptions, so that the LZW filter can be replaced by the given filter during
     *  conversion. In case the filter is DCTDecode the filterParams is ignored otherwise the parameters specified must
     *  be sufficient to completely decode the image.
     */
    public ASDictionary getInlineImageLZWReplacementFilterDecodeParams()
    {
        return this.inlineImageLZWReplacementFilterDecodeParams;
    }

    /**
     *  Sets the option to update PDFA metadata if conversion is not complete.
     *  @param updatePDFAMetadataOnPartialConversion set this option to true in order to
     *  update metadata of document with pdfaid, if the document
     *  cannot be converted to be fully compliant. Default value of this option is false.
     */
    public void setUpdatePDFAMetadataOnPartialConversion(boolean updatePDFAMetadataOnPartialConversion)
    {
        this.updatePDFAMetadataOnPartialConversion = updatePDFAMetadataOnPartialConversion;
    }
    /**
     *  Gets the option to update PDFA metadata if conversion is not complete.
     *  @return true if option to update PDFA metadata if conversion is not complete is set
     *  otherwise false. Default value of this option is false.
     */
    public boolean getUpdatePDFAMetadataOnPartialConversion()
    {
        return this.updatePDFAMetadataOnPartialConversion;
    }

    /**
     * Return if the setting to remove optional content is set.
     */
    public boolean getRemoveOptionalContent()
    {
        // This is derived from the mode rather than stored. Any mode other than
        // DoNotConvertOptionalContent reports true, and that includes a null mode.
        return(this.ocConversionMode != PDFAOCConversionMode.DoNotConvertOptionalContent);
    }
    /**
     *  Sets the option to convert optional content use.
     *  @param ocConversionMode This option determines weather optional content is to
     *  be converted and if so which view is to be used to convert OC use.
     *  @param usageAppEvent if user wants to specify a view apart from those specified in
     *  PDFAOCConversionMode. If a view is specified then the ocConversionMode should be
     *  PDFAOCConversionMode.ConvertOCUsingViewSpecifiedInOptions
     */
    public void setOCConversionMode(PDFAOCConversionMode ocConversionMode, ASName usageAppEvent)
    {
        // The mode is stored without a null check. See getRemoveOptionalContent for how a null
        // mode reads.
        this.ocConversionMode = ocConversionMode;
        // A null event falls back to k_View instead of being stored, so a null argument never
        // reaches the field. The event is kept whatever the mode is, even when the mode does not
        // use it.
        this.ocUsageAppEvent = (usageAppEvent != null) ? usageAppEvent : ASName.k_View;
    }
    /**
     *  Gets the option to convert optional content use.
     *  @return This option determines weather optional content is to
     *  be converted and if so which view is to be used to convert OC use.
     */
    public PDFAOCConversionMode getOCConversionMode()
    {
        return this.ocConversionMode;
    }
    /**
     *  Gets the application view that is to be used to convert OC use in the document.
     *  @return The application view that is to be used to convert OC use in the document.
     */
    public ASName getOCUsageAppEvent()
    {
        return this.ocUsageAppEvent;
    }

    /**
     *  Sets the option remove XFA form from AcroForm dictionary in document catalog.
     *  @param removeXFA set this option to true in order to remove XFA
     *  from the AcroForm dictionary in the document catalog. In PDFA specification,
     *  the development of XFA has stopped and XFA is depricated but this
     *  permitted if a conforming pdfa document contains fillable ( AcroForms) fields.
     */
    public void setRemoveXFA(boolean removeXFA)
    {
        this.removeXFA = removeXFA;
    }
    /**
     *  Gets the option remove XFA form from AcroForm dictionary in document catalog.
     *  @return true if the option remove XFA form from AcroForm dictionary in document
     *  is set, otherwise false.
     */
    public boolean getRemoveXFA()
    {
        return this.removeXFA;
    }

    /**
     *  Sets the option to remove Javascript Name Tree from NameTree dictionary in document catalog.
     *  @param removeJavaScriptNameTree set this option to true in order to remove
     *  JavaScriptNameTree from the NameTree dictionary in the document catalog. In PDFA specification,
     *  .pdf files must not contain any Javascript name tree but can contain Javascript actions.
     */
    public void setRemoveJavaScriptNameTree(boolean removeJavaScriptNameTree)
    {
        this.removeJavaScriptNameTree = removeJavaScriptNameTree;
    }
    /**
     *  Gets the option to remove Javascript Name Tree from NameTree dictionary in document catalog.
     *  @return true if the option remove Javascript Name Tree from NameTree dictionary in document
     *  is set, otherwise false.
     */
    public boolean getRemoveJavaScriptNameTree()
    {
        return this.removeJavaScriptNameTree;
    }

    /**
     *  Sets the option to remove Embedded Files Name Tree from NameTree dictionary in document catalog.
     *  @param removeEmbeddedFilesNameTree set this option to true in order to remove
     *  EmbeddedFiles NameTree from the NameTree dictionary in the document catalog. In PDFA specification,
     *  .pdf files must not contain any Embedded Files name tree.
     */
    public void setRemoveEmbeddedFilesNameTree(boolean removeEmbeddedFilesNameTree)
    {
        this.removeEmbeddedFilesNameTree = removeEmbeddedFilesNameTree;
    }
    /**
     *  Gets the option to Embedded Files Name Tree from NameTree dictionary in document catalog.
     *  @return true if the option Embedded Files Name Tree from NameTree dictionary in document
     *  is set, otherwise false.
     */
    public boolean getRemoveEmbeddedFilesNameTree()
    {
        return this.removeEmbeddedFilesNameTree;
    }

    /**
     *  Sets the PDFA output Intent.
     *  @param outputIntent this is the output intent to be used in case file does not have pdfa output intent.
     *  If there is valid PDFA Output intent then that is used.
     *  PDFA specification lays these requirment for PDFAOutputIntent:
     *    Condition Identifier must be derived from the standard ICC registry
     *    RegistryName if inluded should be http://www.color.org
     *    OutputCondition must be present and if identifer in left in unknown.
     *    Profile must be ICCBased
     *    
     *  @param overWriteExistingOI If file has an outputintent then this can be used to overwrite it.
     *  PDFA specification allows only one output intent dict in a pdf document.
     *
     */
    public void setPDFAOutputIntent(PDFOutputIntent outputIntent, boolean overWriteExistingOI)
    {
        // The intent and the overwrite flag are set together. To change only the flag, pass the
        // current intent back in, since passing null would clear the intent.
        this.pdfaOutputIntent = outputIntent;
        this.overWritePDFAOutputIntent = overWriteExistingOI;
    }
    /**
     *  Gets the PDFA output Intent.
     *  @return the output intent to be used in case file does not have pdfa output intent.
     */
    public PDFOutputIntent getPDFAOutputIntent()
    {
        return this.pdfaOutputIntent;
    }
    /**
     *  Gets the option to overwrite existing PDFA Output intent in document catalog.
     *  @return true if user has set the option to overwrite existing PDFA output intent in document
     *  is set, otherwise false.
     */
    public boolean overWritePDFAOutputIntentSet()
    {
        return this.overWritePDFAOutputIntent;
    }

    /**
     *  Sets the option to Remove illegal annotations from Page object.
     *  @param removeIllegalAnnotations set this option to true in order to remove
     *  illegal annotations from the annotations key in the page object in document catalog.
     *  In PDFA1 ,Audio and Movie annotations are not permitted. In PDFA2, annotations for
     *  which there is no appearance dict are not permitted. For these illegal annotations
     *  the appearance dict cannot be constructed. For this reason, the illegal annotations
     *  are removed.
     */
    public void setRemoveIllegalAnnotations(boolean removeIllegalAnnotations)
    {
        this.removeIllegalAnnotations = removeIllegalAnnotations;
    }
    /**
     *  Gets the option to Remove illegal annotations from Page object.
     *  @return true if the option to Remove illegal annotations from Page object
     *  annotations from the annotations key in the page object in document catalog.
     */
    public boolean getRemoveIllegalAnnotations()
    {
        return this.removeIllegalAnnotations;
    }

    /**
     *  Sets the option remove invisible annotations from Page object.
     *  @param removeInvisibleNonStandardAnnots set this option to true in order to remove
     *  non-standard annotations (subtype which are other than Widget , Popup and Link )
     *  that have been specified as invisible (i.e annotation flag has the bit /Invisible set)
     *  from the annotations key in the page object in document catalog.
     */
    public void setRemoveInvisibleNonStandardAnnots(boolean removeInvisibleNonStandardAnnots)
    {
        this.removeInvisibleNonStandardAnnots = removeInvisibleNonStandardAnnots;
    }
    /**
     *  Gets the option remove invisible annotations from Page object.
     *  @return true if the option remove invisible annotations from Page object
     *  annotations from the annotations key in the page object in document catalog.
     */
    public boolean getRemoveInvisibleNonStandardAnnots()
    {
        return this.removeInvisibleNonStandardAnnots;
    }

    /**
     *  Sets the option remove hidden annotations from Page object.
     *  @param removeHiddenAnnots set this option to true in order to remove
     *  non-standard annotations (subtype which are other than Widget , Popup and Link )
     *  that have been specified as hidden (i.e annotation flag has the bit /Hidden set)
     *  from the annotations key in the page object in document catalog.
     */
    public void setRemoveHiddenAnnots(boolean removeHiddenAnnots)
    {
        this.removeHiddenAnnots = removeHiddenAnnots;
    }
    /**
     *  Gets the option remove hidden annotations from Page object.
     *  @return true if the option remove hidden annotations from Page object
     *  annotations from the annotations key in the page object in document catalog.
     */
    public boolean getRemoveHiddenAnnots()
    {
        return this.removeHiddenAnnots;
    }

    /**
     *  Sets the option remove NoView annotations from Page object.
     *  @param removeNoViewAnnots set this option to true in order to remove
     *  non-standard annotations (subtype which are other than Widget , Popup and Link )
     *  that have been specified as NoView (i.e annotation flag has the bit /NoView set)
     *  from the annotations key in the page object in document catalog.
     */
    public void setRemoveNoViewAnnots(boolean removeNoViewAnnots)
    {
        this.removeNoViewAnnots = removeNoViewAnnots;
    }
    /**
     *  Gets the option remove NoView annotations from Page object.
     *  @return true if the option remove NoView annotations from Page object
     *  annotations from the annotations key in the page object in document catalog.
     */
    public boolean getRemoveNoViewAnnots()
    {
        return this.removeNoViewAnnots;
    }

    /**
     *  Sets the option override flags of annotations from Page object.
     *  @param overrideAnnotationFlags set this option to true in order to
     *      use the the annotation flags as given by the PDF specification
     *      depending on the Subtype of the annotation.
     *      e.g All annotations except Popup must have print flag set.
     *      If Invisible flag is set for a link annotation, leave it as it is.
     *      Hidden flags, for all annotations are removed.
     *      No_Toggle_To_Hide, Lock etc flags are removed as these are only
     *      to be used with Widget annotations.
     */
    public void setOverrideAnnotationFlags(boolean overrideAnnotationFlags)
    {
        this.overrideAnnotationFlags = overrideAnnotationFlags;
    }
    /**
     *  Gets the option override flags of annotations from Page object.
     *  @return true if the option to override annotations flags is set.
     */
    public boolean getOverrideAnnotationFlags()
    {
        return this.overrideAnnotationFlags;
    }

    /**
     *  Sets the default color spaces to be used for replacing device color spaces.
     *  @param rgb This color space object will be used to substitute DeviceRGB colorspace object.
     *  @param cmyk This color space object will be used to substitute CMYK colorspace object.
     *  @param gray This color space object will be used to substitute DeviceGray color space object.
     */
    public void setDefaultColorSpaces
    (
        PDFColorSpace rgb,
        PDFColorSpace cmyk,
        PDFColorSpace gray
    )
    {
        // All three are replaced on each call. To change one, pass the current values of the other
        // two; a null argument drops that override.
        this.defaultRGBColorSpace = rgb;
        this.defaultCMYKColorSpace = cmyk;
        this.defaultGrayColorSpace = gray;
    }
    /**
     *  Gets the default rgb color space to be used for replacing DeviceRGB colorspaces.
     *  @return This color space object will be used to substitute DeviceRGB colorspace object.
     *  If the color space object specified is null then global DefaultRGB is used .
     *  If that is null then the DeviceRGB colorspace is used.
     */
    public PDFColorSpace getDefaultRGBColorSpace()
    {
        return this.defaultRGBColorSpace;
    }
    /**
     *  Gets the default cmyk color space to be used for replacing DeviceCMYK colorspaces.
     *  @return This color space object will be used to substitute DeviceCMYK colorspace object.
     *  If the color space object specified is null then global DefaultCMYK is used .
     *  If that is null then the DeviceCMYK colorspace is used.
     */
    public PDFColorSpace getDefaultCMYKColorSpace()
    {
        return this.defaultCMYKColorSpace;
    }
    /**
     *  Gets the default gray color space to be used for replacing DeviceGray colorspaces.
     *  @return This color space object will be used to substitute DeviceGray colorspace object.
     *  If the color space object specified is null then global DefaultGray is used .
     *  If that is null then the DeviceGras colorspace is used.
     */
    public PDFColorSpace getDefaultGrayColorSpace()
    {
        return this.defaultGrayColorSpace;
    }

    /**
     * Sets the option - remove Illegal actions.
     * @param removeIllegalActions if set to true the illegal actions are removed.
     */
    public void setRemoveIllegalActions(boolean removeIllegalActions)
    {
        this.removeIllegalActions = removeIllegalActions;
    }
    /**
     * Gets if the option to remove Illegal actions is set or not.
     * @return true if the option to remove illegal actions is set, otherwise false.
     */
    public boolean getRemoveIllegalActions()
    {
        return this.removeIllegalActions;
    }
    /**
     * Sets the option - remove Illegal additional actions.
     * @param removeIllegalAdditionalActions if set to true the illegal additional actions are removed.
     */
    public void setRemoveIllegalAdditionalActions(boolean removeIllegalAdditionalActions)
    {
        this.removeIllegalAdditionalActions = removeIllegalAdditionalActions;
    }
    /**
     * Gets if the option to remove Illegal additional actions is set or not.
     * @return true if the option to remove illegal additional actions is set, otherwise false.
     */
    public boolean getRemoveIllegalAdditionalActions()
    {
        return this.removeIllegalAdditionalActions;
    }

    /**
     * Sets the option to remove the non-normal annotation appearances.
     * @param removeNonNormalAnnotAppearances if set to true the streams in the Appearance dict are
     * removed if the appearance state is null ( checebox stream for all children that are not in AS)
     * or if the stream is not referenced by the annotation AS key.
     */
    public void setRemoveNonNormalAnnotAppearances(boolean removeNonNormalAnnotAppearances)
    {
        this.removeNonNormalAnnotAppearances = removeNonNormalAnnotAppearances;
    }
    /**
     * Gets if the option is set to remove the non-normal annotation appearances or not.
     * @return true if the option is set to remove the non-normal annotation appearances otherwise false.
     */
    public boolean getRemoveNonNormalAnnotApperances()
    {
        return this.removeNonNormalAnnotAppearances;
    }

    /**
     * Sets the option to remove illegal interpolation key.
     * @param removeIllegalInterpolation if true the illegal interpolation key in xobject image is removed.
     */
    public void setRemoveIllegalInterpolation(boolean removeIllegalInterpolation)
    {
        this.removeIllegalInterpolation = removeIllegalInterpolation;
    }
    /**
     * Gets if the option is set to remove illegal interpolation key.
     * @return true if illegal interpolation key in xobject image is removed otherwise false.
     */
    public boolean getRemoveIllegalInterpolation()
    {
        return this.removeIllegalInterpolation;
    }

    /**
     * Sets the rendering intent to be used to override the intent in the extended graphic state.
     * @param renderingIntent the valid intents(RelativeCalorimetric,AbsoluteCalorimetric,Perceptual, Saturation)
     */
    public void setOverrideRenderingIntent(PDFRenderingIntent renderingIntent)
    {
        this.overrideRenderingIntent = renderingIntent;
    }
    /**
     * Gets the rendering intent to be used to override the intent in the extended graphic state.
     * @return renderingIntent the valid intents(RelativeCalorimetric,AbsoluteCalorimetric,Perceptual, Saturation)
     */
    public PDFRenderingIntent getOverrideRenderingIntent()
    {
        return this.overrideRenderingIntent;
    }

    /**
     * Sets the option to Remove alternate images of an ImageXObjects.
     * @param removeImageAlternates if set then removed.
     */
    public void setRemoveImageAlternates(boolean removeImageAlternates)
    {
        this.removeImageAlternates = removeImageAlternates;
    }
    /**
     * Gets if the option to Remove alternate images of an ImageXObjects is set or not.
     * @return true if this option set to remove alternate images otherwise false.
     */
    public boolean getRemoveImageAlternates()
    {
        return this.removeImageAlternates;
    }

    /**
     * Sets the option to Remove open prepress interface key from image xobject dictionary.
     * @param removeXObjectOPI if set to true then the OPI key is removed from image or form
     * xobject dictionary.
     */
    public void setRemoveXObjectOPI(boolean removeXObjectOPI)
    {
        this.removeXObjectOPI = removeXObjectOPI;
    }
    /**
     * Gets if the option to Remove open prepress interface key from image xobject dictionary.
     * @return true if this option is set otherwise false.
     */
    public boolean getRemoveXObjectOPI()
    {
        return this.removeXObjectOPI;
    }

    /**
     * Sets the option to remove PS keys from form xobjects.
     * @param removeFormPS if set to true then PS key is removed from the Form Xobject.
     */
    public void setRemoveFormXObjectPSData(boolean removeFormPS)
    {
        this.removeFormXObjectPSData = removeFormPS;
    }
    /**
     * Gets if the option to remove PS keys from form xobjects.
     * @return true if this option is set otherwise false.
     */
    public boolean getRemoveFormXObjectPSData()
    {
        return this.removeFormXObjectPSData;
    }

    /**
     * Sets the option to remove REF keys from form xobjects.
     * @param removeReferenceXObjects if set to true then Reference xobjects are removed.
     */
    public void setRemoveReferenceXObjects(boolean removeReferenceXObjects)
    {
        this.removeReferenceXObjects = removeReferenceXObjects;
    }
    /**
     * Gets if the option to remove REF keys from form xobjects.
     * @return true if this option is set otherwise false.
     */
    public boolean getRemoveReferenceXObjects()
    {
        return this.removeReferenceXObjects;
    }

    /**
     * Sets the option to remove PostScript xobject.
     * @param removePostScriptXObjects if set to true then PostScript xobjects are removed.
     */
    public void setRemovePostScriptXObjects(boolean removePostScriptXObjects)
    {
        this.removePostScriptXObjects = removePostScriptXObjects;
    }
    /**
     * Gets if the option to remove Postscript xobjects is set or not.
     * @return true if this option is set otherwise false.
     */
    public boolean getRemovePostScriptXObjects()
    {
        return this.removePostScriptXObjects;
    }

    /**
     * Sets the option to remove transfer functions from external graphic state.
     * @param removeTransferFunction if set to true then the TR key from graphic states is removed.
     */
    public void setRemoveTransferFunctions(boolean removeTransferFunction)
    {
        this.removeTransferFunctions = removeTransferFunction;
    }
    /**
     * Gets the option set to remove transfer functions from external graphic state.
     * @return true if this option is set.
     */
    public boolean getRemoveTransferFunctions()
    {
        return this.removeTransferFunctions;
    }

    /**
     * Sets the option if fonts are to be embedded.
     * @param shouldEmbedFonts if set to true then fonts are to be embedded in the final doc.
     */
    public void setShouldEmbedFonts(boolean shouldEmbedFonts)
    {
        this.shouldEmbedFonts = shouldEmbedFonts;
    }
    /**
     * Gets the option if fonts are to be embedded.
     * @return true if fonts are to be embedded in the final doc.
     */
    public boolean getShouldEmbedFonts()
    {
        return this.shouldEmbedFonts;
    }

    /**
     *  Gets the external schema to be used.
     *  @return list of schemas to be used for inserting invalid metadata schemas.
     **/    
    public PDFAExternalSchemas getExternalSchemas()
    {
        return this.externalSchemas;
    }
    /**
     *  Sets the external schema to be used.
     *  @param externalSchemas list of schemas to be used for inserting invalid metadata schemas.
     **/    
    public void setExternalSchemas(PDFAExternalSchemas externalSchemas)
    {
        // Stored by reference. Null clears it.
        this.externalSchemas = externalSchemas;
    }
}

/*
 * Builds a ready conversion options object for a document and, as a side effect, changes that
 * document by setting its catalog's output intents to a new list holding one intent with an
 * embedded ICC profile. The public method delegates to createConfiguredOptions, which first adds
 * the output intent, then builds ICC-based default RGB, CMYK and gray colour spaces, then turns on
 * a fixed set of removal flags and an LZW replacement list holding one Flate filter. Profiles are
 * read from classpath resources beside PDFAConversionOptionsFactory, and read failures surface as
 * PDFIOException.
 */
package com.adobe.pdfjt.services.pdfa2;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceICCBased;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFICCProfile;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntentsList;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptionsFactory;
import com.adobe.pdfjt.services.pdfa.PDFAOCConversionMode;

import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.io.InputStream;

public class PDFA2ConversionOptionsFactory
{
    
    /**
     * @param document
     * @return A PDFA2ConversionOptions object that is configured to perform a conversion
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    
    public static PDFA2ConversionOptions getConfiguredPdfA2bInstance(PDFDocument document) throws PDFIOException,
            PDFSecurityException, PDFInvalidDocumentException
    {
        // Each call returns a new options object, but also rewrites the document's output intents
        // and the class's static profile fields.
        return createConfiguredOptions(document);
    }
    
    private static PDFA2ConversionOptions createConfiguredOptions(PDFDocument document) throws PDFIOException,
            PDFSecurityException, PDFInvalidDocumentException
    {
        PDFA2ConversionOptions config = new PDFA2ConversionOptions();
        // Runs before the flag setters; the options object is fresh, so getPDFAOutputIntent is
        // null and the intent is always created here.
        addOutputIntent(document, config);
        applyDefaultColorSpaces(document, config);
        config.setRemoveHiddenAnnots(true);
        config.setRemoveNoViewAnnots(true);
        config.setOverrideAnnotationFlags(true);
        config.setRemoveNonNormalAnnotAppearances(true);
        config.setRemoveIllegalActions(true);
        config.setRemoveIllegalAdditionalActions(true);
        config.setRemoveInvisibleAnnots(true);
        config.setRemoveNonPrintableAnnots(true);
        config.setOverrideRenderingIntent(PDFRenderingIntent.RELATIVE_COLORIMETRIC);
        config.setShouldEmbedFonts(true);
        config.setRemoveInvalidXMPProperties(true);
        config.setRemoveIllegalAnnotations(true);
        config.setRemoveJavaScriptNameTree(true);
        config.setRemoveFormXObjectPSData(true);
        config.setRemoveIllegalInterpolation(true);
        config.setRemoveImageAlternates(true);
        config.setRemoveXFA(true);
        config.setRemoveXObjectOPI(true);
        config.setRemoveTransferFunctions(true);
        // Explicitly false, matching the field's default.
        config.setUpdatePDFAMetadataOnPartialConversion(false);
        // Passing k_View matches what setOCConversionMode would substitute for null.
        config.setOCConversionMode(PDFAOCConversionMode.ConvertOCUsingDefaultConfigIncludingUsageApp, ASName.k_View);
        config.setRemoveEmbeddedFileFromNameTree(true);
        // Created against the same document, with a single Flate filter whose parameters argument
        // is null.
        PDFFilterList filterList = PDFFilterList.newInstance(document);
        filterList.add(PDFFilterFlate.newInstance(document, null));
        config.setLZWReplacementFilterList(filterList);
        return config;
    }
    
    private static void addOutputIntent(PDFDocument document,
                                        PDFA2ConversionOptions config) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // Skips creation when the options already hold an intent; when called from
        // createConfiguredOptions this test always passes.
        if (config.getPDFAOutputIntent() == null)
        {
            PDFOutputIntent outputIntent = PDFOutputIntent.newInstance(document, "GTS_PDFA1", "CGATS TR 001");
            outputIntent.setOutputCondition("U.S. Web Coated(SWOP)v2");
            outputIntent.setRegistryName("http://www.color.org");
            // The name is resolved relative to the package of the pdfa factory class, not this
            // one, so the profile file must be found there.
            InputStream is = PDFAConversionOptionsFactory.class.getResourceAsStream(SWOP_WEB_COATED_COLOR_PROFILE_NAME);
            ICC_Profile profile = null;
            try
            {
                profile = ICC_Profile.getInstance(is);
            }
            catch (IOException ex)
            {
                // Wraps the IOException so callers only see the declared PDF exception types.
                throw new PDFIOException("IO Error getting ICC profiles", ex);
            }
            PDFICCProfile pdfProfile = PDFICCProfile.newInstance(document, profile);
            outputIntent.setDestOutputProfile(pdfProfile);
            outputIntent.setOutputConditionIdentifier("CGATS TR 001");
            PDFOutputIntentsList list = PDFOutputIntentsList.newInstance(document);
            list.add(outputIntent);
            // Sets the catalog's output intents to this one-entry list; the options then keep the
            // same intent object with overwrite off.
            document.requireCatalog().setOutputIntents(list);
            config.setPDFAOutputIntent(outputIntent, false);
        }
    }
    
    private static void applyDefaultColorSpaces(PDFDocument document,
                                                PDFA2ConversionOptions config) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        try
        {
            // The profiles go into static fields, so every call reloads all three and overwrites
            // what an earlier call stored, also for other documents.
            srgbProfile = ICC_Profile.getInstance(PDFAConversionOptionsFactory.class.getResourceAsStream(SRGB_IEC_61966_2_1_COLOR_PROFILE_NAME));
            webCoatedProfile = ICC_Profile.getInstance(PDFAConversionOptionsFactory.class.getResourceAsStream(SWOP_WEB_COATED_COLOR_PROFILE_NAME));
            grayProfile = ICC_Profile.getInstance(PDFAConversionOptionsFactory.class.getResourceAsStream(GRAY_COLOR_PROFILE_NAME));
        }
        catch (IOException ex)
        {
            throw new PDFIOException("IO Error getting ICC profiles", ex);
        }
        
        // Each device space gets its own ICC-based space created in this document, in the order
        // RGB, CMYK, gray; the CMYK one uses the same web coated profile as the output intent.
        config.setDefaultColorSpaces(PDFColorSpaceICCBased.newInstance(document, srgbProfile), PDFColorSpaceICCBased.newInstance(document, webCoatedProfile), PDFColorSpaceICCBased.newInstance(document, grayProfile));
    }
    
    /**
     * Resource file names, resolved relative to the package of PDFAConversionOptionsFactory.
     */
    private static final String SRGB_IEC_61966_2_1_COLOR_PROFILE_NAME = "sRGB Color Space Profile.icm";
    private static final String SWOP_WEB_COATED_COLOR_PROFILE_NAME = "USWebCoatedSWOP.icc";
    private static final String GRAY_COLOR_PROFILE_NAME = "AdobeGray20.icm";

    private static ICC_Profile srgbProfile;
    private static ICC_Profile webCoatedProfile;
    private static ICC_Profile grayProfile;
}

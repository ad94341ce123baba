package com.adobe.pdfjt.services.pdfa;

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

import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.io.InputStream;

/**
 *  Factory class to create a PDFAConversionOptions object with default options
 *  set for converting a PDF file to a PDFA1b file.
 */
public class PDFAConversionOptionsFactory
{
    /**
     * These hold the profiles from the most recent configureDefaultColorSpaces call. Every call
     * reloads all three and overwrites them.
     */
    private static ICC_Profile srgbProfile;
    private static ICC_Profile swopProfile;
    private static ICC_Profile grayProfile;

    /**
     *  Creates an instance of PDFAConversionOptions and sets it to convert the given PDF file to
     *  a PDFA-1b file.
     *  @param pdfDoc This is PDFDocument to convert to PDFA-1b
     *  @return object with the default conversion options set to convert to PDFA-1b
     *  @throws PDFInvalidDocumentException if the pdf file is invalid
     *  @throws PDFIOException if there is a problem reading/write to the file
     *  @throws PDFSecurityException for security exceptions
     */
    public static PDFAConversionOptions getConfiguredPdfA1bInstance(PDFDocument pdfDoc)
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException 
    {
        // Each call builds a fresh options object. The filter list, color spaces and output intent
        // inside it are all created with pdfDoc.
        PDFAConversionOptions convertOptions = buildConfiguredOptions(pdfDoc);
        return convertOptions;
    }

    /**
     *  Utility method that sets up the options to configure conversion to a PDFA-1b file.
     *  @return object with the default conversion options set to convert to PDFA-1b
     *  @throws PDFInvalidDocumentException if the pdf file is invalid
     *  @throws PDFIOException if there is a problem reading/write to the file
     *  @throws PDFSecurityException for security exceptions
     */
    private static PDFAConversionOptions buildConfiguredOptions(PDFDocument pdfDoc)
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        PDFAConversionOptions convertOptions = new PDFAConversionOptions();

        // These two steps load ICC resources and can throw before any flag is set. A failure
        // therefore returns no half-configured object.
        configureOutputIntent(pdfDoc,convertOptions);
        configureDefaultColorSpaces(pdfDoc,convertOptions);

        convertOptions.setUpdatePDFAMetadataOnPartialConversion(false);
        // This mode differs from DoNotConvertOptionalContent, so getRemoveOptionalContent reports
        // true for these options.
        convertOptions.setOCConversionMode(PDFAOCConversionMode.ConvertOCUsingDefaultConfigIncludingUsageApp,ASName.k_View);
        convertOptions.setRemoveIllegalAnnotations(true);
        convertOptions.setRemoveInvisibleNonStandardAnnots(true);
        convertOptions.setRemoveHiddenAnnots(true);
        convertOptions.setRemoveNoViewAnnots(true);
        convertOptions.setOverrideAnnotationFlags(true);
        convertOptions.setRemoveNonNormalAnnotAppearances(true);
        convertOptions.setRemoveIllegalActions(true);
        convertOptions.setRemoveIllegalAdditionalActions(true);
        convertOptions.setRemoveJavaScriptNameTree(true);
        convertOptions.setOverrideRenderingIntent(PDFRenderingIntent.RELATIVE_COLORIMETRIC);
        convertOptions.setRemoveFormXObjectPSData(true);
        convertOptions.setRemoveIllegalInterpolation(true);
        convertOptions.setRemoveImageAlternates(true);
        convertOptions.setRemoveTransferFunctions(true);
        convertOptions.setRemoveXFA(true);
        convertOptions.setRemoveXObjectOPI(true);
        convertOptions.setRemoveEmbeddedFilesNameTree(true);
        convertOptions.setShouldEmbedFonts(true);
        // This setter is declared on a superclass of PDFAConversionOptions.
        convertOptions.setRemoveInvalidXMPProperties(true);

        // Only the LZW replacement list is set, as Flate with null decode params. The JPXDecode
        // list, the default substitute list, the inline LZW filter and the external schemas stay
        // null.
        PDFFilterList filterList = PDFFilterList.newInstance(pdfDoc);
        filterList.add(PDFFilterFlate.newInstance(pdfDoc, null));
        convertOptions.setLZWReplacementFilterList(filterList);

        return convertOptions;
    }

    /**
     * Configures the output intent
     * @param pdfdoc The PDFDocument to set the output intent for
     * @param config The PDFAConversionOptions to set the output intent for
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private static void configureOutputIntent(PDFDocument pdfdoc, PDFAConversionOptions config)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFOutputIntent pdfoi = null;
        pdfoi = PDFOutputIntent.newInstance(pdfdoc, "GTS_PDFA1", "CGATS TR 001");
        pdfoi.setOutputCondition("U.S. Web Coated(SWOP)v2");
        pdfoi.setRegistryName("http://www.color.org");

        // The name has no leading slash, so it resolves relative to this class's package.
        // configureDefaultColorSpaces loads the same file again as a separate profile.
        InputStream is = PDFAConversionOptionsFactory.class.getResourceAsStream("USWebCoatedSWOP.icc");

        ICC_Profile icc = null;
        try
        {
            // A read failure surfaces as IOException and is wrapped below. Data that is not an ICC
            // profile raises IllegalArgumentException instead, which is not wrapped.
            icc = ICC_Profile.getInstance(is);
        }
        catch (IOException e)
        {
            throw new PDFIOException("IO Error getting ICC profiles", e);
        }

        PDFICCProfile icF = PDFICCProfile.newInstance(pdfdoc, icc);
        pdfoi.setDestOutputProfile(icF);

        pdfoi.setOutputConditionIdentifier("CGATS TR 001");

        // With false, an output intent already present in the file takes precedence over this one.
        config.setPDFAOutputIntent(pdfoi, false);
    }
    /**
     * Configures PDFAConversionOptions with the ICC profiles for the default color space
     * @param pdfdoc The PDFDocument to set the ICC profiles for
     * @param config The PDFAConversionOptions to set the ICC profiles for
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private static void configureDefaultColorSpaces(PDFDocument pdfdoc, PDFAConversionOptions config)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Load the ICC profiles for the default RGB, CMYK and gray color spaces
        try
        {
            // If a later load throws, the fields assigned before it already hold newly loaded
            // profiles.
            srgbProfile = ICC_Profile.getInstance(PDFAConversionOptionsFactory.class.getResourceAsStream("sRGB Color Space Profile.icm"));
            swopProfile = ICC_Profile.getInstance(PDFAConversionOptionsFactory.class.getResourceAsStream("USWebCoatedSWOP.icc"));
            grayProfile = ICC_Profile.getInstance(PDFAConversionOptionsFactory.class.getResourceAsStream("AdobeGray20.icm"));
        }
        catch (IOException e)
        {
            throw new PDFIOException("IO Error getting ICC profiles", e);
        }

        // The argument order is RGB, CMYK, gray, so the SWOP profile becomes the CMYK default.
        config.setDefaultColorSpaces(
            PDFColorSpaceICCBased.newInstance(pdfdoc, srgbProfile),
            PDFColorSpaceICCBased.newInstance(pdfdoc, swopProfile),
            PDFColorSpaceICCBased.newInstance(pdfdoc, grayProfile));
    }
}

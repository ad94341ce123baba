/*
 * Checks PDF/A color space rules for the color spaces in a resource map, records error codes for
 * each color space, and reports them through a PDFAValidationHandler. validateColorSpaceMap picks
 * which entries to check and passes each one to validateColorSpace. That method branches on the
 * color space class and recurses into Separation and DeviceN alternates and Indexed bases.
 * ICCBased spaces go to validateIccBasedColorSpace, which can swap in a replacement profile or the
 * alternate space through the conversion handler. The DocumentProcessor is shared state: its
 * hasUnusedFlagE and hasUnusedFlagF are set as device spaces are met and read by later calls, so
 * results depend on scan order. Any handler callback that returns false ends the whole walk.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceCMYK;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceN;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceRGB;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceICCBased;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceIndexed;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceMap;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceSeparation;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFICCProfile;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntentsList;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetColorSpace;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.common.ColorSpaceAdapter;
import com.adobe.pdfjt.services.pdfa.common.PDFColorSpaceDeviceNAdapter;
import com.adobe.pdfjt.services.pdfa.common.PDFColorSpaceIndexedAdapter;
import com.adobe.pdfjt.services.pdfa.common.PDFColorSpaceMapAdapter;
import com.adobe.pdfjt.services.pdfa.common.PDFColorSpaceSeparationAdapter;
import com.adobe.pdfjt.services.pdfa.error.PDFAColorSpaceErrorCode;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.util.Set;

class ColorSpaceValidator
{
    /**
     * Returns true when there is nothing to check or every checked entry passes. It returns false
     * as soon as one validateColorSpace call returns false, and the remaining entries are then not
     * visited. A null or empty map returns true without calling any handler.
     */
    static boolean validateColorSpaceMap(PDFColorSpaceMap colorSpaceMap,
                                         Set names,
                                         DocumentProcessor dp,
                                         PDFAConformanceLevel conformanceLevel,
                                         PDFAConversionOptions conversionOptions,
                                         PDFAConversionHandler conversionHandler,
                                         PDFAValidationOptions validationOptions,
                                         PDFAValidationHandler validationHandler)
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        if (colorSpaceMap != null && !colorSpaceMap.isEmpty())
        {
            // Both flags are computed once from the whole map, so a DefaultRGB or DefaultCMYK
            // entry excuses device spaces in every entry, including ones checked before it.
            boolean hasDefaultRGB = colorSpaceMap.get(ASName.k_DefaultRGB) != null;
            boolean hasDefaultCMYK = colorSpaceMap.get(ASName.k_DefaultCMYK) != null;

            // With unused-resource validation on, every key in the map is checked whether or not
            // the content refers to it; otherwise only the supplied names are checked.
            if (validationOptions.validateUnusedResourcesEnabled())
            {
                for (ASName name : colorSpaceMap.keySet())
                {
                    PDFColorSpace colorSpace = colorSpaceMap.get(name);
                    ColorSpaceAdapter adapter = new PDFColorSpaceMapAdapter(colorSpaceMap, name);

                    if (!validateColorSpace(adapter, name, colorSpace, dp,
                                            hasDefaultRGB, hasDefaultCMYK,
                                            conformanceLevel, validationHandler,
                                            conversionHandler))
                    {
                        return false;
                    }
                }
            }
            else
            {
                // With unused-resource validation off and no names supplied, nothing is checked
                // and the map passes.
                if (names == null || names.isEmpty())
                {
                    return true;
                }

                for (Object o : names)
                {
                    // The raw Set must hold ASName values, or this cast throws. A name with no
                    // entry in the map gives a null color space, which validateColorSpace accepts.
                    ASName name = (ASName) o;
                    PDFColorSpace colorSpace = colorSpaceMap.get(name);
                    ColorSpaceAdapter adapter = new PDFColorSpaceMapAdapter(colorSpaceMap, name);

                    if (!validateColorSpace(adapter, name, colorSpace, dp,
                                            hasDefaultRGB, hasDefaultCMYK,
                                            conformanceLevel, validationHandler,
                                            conversionHandler))
                    {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Brackets each non-null color space with beginColorSpaceScan and endColorSpaceScan, and
     * collects its errors in one PDFAErrorSetColorSpace that is reported once. Nested alternate or
     * base spaces get their own begin/end pair inside the outer one. Early returns on false skip
     * endColorSpaceScan. Color space classes not matched below, such as Lab or Pattern, add no
     * error codes.
     */
    static boolean validateColorSpace(ColorSpaceAdapter csa,
                                      ASName name,
                                      PDFColorSpace colorSpace,
                                      DocumentProcessor dp,
                                      boolean hasDefaultRGB,
                                      boolean hasDefaultCMYK,
                                      PDFAConformanceLevel conformanceLevel,
                                      PDFAValidationHandler validationHandler,
                                      PDFAConversionHandler conversionHandler)
        throws PDFIOException, PDFSecurityException
    {
        // A null space is accepted without calling the handler, so a missing Separation alternate
        // or Indexed base adds no error.
        if (colorSpace == null)
        {
            return true;
        }

        // If the handler declines the scan, the walk stops and returns false.
        if (!validationHandler.beginColorSpaceScan(name, colorSpace))
        {
            return false;
        }

        PDFAErrorSetColorSpace es = new PDFAErrorSetColorSpace();

        try
        {
            if (colorSpace instanceof PDFColorSpaceDeviceRGB)
            {
                // This flag stays set on the shared processor, so the conflict is reported on
                // whichever device space is scanned second. For example, scanning /CS0 DeviceRGB
                // and then /CS1 DeviceCMYK sets hasUnusedFlagE on the first, and the second
                // records bothDeviceRGBAndDeviceCMYKInUse.
                dp.hasUnusedFlagE = true; // device RGB was used

                // The RGB branch is excused by dp.hasTransparency or a DefaultRGB entry, while the
                // CMYK branch below is excused by dp.hasLayers or a DefaultCMYK entry.
                if (!dp.hasTransparency && !hasDefaultRGB)
                {
                    es.addErrorCode(PDFAColorSpaceErrorCode.notDeviceIndependent);
                }

                if (dp.hasUnusedFlagF) // device CMYK was used
                {
                    es.addErrorCode(PDFAColorSpaceErrorCode.bothDeviceRGBAndDeviceCMYKInUse);
                }
            }
            else if (colorSpace instanceof PDFColorSpaceDeviceCMYK)
            {
                dp.hasUnusedFlagF = true; // device CMYK was used

                if (!dp.hasLayers && !hasDefaultCMYK)
                {
                    es.addErrorCode(PDFAColorSpaceErrorCode.notDeviceIndependent);
                }

                if (dp.hasUnusedFlagE) // device RGB was used
                {
                    es.addErrorCode(PDFAColorSpaceErrorCode.bothDeviceRGBAndDeviceCMYKInUse);
                }
            }
            else if (colorSpace instanceof PDFColorSpaceDeviceGray)
            {
                // DeviceGray needs either an RGB or a CMYK output intent or default color space.
                if (!dp.hasTransparency && !hasDefaultRGB && !dp.hasLayers && !hasDefaultCMYK)
                {
                    es.addErrorCode(PDFAColorSpaceErrorCode.notDeviceIndependent);
                }
            }
            else if (colorSpace instanceof PDFColorSpaceICCBased)
            {
                // The ICC helper adds its codes to this same error set and returns false only when
                // the conversion handler rejects the use of an alternate space.
                boolean success = validateIccBasedColorSpace(csa, name,
                                                             (PDFColorSpaceICCBased) colorSpace,
                                                             dp, hasDefaultRGB, hasDefaultCMYK,
                                                             conformanceLevel, validationHandler,
                                                             conversionHandler, es);

                if (!success)
                {
                    return false;
                }
            }
            else if (colorSpace instanceof PDFColorSpaceSeparation)
            {
                PDFColorSpaceSeparation separation = (PDFColorSpaceSeparation) colorSpace;
                PDFColorSpace alternateCS = separation.getAlternateColorSpace();
                ColorSpaceAdapter adapter = new PDFColorSpaceSeparationAdapter(separation);

                // The alternate is checked under the name Alternate through an adapter, so a
                // replacement can be written back into the Separation.
                if (!validateColorSpace(adapter, ASName.k_Alternate,
                                        alternateCS, dp,
                                        hasDefaultRGB, hasDefaultCMYK,
                                        conformanceLevel, validationHandler,
                                        conversionHandler))
                {
                    return false;
                }
            }
            else if (colorSpace instanceof PDFColorSpaceDeviceN)
            {
                PDFColorSpaceDeviceN deviceN = (PDFColorSpaceDeviceN) colorSpace;
                PDFColorSpace alternateCS = deviceN.getAlternateColorSpace();
                ColorSpaceAdapter adapter = new PDFColorSpaceDeviceNAdapter(deviceN);

                if (!validateColorSpace(adapter, ASName.k_Alternate,
                                        alternateCS, dp,
                                        hasDefaultRGB, hasDefaultCMYK,
                                        conformanceLevel, validationHandler,
                                        conversionHandler))
                {
                    return false;
                }
            }
            else if (colorSpace instanceof PDFColorSpaceIndexed)
            {
                PDFColorSpaceIndexed indexed = (PDFColorSpaceIndexed) colorSpace;
                PDFColorSpace baseCS = indexed.getBaseColorSpace();
                ColorSpaceAdapter adapter = new PDFColorSpaceIndexedAdapter(indexed);

                if (!validateColorSpace(adapter, ASName.k_Base,
                                        baseCS, dp,
                                        hasDefaultRGB, hasDefaultCMYK,
                                        conformanceLevel, validationHandler,
                                        conversionHandler))
                {
                    return false;
                }
            }
        }
        catch (PDFInvalidDocumentException ex)
        {
            // A PDFInvalidDocumentException from any branch, including the ICC helper, becomes a
            // single general-failure code, and any codes added before it are kept.
            es.addErrorCode(PDFAColorSpaceErrorCode.pdfGeneralFailure);
        }

        // The handler is called only when there is at least one error. A false return stops the
        // walk before endColorSpaceScan.
        if (es.hasErrors() && !validationHandler.colorSpaceError(es))
        {
            return false;
        }

        return validationHandler.endColorSpaceScan();
    }

    static boolean hasRgbOutputIntent(PDFDocument dp) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return hasOutputIntentOfType(dp, ColorSpace.TYPE_RGB);
    }

    static boolean hasCmykOutputIntent(PDFDocument dp) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return hasOutputIntentOfType(dp, ColorSpace.TYPE_CMYK);
    }

    static boolean hasOutputIntent(PDFDocument dp) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return hasOutputIntentOfType(dp, null);
    }

    /**
     * Only the first output intent whose subtype equals pdfaOutputIntentName decides the result;
     * later intents are never looked at. The method returns false if there is no list, no such
     * intent, no destination profile, or the profile's color space cannot be read.
     */
    private static boolean hasOutputIntentOfType(PDFDocument dp, Integer type)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFCatalog catalog = dp.requireCatalog();
        PDFOutputIntentsList intentList = catalog.getOutputIntents();
        if (intentList == null)
        {
            return false;
        }

        for (PDFOutputIntent intent : intentList)
        {
            if (intent.getSubType().equals(OutputIntentConstants.pdfaOutputIntentName))
            {
                PDFICCProfile iccProfile = intent.getDestOutputProfile();
                if (iccProfile == null)
                {
                    return false;
                }

                try
                {
                    // The color space is read even when no type is requested, so hasOutputIntent
                    // also returns false for a profile that fails to load here.
                    ColorSpace colorSpace = iccProfile.getColorSpace();
                    if (type == null)
                    {
                        return true;
                    }
                    else
                    {
                        // This compares against java.awt ColorSpace type constants. For example, a
                        // CMYK destination profile makes hasCmykOutputIntent true and
                        // hasRgbOutputIntent false.
                        return colorSpace.getType() ==  type;
                    }
                }
                catch (PDFInvalidDocumentException ex)
                {
                    return false;
                }
                catch (PDFIOException e)
                {
                    return false;
                }
            }
        }

        return false;
    }


    /*
     * Encapsulate all the ICCBased specific operations.
     *
     * For PDF/A-1b an ICC profile newer than version 2 is replaced by one supplied by the
     * conversion handler, if any. If the profile cannot be parsed, the alternate color space
     * is used when it validates and a conversion handler is present; otherwise the
     * "could not be parsed" error is recorded.
     */
    private static boolean validateIccBasedColorSpace(ColorSpaceAdapter csa,
                                                     ASName name,
                                                     PDFColorSpaceICCBased iccColorSpace,
                                                     DocumentProcessor dp,
                                                     boolean hasDefaultRGB,
                                                     boolean hasDefaultCMYK,
                                                     PDFAConformanceLevel conformanceLevel,
                                                     PDFAValidationHandler validationHandler,
                                                     PDFAConversionHandler conversionHandler,
                                                     PDFAErrorSetColorSpace errorSet)
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // This flag is set only in the parse-failure path. It turns into the single
        // iccProfileCouldNotBeParsed code at the end.
        boolean invalidProfile = false;
        boolean alternateSet = false;
        PDFICCProfile pdfIccProfile = null;

        try
        {
            pdfIccProfile = iccColorSpace.getPDFICCProfile();

            // A false result adds an error but does not stop the profile check.
            boolean extractedMetadata = MetadataProcessor.processDictionaryXMP(pdfIccProfile, conversionHandler);
            if (!extractedMetadata)
            {
                errorSet.addErrorCode(PDFAColorSpaceErrorCode.objectXMPMetadataInvalid);
            }

            // This cast assumes the profile's color space is an ICC_ColorSpace, so the major
            // version can be read from the java.awt ICC_Profile.
            ICC_Profile iccProfile = ((ICC_ColorSpace)pdfIccProfile.getColorSpace()).getProfile();

            int version = iccProfile.getMajorVersion();
            // Only Level_1b limits the version. For example, a version 4 profile under 1b passes
            // only if the conversion handler returns a replacement, which is then set on this
            // ICCBased space.
            if(conformanceLevel == PDFAConformanceLevel.Level_1b && version > 2)
            {
                alternateSet = false;
                if (conversionHandler != null)
                {
                    PDFICCProfile newProfile = conversionHandler.getValidICCProfile(pdfIccProfile);
                    if (newProfile != null)
                    {
                        alternateSet = true;
                        iccColorSpace.setPDFICCProfile(newProfile);
                    }
                }

                if (!alternateSet)
                {
                    // Add the "version not allowed" error code
                    errorSet.addErrorCode(PDFAColorSpaceErrorCode.iccProfileVersionNotAllowed);
                }
            }
        }
        catch (PDFInvalidContentException ex)
        {
            // Check for an Alternate color space.
            PDFColorSpace alternateColorSpace = iccColorSpace.getAlternateColorSpace();
            // Without an alternate, an adapter to write it back through, or a conversion handler,
            // an unparseable profile is simply recorded as an error.
            if (alternateColorSpace == null || csa == null || conversionHandler == null)
            {
                invalidProfile = true;
            }
            else // We have an alternate color space and other things for a conversion.
            {
                // Validate the alternate color space with a default validation handler.
                boolean success = validateColorSpace(csa, name, alternateColorSpace, dp,
                                                    hasDefaultRGB, hasDefaultCMYK,
                                                    conformanceLevel, new DefaultValidationHandler(),
                                                    conversionHandler);
                // The alternate is checked with a new DefaultValidationHandler rather than the
                // caller's handler, so its callbacks go there. It still updates the shared
                // processor flags and can recurse.
                if (!success)
                {
                    invalidProfile = true;
                }
                else // Success, use the alternate!
                {
                    // The adapter writes the alternate into the ICCBased space's container, such
                    // as the map entry or the Separation alternate, in place of the ICCBased
                    // space.
                    csa.setColorSpace(alternateColorSpace);
                    // A false answer from the handler is the only path by which this method
                    // returns false.
                    boolean retVal = conversionHandler.alternateColorSpaceUsedAsInvalidICCProfileFound(iccColorSpace);
                    if(!retVal)
                    {
                        return false;
                    }
                }
            }
        }

        if (invalidProfile)
        {
            errorSet.addErrorCode(PDFAColorSpaceErrorCode.iccProfileCouldNotBeParsed);
        }

        // All other outcomes return true, and their problems travel only through the error set.
        return true;
    }
}

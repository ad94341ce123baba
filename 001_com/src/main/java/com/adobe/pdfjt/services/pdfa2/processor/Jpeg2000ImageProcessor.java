/*
 * Checks a JPX-encoded image XObject against PDF/A-2 rules for JPEG 2000 data and, when conversion
 * is active, can replace the JPX stream with data decoded by a registered custom filter.
 * processImage parses the box list and picks out the header boxes. It checks the reader
 * requirements, then hands the required boxes to validateBoxes, which resolves the colour channels
 * and colour specification and then compares bit depths. Each violation becomes an error code in
 * the shared error set, tagged with the image's object number and generation, which two fields
 * hold for the current call. A false result from the conversion handler or from the default colour
 * space check stops processing and is returned as false.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.filter.CustomFilterRegistry;
import com.adobe.pdfjt.core.filter.FilterParams;
import com.adobe.pdfjt.core.filter.spi.CustomDecodeFilter;
import com.adobe.pdfjt.core.filter.spi.CustomFilterException;
import com.adobe.pdfjt.core.filter.spi.ImageFilterInterface;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.services.Jpeg2000.BitsPerComponentBox;
import com.adobe.pdfjt.services.Jpeg2000.ChannelDefinitionBox;
import com.adobe.pdfjt.services.Jpeg2000.CodestreamHeaderBox;
import com.adobe.pdfjt.services.Jpeg2000.ColourSpecificationBox;
import com.adobe.pdfjt.services.Jpeg2000.ComponentMappingBox;
import com.adobe.pdfjt.services.Jpeg2000.CompositingLayerHeaderBox;
import com.adobe.pdfjt.services.Jpeg2000.FileTypeBox;
import com.adobe.pdfjt.services.Jpeg2000.ImageHeaderBox;
import com.adobe.pdfjt.services.Jpeg2000.JP2HeaderBox;
import com.adobe.pdfjt.services.Jpeg2000.Jpeg2000Box;
import com.adobe.pdfjt.services.Jpeg2000.Jpeg2000BoxesList;
import com.adobe.pdfjt.services.Jpeg2000.Jpeg2000Parser;
import com.adobe.pdfjt.services.Jpeg2000.PaletteBox;
import com.adobe.pdfjt.services.Jpeg2000.ReaderRequirementsBox;
import com.adobe.pdfjt.services.pdfa2.ColorSpaceContainer;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractXObjectErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorICCProfileVersion3;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorICCProfileVersion5OrNewer;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorICCProfileVersionOlderThan2;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorJpeg2000FileInvalid;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorJpeg2000HasColourChannlesWithDifferentBitDepths;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorJpeg2000HasInvalidColourSpecificationMethod;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorJpeg2000HasInvalidICCProfile;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorJpeg2000HasInvalidNumberOfColourChannels;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorJpeg2000HasMultipleColourSpecificationsButNoApproxSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorJpeg2000HasMultipleColourSpecificationsWithApproxOne;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorJpeg2000HasNumberofColorChannelsInconsistentWithCSFromImageDict;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorJpeg2000ImageUsesBitDepthBelow1;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorJpeg2000ImageUsesBitDepthGreaterThan38;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorJpeg2000UsesDeviceDependentColourSpace;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorJpeg2000UsesInvalidEnumeratedColourSpace;

import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * An instance keeps the object number and generation of the image being processed, so it handles
 * one image at a time. The private helpers read those fields and are reached only through
 * processImage, which sets them first.
 */
public class Jpeg2000ImageProcessor {
    // Enumerated colour space values accepted in a colour specification box.
    private static final long[] VALID_ENUMERATED_COLOUR_SPACES = {12L, 14L, 16L, 17L, 21L, 18L, 20L, 24L};

    /**
     * Object number of the current image's COS object, written once per processImage call after
     * the box list is parsed and copied into every error code created afterwards.
     */
    private int m_objectNumber = 0;
    /**
     * Generation number paired with m_objectNumber in every error code.
     */
    private int m_objectGeneration = 0;

    /**
     * Parses the JPEG 2000 box structure from inputStream and records violations in errorSet.
     * Returns false only when a handler or the default colour space check asks to stop, and true
     * otherwise, even when errors were recorded. With a conversion handler and errors present, it
     * may rewrite pdfxObjectImage in place with decoded data and clear the error set.
     */
    boolean processImage(InputByteStream inputStream, DocumentProcessor documentProcessor, boolean validating, boolean converting, boolean updateCurrentGraphicsState,
                         PDFColorSpace colourSpace, PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet, PDFA2ValidationOptions validationOptions, TrackingValidationHandler validationHandler,
                         PDFA2ConversionOptions conversionOptions, TrackingConversionHandler conversionHandler, PDFXObjectImage pdfxObjectImage, PDFResources pdfResources,
                         ArrayList<GState> graphicsState) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        // The three resources are declared outside the try so that the finally block can close
        // whichever of them got opened, whatever path leaves the method.
        Jpeg2000BoxesList jpeg2000BoxesList = null;
        InputStream imageInputStream = null;
        InputStream decodedStream = null;

        try {
            // Parsing consumes inputStream; an IOException from it surfaces as PDFIOException
            // through the catch below.
            jpeg2000BoxesList = Jpeg2000Parser.parse(inputStream);
            JP2HeaderBox jp2HeaderBox = null;
            CompositingLayerHeaderBox compositingLayerHeaderBox = null;
            CodestreamHeaderBox codestreamHeaderBox = null;
            ReaderRequirementsBox readerRequirementsBox = null;
            FileTypeBox fileTypeBox = null;

            // Single pass that keeps one box per type. For the JP2 header, reader requirements and
            // file type boxes, a later box replaces an earlier one, while for the compositing
            // layer and codestream header boxes only the first is kept. Boxes of other types are
            // ignored here.
            for (int i = 0; i < jpeg2000BoxesList.size(); i++) {
                switch (((Jpeg2000Box) jpeg2000BoxesList.get(i)).getBoxInfo().getType()) {
                    case jp2HeaderBox:
                        jp2HeaderBox = (JP2HeaderBox) jpeg2000BoxesList.get(i);
                        break;
                    case compositingLayerHeaderBox:
                        if (compositingLayerHeaderBox == null) {
                            compositingLayerHeaderBox = (CompositingLayerHeaderBox) jpeg2000BoxesList.get(i);
                        }

                        break;
                    case codestreamHeaderBox:
                        if (codestreamHeaderBox == null) {
                            codestreamHeaderBox = (CodestreamHeaderBox) jpeg2000BoxesList.get(i);
                        }

                        break;
                    case readerRequirementsBox:
                        readerRequirementsBox = (ReaderRequirementsBox) jpeg2000BoxesList.get(i);
                        break;
                    case fileTypeBox:
                        fileTypeBox = (FileTypeBox) jpeg2000BoxesList.get(i);
                }
            }

            // Set before any error code is created, because every error code below and in the
            // helpers carries this number and generation.
            m_objectNumber = pdfxObjectImage.getCosObject().getObjNum();
            m_objectGeneration = pdfxObjectImage.getCosObject().getObjGen();

            if (readerRequirementsBox != null) {   // A file with a reader requirements box must also have a file type box
                if (fileTypeBox == null) {
                    errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000FileInvalid(m_objectNumber, m_objectGeneration));
                }

                // When the file type box is missing, the error above has been added and the list
                // is null, so the same violation is not reported twice. A present box whose list
                // is null raises no error.
                ArrayList<Long> compatibilityList = fileTypeBox != null ? fileTypeBox.getCompatibilityList() : null;

                if (compatibilityList != null && !compatibilityList.contains(Long.valueOf("6a707862", 16))) {   // The compatibility list must contain the expected brand
                    errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000FileInvalid(m_objectNumber, m_objectGeneration));
                }
            }

            // Only the boxes chosen by Jpeg2000Parser.getRequiredBoxesList from the compositing
            // layer, codestream and JP2 header boxes are validated. A false result comes only from
            // a failed default colour space fallback, and it ends the method before any conversion
            // is tried.
            if (!validateBoxes(Jpeg2000Parser.getRequiredBoxesList(compositingLayerHeaderBox, codestreamHeaderBox, jp2HeaderBox), documentProcessor, validating, converting, updateCurrentGraphicsState,
                    colourSpace, errorSet, validationOptions, validationHandler, conversionOptions, conversionHandler, pdfResources, graphicsState)) {
                return false;
            }

            // Replacement is attempted only when this image already has errors and a conversion
            // handler exists; with a null handler the errors stay and true is returned.
            if (errorSet.hasErrors() && conversionHandler != null) {
                // With no replacement filter list configured, the errors are left in place and the
                // method returns true.
                PDFFilterList replacementFilterList = conversionOptions.getJPXDecodeReplacementFilterList();

                if (replacementFilterList != null) {
                    // The decoder comes from the document's custom filter registry. Only a filter
                    // registered under JPXDecode that also implements ImageFilterInterface can
                    // both report image info and decode, so any other filter leaves the image
                    // unchanged.
                    CustomFilterRegistry registry = pdfxObjectImage.getPDFDocument().getCosDocument().getOptions().getCustomFilterRegistry();
                    Object filterInterface = null;

                    if (registry != null) {
                        CustomDecodeFilter customDecoderFilter = registry.getRegisteredDecodeFilterByName(ASName.k_JPXDecode);
                        if (customDecoderFilter instanceof ImageFilterInterface) {
                            // This first encoded stream is read by getImageInfo to learn the bit
                            // depth and component count.
                            imageInputStream = pdfxObjectImage.getCosStream().getStreamEncoded().toInputStream();
                            ImageFilterInterface.ImageInfo imageInfo = (((ImageFilterInterface) customDecoderFilter).getImageInfo(imageInputStream));


                            if (imageInfo != null) {
                                int bitDepth = imageInfo.getBitDepth();

                                // A non-positive bit depth or component count means no usable
                                // info, so no replacement is tried.
                                if (bitDepth > 0) {
                                    int numberOfColorComponents = imageInfo.getNumberOfColorComponents();

                                    if (numberOfColorComponents > 0) {
                                        FilterParams filterParams = new FilterParams();
                                        // These parameters tell the decoder the sample layout; for
                                        // example, an 8-bit image with three components gives
                                        // BitsPerComponent 8 and Components 3.
                                        filterParams.put("BitsPerComponent", bitDepth);
                                        filterParams.put("Components", numberOfColorComponents);

                                        ColorSpaceContainer colorSpace = new ColorSpaceContainer();

                                        // The handler fills colorSpace with a colour space that
                                        // matches the component count. A false return aborts the
                                        // whole method with false, before the image is touched.
                                        if (!conversionHandler.getColorSpaceBasedOnColorComponents(numberOfColorComponents, colorSpace)) {
                                            return false;
                                        }

                                        PDFColorSpace pdfColorSpace = colorSpace.getColorSpace();

                                        // A fresh encoded stream is opened because the one passed
                                        // to getImageInfo may already be consumed, and decode must
                                        // read from the first byte.
                                        imageInputStream = pdfxObjectImage.getCosStream().getStreamEncoded().toInputStream();

                                        // The image is rewritten only when both a colour space and
                                        // a decoded stream are available; otherwise nothing
                                        // changes and the errors remain recorded.
                                        if (pdfColorSpace != null && (decodedStream = ((ImageFilterInterface) customDecoderFilter).decode(imageInputStream, filterParams)) != null) {
                                            // Bit depth, colour space, data and output filters are
                                            // set together so that the image dictionary describes
                                            // the decoded samples rather than the JPX stream, with
                                            // replacementFilterList as its output filter list.
                                            pdfxObjectImage.setBitsPerComponent(bitDepth);
                                            pdfxObjectImage.setColorSpace(pdfColorSpace);
                                            pdfxObjectImage.setStreamData(decodedStream);
                                            pdfxObjectImage.setOutputFilters(replacementFilterList);

                                            // The handler sees the error set and the replacement
                                            // list before anything is cleared, and the image stays
                                            // rewritten either way. If the handler refuses, false
                                            // is returned with the errors still recorded;
                                            // otherwise all error codes are dropped, because the
                                            // JPX data they describe is no longer in the image.
                                            if (!conversionHandler.jpxDecodeFilterReplaced(errorSet, replacementFilterList)) {
                                                return false;
                                            } else {
                                                errorSet.removeAllErrorCodes();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Reached after validation alone or after a replacement; any remaining errors are left
            // in errorSet for the caller.
            return true;
        } catch (IOException exception) {
            throw new PDFIOException(exception);
        } catch (CustomFilterException e) {
            // A CustomFilterException from the custom filter abandons only the replacement: true
            // is returned, and the errors recorded so far stay in errorSet.
            return true;
        } finally {
            // Nested finally blocks make each close run even when an earlier close throws; an
            // IOException from any of them is wrapped as PDFIOException.
            try {
                try {
                    if (jpeg2000BoxesList != null) {
                        jpeg2000BoxesList.close();
                    }
                } finally {
                    try {
                        if (imageInputStream != null) {
                            imageInputStream.close();
                        }
                    } finally {
                        if (decodedStream != null) {
                            decodedStream.close();
                        }
                    }
                }
            } catch (IOException exception) {
                throw new PDFIOException(exception);
            }

        }
    }

    /**
     * Sorts the required boxes by type, resolves which codestream components are colour channels,
     * checks the colour specification and then checks bit depths. Returns false only when
     * resolveColourChannels returns null; bit depth problems only add error codes.
     */
    private boolean validateBoxes(Jpeg2000BoxesList<Jpeg2000Box> boxes, DocumentProcessor documentProcessor, boolean validation, boolean conversion, boolean updateCurrentGraphicsState,
                                  PDFColorSpace colourSpace, PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet, PDFA2ValidationOptions validationOptions,
                                  TrackingValidationHandler validationHandler, PDFA2ConversionOptions conversionOptions, TrackingConversionHandler conversionHandler,
                                  PDFResources pdfResources, ArrayList<GState> gState) throws IOException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        ChannelDefinitionBox channelDefinitionBox = null;
        // Every colour specification box is kept in file order, because the approx field decides
        // among several of them later; for the other box types the last box wins.
        Jpeg2000BoxesList<ColourSpecificationBox> colourSpecificationBoxes = new Jpeg2000BoxesList<>();
        ImageHeaderBox imageHeaderBox = null;
        BitsPerComponentBox bitsPerComponentBox = null;
        ComponentMappingBox componentMappingBox = null;
        PaletteBox paletteBox = null;

        for (int i = 0; i < boxes.size(); i++) {
            switch (boxes.get(i).getBoxInfo().getType()) {
                case channelDefinitionBox:
                    channelDefinitionBox = (ChannelDefinitionBox) boxes.get(i);
                    break;
                case colourSpecificationBox:
                    colourSpecificationBoxes.add((ColourSpecificationBox) boxes.get(i));
                    break;
                case imageHeaderBox:
                    imageHeaderBox = (ImageHeaderBox) boxes.get(i);
                    break;
                case bitsPerComponentBox:
                    bitsPerComponentBox = (BitsPerComponentBox) boxes.get(i);
                    break;
                case componentMappingBox:
                    componentMappingBox = (ComponentMappingBox) boxes.get(i);
                    break;
                case paletteBox:
                    paletteBox = (PaletteBox) boxes.get(i);
            }
        }

        // Null here means the default colour space fallback failed. An empty list is still valid
        // and only skips the per-channel comparison, for example when there is no channel
        // definition box.
        ArrayList<Integer> colourChannels = resolveColourChannels(channelDefinitionBox, colourSpecificationBoxes, documentProcessor, validation, conversion, updateCurrentGraphicsState,
                colourSpace, errorSet, validationOptions, validationHandler, conversionOptions, conversionHandler, pdfResources, gState);

        if (colourChannels == null) {
            return false;
        }

        // Bit depths are checked even when the colour checks added errors, so one image can
        // collect several error codes.
        checkBitDepths(colourChannels, imageHeaderBox, paletteBox, bitsPerComponentBox, componentMappingBox, errorSet);
        return true;
    }

    /**
     * Returns the codestream indices of the colour channels named in the channel definition box,
     * which is empty when that box is absent. Along the way it chooses the colour specification
     * box, counts the colour channels and checks that count and the specification. Early returns
     * after colour specification errors still return the channels found, and only a failed
     * checkColourSpecification yields null.
     */
    private ArrayList<Integer> resolveColourChannels(ChannelDefinitionBox channelDefinitionBox, Jpeg2000BoxesList<ColourSpecificationBox> colourSpecificationBox, DocumentProcessor documentProcessor,
                                                     boolean validation, boolean conversion, boolean updateCurrentGraphicsState, PDFColorSpace colourSpace, PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet, PDFA2ValidationOptions validationOptions, TrackingValidationHandler validationHandler, PDFA2ConversionOptions conversionOptions, TrackingConversionHandler conversionHandler, PDFResources pdfResources, ArrayList<GState> gState) throws IOException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        ArrayList<Integer> colorChannels = new ArrayList<>();
        int numberOfColourChannels = 0;
        ColourSpecificationBox colourSpecificationBoxToUse = null;

        if (channelDefinitionBox != null) {
            int[] channelTypes = channelDefinitionBox.getChannelTypeList();

            // The declared description count can exceed the parsed arrays. The bounds check stops
            // at the first missing entry, records one FileInvalid error and keeps the channels
            // collected so far.
            for (int i = 0; i < channelDefinitionBox.getNumberOfChannelDecriptions(); i++) {
                if (i >= channelTypes.length || i >= channelDefinitionBox.getChannelIndicesList().length) {
                    errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000FileInvalid(m_objectNumber, m_objectGeneration));
                    break;
                }

                // Only the indices of colour channels (type 0) are collected, because the bit
                // depth check later compares all of them.
                if (channelTypes[i] == 0) {
                    numberOfColourChannels++;
                    colorChannels.add(channelDefinitionBox.getChannelIndicesList()[i]);
                }
            }

            // Only 1, 3 or 4 colour channels are accepted; for example, three type-0 entries plus
            // one entry of another type count as 3 and pass.
            if (numberOfColourChannels != 1 && numberOfColourChannels != 3 && numberOfColourChannels != 4) {
                errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000HasInvalidNumberOfColourChannels(numberOfColourChannels, m_objectNumber, m_objectGeneration));
            }
        } else {
            // -1 marks a missing channel definition box, so the count is taken later from the
            // chosen colour specification; colorChannels stays empty in this case.
            numberOfColourChannels = -1;
        }

        // Picks the single box whose approx field is 1. A second such box is an error that ends
        // the method without checking the specification. For example, with approx values 0, 1 and
        // 1, the second box is chosen and the third triggers the error.
        for (int i = 0; i < colourSpecificationBox.size(); i++) {

            if (colourSpecificationBox.get(i).getApprox() == 1) {
                if (colourSpecificationBoxToUse != null) {
                    errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000HasMultipleColourSpecificationsWithApproxOne(m_objectNumber, m_objectGeneration));
                    return colorChannels;
                }

                colourSpecificationBoxToUse = colourSpecificationBox.get(i);
            }
        }

        // Several boxes with none at approx 1 is an error; exactly one box is used whatever its
        // approx value; no box at all makes the file invalid. With several boxes of which one has
        // approx 1, none of these branches run and that box stays chosen.
        if ((colourSpecificationBox.size() > 1) && colourSpecificationBoxToUse == null) {
            errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000HasMultipleColourSpecificationsButNoApproxSet(m_objectNumber, m_objectGeneration));
            return colorChannels;
        } else if (colourSpecificationBox.size() == 1) {
            colourSpecificationBoxToUse = colourSpecificationBox.get(0);
        } else if (colourSpecificationBox.size() == 0) {
            errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000FileInvalid(m_objectNumber, m_objectGeneration));
            return colorChannels;
        }

        // Only reached with a chosen box, so the parser can derive the channel count from it when
        // no channel definition box supplied one.
        if (numberOfColourChannels == -1) {
            numberOfColourChannels = Jpeg2000Parser.getNumberOfColorChannels(colourSpecificationBoxToUse);

            if (numberOfColourChannels != 1 && numberOfColourChannels != 3 && numberOfColourChannels != 4) {
                errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000HasInvalidNumberOfColourChannels(numberOfColourChannels, m_objectNumber, m_objectGeneration));
            }
        }

        // When a colour space is passed in, only its component count and the specification method
        // are checked, and no default colour space fallback is attempted. Otherwise the colour
        // specification itself is validated.
        if (colourSpace != null) {
            checkColorSpaceComponents(numberOfColourChannels, colourSpace, errorSet);

            // Methods 1, 2 and 3 are the only accepted values; any other value adds an error, but
            // processing goes on.
            int specificationMethod = colourSpecificationBoxToUse.getSpecificationMethod();

            if (specificationMethod != 1 && specificationMethod != 2 && specificationMethod != 3) {
                errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000HasInvalidColourSpecificationMethod(specificationMethod, m_objectNumber, m_objectGeneration));
            }
        } else {
            // This is the only path that makes the method return null, which in turn makes
            // validateBoxes and processImage return false.
            if (!checkColourSpecification(colourSpecificationBoxToUse, numberOfColourChannels, documentProcessor, validation, conversion, updateCurrentGraphicsState, errorSet,
                    validationOptions, validationHandler, conversionOptions, conversionHandler, pdfResources, gState)) {
                return null;
            }
        }

        return colorChannels;
    }

    /**
     * Adds an inconsistency error when the passed colour space has a different number of
     * components than the colour channel count. For example, DeviceRGB with 3 components against a
     * count of 1 fails.
     */
    private void checkColorSpaceComponents(int numberOfChannels, PDFColorSpace pdfColorSpace, PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        int numberOfComponents = pdfColorSpace.getNumberOfComponents();

        if (numberOfComponents != numberOfChannels) {
            errorSet.addErrorCode(
                    new PDFA2XObjectErrorJpeg2000HasNumberofColorChannelsInconsistentWithCSFromImageDict(pdfColorSpace.getName().asString(), numberOfChannels, m_objectNumber, m_objectGeneration));
        }
    }

    /**
     * Validates the chosen colour specification box when no colour space was passed in. A rejected
     * enumerated space, a rejected ICC profile or a missing ICC profile triggers the default
     * colour space fallback, chosen by the channel count.
     */
    private boolean checkColourSpecification(ColourSpecificationBox colourSpecificationBoxToUse, int numberOfChannels, DocumentProcessor documentProcessor, boolean validation,
                                             boolean conversion, boolean updateCurrentGraphicsState, PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet,
                                             PDFA2ValidationOptions validationOptions, TrackingValidationHandler validationHandler, PDFA2ConversionOptions conversionOptions,
                                             TrackingConversionHandler conversionHandler, PDFResources pdfResources, ArrayList<GState> gState)
            throws IOException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        int specificationMethod = colourSpecificationBoxToUse.getSpecificationMethod();
        // errors stays true while the specification is acceptable; each rejection below sets it
        // false, which triggers the fallback.
        boolean errors = true;

        // Method 1 names an enumerated colour space, which is accepted only if it appears in
        // VALID_ENUMERATED_COLOUR_SPACES.
        if (specificationMethod == 1) {
            long enumeratedColourSpace = colourSpecificationBoxToUse.getEnumeratedColourSpace();

            if (!isValidEnumeratedColourSpace(enumeratedColourSpace)) {
                errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000UsesInvalidEnumeratedColourSpace(enumeratedColourSpace, m_objectNumber, m_objectGeneration));
                errors = false;
            }
        } else {
            // Methods 2 and 3 carry an embedded ICC profile, and a missing profile stream is
            // itself an error.
            if (specificationMethod == 2 || specificationMethod == 3) {
                InputByteStream inputByteStream = colourSpecificationBoxToUse.getICCProfile();

                if (inputByteStream != null) {
                    // ICC_Profile.getInstance reads the whole stream. It can throw IOException,
                    // which reaches processImage and is wrapped there, or IllegalArgumentException
                    // for data that is not a valid profile, which is not caught in this class.
                    ICC_Profile iccProfile = ICC_Profile.getInstance(inputByteStream.toInputStream());
                    int majorVersion = iccProfile.getMajorVersion();
                    int minorVersion = iccProfile.getMinorVersion();
                    // Major and minor version numbers joined with a dot, used only as text in the
                    // version error codes.
                    String iccVersion = String.valueOf(majorVersion) + "." + String.valueOf(minorVersion);

                    PDFA2AbstractXObjectErrorCode error;

                    // selectIccVersionError returns one of the three prepared version errors, or
                    // null, in which case the profile is accepted. All three are built up front
                    // with the same version text and object identifiers.
                    if ((error = ColorSpaceValidator.selectIccVersionError(iccProfile,
                            new PDFA2XObjectErrorICCProfileVersion5OrNewer(iccVersion, m_objectNumber, m_objectGeneration),
                            new PDFA2XObjectErrorICCProfileVersionOlderThan2(iccVersion, m_objectNumber, m_objectGeneration),
                            new PDFA2XObjectErrorICCProfileVersion3(m_objectNumber, m_objectGeneration))) != null) {
                        errorSet.addErrorCode(error);
                        errors = false;
                    }
                } else {
                    errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000HasInvalidICCProfile(m_objectNumber, m_objectGeneration));
                    errors = false;
                }
            } else {
                // Any other method is recorded here but leaves errors true, so no default colour
                // space fallback is attempted for it.
                errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000HasInvalidColourSpecificationMethod(specificationMethod, m_objectNumber, m_objectGeneration));
            }
        }

        // An unusable colour specification falls back to the matching default colour space
        if ((!errors) && !ensureDefaultColourSpace(numberOfChannels, documentProcessor, errorSet, validationHandler, conversionOptions, conversionHandler, pdfResources, gState)) {
            // The fallback is chosen by channel count: 1, 3 or 4 selects the gray, RGB or CMYK
            // default, and its false result is passed up as a stop.
            return false;
        }

        return true;
    }

    /**
     * Runs the range check on the declared depths and then the equality check across colour
     * channels; a failure in the first does not stop the second.
     */
    private void checkBitDepths(ArrayList<Integer> colourChannels, ImageHeaderBox imageHeaderBox, PaletteBox paletteBox, BitsPerComponentBox bitsPerComponentBox,
                                ComponentMappingBox componentMappingBox, PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet) throws IOException {
        checkBitsPerComponent(imageHeaderBox, bitsPerComponentBox, errorSet);
        checkChannelBitDepths(colourChannels, paletteBox, bitsPerComponentBox, componentMappingBox, errorSet);
    }

    /**
     * Requires all colour channels to share one bit depth. It adds FileInvalid when an index
     * points outside a box's list and stops at the first error of either kind. Nothing is checked
     * when colourChannels is empty, or when neither a component mapping box nor a bits per
     * component box is present.
     */
    private void checkChannelBitDepths(ArrayList<Integer> colourChannels, PaletteBox paletteBox, BitsPerComponentBox bitsPerComponentBox, ComponentMappingBox componentMappingBox,
                                       PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet) throws IOException {
        int cmapExists = 0;
        int paletteExists = 0;
        int prevBitDepthIndex = -1;

        if (colourChannels.isEmpty()) {
            return;
        }

        ArrayList<Byte> channelBitDepths = null;

        if (bitsPerComponentBox != null) {
            channelBitDepths = bitsPerComponentBox.getBitDepthsList();
        }

        // Without a component mapping, each colour channel index points straight into the bits per
        // component list and every depth is compared with the first. For example, indices 0, 1 and
        // 2 with stored values 7, 7 and 15 give depths 8, 8 and 16, so the third raises the
        // different bit depths error.
        if (componentMappingBox == null && channelBitDepths != null) {
            if (!isIndexInRange(colourChannels.get(0), channelBitDepths.size())) {
                errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000FileInvalid(m_objectNumber, m_objectGeneration));
                return;
            }

            // Stored values are the depth minus one, so 1 is added before comparing, as in
            // checkBitDepth.
            byte bitDepth = (byte) (channelBitDepths.get(colourChannels.get(0)) + 1);

            for (int i = 1; i < colourChannels.size(); i++) {
                if (!isIndexInRange(colourChannels.get(i), channelBitDepths.size())) {
                    errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000FileInvalid(m_objectNumber, m_objectGeneration));
                    return;
                }

                byte currentBitDepth = (byte) (channelBitDepths.get(colourChannels.get(i)) + 1);

                if (currentBitDepth != bitDepth) {
                    errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000HasColourChannlesWithDifferentBitDepths(m_objectNumber, m_objectGeneration));
                    return;
                }
            }
        } else if (componentMappingBox != null) {
            // With a component mapping, the channel index selects an entry in the MTYP list. An
            // entry of 0 takes its depth from the bits per component list, and an entry of 1 takes
            // it from the palette column named by the PCOL list. Other values, or a missing box
            // for that case, skip the channel.
            int cmapFound = 0;
            int pcolFound = 0;
            // -1 means no depth has been seen yet; the first channel that yields a depth sets the
            // reference for the rest.
            byte bitDepth = -1;

            for (int i = 0; i < colourChannels.size(); i++) {
                if (!isIndexInRange(colourChannels.get(i), componentMappingBox.getMTYPList().size())) {
                    errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000FileInvalid(m_objectNumber, m_objectGeneration));
                    return;
                }

                // The MTYP list is indexed by the channel index itself, which is why the range
                // check above must come first.
                int currentMType = componentMappingBox.getMTYPList().get(colourChannels.get(i));

                if (currentMType == 0 && channelBitDepths != null) {
                    int channelIndex = colourChannels.get(i);

                    if (!isIndexInRange(channelIndex, channelBitDepths.size())) {
                        errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000FileInvalid(m_objectNumber, m_objectGeneration));
                        return;
                    }

                    // For MTYP 0, the depth is read at the channel index in the bits per component
                    // list, plus one.
                    byte currentBitDepth = (byte) (channelBitDepths.get(channelIndex) + 1);

                    if (bitDepth == -1) {
                        bitDepth = currentBitDepth;
                    } else if (currentBitDepth != bitDepth) {
                        errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000HasColourChannlesWithDifferentBitDepths(m_objectNumber, m_objectGeneration));
                        return;
                    }
                } else if (currentMType == 1 && paletteBox != null) {
                    // Both lookups are bounds checked: the channel index into the PCOL list, then
                    // the palette column into the palette's depth array.
                    if (!isIndexInRange(colourChannels.get(i), componentMappingBox.getPCOLList().size())) {
                        errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000FileInvalid(m_objectNumber, m_objectGeneration));
                        return;
                    }

                    int pcolIndex = componentMappingBox.getPCOLList().get(colourChannels.get(i));

                    if (!isIndexInRange(pcolIndex, paletteBox.getBitDepths().length)) {
                        errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000FileInvalid(m_objectNumber, m_objectGeneration));
                        return;
                    }

                    // Palette depths are also stored minus one; for example, two channels mapped
                    // to columns with stored depths 7 and 7 both give 8 and pass.
                    byte currentBitDepth = (byte) (paletteBox.getBitDepths()[pcolIndex] + 1);

                    if (bitDepth == -1) {
                        bitDepth = currentBitDepth;
                    } else if (currentBitDepth != bitDepth) {
                        errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000HasColourChannlesWithDifferentBitDepths(m_objectNumber, m_objectGeneration));
                        return;
                    }
                }
            }
        }
    }

    /**
     * With no bits per component box, the single depth in the image header applies. With one, each
     * listed depth is checked, and the loop stops at the first that is out of range, so at most
     * one range error is added.
     */
    private void checkBitsPerComponent(ImageHeaderBox imageHeaderBox, BitsPerComponentBox bitsPerComponentBox, PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet) throws IOException {
        if (bitsPerComponentBox == null) {
            byte bitsPerComponent = imageHeaderBox.getBitsPerComponent();

            checkBitDepth(bitsPerComponent, errorSet);
        } else {
            ArrayList<Byte> bitsPerComponentList = bitsPerComponentBox.getBitDepthsList();

            for (int i = 0; i < bitsPerComponentList.size(); i++) {
                if (!checkBitDepth(bitsPerComponentList.get(i), errorSet)) {
                    break;
                }
            }
        }
    }

    /**
     * Converts a stored depth to the actual depth and reports whether it lies in 1..38, adding one
     * error code when it does not. For example, stored 7 gives 8 and passes, stored 40 gives 41
     * and fails the upper bound, and stored -1 gives 0 and fails the lower bound.
     */
    private boolean checkBitDepth(byte bitsPerComponent, PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet) {
        // The addition is done in int and cast back to byte, so a stored 127 wraps to -128 and is
        // reported as below 1.
        byte bitDepth = (byte) (bitsPerComponent + 1);


        if (bitDepth > 38) {
            errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000ImageUsesBitDepthGreaterThan38(bitDepth, m_objectNumber, m_objectGeneration));
            return false;
        }

        if (bitDepth < 1) {
            errorSet.addErrorCode(new PDFA2XObjectErrorJpeg2000ImageUsesBitDepthBelow1(bitDepth, m_objectNumber, m_objectGeneration));
            return false;
        }

        return true;
    }

    /**
     * Checks, through ColorSpaceValidator.validateNamedColorSpace, the default colour space that
     * matches the first argument: 1 selects DefaultGray with a DeviceGray error, 3 selects
     * DefaultRGB with a DeviceRGB error, and 4 selects DefaultCMYK with a DeviceCMYK error. Any
     * other value passes without a check. The validator's false result is returned so that callers
     * stop processing.
     */
    private boolean ensureDefaultColourSpace(long enumeratedColourSpace, DocumentProcessor documentProcessor, PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errorSet,
                                             TrackingValidationHandler validationHandler, PDFA2ConversionOptions conversionOptions, TrackingConversionHandler conversionHandler,
                                             PDFResources pdfResources, ArrayList<GState> gState)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (enumeratedColourSpace == 1) {
            if (!ColorSpaceValidator.validateNamedColorSpace(documentProcessor, pdfResources, validationHandler, conversionHandler, conversionOptions, errorSet,
                    new PDFA2XObjectErrorJpeg2000UsesDeviceDependentColourSpace(ASName.k_DeviceGray.asString(), m_objectNumber, m_objectGeneration), ASName.k_DefaultGray, gState)) {
                return false;
            }
        } else if (enumeratedColourSpace == 3) {
            if (!ColorSpaceValidator.validateNamedColorSpace(documentProcessor, pdfResources, validationHandler, conversionHandler, conversionOptions, errorSet,
                    new PDFA2XObjectErrorJpeg2000UsesDeviceDependentColourSpace(ASName.k_DeviceRGB.asString(), m_objectNumber, m_objectGeneration), ASName.k_DefaultRGB, gState)) {
                return false;
            }
        } else if (enumeratedColourSpace == 4 && !ColorSpaceValidator.validateNamedColorSpace(documentProcessor, pdfResources, validationHandler, conversionHandler, conversionOptions, errorSet,
                new PDFA2XObjectErrorJpeg2000UsesDeviceDependentColourSpace(ASName.k_DeviceCMYK.asString(), m_objectNumber, m_objectGeneration), ASName.k_DefaultCMYK, gState)) {
            return false;
        }

        return true;
    }

    /**
     * Shared bounds test for the list lookups in checkChannelBitDepths; negative indices read from
     * a box fail it as well.
     */
    private static boolean isIndexInRange(int index, int size) {
        return index >= 0 && index < size;
    }

    /**
     * Linear search over the eight accepted values; for example, 16 is accepted and 1 is not.
     */
    private static boolean isValidEnumeratedColourSpace(long enumeratedColourSpace) {
        for (int i = 0; i < VALID_ENUMERATED_COLOUR_SPACES.length; i++) {
            if (VALID_ENUMERATED_COLOUR_SPACES[i] == enumeratedColourSpace) {
                return true;
            }
        }

        return false;
    }
}

/*
 * Downsamples and recompresses image XObjects in two passes. In the first pass, optimizeImage is
 * called for each placement of an image; for each image COS object it records the lowest effective
 * dpi across its placements and whether resampling and recompression are allowed. In the second
 * pass, optimize is called once and acts on every recorded state. Eligible images are resampled to
 * a target dpi with a bicubic method and rewritten as 8-bit DeviceRGB or 1-bit DeviceGray; output
 * filters are then chosen, and any filter this code cannot encode is replaced through the
 * SanitizationHandler. Cloned color spaces are cached on the instance, so every optimizeImage call
 * must come before optimize.
 */
package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.internal.io.stream.BitInputStream;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.filter.CustomFilterRegistry;
import com.adobe.pdfjt.core.filter.spi.ImageFilterInterface;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.graphicsDOM.utils.ImageInputSourceImpl;
import com.adobe.pdfjt.image.ARGBImage;
import com.adobe.pdfjt.image.ImageResamplingMethod;
import com.adobe.pdfjt.image.Resampler;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.filters.PDFFilter;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.filters.PDFFilterParams;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceCMYK;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceRGB;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceIndexed;
import com.adobe.pdfjt.pdf.graphics.impl.ColorSpaceCacheImpl;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.transparency.PDFXObjectImageSoftMask;
import com.adobe.pdfjt.pdf.utils.ContentUtil;
import com.adobe.pdfjt.services.Jpeg2000.Jpeg2000Parser;
import com.adobe.pdfjt.services.sanitization.SanitizationHandler;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance gathers per-image decisions in imageStates during optimizeImage and applies them in
 * optimize, so it must see every placement before optimize runs.
 */
class ImageOptimizer
{
    /**
     * Per-image decisions. minDpi is the lower of the x and y dpi of the lowest-resolution
     * placement seen so far, and dpiX and dpiY come from that same placement; optimize uses them
     * to size the output. canResample and canRecompress are only ever cleared after construction,
     * never set back to true.
     */
    private static class ImageState
    {
        private double minDpi;
        private double dpiX;
        private double dpiY;

        private boolean canResample = true;
        private boolean hasDctInput = false;
        private boolean canRecompress = true;
        private ASName compressionAlgo = ASName.k_DCTDecode;

        /**
         * Both flags keep their default of true here; callers clear canResample when it does not
         * apply.
         */
        private ImageState(double minDpi, double dpiX, double dpiY, ASName compressionAlgo)
        {
            this.minDpi = minDpi;
            this.dpiX = dpiX;
            this.dpiY = dpiY;
            this.compressionAlgo = compressionAlgo;
        }
    }

    /**
     * Resampling thresholds per color class. An image whose lower dpi exceeds downSampleAfter is
     * resampled down to downSampleTo; for example, a color image placed at 300 dpi (above 225) is
     * reduced to 150 dpi. 1-bit single-component images use CCITTFax instead of DCT.
     */
    private enum ColorSpaceType
    {
        Monochrome(300d, 450d, ASName.k_CCITTFaxDecode),
        Greyscale(150d, 225d, ASName.k_DCTDecode),
        Color(150d, 225d, ASName.k_DCTDecode);

        private ColorSpaceType(double downSampleTo, double downSampleAfter, ASName compressionAlgo)
        {
            this.downSampleTo = downSampleTo;
            this.downSampleAfter = downSampleAfter;
            this.compressionAlgo = compressionAlgo;
        }

        private double downSampleTo;
        private double downSampleAfter;
        private ASName compressionAlgo;
    }

    /**
     * Keyed by object identity rather than equals, so one image object placed on several pages
     * shares a single state.
     */
    private IdentityHashMap<CosObject, ImageState> imageStates = new IdentityHashMap<CosObject, ImageState>();
    /**
     * Clones of non-device color spaces, keyed by the identity of the source color space object,
     * so each source is cloned at most once.
     */
    private IdentityHashMap<CosObject, CosObject> clonedColorSpaces = new IdentityHashMap<CosObject, CosObject>();

    /**
     * Device color spaces are cloned once per optimizer and the same clone is reused in the filter
     * parameters of every image.
     */
    private CosObject rgbColorSpaceClone;
    private CosObject grayColorSpaceClone;
    private CosObject cmykColorSpaceClone = null;

    /**
     * Encode filters treated as always available; any other filter must be registered in the
     * custom filter registry or be replaced by the sanitization handler.
     */
    private static final HashSet<ASName> supportedFilters = new HashSet<ASName>();

    static
    {
        supportedFilters.add(ASName.k_FlateDecode);
        supportedFilters.add(ASName.k_ASCII85Decode);
        supportedFilters.add(ASName.k_ASCIIHexDecode);
        supportedFilters.add(ASName.k_LZWDecode);
        supportedFilters.add(ASName.k_RunLengthDecode);
        supportedFilters.add(ASName.k_CCITTFaxDecode);
    }

    /**
     * Only the first filter in the chain is examined, so JPX only counts as the encoding when it
     * is applied first.
     */
    private boolean isJpxEncoded(PDFXObjectImage img) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFFilterList filters = img.getInputFilters();
        return (filters != null) && (!filters.isEmpty() && filters.get(0).getFilterName() == (ASName.k_JPXDecode));
    }

    /**
     * Analyses one image for one placement. A soft mask is handled first by a recursive call with
     * the same box; because it is a PDFXObjectImageSoftMask, the statistics branch is skipped for
     * it, so it only ever gets a state that has resampling off and is only considered for
     * recompression.
     */
    void optimizeImage(PDFXObjectImage image, PDFPage page, ASRectangle imageBbox, boolean computeStatsOnly) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFXObjectImageSoftMask softMask = image.getSoftMask();
        if (softMask != null)
        {
            // Replaces the soft mask's stream data with its own decoded bytes before the mask is
            // analysed.
            softMask.getCosStream().newDataDecoded(softMask.getCosStream().getStreamDecoded());
            this.optimizeImage(softMask, page, imageBbox, computeStatsOnly);
        }

        int width = image.getWidth();
        int height = image.getHeight();
        int bpc = image.getBitsPerComponent();
        PDFColorSpace colorSpace = image.getColorSpace();

        // With no ColorSpace entry, an image mask is treated as DeviceGray and a JPX image takes
        // its space from the component count in its codestream.
        if (colorSpace == null)
        {
            if (image.getIsImageMask())
            {
                colorSpace = PDFColorSpaceDeviceGray.newInstance(image.getPDFDocument());
            }
            else if (isJpxEncoded(image))
            {
                ImageFilterInterface.ImageInfo imageInfo = readJpeg2000Info(image);
                colorSpace = colorSpaceFromImageInfo(imageInfo, image.getPDFDocument());
            }
        }

        ColorSpaceType colorSpaceType = classifyColorSpace(colorSpace, bpc);

        // May already exist from an earlier placement of the same image object.
        ImageState imageState = imageStates.get(image.getCosObject());

        // Statistics are gathered only in the stats pass and never for soft masks.
        if (computeStatsOnly && !(image instanceof PDFXObjectImageSoftMask))
        {
            double[] minDpi = computeDpi(page, page.getUserUnit(), width, height, imageBbox);
            // The lower axis decides the outcome; for example, 300 dpi across and 200 dpi down
            // gives 200.
            double minDpiXY = Math.min(minDpi[0], minDpi[1]);

            // Analyze image for down sampling
            if (minDpiXY > colorSpaceType.downSampleAfter)
            {
                // The first placement above the threshold creates the state with that placement's
                // dpi.
                if (imageState == null)
                {
                    imageState = new ImageState(minDpiXY, minDpi[0], minDpi[1], colorSpaceType.compressionAlgo);
                    imageStates.put(image.getCosObject(), imageState);
                }
                else if (minDpiXY < imageState.minDpi)
                {
                    // Keeps the lowest-resolution placement, so resampling never drops any
                    // placement below the target. For example, placements at 400 and 250 dpi keep
                    // 250, and a width of 1000 then becomes ceil(150*1000/250) = 600 for a color
                    // image.
                    imageState.minDpi = minDpiXY;
                    imageState.dpiX = minDpi[0];
                    imageState.dpiY = minDpi[1];
                }

                // Once any check has cleared the flag, later placements do not re-run the checks.
                if (imageState.canResample)
                {
                    updateResampleFlag(colorSpace, imageState, image);
                }
            }
            else if (imageState != null)
            {
                // A placement at or below the threshold disables resampling for the image as a
                // whole. If such a placement comes first, the state created further down already
                // has resampling off, and later placements cannot turn it back on; the outcome
                // therefore does not depend on placement order.
                imageState.canResample = false;
                if (minDpiXY < imageState.minDpi)
                {
                    imageState.minDpi = minDpiXY;
                    imageState.dpiX = minDpi[0];
                    imageState.dpiY = minDpi[1];
                }
            }
        }

        if (imageState == null)
        {
            // Reached for soft masks, for calls outside the stats pass, and for a first placement
            // at or below the threshold. Zero dpi with resampling off means only recompression is
            // considered.
            imageState = new ImageState(0, 0, 0, colorSpaceType.compressionAlgo);
            imageState.canResample = false;
            imageStates.put(image.getCosObject(), imageState);
        }

        PDFFilterList filters = image.getInputFilters();
        if (filters != null && !filters.isEmpty())
        {
            // Recomputed from the current input filters on every call; optimize uses it to decide
            // whether DCT data is stored decoded.
            imageState.hasDctInput = filters.contains(ASName.k_DCTDecode.asString());
        }

        // Analyze for recompression
        if (imageState.canRecompress)
        {
            // Recompression analysis runs for every image, including those that will not be
            // resampled.
            updateFilterFlag(colorSpace, imageState, image, colorSpaceType);
        }
    }

    // Factory method to create the DeviceX color space requested
    private PDFColorSpace colorSpaceFromImageInfo(ImageFilterInterface.ImageInfo imageInfo, PDFDocument pdfDoc) throws PDFInvalidDocumentException
    {
        // 1, 3 and 4 components map to Gray, RGB and CMYK; any other count yields null.
        switch (imageInfo.getNumberOfColorComponents()) {
            case 1:
                return PDFColorSpaceDeviceGray.newInstance(pdfDoc);

            case 3:
                return PDFColorSpaceDeviceRGB.newInstance(pdfDoc);

            case 4:
                return PDFColorSpaceDeviceCMYK.newInstance(pdfDoc);

            default:
                return null;
        }
    }

    // Parse JPEG2000 encoded image data and return information about it
    private ImageFilterInterface.ImageInfo readJpeg2000Info(PDFXObjectImage image) throws PDFIOException, PDFCosParseException, PDFSecurityException
    {
        // Parses the raw encoded bytes, not decoded data. The stream is closed in finally even
        // when parsing fails, and an IOException is rethrown as PDFIOException.
        try
        {
            InputByteStream byteStream = image.getCosStream().getStreamEncoded();
            try
            {
                return Jpeg2000Parser.getImageInfo(Jpeg2000Parser.parse(byteStream));
            }
            finally
            {
                if (byteStream != null)
                {
                    byteStream.close();
                }
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * Each check below can only clear canResample, so a veto from any placement is permanent for
     * that image.
     */
    private void updateResampleFlag(PDFColorSpace colorSpace, ImageState imageState, PDFXObjectImage image)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Do not down sample if
        // 1. Lab color space
        // 2. DeviceN color space
        // 2. Image has transparency color specified
        // 3. Image mask data has indexed color space
        // 4. Image uses matte colors
        // 5. Image uses masking semantic explicit masking or using chroma key
        if (colorSpace.getName() == ASName.k_Lab)
            imageState.canResample = false;
        // A nonzero value means mask information is carried in the image data itself.
        if (image.getMaskInData() != 0)
            imageState.canResample = false;
        if (image.getIsImageMask() && colorSpace.getName() == ASName.k_Indexed)
            imageState.canResample = false;
        // A soft mask with a Matte entry holds pre-blended colors tied to the current pixel grid.
        PDFXObjectImage smask = image.getSMask();
        if (smask != null && smask.dictionaryContains(ASName.k_Matte))
            imageState.canResample = false;
        // Any Mask entry, whether an explicit mask image or a color-key array, blocks resampling.
        if (image.getMask() != null)
            imageState.canResample = false;
        if (colorSpace.getName() == ASName.k_Indexed)
        {
            if (((PDFColorSpaceIndexed) colorSpace).getBaseColorSpace().getName() == ASName.k_DeviceN)
                imageState.canResample = false;
        }
    }

    // Decide whether the image is recompressed and with which filter
    private void updateFilterFlag(PDFColorSpace colorSpace, ImageState imageState, PDFXObjectImage image, ColorSpaceType colorSpaceType)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // do not recompress if image uses Lab colorspace
        if (colorSpace.getName() == ASName.k_Lab)
        {
            imageState.canRecompress = false;
        }

        // do not recompress if image carries mask data in its stream
        if (image.getMaskInData() != 0)
        {
            imageState.canRecompress = false;
        }

        // Indexed images that keep their pixels switch from DCT to JPX. Resampled images are
        // rewritten as 8-bit DeviceRGB in optimize, so they keep DCT.
        if (colorSpace.getName() == ASName.k_Indexed)
        {
            if(!imageState.canResample && imageState.compressionAlgo == ASName.k_DCTDecode)
            {
                imageState.compressionAlgo = ASName.k_JPXDecode;
            }
        }

        // Non-monochrome image masks and images carrying a Mask entry are moved to JPX whatever
        // the earlier choice was.
        if (image.getIsImageMask() && colorSpaceType != ColorSpaceType.Monochrome)
        {
            imageState.compressionAlgo = ASName.k_JPXDecode;
        }

        if (image.getMask() != null  && colorSpaceType != ColorSpaceType.Monochrome)
        {
            imageState.compressionAlgo = ASName.k_JPXDecode;
        }

        // Runs after the JPX switches, so an Indexed image over DeviceN that was already moved to
        // JPX is still recompressed; only one still set to DCT is excluded.
        if (colorSpace.getName() == ASName.k_Indexed) {
            if (((PDFColorSpaceIndexed) colorSpace).getBaseColorSpace().getName() == ASName.k_DeviceN
                    && imageState.compressionAlgo == ASName.k_DCTDecode)
                imageState.canRecompress = false;
        }

        //Skip recompression for images with very low width x height (eg: 1x1, 1x150, 16x16 etc) for the current
        //compression methods.
        if (image.getWidth() <= 16 && image.getHeight() <= 16 && !imageState.canResample) {
            // For example, a 16x16 or 1x1 image that is not resampled keeps its current encoding,
            // while a 17x16 one, or a small one being resampled, is still recompressed.
            imageState.canRecompress = false;
        }
    }

    // Compute image dpi to see if it needs to be down sampled
    private double[] computeDpi(PDFPage page, double userUnit, int imgWidth, int imgHeight, ASRectangle imageBbox)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Maps the image's box through the page's box matrix to get its rendered extent in user
        // space.
        ASRectangle renderedBBox = imageBbox.transform(ContentUtil.computeMatrixFromBox(page));

        double xDpi, yDpi;
        double xLength = Math.abs(renderedBBox.right() - renderedBBox.left());
        double yLength = Math.abs(renderedBBox.bottom() - renderedBBox.top());

        if (xLength != 0)
        {
            // Pixels per inch = pixels * 72 / (length in points * UserUnit); for example, 600
            // pixels over 144 points with UserUnit 1 gives 300 dpi.
            xDpi = imgWidth * 72 / (xLength * userUnit);
        }
        else
        {
            // A zero-length side is counted as 1000 dpi, so a collapsed box counts as high
            // resolution rather than causing a division by zero.
            xDpi = 1000;
        }
        // Keeps the x value at 1 or more, so a huge box over few pixels never gives 0.
        if (xDpi < 1.0) xDpi = 1.0;

        if (yLength != 0)
        {
            yDpi = xDpi < 1.0 ? 1.0 : imgHeight * 72 / (yLength * userUnit);
        }
        else
        {
            // Same 1000-dpi rule for a zero-height box.
            yDpi = 1000;
        }

        return new double[] { xDpi, yDpi };
    }

    private ColorSpaceType classifyColorSpace(PDFColorSpace colorSpace, int bpc)
    {
        // Single-component images at 1 bit per component are Monochrome, other single-component
        // images are Greyscale, and every multi-component space is Color.
        if (colorSpace.getNumberOfComponents() == 1)
        {
            if (bpc == 1)
                return ColorSpaceType.Monochrome;
            return ColorSpaceType.Greyscale;
        }
        return ColorSpaceType.Color;
    }

    /**
     * Applies the decisions recorded by optimizeImage to each image. Resampling runs first because
     * it changes the size, bits and color space that the filter parameters built afterwards rely
     * on.
     */
    void optimize(SanitizationHandler sanitizationHandler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        for (Map.Entry<CosObject , ImageState> imgStateEntry : imageStates.entrySet())
        {
            ImageState imageState = imgStateEntry.getValue();
            PDFXObjectImage image = PDFXObjectImage.getInstance(imgStateEntry.getKey());
            // The existing decode parameters describe the old filter chain, which is replaced
            // below, so they are removed first.
            image.setDictionaryValue(ASName.k_DecodeParms, (CosObject) null);
            PDFColorSpace colorSpace = image.getColorSpace();
            // Only image masks get a fallback here; a JPX image without a ColorSpace recovers one
            // later from its codestream.
            if (colorSpace == null && image.getIsImageMask())
                colorSpace = PDFColorSpaceDeviceGray.newInstance(image.getPDFDocument());

            // Down sample image if it meets the dpi threshold
            if (imageState.canResample)
            {
                int height = image.getHeight();
                int width = image.getWidth();
                // New size = ceil(target dpi * pixels / recorded dpi); for example, a
                // 2000-pixel-wide color image at dpiX 300 becomes ceil(150*2000/300) = 1000.
                int newWidth = (int) Math.ceil((classifyColorSpace(colorSpace, image.getBitsPerComponent()).downSampleTo * width) / imageState.dpiX);
                int newHeight = (int) Math.ceil((classifyColorSpace(colorSpace, image.getBitsPerComponent()).downSampleTo * height) / imageState.dpiY);
                boolean isImageMask = image.getIsImageMask();
                BitInputStream bitInputStream = null;

                try
                {
                    // Decode image data if necessary
                    ImageInputSourceImpl imageInputSource = new ImageInputSourceImpl(image.getImageStreamData(), false);
                    // Down sample image data and write to output stream
                    ARGBImage imageWrapper = new ARGBImage(imageInputSource, width, height, image.getBitsPerComponent(), ColorSpaceCacheImpl.newInstance(colorSpace, null, null, image.getDecode()), image.hasDecodeArray()? image.getDecode() : null);

                    ByteArrayOutputStream bitOutputStream = new ByteArrayOutputStream();
                    try
                    {
                        // The writer is told whether it is writing mask bits or color samples.
                        SanitizationUtils.BitWriter bitWriter = new SanitizationUtils.BitWriter(isImageMask, bitOutputStream);

                        // Image masks are resampled a block of rows at a time, reading one value
                        // per pixel from a bit stream.
                        if (isImageMask)
                        {
                            // Resample input image a block of rows at a time
                            int imageRowSize = width;
                            // Padding after each source row so the next row starts on a byte
                            // boundary; a width of 10 gives 6, and any multiple of 8 gives 0.
                            int nbytesEOF = 8 - imageRowSize % 8;
                            if (nbytesEOF == 8)
                            {
                                nbytesEOF = 0;
                            }
                            double yScale = (newHeight * 1.0) / height;
                            int resampledImageHeight = newHeight;
                            bitInputStream = imageWrapper.getImageBitInputStream();
                            // Limits how many source rows are buffered to the memory threshold
                            // divided by the row width.
                            int nImageRows = Math.min(height, ARGBImage.getMemoryThreshold() / imageRowSize);
                            int[] imageData = new int[nImageRows  * imageRowSize];
                            while (height > 0)
                            {
                                nImageRows = Math.min(height, nImageRows);
                                // The last block may be shorter. The output rows per block are
                                // rounded and capped by what remains; for example, a height of
                                // 1000 to 500 in blocks of 300 gives 150, 150, 150 and then 50 for
                                // the final 100 rows.
                                int resampledNImageRows = Math.min((int) Math.round(nImageRows * yScale), resampledImageHeight);
                                for (int row = 0; row < nImageRows ; row++)
                                {
                                    for (int col = 0; col < imageRowSize; col++)
                                    {
                                        imageData[row * imageRowSize + col] = bitInputStream.read();
                                    }
                                    bitInputStream.skip(nbytesEOF);
                                }
                                int[] downSampledImageData = Resampler.downSampleWithBicubicMethod(newWidth, resampledNImageRows, imageRowSize, nImageRows, imageData, 1);
                                for (int row=0; row < resampledNImageRows; row++)
                                {
                                    for (int col = 0; col < newWidth; col++)
                                    {
                                        bitWriter.write(downSampledImageData[row*newWidth + col]);
                                    }
                                    bitWriter.flush();
                                }
                                height -= nImageRows;
                                resampledImageHeight -= resampledNImageRows;
                            }
                            // Rounding can leave output rows unwritten, so the height is reduced
                            // to the number of rows actually produced and Height matches the data.
                            if (resampledImageHeight > 0) {
                                newHeight -= resampledImageHeight;
                            }
                        }
                        else {
                            // Color images are resampled as a whole and then read back as a series
                            // of buffered strips.
                            imageWrapper.resample(newHeight, newWidth, ImageResamplingMethod.kResampleBicubic);
                            Iterator<BufferedImage> rasterDataIterator = imageWrapper.getBufferedImagesIterator();
                            int rasterHeight = 0;
                            while (rasterDataIterator.hasNext()) {
                                BufferedImage bufferedImage = rasterDataIterator.next();
                                rasterHeight += bufferedImage.getHeight();
                                int data[] = ((DataBufferInt)bufferedImage.getRaster().getDataBuffer()).getData();
                                for (int row = 0; row < bufferedImage.getHeight(); row++)
                                {
                                    for (int col = 0; col < newWidth; col++)
                                    {
                                        bitWriter.write(data[row * newWidth + col]);
                                    }
                                    bitWriter.flush();
                                }
                            }
                            // The real row count from the strips replaces the computed height,
                            // keeping Height in step with the data written.
                            newHeight = rasterHeight;
                        }
                    }
                    finally
                    {
                        // The input stream and the wrapper are closed in nested finally blocks, so
                        // the wrapper is closed even if closing the input fails; the image data is
                        // then replaced with the bytes produced.
                        try
                        {
                            if (bitInputStream != null)
                            {
                                bitInputStream.close();
                            }
                        }
                        finally
                        {
                            if (imageWrapper != null)
                                imageWrapper.close();
                        }
                        if (bitOutputStream != null)
                        {
                            InputStream imageStream = null;
                            try
                            {
                                try
                                {
                                    // The bytes are copied out before the output stream is closed.
                                    byte[] buff = bitOutputStream.toByteArray();
                                    bitOutputStream.close();
                                    imageStream = new ByteArrayInputStream(buff);
                                    image.setStreamData(imageStream);
                                }
                                finally
                                {
                                    if (imageStream != null)
                                        imageStream.close();
                                }
                            }
                            catch (IOException e)
                            {
                                throw new PDFIOException(e);
                            }
                        }
                    }
                }
                catch (IOException e)
                {
                    throw new PDFIOException(e);
                }
                // Update image properties after down sampling
                image.setHeight(newHeight);
                image.setWidth(newWidth);

                if (isImageMask) {
                    colorSpace = PDFColorSpaceDeviceGray.newInstance(image.getPDFDocument());
                    image.setColorSpace(colorSpace);
                    image.setBitsPerComponent(1);
                } else {
                    colorSpace = PDFColorSpaceDeviceRGB.newInstance(image.getPDFDocument());
                    image.setColorSpace(colorSpace);
                    image.setBitsPerComponent(8);
                }

                try
                {
                    // The Decode array was already passed into the conversion, so keeping it would
                    // apply it twice.
                    image.setDecode(null);
                }
                catch (PDFInvalidParameterException e)
                {
                    throw new PDFInvalidDocumentException(e);
                }
            }
            // May be null, in which case only the built-in filter set counts as supported.
            CustomFilterRegistry filterRegistry = image.getPDFDocument().getCosDocument().getOptions().getCustomFilterRegistry();

            // Re-compress if re-compression is enabled
            if (imageState.canRecompress && imageState.compressionAlgo != null)
            {
                PDFFilter recompressionFilter;
                PDFFilterList outputFilters = PDFFilterList.newInstance(image.getPDFDocument());

                // A supported filter is built with parameters that describe the current, possibly
                // resampled, image; otherwise the handler supplies a replacement for the requested
                // algorithm.
                if(isFilterSupported(filterRegistry, imageState.compressionAlgo))
                {
                    PDFFilterParams params = PDFFilterParams.newInstance(image.getPDFDocument());
                    int bpc = image.getBitsPerComponent();
                    // A JPX image without a ColorSpace takes its color space and bit depth from
                    // its codestream.
                    if (colorSpace == null && isJpxEncoded(image))
                    {
                        ImageFilterInterface.ImageInfo imageInfo = readJpeg2000Info(image);
                        colorSpace = colorSpaceFromImageInfo(imageInfo, image.getPDFDocument());
                        bpc = imageInfo.getBitDepth();
                    }

                    params.put("BitsPerComponent", bpc);
                    params.put(ASName.k_Columns.asString(), image.getWidth());
                    params.put("Rows", image.getHeight());
                    params.getCosDictionary().put(ASName.k_ColorSpace, cloneColorSpace(colorSpace));
                    recompressionFilter = PDFFilter.newInstance(image.getPDFDocument(), imageState.compressionAlgo, params);
                }
                else
                {
                    recompressionFilter = sanitizationHandler.replaceImageCompressionFilter(image, imageState.compressionAlgo);
                }
                outputFilters.add(recompressionFilter);
                image.setOutputFilters(outputFilters);
            }

            // If there are no input or output filters set do set flate decode. This only gets invoked if
            // recompression is disabled
            if ((image.getOutputFilters() == null || image.getOutputFilters().isEmpty()) && (image.getInputFilters() == null || image.getInputFilters().isEmpty()))
            {
                // Approximate size of the unfiltered data in bytes; Flate is only added above 15
                // bytes. For example, 4x4 gray at 8 bits gives 16 and gets Flate, while 2x2 RGB at
                // 8 bits gives 12 and does not.
                int streamSize = (image.getWidth() * image.getHeight() * image.getBitsPerComponent() * colorSpace.getNumberOfComponents()) / 8;
                if (streamSize > 15)
                {
                    image.setOutputFilter(ASName.k_FlateDecode);
                }
            }

            // If no output filters are set, the current input filters are written out as the
            // output chain.
            PDFFilterList outputFilters = image.getOutputFilters();
            if (outputFilters == null)
            {
                outputFilters = image.getInputFilters();
            }

            // if the image was not down sampled, its input was DCT encoded and DCT is still
            // among the filters, replace the stream data with its decoded form
            if (!imageState.canResample && imageState.hasDctInput &&
                    outputFilters != null && outputFilters.contains(ASName.k_DCTDecode.asString()))
            {
                // Applies only when resampling did not already rewrite the data.
                image.getCosStream().newDataDecoded(image.getCosStream().getStreamDecoded());
            }

            if (outputFilters != null)
            {
                // Rebuilds the chain in the same order, replacing each filter this code cannot
                // encode through the handler. The result is always stored as the output filters,
                // even when it came from the input filters.
                Iterator<PDFFilter> it = outputFilters.iterator();
                PDFFilterList filters = PDFFilterList.newInstance(image.getPDFDocument());


                while (it.hasNext())
                {
                    PDFFilter f = it.next();
                    // Replace filters that are not supported by default or specified in custom filter registry
                    if (!isFilterSupported(filterRegistry, f.getFilterName()))
                    {
                        f = sanitizationHandler.replaceImageCompressionFilter(image, f.getFilterName());
                    }
                    filters.add(f);
                }
                image.setOutputFilters(filters);
            }
        }
    }

    /**
     * Either a filter registered for encoding in the custom registry or one of the built-in set
     * counts; DCT and JPX are therefore handled by the handler unless they are registered.
     */
    private boolean isFilterSupported(CustomFilterRegistry filterRegistry, ASName name)
    {
        return (filterRegistry != null && filterRegistry.isEncodeFilterRegistered(name)) ||
                supportedFilters.contains(name);
    }

    /**
     * Device spaces are cloned once per optimizer, and other spaces once per distinct source
     * object, so repeated images reuse the same clone in their filter parameters.
     */
    private CosObject cloneColorSpace(PDFColorSpace cs) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        ASName name = cs.getName();
        CosCloneMgr cloneMgr = new CosCloneMgr(cs.getPDFDocument().getCosDocument());
        if (name == ASName.k_DeviceRGB)
        {
            rgbColorSpaceClone = (rgbColorSpaceClone != null) ? rgbColorSpaceClone :
                    cloneMgr.clone(cs.getCosObject());
            return rgbColorSpaceClone;
        } else if (name == ASName.k_DeviceGray)
        {
            grayColorSpaceClone = (grayColorSpaceClone != null) ? grayColorSpaceClone :
                    cloneMgr.clone(cs.getCosObject());
            return grayColorSpaceClone;
        }
        else if (name == ASName.k_DeviceCMYK)
        {
            cmykColorSpaceClone = (cmykColorSpaceClone != null) ? cmykColorSpaceClone :
                    cloneMgr.clone(cs.getCosObject());
            return cmykColorSpaceClone;
        }
        CosObject colorspaceClone = clonedColorSpaces.get(cs.getCosObject());
        if (colorspaceClone == null)
        {
            colorspaceClone = cloneMgr.clone(cs.getCosObject());
            clonedColorSpaces.put(cs.getCosObject(), colorspaceClone);
        }

        return colorspaceClone;
    }
}

/*
 * Holds an inline image from a PDF content stream: its dictionary entries (size, bits per
 * component, color space, intent, mask and interpolate flags, filters and decode parameters) and
 * its image data in encoded form, decoded form or both. One factory parses an existing image
 * dictionary and keeps the still-encoded bytes. The other takes already-decoded bytes with
 * explicit values. Decoded data is built lazily by chaining filter input streams over the encoded
 * bytes, and encoded data is built lazily by chaining filter output streams over the decoded data.
 * Changing the filters first decodes under the old ones and drops the encoded bytes, so the next
 * getEncodedImageData call re-encodes; createImageDict writes the abbreviated keys back out.
 */
package com.adobe.pdfjt.pdf.inlineimage;

import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.filter.ASCII85InputStream;
import com.adobe.pdfjt.core.filter.ASCII85OutputStream;
import com.adobe.pdfjt.core.filter.ASCIIHexInputStream;
import com.adobe.pdfjt.core.filter.ASCIIHexOutputStream;
import com.adobe.pdfjt.core.filter.CCITTFaxInputStream;
import com.adobe.pdfjt.core.filter.CustomFilterRegistry;
import com.adobe.pdfjt.core.filter.DCTInputStream;
import com.adobe.pdfjt.core.filter.FilterParams;
import com.adobe.pdfjt.core.filter.FilterStream;
import com.adobe.pdfjt.core.filter.LZWInputStream;
import com.adobe.pdfjt.core.filter.LZWOutputStream;
import com.adobe.pdfjt.core.filter.RunLengthInputStream;
import com.adobe.pdfjt.core.filter.RunLengthOutputStream;
import com.adobe.pdfjt.core.filter.TIFFInputStream;
import com.adobe.pdfjt.core.filter.TIFFOutputStream;
import com.adobe.pdfjt.core.filter.spi.CustomFilterException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASBoolean;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNull;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceCMYK;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceRGB;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceIndexed;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class InlineImage
{
    /**
     * Document context used for stream management and resource lookup; package-private, left null
     * by the explicit-value constructor and replaced whenever buildEncodedImageData runs with a
     * non-null content.
     */
    Content content;
    private int height;

    private int width;

    /**
     * Boxed so that an absent BPC entry stays null; createImageDict accepts null only for image
     * masks.
     */
    private Integer bitsPerComponent;

    /**
     * Null when neither CS nor ColorSpace was given; resolveColorSpace turns this wrapper into a
     * PDFColorSpace when filter parameters need one.
     */
    private InlineImageColorSpace colorSpace;

    private PDFRenderingIntent intent;

    private boolean imageMask = false;

    private boolean interpolation = false;

    /**
     * Set only by the explicit-value constructor; the parsing constructor leaves it null.
     */
    private double[] imageDecodeArray;

    /**
     * Decoded image bytes, built on first need by buildImageDataStream; after construction at
     * least one of this and encodedImageData is non-null.
     */
    private InputStream imageDataStream;

    /**
     * Encoded bytes matching streamFilters and decodeParams; set to null whenever the filters
     * change so the data is re-encoded on request.
     */
    private InputByteStream encodedImageData;

    /**
     * Either a single parameter dictionary paired with a single filter name, or an ASArray whose
     * entry i belongs to filter i; null when there are no parameters.
     */
    private ASObject decodeParams;

    /**
     * Either one ASName or an ASArray of names, kept exactly as read or set, with no validation
     * until the data is decoded or encoded.
     */
    private ASObject streamFilters;

    /**
     * Parses an inline image dictionary; for every entry the abbreviated key (H, W, BPC, IM, I,
     * CS, F, DP) is checked first and wins over the full key when both are present.
     */
    private InlineImage(Content content, ASDictionary imageDict, InputByteStream stream) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.content = content;
        try
        {
            // Height and width are required, so a type error reading them becomes an
            // invalid-content error below, like the optional entries.
            this.height = imageDict.getNumber(imageDict.containsKey(ASName.k_H) ? ASName.k_H : ASName.k_Height).intValue();
            this.width = imageDict.getNumber(imageDict.containsKey(ASName.k_W) ? ASName.k_W : ASName.k_Width).intValue();

            // BPC is optional here and stays null when absent.
            if (imageDict.containsKey(ASName.k_BPC))
            {
                this.bitsPerComponent = imageDict.getNumber(ASName.k_BPC).intValue();
            }
            else if (imageDict.containsKey(ASName.k_BitsPerComponent))
            {
                this.bitsPerComponent = imageDict.getNumber(ASName.k_BitsPerComponent).intValue();
            }

            if (imageDict.containsKey(ASName.k_Intent))
            {
                intent = PDFRenderingIntent.getIntentForValue(imageDict.getName(ASName.k_Intent));
            }
            if (imageDict.containsKey(ASName.k_IM))
            {
                imageMask = imageDict.getBoolean(ASName.k_IM).isTrue();
            }
            else if (imageDict.containsKey(ASName.k_ImageMask))
            {
                imageMask = imageDict.getBoolean(ASName.k_ImageMask).isTrue();
            }

            if (imageDict.containsKey(ASName.k_I))
            {
                interpolation = imageDict.getBoolean(ASName.k_I).isTrue();
            }
            else if (imageDict.containsKey(ASName.k_Interpolate))
            {
                interpolation = imageDict.getBoolean(ASName.k_Interpolate).isTrue();
            }

        }
        catch (PDFUnableToCompleteOperationException e)
        {
            // Wraps any failure reading a typed value (wrong type for H, BPC, IM and so on) as
            // invalid content for the whole dictionary.
            throw new PDFInvalidContentException("Invalid Image Dict", e);
        }

        // The color space, filters and decode parameters are read outside the try, so their
        // failures propagate as the declared exceptions rather than being rewrapped.
        if (imageDict.containsKey(ASName.k_CS))
        {
            this.colorSpace = InlineImageColorSpace.fromObject(imageDict.get(ASName.k_CS));
        }
        else if (imageDict.containsKey(ASName.k_ColorSpace))
        {
            this.colorSpace = InlineImageColorSpace.fromObject(imageDict.get(ASName.k_ColorSpace));
        }

        if (imageDict.containsKey(ASName.k_F))
        {
            streamFilters = imageDict.get(ASName.k_F);
        }
        else if (imageDict.containsKey(ASName.k_Filter))
        {
            streamFilters = imageDict.get(ASName.k_Filter);
        }

        if (imageDict.containsKey(ASName.k_DP))
        {
            decodeParams = imageDict.get(ASName.k_DP);
        }
        else if (imageDict.containsKey(ASName.k_DecodeParms))
        {
            decodeParams = imageDict.get(ASName.k_DecodeParms);
        }

        // Decoded data is not built yet; getImageData or setStreamFilters builds it from the
        // encoded bytes on first need.
        this.imageDataStream = null;

        encodedImageData = stream;
    }

    private PDFColorSpace resolveColorSpace(Content content) throws PDFIOException, PDFInvalidParameterException {

        try {
            InlineImageColorSpace colorSpace = getColorSpace();
            if (colorSpace == null) {
                return null;
            }

            if (colorSpace.isDeviceColorSpace()) {
                ASName deviceColorSpaceName = colorSpace.getDeviceColorSpaceName();
                return resolveDeviceColorSpace(content.getPDFDocument(), deviceColorSpaceName);

            } else if (colorSpace.isIndexedColorSpace()) {
                ASArray indexedColorSpace = colorSpace.getIndexedColorSpace();
                // Names are compared with == against the ASName constants, as everywhere in this
                // class; an array of any other shape or kind yields null.
                if ((indexedColorSpace.get(0) == ASName.k_Indexed ||
                        indexedColorSpace.get(0) == ASName.k_I) &&
                        indexedColorSpace.size() == 4) {

                    PDFColorSpaceIndexed indexed = PDFColorSpaceIndexed.newInstance(content.getPDFDocument());
                    // The base must be a device name; any other base name resolves to null through
                    // resolveDeviceColorSpace.
                    indexed.setBaseColorSpace(resolveDeviceColorSpace(content.getPDFDocument(), indexedColorSpace.getName(1)));
                    indexed.setHighValue(indexedColorSpace.getNumber(2).intValue());
                    indexed.setLookupData(indexedColorSpace.getString(3).getBytes());
                    return indexed;
                }
                return null;

            } else if (colorSpace.isNewResourceColorSpace()){
                return colorSpace.getNewResourceColorSpace();
            }

            // Only the existing-resource case remains; without resources on the content there is
            // nothing to look up, so null is returned.
            PDFResources pdfResources = content.getResources();
            if (pdfResources == null) {
                return null;
            }
            return pdfResources.getColorSpace(colorSpace.getExistingResourceColorSpaceName());
        } catch (PDFUnableToCompleteOperationException e) {
            throw new PDFInvalidParameterException(e);
        } catch (PDFCosParseException e) {
            throw new PDFInvalidParameterException(e);
        } catch (PDFSecurityException e) {
            throw new PDFInvalidParameterException(e);
        } catch (PDFInvalidDocumentException e) {
            throw new PDFInvalidParameterException(e);
        }
    }


    /**
     * Maps both the full and the abbreviated device names (RGB, G, CMYK) to a new device color
     * space instance; any other name, including null, gives null.
     */
    private PDFColorSpace resolveDeviceColorSpace(PDFDocument document, ASName deviceColorSpaceName) throws PDFInvalidDocumentException {

        if (deviceColorSpaceName == ASName.k_DeviceRGB || deviceColorSpaceName == ASName.k_RGB) {
            return PDFColorSpaceDeviceRGB.newInstance(content.getPDFDocument());

        } else if (deviceColorSpaceName == ASName.k_DeviceGray || deviceColorSpaceName == ASName.k_G) {
            return PDFColorSpaceDeviceGray.newInstance(content.getPDFDocument());

        } else if (deviceColorSpaceName == ASName.k_DeviceCMYK || deviceColorSpaceName == ASName.k_CMYK) {
            return PDFColorSpaceDeviceCMYK.newInstance(content.getPDFDocument());

        }
        return null;
    }

    /**
     * Builds an image from decoded bytes: filters and decodeParams describe how the data will be
     * encoded when getEncodedImageData is called, not how the given bytes are encoded. The input
     * stream is obtained at once, content stays null, and a null color space stays null instead of
     * being wrapped.
     */
    private InlineImage(InputByteStream stream, int height, int width, Integer bitsPerComponent, PDFColorSpace colorSpace, PDFRenderingIntent intent, boolean imageMask, boolean interpolation, double[] decode, ASArray filters, ASArray decodeParams) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.height = height;
        this.width = width;
        this.bitsPerComponent = bitsPerComponent;
        this.colorSpace = (colorSpace == null) ? null : new InlineImageColorSpace(colorSpace);
        this.intent = intent;
        this.imageMask = imageMask;
        this.interpolation = interpolation;
        this.imageDecodeArray = decode;
        this.streamFilters = filters;
        this.decodeParams = decodeParams;
        try {
            this.imageDataStream =  stream.toInputStream();
        } catch (IOException e) {
            throw new PDFIOException("Could not get the input stream for the unencoded image data", e);
        }
        encodedImageData = null;
    }

    /**
     * Parsing factory; the stream must hold the encoded bytes exactly as they appear between the
     * image dictionary and its end marker.
     */
    public static InlineImage newInstance(Content content, ASDictionary imageDict, InputByteStream stream) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new InlineImage(content, imageDict, stream);
    }

    /**
     * Explicit-value factory; imageData must already be decoded, and filters with their matching
     * decodeParams say which encodings to apply later.
     */
    public static InlineImage newInstance(ASArray filters, ASArray decodeParams, InputByteStream imageData, int height, int width, Integer bitsPerComponent, PDFColorSpace colorSpace, PDFRenderingIntent intent, boolean imageMask, boolean interpolation, double[] decode) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        return new InlineImage(imageData, height, width, bitsPerComponent, colorSpace, intent, imageMask, interpolation, decode, filters, decodeParams);
    }

    public Content getContent()
    {
        return content;
    }

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    public Integer getBitsPerComponent()
    {
        return bitsPerComponent;
    }

    public InlineImageColorSpace getColorSpace()
    {
        return colorSpace;
    }

    public PDFRenderingIntent getIntent()
    {
        return intent;
    }

    public boolean isImageMask()
    {
        return imageMask;
    }

    public void setInterpolation(boolean i)
    {
        this.interpolation = i;
    }

    public boolean useInterpolation()
    {
        return interpolation;
    }


    /**
     * Returns the stored array itself, so changes to its elements change this image's decode
     * values.
     */
    public double[] getImageDecodeArray()
    {
        return imageDecodeArray;
    }

    /**
     * Raw stored value: a dictionary, an ASArray aligned with the filters, or null.
     */
    public Object getStreamFiltersDecodeParams()
    {
        return decodeParams;
    }

    /**
     * Raw stored value: an ASName, an ASArray of names, or null.
     */
    public Object getStreamFilters()
    {
        return streamFilters;
    }

    /**
     * Normalizes filter and parameter arrays before storing them. A single filter is stored as a
     * bare name with its dictionary or null. Several filters become parallel ASArrays with null
     * filter entries dropped along with their parameters; for [A85, Fl] with params [null, dict]
     * the result is [A85, Fl] and [null, dict]. If no filter kept a parameter, the parameter list
     * becomes null so no DP entry is written. A null or empty array, or a null first entry, clears
     * the filters.
     */
    public void setStreamFilters(ASName[] streamFilters, ASDictionary[] decodeParams) throws PDFIOException, PDFInvalidContentException
    {
        if (streamFilters != null && streamFilters.length > 0 && streamFilters[0] != null)
        {
            if (streamFilters.length == 1)
            {
                if (decodeParams != null && decodeParams.length > 0 && decodeParams[0] != null)
                {
                    setStreamFilters(streamFilters[0], decodeParams[0]);
                }
                else
                {
                    setStreamFilters(streamFilters[0], null);
                }
            }
            else
            {
                boolean added = false;
                ASArray filterList = new ASArray();
                ASArray decodeParamList = new ASArray();
                for (int i = 0; i < streamFilters.length; i++)
                {
                    if (streamFilters[i] != null)
                    {
                        filterList.add(streamFilters[i]);
                        if (decodeParams != null && i < decodeParams.length && decodeParams[i] != null)
                        {
                            decodeParamList.add(decodeParams[i]);
                            added = true;
                        }
                        else
                        {
                            // A null placeholder keeps parameter i aligned with filter i for
                            // buildEncodedImageData, which reads the two arrays by the same index.
                            decodeParamList.add(null);
                        }
                    }
                }
                if (!added)
                {
                    decodeParamList = null;
                }
                setStreamFilters(filterList, decodeParamList);
            }
        }
        else
        {
            setStreamFilters((ASName)null, (ASDictionary)null);
        }
    }

    /**
     * The decoded stream must be built before the fields change, because buildImageDataStream
     * reads streamFilters and decodeParams; changing them first would decode the old bytes with
     * the new filters. It is rebuilt whenever encoded bytes are still held, and those bytes are
     * then dropped so the next getEncodedImageData encodes with the new filters.
     */
    public void setStreamFilters(ASName streamFilter, ASDictionary decodeParams) throws PDFIOException, PDFInvalidContentException
    {
        if (imageDataStream == null || encodedImageData != null)
        {
            imageDataStream = buildImageDataStream();
        }
        this.encodedImageData = null;
        this.streamFilters = streamFilter;
        this.decodeParams = decodeParams;
    }

    /**
     * Same order of steps as the single-filter overload, storing arrays aligned by index.
     */
    public void setStreamFilters(ASArray streamFilters, ASArray decodeParams) throws PDFIOException, PDFInvalidContentException
    {
        if (imageDataStream == null || encodedImageData != null)
        {
            imageDataStream = buildImageDataStream();
        }
        this.encodedImageData = null;
        this.streamFilters = streamFilters;
        this.decodeParams = decodeParams;
    }

    /**
     * Builds the decoded stream on first call; later calls return the same stream object, so bytes
     * read by one caller are not there for the next.
     */
    public InputStream getImageData() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (imageDataStream == null)
        {
            imageDataStream = buildImageDataStream();
        }
        return imageDataStream;
    }

    //if the decoded data has not been set, just dump out as is
    //if the decoded data has been set, get the filters and build the array
    //and encode
    public InputByteStream  getEncodedImageData(Content content) throws PDFIOException, PDFInvalidContentException
    {
        if (encodedImageData == null)
        {
            try {
                encodedImageData = buildEncodedImageData(content);
            } catch (PDFInvalidParameterException e) {
                throw new PDFInvalidContentException(e);
            }
        }
        return encodedImageData;
    }

    /**
     * Encodes the decoded stream through a chain of output streams ending in an in-memory buffer.
     * Each filter wraps the stream built for the previous one, so data written passes through the
     * last-listed filter first and the first-listed filter last. For [A85, Fl] the data is
     * deflated, then ASCII85-encoded, which is the order a reader undoes by applying A85 then Fl.
     * The result is copied into a stream from the document's stream manager.
     */
    private InputByteStream buildEncodedImageData(Content content) throws PDFIOException, PDFInvalidParameterException {
        if (content == null) {
            return null;
        }
        this.content = content;
        StreamManager manager = content.getPDFDocument().getStreamManager();

        try {
            // Kept under its own type so padding can be set on it after the chain above it is
            // built.
            PaddingOutputStream byteArrayStream = new PaddingOutputStream();
            OutputStream outputStream = byteArrayStream;
            try {
                boolean hasLzwFilter = false;
                if (streamFilters != null)
                {
                    ASName[] nameArray = null;
                    ASObject[] params = null;

                    // A single filter name pairs with a single parameter object, wrapped into
                    // one-element arrays so both forms go through the same loop.
                    if (streamFilters instanceof ASName)
                    {
                        nameArray = new ASName[1];
                        nameArray[0] = (ASName) streamFilters;
                        if (decodeParams != null)
                        {
                            params = new ASObject[1];
                            params[0] = decodeParams;
                        }
                    }
                    else if (streamFilters instanceof ASArray)
                    {
                        nameArray = new ASName[((ASArray) streamFilters).size()];
                        nameArray = (ASName[]) ((ASArray) streamFilters).toArray(nameArray);
                        if (decodeParams != null)
                        {
                            params = new ASObject[((ASArray) decodeParams).size()];
                            params = (ASObject[]) ((ASArray) decodeParams).toArray(params);
                        }
                    }
                    if (nameArray != null && nameArray.length != 0)
                    {
                        // Resolved once for all filters; it is only stored into filter parameters
                        // that come from an explicit parameter dictionary.
                        PDFColorSpace resolveColorSpace = resolveColorSpace(content);

                        for (int i = 0; i < nameArray.length; i++)
                        {
                            ASName filterName = nameArray[i];
                            ASObject params_i = null;
                            // A parameter list shorter than the filter list leaves the later
                            // filters with no parameters.
                            if (params != null && params.length > 0 && i < params.length)
                            {
                                params_i = params[i];
                            }
                            FilterParams filterParams = null;
                            // ASNull placeholders count as no parameters, and such filters get an
                            // empty FilterParams instead.
                            if (params_i != null && !(params_i instanceof ASNull))
                            {
                                filterParams = FilterStream.buildFilterParams(params_i);
                                filterParams.put("ColorSpace", (resolveColorSpace != null) ? resolveColorSpace.getCosObject() : null);
                            }
                            if (filterParams == null) {
                                filterParams = new FilterParams();
                            }



                            if (filterName == ASName.k_ASCIIHexDecode || filterName == ASName.k_AHx)
                            {
                                outputStream = new ASCIIHexOutputStream(outputStream, filterParams);
                            }
                            else if (filterName == ASName.k_ASCII85Decode || filterName == ASName.k_A85)
                            {
                                outputStream = new ASCII85OutputStream(outputStream, filterParams);
                            }
                            else if (filterName == ASName.k_LZWDecode || filterName == ASName.k_LZW)
                            {
                                outputStream = new LZWOutputStream(outputStream, filterParams);
                                // Padding is requested only when the first filter in the list is
                                // LZW, which makes it the last encoder the data passes through
                                // before the buffer.
                                if (nameArray[0] == ASName.k_LZWDecode || nameArray[0] == ASName.k_LZW)
                                {
                                    hasLzwFilter = true;
                                }
                            }
                            else if (filterName == ASName.k_FlateDecode || filterName == ASName.k_Fl)
                            {
                                Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
                                outputStream = new DeflaterOutputStream(outputStream, deflater);
                                // The predictor stream is wrapped outside the deflater, so
                                // prediction is applied to the data before compression, mirroring
                                // the decoder, which inflates and then undoes the predictor.
                                if (filterParams != null && filterParams.containsKey("Predictor") && (Integer) filterParams.get("Predictor") != 1)
                                {
                                    outputStream = new TIFFOutputStream(outputStream, filterParams);
                                }
                            }
                            else if (filterName == ASName.k_RunLengthDecode || filterName == ASName.k_RL)
                            {
                                outputStream = new RunLengthOutputStream(outputStream);
                            }
                            else if (filterName == ASName.k_CCITTFaxDecode || filterName == ASName.k_CCF)
                            {
                                throw new PDFUnsupportedFeatureException("CCITTFax encoding is not currently supported");
                            }
                            else if (filterName == ASName.k_DCTDecode || filterName == ASName.k_DCT)
                            {
                                // DCT encoding needs an encoder registered with the document's
                                // custom filter registry and must be the only filter in the list;
                                // otherwise it is reported as unsupported.
                                if (supportsDctEncoding(content.getPDFDocument()) && nameArray.length == 1)
                                {
                                    CustomFilterRegistry filterRegistry = content.getPDFDocument().getCosDocument().getOptions().getCustomFilterRegistry();
                                    if (filterRegistry.isEncodeFilterRegistered(ASName.k_DCTDecode))
                                    {
                                        try
                                        {
                                            // The registered encoder is used only when the decoded
                                            // stream supports mark; the stream is reset after the
                                            // encoder is attached, and decodeParams is replaced by
                                            // parameters updated by the registry.
                                            if (imageDataStream.markSupported())
                                            {
                                                outputStream = filterRegistry.encode(ASName.k_DCTDecode, outputStream, filterParams);
                                                imageDataStream.reset();
                                                decodeParams = FilterStream.updateCustomFilterParams(filterName, filterParams.toASDictionary(), filterRegistry);
                                            }
                                            else
                                            {
                                                throw new CustomFilterException("Unable to encode using DCT filter");
                                            }
                                        }
                                        catch (CustomFilterException e)
                                        {
                                            throw new PDFIOException("Unable to use filter registry to encode stream that uses " + filterName, e);
                                        }
                                    }
                                }
                                else
                                {
                                    throw new PDFUnsupportedFeatureException("DCT encoding is not currently supported");
                                }
                            }
                            else if (filterName != null)
                            {
                                throw new PDFUnsupportedFeatureException("Unrecognized filter \"" + filterName + "\" not supported");
                            }
                        }
                    }

                }

                // All decoded bytes pass through the whole chain; flushing pushes buffered output
                // down before the chain is finished.
                IO.copy(imageDataStream, outputStream);
                outputStream.flush();

                if (hasLzwFilter)
                {
                    (byteArrayStream).setPadByte((byte) 0x20); // Space char
                    (byteArrayStream).setPaddingCount(2);
                }
                // Closing the outermost stream finishes the encoders, such as the deflater
                // trailer, and when it reaches the buffer appends any padding; the buffer is read
                // only after that.
                outputStream.close();
                // Cleared so the finally block does not close the chain a second time, which would
                // append the padding again; on an exception the finally block still closes the
                // chain.
                outputStream = null;
                return manager.getInputByteStream(byteArrayStream.toByteArray());
            }
            finally
            {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
        catch (IOException e)
        {
            // Any IOException from building, copying or closing the chain is reported as a
            // PDFIOException.
            throw new PDFIOException("A problem was encountered trying to encode inline image data.", e);
        }
    }

    /**
     * Builds the abbreviated image dictionary for writing this image. Non-masks must have both
     * BitsPerComponent and a color space; image masks may omit BPC, must have BPC 1 if given, and
     * must have no color space. A new-resource color space is written by device name for the three
     * device spaces and otherwise is added to the content's resources, its returned resource name
     * being used. Intent, I, F and DP are written only when set, and filters and parameters go in
     * exactly as stored.
     */
    public ASDictionary createImageDict(ModifiableContent modifiableContent) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        ASDictionary imageDict = new ASDictionary();
        imageDict.put(ASName.k_H, new ASNumber(height));
        imageDict.put(ASName.k_W, new ASNumber(width));

        if (bitsPerComponent != null)
        {
            imageDict.put(ASName.k_BPC, new ASNumber(bitsPerComponent));
        }
        else if (!imageMask)
        {
            throw new PDFInvalidParameterException("BitsPerComponent must be specified for inline images that are not image masks");
        }

        if (imageMask)
        {
            // The IM entry is added before the mask checks; if a check fails the exception
            // discards the dictionary anyway.
            imageDict.put(ASName.k_IM, new ASBoolean(imageMask));
            if (bitsPerComponent != null && bitsPerComponent.intValue() != 1) {
                throw new PDFInvalidParameterException("BitsPerComponent must be set to 1 for image masks");
            }
            if (colorSpace != null) {
                throw new PDFInvalidParameterException("A color space should not be specified for image masks");
            }
        }

        if (colorSpace != null && colorSpace.isNewResourceColorSpace())
        {
            PDFColorSpace cs = colorSpace.getNewResourceColorSpace();
            if (cs instanceof PDFColorSpaceDeviceRGB || cs instanceof PDFColorSpaceDeviceCMYK ||cs instanceof PDFColorSpaceDeviceGray) {
                imageDict.put(ASName.k_CS, cs.getName());
            } else {
                imageDict.put(ASName.k_CS, modifiableContent.addResource(cs));
            }
        }
        else if (colorSpace != null && colorSpace.isDeviceColorSpace())
        {
            imageDict.put(ASName.k_CS, colorSpace.getDeviceColorSpaceName());
        }
        else if (colorSpace != null && colorSpace.isExistingResourceColorSpaceName() )
        {
            imageDict.put(ASName.k_CS, colorSpace.getExistingResourceColorSpaceName());
        }
        else if (colorSpace != null && colorSpace.isIndexedColorSpace())
        {
            imageDict.put(ASName.k_CS, colorSpace.getIndexedColorSpace());
        }
        else if (!imageMask)
        {
            throw new PDFInvalidParameterException("A color space must be specified for inline images that are not image masks");
        }

        if (intent != null) {
            imageDict.put(ASName.k_Intent, intent.getValue());
        }

        if (interpolation) {
            imageDict.put(ASName.k_I, new ASBoolean(interpolation));
        }

        if (streamFilters != null) {
            imageDict.put(ASName.k_F, streamFilters);
        }

        if (decodeParams != null) {
            imageDict.put(ASName.k_DP, decodeParams);
        }
        return imageDict;
    }

    /**
     * Decodes the encoded bytes by wrapping one input stream per filter around the previous one,
     * so filter 0 is undone first, matching the order the filters are listed in. A single filter
     * name is treated as a one-element list. The FilterParams object built from the whole
     * decodeParams value is passed to every filter in the chain. With no filters the raw encoded
     * stream is returned, and names not matched below leave the chain unwrapped at that step.
     */
    private InputStream buildImageDataStream() throws PDFIOException, PDFInvalidContentException
    {
        ASArray filters = new ASArray();
        if (streamFilters instanceof ASName)
        {
            filters.add(streamFilters);
        }
        else if (streamFilters instanceof ASArray)
        {
            filters = (ASArray) streamFilters;
        }

        InputStream compressedDataStream = null;

        FilterParams filterParams;
        try
        {
            // A decode-parameters value FilterStream cannot turn into parameters is reported as
            // invalid content; a null result is replaced by empty parameters.
            filterParams = FilterStream.buildFilterParams(decodeParams);
        }
        catch (PDFInvalidParameterException e)
        {
            throw new PDFInvalidContentException("Invalid Decode Params Dict", e);
        }

        if (filterParams == null) {
            filterParams = new FilterParams();
        }

        ASName filterName = null;


        // If the filters array is not empty then we need to decode
        // the compressed data (otherwise assume we have the decompressed data already)
        InputStream dataStream = null;
        try {
            dataStream = encodedImageData.toInputStream();
        } catch (IOException e) {
            throw new PDFIOException("Cannot get the input stream for an inline image's encoded image data", e);
        }
        if (filters != null && filters.size() != 0)
        {
            for (int i = 0; i < filters.size(); i++)
            {
                try
                {
                    // Each entry must be a name; anything else makes the filters array invalid
                    // content.
                    filterName = filters.getName(i);
                }
                catch (PDFUnableToCompleteOperationException e)
                {
                    throw new PDFInvalidContentException("Invaid filters array", e);
                }
                if (filterName == ASName.k_AHx || filterName == ASName.k_ASCIIHexDecode)
                {
                    dataStream = new ASCIIHexInputStream(dataStream, filterParams);
                }
                else if (filterName == ASName.k_A85 || filterName == ASName.k_ASCII85Decode)
                {
                    dataStream = new ASCII85InputStream(dataStream, filterParams);
                }
                else if (filterName == ASName.k_Fl || filterName == ASName.k_FlateDecode)
                {
                    compressedDataStream = new InflaterInputStream(dataStream);
                    // A predictor other than 1 adds a TIFF predictor stage after inflation, so the
                    // predictor is undone on the inflated bytes.
                    if (filterParams != null && filterParams.containsKey("Predictor") && (Integer) filterParams.get("Predictor") != 1)
                    {
                        compressedDataStream = new TIFFInputStream(compressedDataStream, filterParams);
                    }
                    dataStream = compressedDataStream;
                }
                else if (filterName == ASName.k_LZW || filterName == ASName.k_LZWDecode)
                {
                    dataStream = new LZWInputStream(dataStream, filterParams);
                }
                else if (filterName == ASName.k_RL || filterName == ASName.k_RunLengthDecode)
                {
                    dataStream = new RunLengthInputStream(dataStream, filterParams);
                }
                else if (filterName == ASName.k_CCF || filterName == ASName.k_CCITTFaxDecode)
                {
                    dataStream = new CCITTFaxInputStream(dataStream, filterParams);
                }
                else if (filterName == ASName.k_DCT || filterName == ASName.k_DCTDecode)
                {
                    dataStream = new DCTInputStream(dataStream, filterParams);
                }
            }
        }


        return dataStream;
    }

    /**
     * True only when the document has a custom filter registry with an encoder registered for
     * DCTDecode; a missing registry gives false.
     */
    private static boolean supportsDctEncoding(PDFDocument document) {
        CustomFilterRegistry filterRegistry = document.getCosDocument().getOptions().getCustomFilterRegistry();
        if (filterRegistry != null)
        {
            return filterRegistry.isEncodeFilterRegistered(ASName.k_DCTDecode);
        }
        return false;
    }


    /**
     * Closes the decoded stream and then the encoded bytes; the finally block tries the second
     * close even when the first throws, and if both fail the second exception is the one thrown.
     */
    public void close() throws PDFIOException
    {
        try
        {
            if (imageDataStream != null)
            {
                imageDataStream.close();
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        finally
        {
            try
            {
                if (encodedImageData != null)
                {
                    encodedImageData.close();
                }
            }
            catch (IOException e)
            {
                throw new PDFIOException(e);
            }
        }
    }

    /**
     * In-memory byte buffer that appends paddingCount bytes of 0x20 each time it is closed; the
     * count defaults to 0, so without setPaddingCount a close adds nothing.
     */
    static class PaddingOutputStream extends ByteArrayOutputStream {

        private int paddingCount;
        private byte padByte = 0x20;

        PaddingOutputStream() {
            super();
        }

        /**
         * Takes an initial buffer capacity, as ByteArrayOutputStream does.
         */
        PaddingOutputStream(int i) {
            super(i);
        }

        @Override
        public void close() throws IOException {
            // Closing a ByteArrayOutputStream does not stop further writes, so the padding can be
            // written here and the buffer read afterwards.
            for (int i = 0; i < paddingCount; i++) {
                write(0x20);
            }
            super.close();
        }

        /**
         * Must be set before close for the padding to be written; buildEncodedImageData sets 2
         * when LZW is the first filter.
         */
        void setPaddingCount(int paddingCount) {
            this.paddingCount = paddingCount;
        }

        void setPadByte(byte b) {
            padByte = b;
        }

    }

}

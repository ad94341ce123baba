/*
 * Clears the pixels of a PDF image that fall under a redaction area and stores the altered samples
 * back into the image. The area is mapped from device space into pixel space with the inverse of
 * the image matrix and clipped to the image rectangle. It is then split recursively into covered
 * tiles, and the tiles are indexed as per-row column spans. Each span is zeroed in a copy of the
 * decoded data, while bits of partly covered bytes that lie outside the span are copied from the
 * original data. Before any of this, the filter checks rebuild the instance fields `filterList`,
 * `filterNames`, `flateAdded` and `usesJpx`, and may replace image codecs with Flate; callers read
 * those fields afterwards, so one instance cannot serve two redactions at once. `blankImage` is a
 * static path that replaces all of an image's data with zero bytes.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.filter.CustomFilterRegistry;
import com.adobe.pdfjt.core.filter.FilterParams;
import com.adobe.pdfjt.core.filter.spi.CustomDecodeFilter;
import com.adobe.pdfjt.core.filter.spi.CustomFilterException;
import com.adobe.pdfjt.core.filter.spi.ImageFilterInterface;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.filters.PDFFilter;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceCMYK;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceRGB;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceIndexed;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceMap;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceSeparation;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.inlineimage.InlineImage;
import com.adobe.pdfjt.pdf.inlineimage.InlineImageColorSpace;
import com.adobe.pdfjt.services.redaction.RedactionHandler;
import com.adobe.pdfjt.services.redaction.handler.PDFColorSpaceContainer;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Tiles the part of an image covered by the redaction area into rectangles
 * and clears the image data inside these rectangles.
 */

class ImageRedactor
{
    /**
     * Filters that make a redaction return "unsupported" unless a custom decode filter is
     * registered under the same name.
     */
    private static final Set<ASName> unsupportedFilters = new HashSet<>();
    /**
     * Image codec filters that are replaced by Flate in the output unless a custom encode filter
     * is registered for them.
     */
    private static final Set<ASName> imageFilters = new HashSet<>();
    private PDFDocument document;
    private RedactionHandler handler;
    /**
     * Starts at 8. `redactXObjectImage` overwrites it from the image dictionary, or
     * `decodeJpxImage` overwrites it from the codestream, and `rewriteRowsWithMask` reads it. The
     * inline-image path uses its own local value instead.
     */
    private Integer bitsPerComponent = 8;
    /**
     * Rebuilt by every `checkFilterList` call; it is written back to the image only when
     * `flateAdded` is set.
     */
    private PDFFilterList filterList;
    /**
     * Both flags are set only inside `checkFilter` and are reset at the start of each XObject
     * redaction.
     */
    private boolean flateAdded = false;
    private boolean usesJpx = false;
    /**
     * Rebuilt by every `checkStreamFilters` call and stored as the inline image's /F entry.
     */
    private ASArray filterNames;

    static
    {
        unsupportedFilters.add(ASName.k_JBIG2Decode);
        unsupportedFilters.add(ASName.k_JPXDecode);

        imageFilters.add(ASName.k_DCTDecode);
        imageFilters.add(ASName.k_JBIG2Decode);
        imageFilters.add(ASName.k_JPXDecode);
        imageFilters.add(ASName.k_CCITTFaxDecode);
    }

    ImageRedactor(PDFDocument document, RedactionHandler handler)
    {
        this.document = document;
        this.handler = handler;
    }

    /**
     * A half-open pixel rectangle [left, right) × [top, bottom) in image space, with row 0 at the
     * top of the image.
     */
    private static class Tile
    {
        private int left;
        private int top;
        private int right;
        private int bottom;

        int getLeft()
        {
            return left;
        }

        int getTop()
        {
            return top;
        }

        int getRight()
        {
            return right;
        }

        int getBottom()
        {
            return bottom;
        }

        void setBounds(int left, int top, int right, int bottom)
        {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * A half-open column range [start, end) within one row. `indexTiles` may extend its end when a
     * tile that starts exactly at that end is added to the same row.
     */
    private static class Span
    {
        private int start;
        private int end;

        int getStart()
        {
            return start;
        }

        int getEnd()
        {
            return end;
        }
        
        void setEnd(int end)
        {
            this.end = end;
        }

        void setRange(int start, int end)
        {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Redacts the given area from an XObject image.
     *
     * @param ctm
     * @param image
     * @param redactionArea
     * @return true if the image uses an unsupported filter and cannot be redacted
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * @throws PDFInvalidParameterException
     * @throws IOException
     */
    boolean redactXObjectImage(ASMatrix ctm, PDFXObjectImage image, Area redactionArea) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException, IOException
    {
        // Returns false once the data has been replaced, and returns true without touching the
        // image when its filters or its JPX data cannot be handled.
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        // After this step one unit equals one pixel, and y grows downward from the top row, which
        // matches the row order of the sample data.
        Area transformedArea = transformAreaToImage(redactionArea, ctm, imageHeight, imageWidth);
        transformedArea = clipToImageBounds(transformedArea, imageWidth, imageHeight);

        // These flags must be cleared before `checkFilterList` runs; otherwise a Flate
        // substitution or JPX flag left over from a previous image would leak into this one.
        flateAdded =false;
        usesJpx = false;
        if (checkFilterList(image.getInputFilters()))
        {
            return true;
        }
        InputByteStream filterDecodedData = null;
        if (usesJpx)
        {
            // The JPX decoder may also rewrite the image's BitsPerComponent and ColorSpace
            // entries. A null result means there is no usable registered decoder, or no color
            // space matches the component count.
            filterDecodedData = decodeJpxImage(document,handler,image);
            if (filterDecodedData == null)
            {
                return true;
            }
        }
        else
        {
            // For every other filter chain the library decodes the whole stream, and the bit depth
            // comes from the image dictionary.
            filterDecodedData = image.getCosStream().getStreamDecoded();
            bitsPerComponent = image.getBitsPerComponent();
        }

        // A missing color space is only allowed for JPX images and image masks.
        int components = 1;
        PDFColorSpace colorSpace = image.getColorSpace();
        if (colorSpace == null)
        {
            if (!usesJpx && !image.getIsImageMask())
            {
                throw new PDFInvalidDocumentException("Color Space (required entry) is missing in " + image.getCosStream().getObjNum() + " image.");
            }
            else
            {
                components = 1;
            }
        }
        else
        {
            // An indexed image stores one palette index per pixel, whatever the base space has.
            if (colorSpace instanceof PDFColorSpaceIndexed )
            {
                components = 1;
            }
            else
            {
                components = colorSpace.getNumberOfComponents();
            }
        }

        // The row and column counts are derived from the data length rather than taken from the
        // dictionary; the integer division happens before the value is boxed. Example: an RGB
        // image at 8 bits, 10×4 pixels, holds 120 bytes, so 960 / (3·8·4) = 10 columns. For a
        // 1-bit image 10 pixels wide and 2 rows high, each row is stored padded to 2 bytes, so 32
        // / (1·1·2) = 16.
        Double tileWidth = new Double(8L * filterDecodedData.length() / (components * bitsPerComponent.intValue() * imageHeight));
        Double tileHeight = new Double(8L * filterDecodedData.length() / (components * bitsPerComponent.intValue() * imageWidth));
        // `xRepeat` and `yRepeat` serve as the pixel grid for tiling and for row byte offsets; the
        // image's width and height are not used here.
        int xRepeat = tileWidth.intValue();
        int yRepeat = tileHeight.intValue();

        // find tiles
        ArrayList<Tile> tiles = new ArrayList<>();                  // this collects all the tiles that overlap redaction area
        // Keyed by row index. Rows with no entry are left unchanged.
        Map<Integer, ArrayList<Span>> spans = new HashMap<>();      // redacted spans by row

        OutputByteStream imageObjectStream = null;
        // Tiling starts from the whole derived grid. The area was clipped only to the declared
        // width and height.
        collectTiles(transformedArea, 0, 0, xRepeat, yRepeat, tiles);
        indexTiles(tiles, spans);

        // clear the redacted spans in a copy of the decoded data
        try
        {
            // The output is a full copy of the decoded data, so every byte outside the spans keeps
            // its original value.
            imageObjectStream = image.getPDFDocument().getStreamManager().getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, filterDecodedData.length());
            IO.copy(filterDecodedData, imageObjectStream);
            // The source stream must stay open until this point, because partly covered bytes are
            // read back from it.
            rewriteRowsWithMask(components, imageObjectStream, xRepeat, yRepeat, spans, filterDecodedData);

            // The output filters are replaced only when an image codec was swapped for Flate;
            // otherwise the stream keeps its existing output filters.
            if (flateAdded)
            {
                image.getCosStream().setOutputFiltersList(filterList.getCosArray());
            }

            // The stream is set to null after the conversion so that the finally block does not
            // close a stream that has already been converted.
            image.getCosStream().newDataDecoded(imageObjectStream.closeAndConvert());
            imageObjectStream = null;
        }
        finally
        {
            // The nested finally closes the decoded input even when closing the output throws.
            try
            {
                if (imageObjectStream != null) imageObjectStream.close();
            }
            finally
            {
                filterDecodedData.close();
            }
        }
        return false;
    }

    /**
     * Creates an index that contains a map from row number to the row's redacted spans
     *
     * @param tiles
     * @param spans
     */
    private void indexTiles(ArrayList<Tile>tiles, Map<Integer, ArrayList<Span>> spans)
    {
        // Example: tiles [0,4)×[0,2) and then [4,6)×[0,1). Row 0 gets span [0,4), which the second
        // tile extends to [0,6); row 1 keeps [0,4). Only the last span of a row is compared, so
        // the result depends on the order of the tiles.
        if (!tiles.isEmpty())
        {
            Span s = null;
            ArrayList<Span> l = null;

            for (Tile t : tiles)
            {
                if (t == null) continue;

                s = new Span();
                int startValue = t.getLeft();
                int endValue = t.getRight();
                s.setRange(startValue, endValue);

                // Each covered row receives the tile's column range, from the top row inclusive to
                // the bottom row exclusive.
                for (int row = t.getTop(); row < t.getBottom(); row++ )
                {
                    l = spans.get(row);
                    if (l == null)
                    {
                        l = new ArrayList<>();
                        spans.put(row, l);
                    }

                    int size = l.size();
                    Span lastColEntry = null;
                    if (size != 0)
                    {
                        lastColEntry = l.get(size - 1);
                    }

                    // if the existing end matches the start of the current one then just extend the existing span
                    if (lastColEntry != null && lastColEntry.getEnd() == startValue)
                    {
                        lastColEntry.setEnd(endValue);
                    }
                    else
                    {
                        // if the current span is contained in the last span just ignore it
                        if (lastColEntry != null && lastColEntry.getStart() <= startValue && lastColEntry.getEnd() >= endValue)
                        {
                            continue;
                        }
                        else
                        {
                            // otherwise create a new one
                            s = new Span();
                            s.setRange(startValue, endValue);
                            l.add(s);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursively splits the rectangle into tiles and collects the tiles that lie inside the
     * redaction area. A single pixel tile is collected if the bounds of its intersection with
     * the redaction area exceed 0.8.
     *
     * @param transformedArea
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param tiles
     *
     */
    private void collectTiles(Area transformedArea, int left, int top, int right, int bottom, ArrayList<Tile> tiles)
    {
        // The rectangle is in pixel units, with width right−left and height bottom−top.
        Rectangle2D.Double rect = new Rectangle2D.Double(left, top, right - left, bottom - top);
        // A fully covered rectangle is taken whole, without further splitting, so a large covered
        // region yields only a few tiles.
        if (transformedArea.contains(rect))
        {
            Tile t = new Tile();
            t.setBounds(left, top, right, bottom);
            tiles.add(t);

        }
        else
        {
            // A rectangle that misses the area is dropped together with all of its sub-rectangles.
            if (transformedArea.intersects(rect))
            {
                // Splitting continues until the rectangle is a single pixel in both directions.
                if (right - left > 1 || bottom - top > 1)
                {
                    // A one-column strip is split only vertically. For an odd height the upper
                    // part gets the extra row: top 0, bottom 5 gives splitY 3, so the parts are
                    // [0,3) and [3,5).
                    if (right - left == 1)
                    {
                        int splitY;
                        if ((bottom - top) % 2 == 0)
                        {
                            splitY = top + (bottom - top) / 2;
                        }
                        else
                        {
                            splitY = top + (bottom - top) / 2 + 1;
                        }
                        collectTiles(transformedArea, left, top, right, splitY, tiles);
                        collectTiles(transformedArea, left, splitY, right, bottom, tiles);
                    }
                    else if (bottom - top == 1)
                    {
                        int splitX;
                        if ((right - left) % 2 == 0)
                        {
                            splitX = left + (right - left) / 2;
                        }
                        else
                        {
                            splitX = left + (right - left) / 2 + 1;
                        }
                        collectTiles(transformedArea, left, top, splitX, bottom, tiles);
                        collectTiles(transformedArea, splitX, top, right, bottom, tiles);
                    }
                    else
                    {
                        // can divide to four
                        int splitX;
                        int splitY;
                        if ((right - left) % 2 == 0)
                        {
                            splitX = left + (right - left) / 2;
                        }
                        else
                        {
                            splitX = left + (right - left) / 2 + 1;
                        }
                        if ((bottom - top) % 2 == 0)
                        {
                            splitY = top + (bottom - top) / 2;
                        }
                        else
                        {
                            splitY = top + (bottom - top) / 2 + 1;
                        }
                        collectTiles(transformedArea, left, top, splitX, splitY, tiles);
                        collectTiles(transformedArea, left, splitY, splitX, bottom, tiles);
                        collectTiles(transformedArea, splitX, top, right, splitY, tiles);
                        collectTiles(transformedArea, splitX, splitY, right, bottom, tiles);
                    }
                }
                else
                {
                    // Partial Tile
                    if (transformedArea.intersects(rect)) // Currently a redundant check but, it can be relaxed later
                    {
                        // A single pixel has area 1. The test compares the area of the
                        // intersection's bounding box with 0.8. Example: covering the right 90% of
                        // the pixel gives a 0.9×1 box, so the pixel is collected; covering half of
                        // it gives 0.5, so it is not.
                        Area partialTile = new Area(rect);
                        partialTile.intersect(transformedArea);
                        Rectangle2D partialRedactionBounds = partialTile.getBounds2D();
                        if ((partialRedactionBounds.getHeight() * partialRedactionBounds.getWidth()) > (double) 4 / 5)
                        {
                            Tile t = new Tile();
                            t.setBounds(left, top, right, bottom);
                            tiles.add(t);
                        }
                    }
                }
            }
        }
    }

    /**
     * Using the spans index, the redacted spans of each row are cleared to zero in the image data.
     * Bits outside a span in a partially covered byte are taken from the original data.
     *
     * @param components
     * @param imageObjectStream
     * @param xRepeat
     * @param yRepeat
     * @param spans
     * @param filterDecodedData */
    private void rewriteRowsWithMask(int components, OutputByteStream imageObjectStream, int xRepeat, int yRepeat, Map<Integer, ArrayList<Span>> spans, InputByteStream filterDecodedData) throws IOException
    {
        // Bytes per row, truncated. Example: 10 columns of RGB at 8 bits gives 30. The product is
        // computed in `int` before the division by 8.0.
        long rowLength = (long)(xRepeat * components * bitsPerComponent.intValue() / 8.0);
        for (int row = 0; row < yRepeat; row++)
        {
            // `rowOffset` is the byte offset of the row's first byte.
            long rowOffset = row * rowLength;
            int pixelSpaceSize = components * bitsPerComponent.intValue();
            ArrayList<Span> rowSpans = spans.get(row);
            if (rowSpans != null)
            {
                for (Span spanSet : rowSpans)
                {
                    long curPos = 0L;
                    int posShift1 = 0;
                    int posShift2 = 0;
                    boolean needsFirstPassOverlayValue = true;
                    int start = spanSet.getStart();
                    // `startPos` is a bit position. Example: a 1-bit gray image with 2-byte rows,
                    // row 1, span start 3: 3 + 16 = 19, so `curPos` is 2 and the first bit lies 3
                    // bits into that byte.
                    long startPos = start * pixelSpaceSize + rowOffset * 8L;

                    long len = 0L;

                    // enumerate row & column boundaries
                    curPos = startPos / 8;
                    posShift1 = (int) (startPos % 8);
                    // The write position is set to the span's first byte; every later write
                    // continues from where the previous one ended.
                    imageObjectStream.seek(curPos);

                    // deal with possible overlay bits
                    if (posShift1 != 0)
                    {
                        // setup the overlay portion before intersect in a byte
                        filterDecodedData.seek(curPos);
                        byte datum = (byte) filterDecodedData.read();
                        // `leadingBitMasks[n]` keeps the top n bits, so the original bits before
                        // the span survive and the rest of this byte becomes zero.
                        imageObjectStream.write(datum & leadingBitMasks[posShift1]);

                        // calculate the byte length portion of the redaction
                        len = (spanSet.getEnd() - spanSet.getStart()) * pixelSpaceSize - posShift1;

                        // decide whether the trailing partial byte is restored
                        needsFirstPassOverlayValue = ((curPos != 0) && (spanSet.getEnd() - start > 8));
                    }
                    else
                    {
                        // calculate the byte length portion of the redaction
                        len = (spanSet.getEnd() - spanSet.getStart()) * pixelSpaceSize;
                    }

                    // The two shift variables are reused here as the count of whole zero bytes and
                    // the count of leftover bits.
                    posShift1 = (int) (len / 8);
                    posShift2 = (int) (len % 8);
                    // A new Java byte array is zero-filled, so this write clears whole bytes.
                    imageObjectStream.write(new byte[posShift1], 0, posShift1);

                    if (posShift2 > 0 && posShift2 < 8)
                    {
                        // This is the byte that holds the span's trailing bits: the row offset,
                        // plus the byte of the start pixel, plus the whole bytes just written.
                        long offset = rowOffset + posShift1;
                        offset += ((spanSet.getStart() * pixelSpaceSize) / 8);
                        if (needsFirstPassOverlayValue)
                        {
                            filterDecodedData.seek(offset);
                            byte datum = (byte) filterDecodedData.read();
                            imageObjectStream.seek(offset);
                            // `trailingBitMasks[n]` keeps the low 8−n bits. The first n bits are
                            // cleared and the pixels after the span keep their original values.
                            imageObjectStream.write(datum & trailingBitMasks[posShift2]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Index n runs from 0 to 7, the bit offset within a byte. Leading masks have the top n bits
     * set, and trailing masks have the low 8−n bits set.
     */
    private static final byte[] leadingBitMasks = new byte[]   {0x00, (byte) 0x80, (byte) 0xC0, (byte) 0xE0, (byte) 0xF0, (byte) 0xF8, (byte) 0xFC, (byte) 0xFE};
    private static final byte[] trailingBitMasks = new byte[]  {(byte) 0xFF, 0x7F, 0x3F, 0x1F, 0x0F, 0x07, 0x03, 0x01};

    /**
     * Decodes JPX images
     * Returns the decoded data if the registered JPX filter is an ImageFilterInterface
     * and the color components can be matched with a color space, otherwise null is returned
     *
     * @param document
     * @param handler
     * @param image
     * @return InputByteStream of an image after applying JPX filters
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws IOException
     * @throws PDFInvalidDocumentException
     */
    private InputByteStream decodeJpxImage(PDFDocument document,RedactionHandler handler,PDFXObjectImage image) throws PDFIOException, PDFSecurityException, IOException, PDFInvalidDocumentException
    {
        // This stream is used only to read the image information; a separate stream is opened
        // later for decoding.
        InputStream encodedStream = image.getCosStream().getStreamEncoded().toInputStream();
        
        // Without a registry the method returns null at the end, and the caller treats the image
        // as unsupported.
        CustomFilterRegistry customFilterRegistry = document.getCosDocument().getOptions().getCustomFilterRegistry();
        if (customFilterRegistry != null)
        {
            CustomDecodeFilter customDecodeFilter = customFilterRegistry.getRegisteredDecodeFilterByName(ASName.k_JPXDecode);
            // Registered jpxdecode filter is not an ImageFilterInterface
            if (!(customDecodeFilter instanceof ImageFilterInterface))
            {
                return null;
            }
            ImageFilterInterface imageFilterInterface = (ImageFilterInterface) customDecodeFilter;
            ImageFilterInterface.ImageInfo info = imageFilterInterface.getImageInfo(encodedStream);

            // The bit depth and component count come from the codestream, not from the dictionary,
            // and the image's BitsPerComponent entry is updated to match the decoded samples.
            bitsPerComponent = info.getBitDepth();
            int components = info.getNumberOfColorComponents();
             
            image.setBitsPerComponent(bitsPerComponent);
            PDFColorSpaceContainer pdfColorSpaceContainer = new PDFColorSpaceContainer();
            // The handler chooses a color space for this component count and places it in the
            // container; false means no match was found.
            if (handler.getColorSpaceBasedOnColorComponents(components, pdfColorSpaceContainer))
            {
                image.setColorSpace(pdfColorSpaceContainer.getPDFColorSpace());

                FilterParams params = new FilterParams();
                params.put("BitsPerComponent", bitsPerComponent);
                params.put("Components", components);
                
                // A fresh encoded stream is passed to the decoder, rather than the one handed to
                // `getImageInfo`.
                InputStream jis = image.getCosStream().getStreamEncoded().toInputStream();
                try{
                    
                    InputStream decodedStream = imageFilterInterface.decode(jis,params);
                    // Create a new stream and copy
                    OutputByteStream outStream = document.getStreamManager().getOutputByteStream(ByteWriterFactory.Longevity.LONG, ByteWriterFactory.EncryptionStatus.CLEAR, ByteWriterFactory.Fixed.GROWABLE, -1L, false);
                    IO.copy(decodedStream, outStream);
                    return outStream.closeAndConvert();
                }                
                catch (CustomFilterException e)
                {
                    // A decoder failure becomes a content exception, so this case is not reported
                    // as an unsupported image.
                    throw new PDFInvalidContentException("While decoding with JPXDecode filter in Image Redaction, CustomFilterException has occured", e);
                }
            }
            else
            {
                // No color space matches the color components, so the image is not decoded.
                 return null;
            }
        }
        return null;
    }

    /**
     * Transforms the redaction area in DEVICE SPACE into IMAGE COORDINATE SPACE
     * using the image's transformation matrix.
     *
     * @param redactionBounds
     * @param ctm
     * @param height
     * @param width
     * @return the redaction area space transformed into the image coordinate space
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private Area transformAreaToImage(Area redactionBounds, ASMatrix ctm, int height, int width) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Area redactionArea = null;

        // The CTM maps image user space to device space.
        AffineTransform usrToDevice = new AffineTransform();

        usrToDevice.setTransform(ctm.geta(), ctm.getb(), ctm.getc(), ctm.getd(), ctm.getx(), ctm.gety());

        // For a zero width or zero height the method returns null without transforming anything.
        if (height != 0 && width != 0)
        {
            // This matrix maps pixels onto the unit square and flips y: pixel (0,0) goes to (0,1),
            // and pixel (width,height) goes to (1,0).
            AffineTransform imageTransform = new AffineTransform(1.0 / width, 0, 0, -1.0 / height, 0, 1);
            try
            {
                redactionArea = new Area(redactionBounds);
                //now map device space area into image coord space
                usrToDevice.concatenate(imageTransform);
                // The combined matrix maps pixels to device space, so its inverse brings the
                // device-space area into pixels. Example: width 100, height 50, a CTM scaling by
                // 200 and 100 and translating by (10,20): device point (110,70) goes to unit point
                // (0.5,0.5) and then to pixel (50,25). A singular CTM, such as one with a zero
                // scale, has no inverse and causes a PDFIOException.
                redactionArea.transform(usrToDevice.createInverse());
            }
            catch (NoninvertibleTransformException e)
            {
                throw new PDFIOException(e);
            }

        }
        return redactionArea;
    }

    /**
     * Clips the area to the image bounds so it does not extend beyond the image.
     *
     * @param clip
     * @param width
     * @param height
     * @return Area
     */
    private Area clipToImageBounds(Area clip, int width, int height)
    {
        // standard image coordinate space - upper left corner
        Area imageBounds = new Area(new Rectangle2D.Double(0.0, 0.0, width, height));

        // The result can be empty when the redaction misses the image; in that case no tiles are
        // collected.
        imageBounds.intersect(clip);
        return imageBounds;
    }
    
    /**
     * Blanks this image in place. All non-essential resource removed and the data is filled 
     * will zero bytes. The output filter of the image is set to Flate.
     * 
     * @param pdfImage
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws IOException
     * @throws PDFInvalidParameterException
     */
    static void blankImage(PDFXObjectImage pdfImage) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IOException, PDFInvalidParameterException
    {
        // A static method that uses none of the per-redaction fields.
        int width = pdfImage.getWidth();
        int height = pdfImage.getHeight();
        // Masks and the entries listed below are removed, so nothing tied to the old content stays
        // attached to the image.
        pdfImage.setSMask(null);
        pdfImage.setMask(null);
        pdfImage.removeValue(ASName.k_OC);
        pdfImage.removeValue(ASName.k_StructParent);
        pdfImage.removeValue(ASName.k_Metadata);
        pdfImage.removeValue(ASName.k_OPI);
        pdfImage.removeValue(ASName.k_ID);
        // Without a Decode array, the zero samples are read with the default decoding.
        pdfImage.removeValue(ASName.k_Decode);
        pdfImage.removeValue(ASName.k_Alternates);
        pdfImage.removeValue(ASName.k_Interpolate);
        int bpc = 8;
        pdfImage.setBitsPerComponent(bpc);
        PDFColorSpace cs = pdfImage.getColorSpace();
        if (cs == null)
        {
            // The gray space stands in only for the component count; it is never set on the image.
            cs = PDFColorSpaceDeviceGray.newInstance(pdfImage.getPDFDocument());
        }
        int numComponents = 0;
        // Take the indexed colors first component
        if (cs instanceof PDFColorSpaceIndexed)
        {
            numComponents = 1;
        }
        else
        {
            numComponents = cs.getNumberOfComponents();
        }
        OutputByteStream imageObjectStream = null;
        try
        {
            // Example: 10×5 RGB gives 30 bytes per row and 150 bytes in total. The row length is
            // truncated, which is exact here because `bpc` is 8.
            int rowLen = width * numComponents * bpc / 8;  // 1 color first entry for indexed
            imageObjectStream = pdfImage.getPDFDocument().getStreamManager().getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, rowLen * height);

            //Write all the data into the stream
            for (int row = 0; row < height; row++)
            {
                // Each write appends one zero-filled row.
                imageObjectStream.write(new byte[rowLen], 0, rowLen);
            }

            //Write out the new bits
            //Place this new image into doc
            PDFFilterList outputFiltersList = PDFFilterList.newInstance(pdfImage.getPDFDocument());
            // Any existing filter chain is replaced by Flate alone.
            outputFiltersList.add(PDFFilterFlate.newInstance(pdfImage.getPDFDocument(), null));
            pdfImage.getCosStream().setOutputFiltersList(outputFiltersList.getCosArray());
            pdfImage.getCosStream().newDataDecoded(imageObjectStream.closeAndConvert());   // create filtered and decoded stream
            // Set to null so the finally block does not close the stream that has already been
            // converted.
            imageObjectStream = null;
        }
        finally
        {
            if (imageObjectStream != null)
            {
                imageObjectStream.close();
            }
        }
    }

    /**
     * Checks a PDFFilterList for unsupported image filters and builds the output filter list.
     * 
     * @param inputFilters
     * @return true if there is an unsupported image filter in this collection.
     */
    private boolean checkFilterList(PDFFilterList inputFilters) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A new list is made on each call so that filters from an earlier image do not accumulate.
        filterList = PDFFilterList.newInstance(document);
        if (inputFilters != null && !inputFilters.isEmpty())
        {
            Iterator iter = inputFilters.iterator();
            PDFFilter filter;
            // The registry may be null; `checkFilter` then follows its branch with no custom
            // filters.
            CustomFilterRegistry customFilterRegistry = document.getCosDocument().getOptions().getCustomFilterRegistry();
            while (iter.hasNext())
            {
                filter = (PDFFilter) iter.next();
                // Null entries are skipped. The first unsupported filter ends the scan, leaving
                // the list unfinished.
                if (filter != null && checkFilter(filter.getFilterName(), customFilterRegistry, filter,true))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Used to bundle converted information back to the caller.
     */
    static class InlineImageResult
    {
        /**
         * Stays false unless `checkStreamFilters` reports an unsupported filter.
         */
        private boolean filtered = false;
        private ASDictionary dictionary;
        private InlineImage inlineImage;

        boolean isFiltered()
        {
            return filtered;
        }

        void setFiltered(boolean filtered)
        {
            this.filtered = filtered;
        }

        ASDictionary getDictionary()
        {
            return dictionary;
        }

        void setDictionary(ASDictionary dictionary)
        {
            this.dictionary = dictionary;
        }

        InlineImage getInlineImage()
        {
            return inlineImage;
        }

        void setInlineImage(InlineImage inlineImage)
        {
            this.inlineImage = inlineImage;
        }
    }

    /**
     * Redacts an inline image and generates the new image.
     *
     * The result carries the updated inline image dictionary, the redacted image and whether
     * one of the image's stream filters is unsupported. It is up to the caller to check this
     * flag and handle the image accordingly.
     *
     * @param inlineImage
     * @param ctm
     * @param redactionArea
     * @param colorSpaceResourceDictionary
     * @param redactedInlineImageDictionary
     * @param origInputStream
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws IOException
     * @throws PDFInvalidParameterException
     */
    InlineImageResult redactInlineImage(InlineImage inlineImage, ASMatrix ctm, Area redactionArea, PDFColorSpaceMap colorSpaceResourceDictionary, ASDictionary redactedInlineImageDictionary, InputByteStream origInputStream)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IOException, PDFInvalidParameterException
    {
        ASName cStore;
        InlineImageResult result = new InlineImageResult();
       
        // The transform and clip are the same as on the XObject path, but tiling here uses the
        // declared width and height.
        int imageWidth = inlineImage.getWidth();
        int imageHeight = inlineImage.getHeight();

        Area transformedArea = transformAreaToImage(redactionArea, ctm, imageHeight, imageWidth);
        transformedArea = clipToImageBounds(transformedArea, imageWidth, imageHeight);

        int bpc = inlineImage.getBitsPerComponent();
        //Determine number of color components used
        int components = 1; //assume 1 color comp first entry for unspecified
        PDFColorSpace cs = null;

        // The color space is resolved only when the redacted dictionary has a ColorSpace or CS
        // key; otherwise `cs` stays null and `components` stays 1.
        if (redactedInlineImageDictionary.containsKey(ASName.k_ColorSpace) || redactedInlineImageDictionary.containsKey(ASName.k_CS))
        {
            InlineImageColorSpace inlineCS  = inlineImage.getColorSpace();

            // For an indexed space the count taken is that of its base space, not the single index
            // per pixel.
            if (inlineCS.isIndexedColorSpace())
            {
                inlineCS = inlineCS.getIndexedColorSpaceBase();  //Get the base color space
            }

            //Base color space can be DeviceXXX or resource-based color space name.
            if (inlineCS.isDeviceColorSpace())
            {
                cStore = inlineCS.getDeviceColorSpaceName();
                if (cStore == ASName.k_DeviceRGB)
                {
                    cs = PDFColorSpaceDeviceRGB.newInstance(document);
                }
                else if (cStore == ASName.k_DeviceCMYK)
                {
                    cs = PDFColorSpaceDeviceCMYK.newInstance(document);
                }
                else
                {
                    //Everything unknown goes to Device Gray.
                    cs = PDFColorSpaceDeviceGray.newInstance(document);
                }
                components = cs.getNumberOfComponents();
            }
            else if (inlineCS.isExistingResourceColorSpaceName() || inlineCS.isNewResourceColorSpace())
            {
                PDFColorSpace resourceBasedCS  = null;

                if (inlineCS.isExistingResourceColorSpaceName() && colorSpaceResourceDictionary != null)
                {
                    // an Existing /ColorSpace
                    resourceBasedCS = colorSpaceResourceDictionary.get(inlineCS.getExistingResourceColorSpaceName());
                }
                else if (inlineCS.isNewResourceColorSpace())
                {
                    // a New /ColorSpace
                    resourceBasedCS = inlineCS.getNewResourceColorSpace();
                }

                if (resourceBasedCS instanceof PDFColorSpaceIndexed)
                {
                    resourceBasedCS = ((PDFColorSpaceIndexed)resourceBasedCS).getBaseColorSpace(); //Get the base color space
                }
                else if (resourceBasedCS instanceof PDFColorSpaceSeparation)
                {
                    resourceBasedCS = ((PDFColorSpaceSeparation)resourceBasedCS).getAlternateColorSpace(); //Get the alternate color space
                }

                // leave "components" as 1.
                cs = resourceBasedCS;
            }
        }

        // Check filters now
        if (checkStreamFilters((ASObject) inlineImage.getStreamFilters()))
        {
            result.setFiltered(true);
        }

        // /F holds `filterNames`, in which Flate stands in for any image codec that has no
        // registered encoder.
        redactedInlineImageDictionary.put(ASName.k_F, filterNames);
        
        //The old value of Filter is now replaced.
        result.setDictionary(redactedInlineImageDictionary);

        // The decode parameters are normalized to an array, or null, so that they line up with the
        // array of filter names.
        ASArray dp = wrapDecodeParams(inlineImage.getStreamFiltersDecodeParams());
        ArrayList<Tile> tiles = new ArrayList<>();                  // this collects all the tiles that overlap redaction area
        Map<Integer, ArrayList<Span>> spans = new HashMap<>();

        collectTiles(transformedArea, 0, 0, imageWidth, imageHeight, tiles);
        indexTiles(tiles, spans);

        // clear the redacted spans in a copy of the image data
        OutputByteStream out = null;
        // `is.available()` serves only as the initial size of the output buffer.
        InputStream is = inlineImage.getImageData();

        try
        {
            out = document.getStreamManager().getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, is.available());
            IO.copy(is, out);
            // `origInputStream` supplies the original bytes for partly covered bytes, so it must
            // share the layout of the image data.
            out = applyRedactionMask(out, origInputStream, imageWidth, imageHeight, components, bpc, spans, inlineImage.isImageMask());

            InputByteStream encodedStream = out.closeAndConvert();
            out = null;

            // The constructor takes height before width. `cs` may be null when the dictionary had
            // no color space key.
            InlineImage redactedInlineImage = InlineImage.newInstance(filterNames, dp, encodedStream, imageHeight, imageWidth, Integer.valueOf(bpc), cs, inlineImage.getIntent(), false, false, inlineImage.getImageDecodeArray());

            result.setInlineImage(redactedInlineImage);
        }
        finally
        {
            if (out != null)
                out.close();
            if (is != null)
                is.close();
        }

        return result;
    }

    /**
     * Apply redaction to inline image data stream by manipulating the decoded inline image's data stream
     *
     * @param outStream
     * @param origStream
     * @param width
     * @param height
     * @param components
     * @param bpcomponent
     * @param spans
     * @param hasImageMask
     * @return newly manipulated image data
     * @throws IOException
     */
    private OutputByteStream applyRedactionMask(OutputByteStream outStream, InputByteStream origStream, int width, int height, int components, int bpcomponent, Map<Integer, ArrayList<Span>> spans, boolean hasImageMask) throws IOException
    {
        long start = 0L;
        long startColumn = 0L;
        int row = 0;
        // Despite its name, `rowLength` holds the bits per pixel.
        int rowLength = components * bpcomponent;

        if (hasImageMask)
        {
            int numColumns = components * bpcomponent;  // bits per pixel

            // Bytes per row, rounded up. Example: width 10 at 1 bit gives 2.
            double rowLen = Math.ceil(width * components * bpcomponent / (double) 8);

            Double startRow;
            int len = 0;
            byte srcByte = 0;
            int posShift1  = 0;
            int posShift2 = 0;

            for (row = 0; row < height; row++)
            {
                startRow = row * rowLen;                    // current row // find start position

                // get the applicable span
                ArrayList<Span> rowSpans = spans.get(row);
                if (rowSpans == null)
                    continue;

                for (Span spanSet : rowSpans)
                {
                    // Example: span [3,12) with 1 bit per pixel gives bit 3 of the row's first
                    // byte. The first byte keeps its top 3 bits, and 9−5 = 4 pixels remain. No
                    // whole bytes are written, and the next byte keeps its low 4 bits, so pixels 3
                    // to 11 are cleared.
                    int start1 = spanSet.getStart() * numColumns;
                    startColumn = start1 % 8;

                    int iVal = start1 / 8;
                    start = iVal + startRow.longValue();
                    outStream.seek(start);

                    len = spanSet.getEnd() - spanSet.getStart();
                    if (startColumn != 0)
                    {
                        int numOverlayBits = 8 - (int) startColumn;
                        len -= numOverlayBits;

                        // setup the overlay portion before intersect in a byte
                        origStream.seek(start);
                        srcByte = (byte) origStream.read();
                        outStream.write(srcByte & leadingBitMasks[(int) startColumn]);
                    }

                    //write out remainder of image segment to intersect into a byte
                    posShift1 = 0;
                    posShift2 = 0;
                    if (len > 0)
                    {
                        // use numColumns to recalculate the segment width in bits
                        int l = len * numColumns;
                        posShift1 = l / 8;
                        posShift2 = l % 8;
                    }
                    outStream.write(new byte[posShift1], 0, posShift1);

                    // we have bits past byte boundary
                    if (posShift2 > 0 && posShift2 < 8)
                    {
                        // The trailing byte comes after the partial leading byte, if there is one,
                        // and after the whole zero bytes.
                        origStream.seek(start + (startColumn != 0 ? 1 : 0) + posShift1);
                        srcByte = (byte)origStream.read();
                        outStream.write(srcByte & trailingBitMasks[posShift2]);
                    }
                }
            }
        }
        else
        {
            // This branch works only on whole bytes and does no masking within a byte.
            int columns = width * components;   // separated color components
            long rowLen = 0l;
            long size = 0l;
            for (row = 0; row < height; row++)
            {
                start = columns * row;
               
                ArrayList<Span> rowSpans = spans.get(row);
                if (rowSpans == null)
                {
                    continue;   // continue to next row if nothing specified for this row
                }

                // The byte offset of the row, with no row padding. Example: RGB at 8 bits, width
                // 10, row 2: 30 components per row, so offset 60.
                rowLen = start * bpcomponent / 8;
                
                for (Span spanSet : rowSpans)
                {
                    // Continuing that example, span [2,5) starts at 2·24/8 + 60 = 66 and zeros 9
                    // bytes.
                    start = spanSet.getStart() * rowLength/8 + rowLen;  // image in pixels
                    size = (spanSet.getEnd() - spanSet.getStart()) * rowLength/8;

                    outStream.seek(start);
                    outStream.write(new byte[(int)size], 0, (int)size);
                }
            }
        }
        // The same stream object is returned, now positioned after the last write.
        return outStream;
    }

    /**
     * Checks ASObject of filter names, which is either a single filter name or an array of them,
     * and builds the output filter names.
     *
     * @param obj
     * @return true if there is an unsupported image filter in this collection
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private boolean checkStreamFilters(ASObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Rebuilt on every call; an early return leaves it holding only the names seen so far.
        filterNames = new ASArray();
        CustomFilterRegistry customFilterRegistry = document.getCosDocument().getOptions().getCustomFilterRegistry();
        // /F may be a single name or an array of names. Array entries that are not names are
        // skipped, and any other object yields an empty list.
        if (obj instanceof ASName)
        {
            if (checkFilter((ASName)obj, customFilterRegistry, null, false))
            {
                return true;
            }
        }
        else if (obj instanceof ASArray)
        {
            ASArray filters = (ASArray) obj;
            if (filters != null && !filters.isEmpty())
            {
                for (ASObject o : filters)
                {
                    if (o instanceof ASName)
                    {
                        if (checkFilter((ASName)o, customFilterRegistry, null, false))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the filter is unsupported. Otherwise the filter is added to the filter list
     * or the filter names, with Flate substituted for image filters that cannot be encoded.
     *
     * @param name
     * @param customFilterRegistry
     * @param filter2
     * @param isList
     * @return if there is an unsupported image filter in this collection
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private boolean checkFilter(ASName name, CustomFilterRegistry customFilterRegistry, PDFFilter filter2, boolean isList) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // With a registry, a registered decoder lifts the unsupported block and a registered
        // encoder keeps an image codec in the output.
        if (customFilterRegistry != null)
        {
            if (!customFilterRegistry.isDecodeFilterRegistered(name) && unsupportedFilters.contains(name))
            {
                return true;
            }

            // Reached with JPX only when a decoder for it is registered; that makes the XObject
            // path decode the data through `decodeJpxImage`.
            if (name == ASName.k_JPXDecode)
            {
                usesJpx = true;
            }

            if (!customFilterRegistry.isEncodeFilterRegistered(name) && imageFilters.contains(name))
            {
                // `isList` selects the XObject path, which keeps the PDFFilter objects with their
                // parameters, or the inline path, which keeps names only. Example: [DCTDecode]
                // with no encoder gives a list containing only Flate, and sets `flateAdded`.
                if (isList)
                {
                    filterList.add(PDFFilterFlate.newInstance(document, null));
                    flateAdded = true;
                }
                else
                {
                    filterNames.add(ASName.k_FlateDecode);
                }

            }
            else
            {
                if (isList)
                {
                    filterList.add(filter2);
                }
                else
                {
                    filterNames.add(name);
                }
            }
        }
        else
        {
            // Without a registry, JBIG2 and JPX are always reported as unsupported.
            if (unsupportedFilters.contains(name))
            {
                return true;
            }

            if (name == ASName.k_JPXDecode)
            {
                usesJpx = true;
            }

            // Here each image codec is replaced by Flate, since no encoder can be registered.
            if (imageFilters.contains(name))
            {
                if (isList)
                {
                    filterList.add(PDFFilterFlate.newInstance(document, null));
                    flateAdded = true;
                }
                else
                {
                    filterNames.add(ASName.k_FlateDecode);
                }
            }
            else
            {
                if (isList)
                {
                    filterList.add(filter2);
                }
                else
                {
                    filterNames.add(name);
                }
            }
        }
        return false;
    }

    /**
     * Wraps decode parameters given as an ASDictionary into an ASArray; an ASArray is
     * returned as is.
     *
     * @param inDecodeParams - ASDictionary or ASArray of ASDictionaries or null
     * @return the array of dictionaries or a null
     */
    private ASArray wrapDecodeParams(Object inDecodeParams)
    {
        // A single dictionary is wrapped as a one-element array to match a single filter name.
        if (inDecodeParams instanceof ASDictionary)
        {
            ASArray dparr = new ASArray();
            dparr.add((ASDictionary) inDecodeParams);
            return dparr;
        }
        else if (inDecodeParams instanceof ASArray)
        {
            return (ASArray)inDecodeParams;
        }
        // Null input, or any other type, yields null, so the new inline image gets no decode
        // parameters.
        return null;
    }
}

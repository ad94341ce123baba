/*
 * Sanitizes one page in stages: generic page cleanup, resource sanitization, then a render of the
 * page at 144 DPI. During that render a hidden-content manager, registered as the rasterizer's
 * callback, collects the regions of hidden content. If those regions cover the whole page, the
 * content is replaced by one image of the rendered bitmap and the page boxes and rotation are
 * reset. Otherwise each hidden region is overlaid with an image cut from the bitmap, and the
 * original content stream is then sanitized through the same writer. Every image written is
 * recorded in the context's resource usage so later pruning keeps it, and it is handed to the
 * image optimizer.
 */
package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceRGB;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquare;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.ContentUtil;
import com.adobe.pdfjt.services.rasterizer.RasterizationOptions;
import com.adobe.pdfjt.services.rasterizer.impl.PDFToRasterConverter;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Internal class PageSanitizer: it is used to sanitize pdf page. It includes the sanitation of color spaces, content
 * stream, resources and whether hidden text need to be remove.
 */
public class PageSanitizer
{
    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private PageSanitizer() {
    }

    /**
     * The user unit of user space, which equals to 1/72 of an inch.
     */
    public static final double USER_UNIT = 72.0;

    /**
     * Resolution at which pages are rendered for sanitization.
     */
    public static final double SANITIZED_IMAGE_DPI = 144.0;

    // for debug purposes only, draw boxes around hidden regions on the page
    private static boolean debugAnnotations = false;

    /**
     * The function used to sanitize pdf page
     */
    public static void sanitize(final PDFPage page, final SanitizationContext context)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFFontException,
                   PDFInvalidParameterException,
                   PDFConfigurationException,
                   PDFUnableToCompleteOperationException
    {
        // the regular do-or-die sanitizations
        SanitizationHelper.sanitizePage(page);

        // The same resources object is later given to the ModifiableContent the writer wraps, and
        // its COS object is the key under which written image names are recorded.
        PDFResources resources = page.getResources();
        ResourceSanitizer.sanitizeResources(resources, context, new HashSet<>(), page);

        // Created before the try so that the finally block can release it on every path, including
        // exceptions.
        final HiddenContentManager hiddenContent = new HiddenContentManager(page, context);

        try
        {
            // Render the page and sandwich it with an image, preferrably.
            final RasterizationOptions rasterOpts = new RasterizationOptions();
            // Must be registered before rendering: the region merger read after toBufferedImage is
            // filled by these callbacks while the page is rasterized.
            rasterOpts.registerCallBackManager(hiddenContent);

            // TODO move this calculation into the rasterizer
            final PDFRectangle cropBox = page.getCropBox();
            // The pixel size is the crop box size in points times 144/72, i.e. doubled. For
            // example, a 612 x 792 crop box gives a 1224 x 1584 bitmap.
            final double w = cropBox.width() * SANITIZED_IMAGE_DPI / USER_UNIT;
            final double h = cropBox.height() * SANITIZED_IMAGE_DPI / USER_UNIT;
            rasterOpts.setWidth((int)Math.round(w));
            rasterOpts.setHeight((int)Math.round(h));

            final BufferedImage bitmap = PDFToRasterConverter.toBufferedImage(page, context.getOptions().getPDFFontSet(), rasterOpts);

            // Holds the hidden regions merged during rendering, keyed by sets of integers, plus a
            // flag telling whether they cover the whole page.
            final RegionMerger  regionMrgr = hiddenContent.getScanner();

            if (!debugAnnotations)
            {
                // The writer starts from a new, empty content stream; nothing of the original
                // content is in it until it is written here.
                ContentWriter writer = ContentWriter.newInstance(ModifiableContent.getInstance(
                        PDFContents.newInstance(page.getPDFDocument()), resources));
                SanitizationHelper.configureWriter(writer);

                // When the page is fully covered, the original content stream is discarded rather
                // than sanitized; only the bitmap survives.
                if (regionMrgr.getFullyCovered())
                {
                    // TODO: capture print/screen annotations before replacing content.
                    replaceWithImage(page, bitmap, writer, context);

                    // Apply modifications on ModifiableContent back to the PDFPage
                    page.setContents(writer.close().getContents());
                }
                else
                {
                    // Nothing is redrawn when no regions were found or when rendering produced no
                    // bitmap.
                    if (!regionMrgr.getResultRegions().isEmpty() && bitmap != null)
                    {
                        DataBuffer db =  bitmap.getRaster().getDataBuffer();
                        // The cast requires an int-packed raster. Each int is one pixel, stored
                        // row-major from the top row down.
                        redrawHiddenRegions(context, regionMrgr.getResultRegions(), ((DataBufferInt)db).getData(),
                                bitmap.getWidth(), bitmap.getHeight(), writer, page);
                    }

                    // The content stream sanitizer can reach the hidden-content manager through
                    // the context; the finally block clears it again.
                    context.setHiddenContent(hiddenContent);
                    // The writer already holds the region images when it is handed on, so the
                    // sanitized content is added to the same new stream.
                    page.setContents(ContentStreamSanitizer.sanitize(page.getContents(), writer, page.getResources(),
                                                                     context, page));
                }
            }
            else
            {
                // annotate the regions back onto the original page, whether or not they will be redacted subsequently
                annotateRegions(regionMrgr.getResultRegions(), page);
                // In the annotation path the content is left as it was; the finally block still
                // releases the manager.
                return;
            }
        }
        catch (final IOException ioEx)
        {
            // Wraps I/O errors from rendering or image building into the library's exception type.
            throw new PDFIOException(ioEx);
        }
        finally
        {
            // Cleanup so we don't leave any garbage in there
            hiddenContent.release();
            // Clears the reference so the context does not keep a released manager for the next
            // page.
            context.setHiddenContent(null);
        }
    }

    /**
     * Redraws the hidden regions of the page from the rendered bitmap, one image XObject per region.
     */
    private static void redrawHiddenRegions(final SanitizationContext context,
            final Map<HashSet<Integer>, Rectangle2D> hiddenContentRects, final int[] pixels, final int bitmapWidth,
            final int bitmapHeight, ContentWriter writer, final PDFPage page) throws PDFIOException,
            PDFSecurityException, PDFInvalidDocumentException, IOException, PDFInvalidParameterException
    {
        // Only the rectangles are used; the integer-set keys are ignored here.
        Iterator<Entry<HashSet<Integer>, Rectangle2D>> rectangleIter = hiddenContentRects.entrySet()
                .iterator();

        // create a rectangle rotated to 0 or unrotated, note that when unsanitized pdf page has a
        // rotation, it would be normalized to be 0 in the sanitized pdf.
        Rectangle2D rect = null;
        ASRectangle originRect = null;
        // The overlap test below treats rectangles transformed by this matrix as lying in a space
        // where the crop box spans 0..width and 0..height.
        final ASMatrix unrotateMtx = ContentUtil.computeMatrixFromBox(page);
        final PDFRectangle cropBox = page.getCropBox();
        final double cropBoxWidth = cropBox.width();
        final double cropBoxHeight = cropBox.height();

        // matrix is used to convert user unit to pixel
        final ASMatrix scaleMtx = new ASMatrix(SANITIZED_IMAGE_DPI / USER_UNIT, 0, 0, SANITIZED_IMAGE_DPI / USER_UNIT,
                0, 0);

        // Each region becomes its own image XObject and its own save/transform/draw/restore
        // sequence in the writer.
        while (rectangleIter.hasNext())
        {
            rect = rectangleIter.next().getValue();

            // Null rectangles are skipped.
            if (rect != null)
            {
                // normalized() restores left <= right and bottom <= top, which a rotation in the
                // matrix can swap.
                originRect = new ASRectangle(rect.getMinX(), rect.getMinY(), rect.getMaxX(),
                        rect.getMaxY()).transform(unrotateMtx).normalized();
                // skip the rectangle that has no overlap with the crop box box
                if (originRect.left() > cropBoxWidth
                        || originRect.right() < 0
                        || originRect.bottom() > cropBoxHeight
                        || originRect.top() < 0)
                {
                    // Regions entirely outside the crop box produce no image.
                    continue;
                }
                // Converts points to pixels (x2); y still grows upward from the bitmap's bottom
                // edge.
                final ASRectangle r = originRect.transform(scaleMtx);

                // x bounds are rounded inward (ceil left, floor right), y bounds outward (ceil
                // top, floor bottom), and all are clamped to the bitmap.
                final int xminBound = (int)Math.max(Math.ceil(r.left()), 0);

                final int ymaxBound = (int)Math.min(Math.ceil(r.top()), bitmapHeight);
                final int xmaxBound = (int)Math.min(Math.floor(r.right()), bitmapWidth);
                // Flips the bottom edge into top-down bitmap rows. Example: height 1584 and bottom
                // 100.4 give 1584 - 100 = 1484.
                final int newymaxBound = (int)(bitmapHeight - Math.max(Math.floor(r.bottom()), 0));

                final int xbound = xminBound;
                // Top row of the region in top-down rows. With top 300.2, ymaxBound is 301, so
                // ybound = 1283 and height = 1484 - 1283 = 201. Likewise left 50.3 and right 150.7
                // give xbound 51 and width 99.
                final int ybound = (bitmapHeight - ymaxBound);
                final int width = xmaxBound - xminBound;
                final int height = newymaxBound - ybound;

                // Ignore the region if the pixel area is too small.
                if (width > 0 && height > 0)
                {
                    // save the portion of image
                    final PDFXObjectImage image = createImageFromPixels(page, pixels, bitmapWidth, xbound, ybound, width, height);

                    // Saves the graphics state so the matrix below affects only this image.
                    writer.write(InstructionFactory.newGSave());

                    // maps the image onto the region, from pixel space back to the page's user space
                    final ASMatrix am = new ASMatrix(width, 0, 0, height, xbound, bitmapHeight - ybound - height)
                            .concat(scaleMtx.getInverse()).concat(unrotateMtx.getInverse());

                    // An image XObject is painted into the unit square. The matrix scales it to
                    // width x height pixels at (xbound, bottom row counted upward, e.g. 1584 -
                    // 1283 - 201 = 100), then converts pixels to points and undoes the unrotation.
                    writer.write(InstructionFactory.newConcatMatrix(am.geta(), am.getb(), am.getc(), am.getd(), am.getx(),
                            am.gety()));
                    // The writer returns the name under which it registered the image in the
                    // resources.
                    final ASName xobjAlias = writer.write(image);
                    writer.write(InstructionFactory.newGRestore());
                    // Recording the name keeps the image from being removed when unused resources
                    // are pruned after all pages are done.
                    context.recordResourceName(page.getResources().getCosObject(), ASName.k_XObject, xobjAlias);

                    // TODO: Create dynamic sampling and dithering threshold
                    context.getImageOptimizer().optimizeImage(image, page, originRect, false);

                }
            }
        }

    }

    /**
     * Copies a w x h block starting at column xbound and top-down row ybound out of the packed int
     * pixels into a new 8-bit DeviceRGB image. The block must lie inside the bitmap, because no
     * bounds are checked here.
     */
    private static PDFXObjectImage createImageFromPixels(final PDFPage page,
                                                         final int[] pixels,
                                                         final int bitmapWidth,
                                                         final int xbound,
                                                         final int ybound,
                                                         final int w,
                                                         final int h) throws IOException,
                                                                             PDFIOException,
                                                                             PDFSecurityException,
                                                                             PDFInvalidDocumentException
    {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bytes = null;
        try
        {
            int pixel;
            for (int y = ybound; y < ybound + h; y++)
                for (int x = xbound; x < xbound + w; x++)
                {
                    // Row-major index: row y begins at y * bitmapWidth.
                    pixel = pixels[y * bitmapWidth + x];
                    // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so these shifts
                    // emit R, then G, then B, and the alpha byte is dropped. A 99 x 201 block
                    // yields 59697 bytes.
                    baos.write(pixel >> 16); // r
                    baos.write(pixel >> 8); // g
                    baos.write(pixel); // b
                }
        }
        finally
        {
            if (baos != null)
            {
                // The bytes are taken before the stream is closed; closing a ByteArrayOutputStream
                // has no effect on them.
                bytes = baos.toByteArray();
                baos.close();
            }
        }
        // Width, height, colour space and bits per component must match the three bytes per pixel
        // written above.
        final PDFXObjectImage image = PDFXObjectImage.newInstance(page.getPDFDocument());
        image.setStreamData(new ByteArrayInputStream(bytes));
        image.setWidth(w);
        image.setHeight(h);
        image.setColorSpace(PDFColorSpaceDeviceRGB.newInstance(page.getPDFDocument()));
        image.setBitsPerComponent(8);
        return image;
    }

    /**
     * Draws an image as one big XObject
     */
    private static void replaceWithImage(final PDFPage page, final BufferedImage bitmap,
            final ContentWriter writer, final SanitizationContext context) throws PDFIOException,
            PDFSecurityException, PDFInvalidDocumentException, IOException {
        // The bitmap size is not needed for placement, which uses the crop box size; it only
        // bounds the pixel copy.
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        final PDFRectangle cropBox = page.getCropBox();
        final double cropBoxWidth = cropBox.width();
        final double cropBoxHeight = cropBox.height();
        final DataBuffer db = bitmap.getRaster().getDataBuffer();

        // Copies the entire bitmap, starting at (0, 0), as a single image.
        final PDFXObjectImage image = createImageFromPixels(page, ((DataBufferInt)db).getData(), w, 0, 0, w, h);

        writer.write(InstructionFactory.newGSave());

        // Stretches the unit-square image over the crop box size with its origin at (0, 0). The
        // new media box set below has the same size and origin.
        final ASMatrix am = new ASMatrix(cropBoxWidth, 0, 0, cropBoxHeight, 0, 0);

        writer.write(InstructionFactory.newConcatMatrix(am.geta(), am.getb(), am.getc(), am.getd(), am.getx(), am.gety()));
        final ASName xobjAlias = writer.write(image);
        writer.write(InstructionFactory.newGRestore());

        // Recorded so that pruning after all pages keeps this image in the page resources.
        context.recordResourceName(page.getResources().getCosObject(), ASName.k_XObject, xobjAlias);

        // TODO: move this into the rasterizer
        page.setRotation(PDFRotation.ROTATE_0);
        // The page is redefined as just the image: the media box becomes 0,0 to the crop box size,
        // and the crop box is removed. Under the PDF rules a missing crop box defaults to the
        // media box.
        page.setMediaBox(0,0, cropBoxWidth, cropBoxHeight);
        page.setCropBox(null);

        // Create dynamic sampling and downsizing
        context.getImageOptimizer().optimizeImage(image, page, page.getMediaBox().getRectangle(), false);
    }

    /**
     * Adds a red square annotation for each non-null region so the regions can be inspected on the
     * page itself.
     */
    private static void annotateRegions(final Map<HashSet<Integer>, Rectangle2D> hiddenContentRects,
                                        final PDFPage page)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null map adds nothing.
        if (hiddenContentRects == null) {
            return;
        }
        PDFAnnotationSquare sqAnnot = null;

        Rectangle2D rect = null;
        Iterator<Entry<HashSet<Integer>, Rectangle2D>> rectangleIter = hiddenContentRects.entrySet()
                    .iterator();

        while (rectangleIter.hasNext())
        {
            Entry<HashSet<Integer>, Rectangle2D> pair =
                    rectangleIter.next();

            if (pair.getValue() != null)
            {
                rect = pair.getValue();

                System.out.println(pair);

                sqAnnot = PDFAnnotationSquare.newInstance(page.getPDFDocument());
                // Rectangles are used as they are, without the unrotate transform applied when
                // regions are redrawn.
                sqAnnot.setRect(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY());
                // Colour components are RGB, so this is red.
                sqAnnot.setColor(new double[] {1.0, 0.0, 0.0});
                page.addAnnotation(sqAnnot);
            }
        }
    }
}

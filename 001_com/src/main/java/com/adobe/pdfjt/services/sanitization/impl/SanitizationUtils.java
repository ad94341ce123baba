package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.graphicsDOM.ContentImageItem;
import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.pdfjt.graphicsDOM.ContentPathItem;
import com.adobe.pdfjt.graphicsDOM.ContentTextItem;
import com.adobe.pdfjt.graphicsDOM.Glyph;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.Type3Glyph;
import com.adobe.pdfjt.graphicsDOM.XObject;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamReader;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamWriter;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontTagRegistry;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SanitizationUtils
{
    private static final double collinearLimit;

    static {
        // Evaluates to -0.6: 2 * atan(0.5) is about 0.927 radians, whose cosine is 0.6.
        collinearLimit = -Math.cos(2 * Math.atan(0.5));
    }

    private SanitizationUtils() {
    }

    /**
     * The current point must already be at points[start]; lines go to points start + 1 through
     * end, and nothing is added when end equals start.
     */
    private static void addLineSegments(final List<ASCoordinate> points, final int start, final int end, final List<Instruction> instructions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        for (int i = start + 1; i <= end; ++i) {
            instructions.add(InstructionFactory.newLineTo(points.get(i).x(), points.get(i).y()));
        }
    }
    
    /**
     * Appends only lineto and curveto instructions starting from points[0], so the caller must
     * already have moved there. Returns true only if at least one curve was emitted. Null input
     * adds nothing, and fewer than 7 points, or no smooth run, give plain lines.
     */
    static boolean convertPolyline(final List<ASCoordinate> points, final List<Instruction> instructions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        boolean curved = false;
        if (points == null) {
            return false;
        }
        try {
            if (points.size() < 7) {
                addLineSegments(points, 0, points.size() - 1, instructions);
                return false;
            }
            int count = points.size();
            // start/end index pairs of the smooth runs
            final List<Integer> breaks = new ArrayList<Integer>();
            final int first = 0;
            final int last = points.size() - 1;
            if (findCurvatureBreaks(first, last, points, breaks, 0.1) == 0) {
                addLineSegments(points, first, last, instructions);
                return false;
            }
            int breakIndex = 0;
            int position = 0;
            final int breakCount = breaks.size();
            // Straight segments lead up to the next run start, each run goes through
            // fitCurveRange, and after the last run straight segments reach the final point. At
            // that stage breaks.get(breakIndex - 1) equals position, the end of the last run.
            while (position < count - 1) {
                if (breakIndex >= breakCount) {
                    addLineSegments(points, breaks.get(breakIndex - 1), count - 1, instructions);
                    position = count - 1;
                }
                else if (position < breaks.get(breakIndex)) {
                    addLineSegments(points, position, breaks.get(breakIndex), instructions);
                    position = breaks.get(breakIndex);
                }
                else {
                    final int runStart = breaks.get(breakIndex);
                    final int runEnd = breaks.get(breakIndex + 1);
                    if (fitCurveRange(runStart, runEnd, points, instructions)) {
                        curved = true;
                    }
                    breakIndex += 2;
                    position = runEnd;
                }
            }
        }
        catch (PDFInvalidParameterException ex) {
            // Parameter failures from building instructions reach callers as an invalid document.
            throw new PDFInvalidDocumentException(ex);
        }
        return curved;
    }
    
    // Fits one Bezier curve to the inner points of the range, halving the range while the fit is too poor.
    private static boolean fitCurveRange(final int start, final int end, final List<ASCoordinate> points, final List<Instruction> instructions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        boolean curved = false;
        assert end >= start;
        // Every call starts with the current point at points[start] and leaves it at points[end],
        // which lets the caller and the two halves below chain their output. Ranges spanning fewer
        // than 7 steps stay as lines, which also ends the halving.
        if (end - start < 7) {
            addLineSegments(points, start, end, instructions);
            return false;
        }
        // The first and last steps of the range stay straight, and only the inner points are
        // fitted.
        addLineSegments(points, start, start + 1, instructions);
        final int innerStart = start + 1;
        final int innerEnd = end - 1;
        final BezierFitter bezierFitter = new BezierFitter();
        if (bezierFitter.fitSegment(innerStart, innerEnd, points, 0.1, 0.1) <= 0.1 && bezierFitter.getMaxAngleError() <= 0.17453292519943295) {
            final ASCoordinate controlPoint = bezierFitter.getControlPoint(1);
            final ASCoordinate controlPoint2 = bezierFitter.getControlPoint(2);
            // The curve starts at the current point, points[innerStart], so only the control
            // points and the inner end are given.
            instructions.add(InstructionFactory.newCurveTo(controlPoint.x(), controlPoint.y(), controlPoint2.x(), controlPoint2.y(), points.get(innerEnd).x(), points.get(innerEnd).y()));
            curved = true;
        }
        else {
            // Both halves share the midpoint, so the path stays continuous; each half again keeps
            // its own first and last step straight.
            if (fitCurveRange(innerStart, (innerStart + innerEnd) / 2, points, instructions)) {
                curved = true;
            }
            if (fitCurveRange((innerStart + innerEnd) / 2, innerEnd, points, instructions)) {
                curved = true;
            }
        }
        addLineSegments(points, innerEnd, innerEnd + 1, instructions);
        return curved;
    }
    
    /**
     * Appends index pairs to breaks. A smooth run starts at the point before its first non-sharp
     * vertex and ends at the next sharp vertex, or at end if still open. The closing index added
     * after the loop is not counted, and callers here only test the result for zero.
     */
    private static int findCurvatureBreaks(final int start, final int end, final List<ASCoordinate> points, final List<Integer> breaks, final double tolerance) {
        if (end - start == 1) {
            return 0;
        }
        boolean inSmoothRun = false;
        int previous = 0;
        int count = 0;
        for (int i = start + 1; i < end; ++i) {
            if (isTurnSharp(points.get(i - 1), points.get(i), points.get(i + 1), tolerance)) {
                if (inSmoothRun) {
                    breaks.add(i);
                    inSmoothRun = false;
                    ++count;
                }
            }
            else if (!inSmoothRun) {
                breaks.add(previous);
                inSmoothRun = true;
                ++count;
            }
            previous = i;
        }
        if (inSmoothRun) {
            breaks.add(end);
        }
        return count;
    }
    
    private static boolean isTurnSharp(final ASCoordinate first, final ASCoordinate middle, final ASCoordinate last, final double tolerance) {
        final double firstToMiddle = first.distanceTo(middle);
        final double middleToLast = middle.distanceTo(last);
        final double lastToFirst = last.distanceTo(first);
        final double semiPerimeter = (firstToMiddle + middleToLast + lastToFirst) / 2.0;
        // squared distance of the middle point from the chord, via Heron's formula
        if (4.0 * semiPerimeter * (semiPerimeter - firstToMiddle) * (semiPerimeter - middleToLast) * (semiPerimeter - lastToFirst) / (lastToFirst * lastToFirst) > 16.0 * tolerance * tolerance) {
            // Heron's formula gives 16 times the squared area, and 4 times the squared area over
            // the squared chord is the squared height of the middle point above the chord. So this
            // fires when that height exceeds 4 times tolerance; with tolerance 0.1 that is 0.4
            // units.
            return true;
        }
        // cosine of the angle at the middle point
        if ((firstToMiddle * firstToMiddle + middleToLast * middleToLast - first.distanceTo(last) * first.distanceTo(last)) / (2.0 * firstToMiddle * middleToLast) < SanitizationUtils.collinearLimit) {
            // collinearLimit is -0.6, so a cosine below it means the angle at the middle point is
            // wider than about 127 degrees and the path runs nearly straight through it. When
            // first and last coincide, the height test above divides 0 by 0 and fails on NaN, and
            // the cosine here is 1, so such a spike counts as sharp.
            return false;
        }
        return true;
    }
    
    /**
     * Visibility is indexed by content item ID, and -1.0 marks an item as hidden. Visible,
     * uncropped images are added to list, when given, in drawing order. The first hidden or
     * cropped item ends the walk with true, leaving list incomplete.
     */
    private static boolean containsUnsafeContent(final PDFPage pdfPage, final XObject xObject, final double[] visibility, final List<ContentImageItem> list) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final ContentItemsList contentItems = xObject.getContentItems();
        if (contentItems == null) {
            return false;
        }
        for (final Iterator iterator = contentItems.iterator(); iterator.hasNext();) {
            final ContentItem item = (ContentItem) iterator.next();
            if (item instanceof XObject && containsUnsafeContent(pdfPage, (XObject)item, visibility, list)) {
                return true;
            }
            if (item instanceof ContentTextItem && hasHiddenText((ContentTextItem)item, visibility)) {
                return true;
            }
            if (item instanceof ContentPathItem && visibility[item.getID()] == -1.0) {
                return true;
            }
            if (!(item instanceof ContentImageItem)) {
                continue;
            }
            if (visibility[item.getID()] != -1.0 && !isImageCropped(pdfPage, (ContentImageItem)item)) {
                if (list != null) {
                    list.add((ContentImageItem)item);
                }
            }
            else {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Detect and return true if an XObject contains content that cannot be kept as it is: hidden text or paths, or
     * images that are cropped or hidden. Otherwise the images found are optimized inside the given form.
     *
     * @param pdfPage The page that the form is used in.
     * @param xObject The XObject content item
     * @param visibility full visibility map
     * @param pdfXObjectForm the form whose images are optimized, or null
     * @param sanitizationContext the sanitization context
     * @return returns true if this xObject contains content that should be exploded.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    static boolean sanitizeXObject(final PDFPage pdfPage, final XObject xObject, final double[] visibility, final PDFXObjectForm pdfXObjectForm, final SanitizationContext sanitizationContext) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        List<ContentImageItem> list = null;
        // The image list exists only when a form is given, so with a null form nothing is
        // optimized and the context is never used. hasHiddenGlyph relies on this when it passes
        // null for both.
        if (pdfXObjectForm != null) {
            list = new ArrayList<ContentImageItem>();
        }
        if (containsUnsafeContent(pdfPage, xObject, visibility, list)) {
            return true;
        }
        if (list != null && !list.isEmpty()) {
            optimizeImagesInForm(list.iterator(), pdfXObjectForm, pdfPage, sanitizationContext);
        }
        return false;
    }

    /**
     * Pairs each image drawn by a Do operator, in stream order and depth first through nested
     * forms, with the next item from the iterator. containsUnsafeContent filled the list in that
     * same order, which is why one iterator is shared across the recursion. Throws if the stream
     * draws more images than were collected. A nested form without resources falls back to the
     * page's resources, not the parent form's.
     */
    private static void optimizeImagesInForm(final Iterator<ContentImageItem> iterator, final PDFXObjectForm pdfXObjectForm, final PDFPage pdfPage, final SanitizationContext sanitizationContext) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFResources pdfResources = pdfXObjectForm.getResources();
        if (pdfResources == null) {
            pdfResources = pdfPage.getResources();
        }
        Content content = Content.getInstance(pdfXObjectForm.getContents(), pdfResources);
        final ContentReader contentReader = ContentReader.newInstance(content);
        try {
        while (contentReader.hasNext()) {
            final Instruction nextInstruction = contentReader.next();
            if (nextInstruction.getOperator() != ASName.k_Do) {
                continue;
            }
            final PDFXObject xObject = pdfResources.getXObject(nextInstruction.getOperands().peekName());
            if (xObject instanceof PDFXObjectImage) {
                final PDFXObjectImage pdfXObjectImage = (PDFXObjectImage)xObject;
                if (!iterator.hasNext()) {
                    throw new PDFInvalidDocumentException("More images expected inside XObject while optimizing them.");
                }
                final ContentImageItem imageItem = iterator.next();
                Rectangle2D boundingBox = imageItem.getBoundingBox(null);
                // The bounding box is passed as its min and max corners, not as origin plus size.
                sanitizationContext.getImageOptimizer().optimizeImage(pdfXObjectImage, pdfPage, new ASRectangle(boundingBox.getMinX(), boundingBox.getMinY(), boundingBox.getMaxX(), boundingBox.getMaxY()), true);
            }
            else {
                if (!(xObject instanceof PDFXObjectForm)) {
                    continue;
                }
                final PDFXObjectForm form = (PDFXObjectForm)xObject;
                optimizeImagesInForm(iterator, form, pdfPage, sanitizationContext);
            }
        }
        }
        finally {
            try {
                contentReader.close();
            }
            catch (IOException e) {
                throw new PDFIOException(e);
            }
        }
    }
    
    /**
     * method to check whether a content image item is not completely visible
     * 
     * @param pdfPage
     * 			the page containing the image
     * @param contentImageItem
     * 			the image in question
     * @return true if the image is partially cropped or completely hidden, false otherwise
     */
    private static boolean isImageCropped(final PDFPage pdfPage, final ContentImageItem contentImageItem) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return classifyVisibility(contentImageItem, computeVisibleArea(pdfPage, contentImageItem)) != ImageVisibility.completelyVisible;
    }
    
    /**
     * enum for classifying image visibility
     * 
     */
    static enum ImageVisibility
    {
        completelyVisible, partiallyCropped, completelyHidden 
    }

    /**
     * Classify the image as completely visible, partially cropped, or completely hidden using the image's bounding box and its visible area
     * rectangle. For the image to be considered completely visible, its bounding box and its visible area rectangle should be
     * effectively equal.
     *
     * @param contentImageItem
     * 			the image being classified
     * @param vArray
     *          an array - read as a rectangle object containing the x, y, width and height of the visible area for the image
     * @return a value of the enum ImageVisibility that states whether the image is completelyVisible, partiallyCropped, or completelyHidden
     */
    static ImageVisibility classifyVisibility(final ContentImageItem contentImageItem, final double[] vArray)
    {
        Rectangle2D boundingBox = contentImageItem.getBoundingBox(null);
        // Zero width or height means hidden. Below, only width and height are compared, within
        // 0.001 units.
        if (vArray[2] == 0.0 || vArray[3] == 0.0)
        {
            return ImageVisibility.completelyHidden;
        }

        if (Math.abs(vArray[2] - boundingBox.getWidth()) < 0.001
                && Math.abs(vArray[3] - boundingBox.getHeight()) < 0.001)
        {
            return ImageVisibility.completelyVisible;
        }

        return ImageVisibility.partiallyCropped;
    }
    
    /**
     * method to compute the visible area of an image
     * 
     * @param pdfPage
     * 			the page containing the image
     * @param contentImageItem
     * 			the image
     * @return the x, y, width and height of the area of the image that is visible, accounting for the clip path and the crop box
     */
    static double[] computeVisibleArea(final PDFPage pdfPage, final ContentImageItem contentImageItem) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        double x, y, width, height;
        Rectangle2D boundingBox = contentImageItem.getBoundingBox(null);
        double left = boundingBox.getMinX();
        double right = boundingBox.getMaxX();
        double bottom = boundingBox.getMinY();
        double top = boundingBox.getMaxY();

        PDFRectangle cropBox = pdfPage.getCropBox();
        Rectangle2D clipBox = contentImageItem.getGState().getClipPath().getBounds2D();
        // limit the image to the clip bounds
        left = Math.max(left, clipBox.getMinX());
        right = Math.min(right, clipBox.getMaxX());
        top = Math.min(top, clipBox.getMaxY());
        bottom = Math.max(bottom, clipBox.getMinY());

        // Only a real gap returns zeros. A clip touching the image edge gives zero width, which
        // classifyVisibility also treats as hidden.
        if (right < left || top < bottom)
        {
            // image lies completely outside clipped area
            return new double[] {0.0, 0.0, 0.0, 0.0};
        }
        // limit the image to lie within the crop box
        x = left;
        if (left < cropBox.left())
        {
            x = cropBox.left();
        }
        y = bottom;
        if (bottom < cropBox.bottom())
        {
            y = cropBox.bottom();
        }
        // With the image spanning x 0 to 200 and the crop box 50 to 150, x becomes 50 and width
        // 100.
        width = right - x;
        if (right > cropBox.right())
        {
            width = cropBox.right() - x;
        }
        height = top - y;
        if (top > cropBox.top())
        {
            height = cropBox.top() - y;
        }
        return new double[] {x, y, width, height};
    }
    
    /**
     * The rectangle's sides act as trimmed amounts: with n = 100, left = 10 and right = 10, the x
     * scale is (100 - 10 - 10) / 100 = 0.8. The translation of asMatrix is dropped and replaced by
     * the point (left / n, bottom / n2) mapped through asMatrix.
     */
    static ASMatrix computeScaleMatrix(final ASMatrix asMatrix, final int n, final int n2, final ASRectangle asRectangle) {
        final ASCoordinate origin = new ASCoordinate(asRectangle.left() / n, asRectangle.bottom() / n2).transform(asMatrix);
        return new ASMatrix((n - asRectangle.left() - asRectangle.right()) / n, 0.0, 0.0, (n2 - asRectangle.top() - asRectangle.bottom()) / n2, 0.0, 0.0).concat(asMatrix.setTranslate(0.0, 0.0)).setTranslate(origin.x(), origin.y());
    }
    
    private static boolean hasHiddenText(final ContentTextItem contentTextItem, final double[] visibility) {
        if (visibility[contentTextItem.getID()] == -1.0) {
            return true;
        }
        for (final Glyph glyph : (List<Glyph>) contentTextItem.getText()) {
            // Code 32, the space, is skipped; any other glyph at visibility 0.6 or below makes the
            // text count as hidden.
            if (glyph.getCharCode() != 32 && visibility[glyph.getID()] <= 0.6) {
                return true;
            }
        }

        return false;
    }

    static class BitWriter
    {
        private OutputStream stream;

        int bitCount = 0;

        byte bitBuffer = 0;

        private boolean packBits;

        /**
         * @param packBits
         *            - if the bits written to this stream should be tracked and packed into complete bytes
         * @param stream
         *            where the output will be written
         */
        BitWriter(boolean packBits, OutputStream stream)
        {
            this.packBits = packBits;
            this.stream = stream;
        }

        /**
         * Write a single bit when packing, otherwise the low 3 bytes of the value
         * 
         * @param bitIndex
         *            the bit or value to write
         */
        void write(int bitIndex) throws IOException
        {
            // pack the bit if the BitWriter was constructed asking us to
            if (this.packBits)
            {
                // write out the buffer once it holds a full byte
                if (this.bitCount == 8)
                {
                    this.stream.write(this.bitBuffer);
                    this.bitCount = 0;
                    this.bitBuffer = 0x00;
                }
                // bits are filled in from the most significant end
                this.bitBuffer = (byte)((this.bitBuffer << 1) | (bitIndex & 0x01));
                // A full byte is written only on the next call, so the last byte always waits for
                // flush.
                this.bitCount++;
            }
            else
            {
                // write the low 3 bytes, most significant first
                this.stream.write(bitIndex >> 16);
                // OutputStream.write keeps only the low 8 bits, so 0x123456 comes out as 0x12,
                // 0x34, 0x56, and bits above the low 24 are lost.
                this.stream.write(bitIndex >> 8);
                this.stream.write(bitIndex);
            }
        }

        /**
         * used to shift the remaining bits in the bit buffer to the top and flush it
         * 
         * @throws IOException
         */
        void flush() throws IOException
        {
            if (this.packBits)
            {
                // Moves the pending bits to the top of the byte. With exactly 8 pending bits the
                // shift is 0 and the full byte goes out. With none pending, a zero byte is still
                // written. The underlying stream is not flushed.
                this.bitBuffer = (byte)(this.bitBuffer << (8 - this.bitCount));
                this.stream.write(this.bitBuffer);
                this.bitCount = 0;
                this.bitBuffer = 0;
            }
        }
    }
    
    /**
     * Returns null when the rewritten content is empty, so callers must handle null. The clone
     * drops its matrix, and its bounding box is mapped through the processor's current matrix and
     * normalized.
     */
    static PDFXObjectForm cloneFormWithContent(final SanitizationContext sanitizationContext, final PDFXObjectForm pdfXObjectForm, final int n, final ContentItemsList<GraphicsState, ContentItem<GraphicsState>> list, final ContentOperatorProcessor contentOperatorProcessor, final PDFPage pdfPage) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, IOException {
        InputByteStream contents = null;
        final ContentStreamReader contentStreamReader = new ContentStreamReader();
        final XObject xObject = (XObject)list.get(n);
        final PDFXObjectForm clonedForm = PDFXObjectForm.getInstance(new CosCloneMgr(pdfXObjectForm.getPDFDocument().getCosDocument()).clone(pdfXObjectForm.getCosObject()));
        clonedForm.setMatrix(null);
        clonedForm.setBBox(PDFRectangle.newInstance(pdfXObjectForm.getPDFDocument(), pdfXObjectForm.getBBox().getRectangle().transform(contentOperatorProcessor.attachToParent().getCTM()).normalized()));
        final Content content = Content.newInstance(clonedForm);
        final PDFResources resources = clonedForm.getResources();
        if (resources != null) {
            sanitizationContext.recordResourceName(resources.getCosObject(), null, null);
            PDFFontTagRegistry.checkSubsetTagsInClonedResources(resources);
        }
        final PDFResources pdfResources = (resources == null) ? pdfPage.getResources() : resources;
        final ContentWriter contentWriter = ContentWriter.newInstance(ModifiableContent.getInstance(PDFContents.newInstance(pdfXObjectForm.getPDFDocument()), pdfResources));
        final ContentStreamWriter contentStreamWriter = new ContentStreamWriter(contentWriter);
        // Byte 32, a space, separates the written instructions.
        contentWriter.setInstructionDelimiter((byte)32);
        final ContentOperatorProcessor contentOperatorProcessor2 = new ContentOperatorProcessor(contentOperatorProcessor, pdfResources, contentStreamWriter, contentStreamReader, xObject.getContentItems());
        final ContentReader contentReader = ContentReader.newInstance(content);
        try {
            contentOperatorProcessor2.parse(contentReader);
        }
        finally {
            if (contentReader != null) {
                contentReader.close();
            }
        }
        final PDFContents newContents = contentWriter.close().getContents();
        try {
            contents = newContents.getContents();
            // The stream is opened only to test its length and is closed in every case.
            if (contents == null || contents.length() == 0L) {
                return null;
            }
        }
        finally {
            if (contents != null) {
                contents.close();
            }
        }
        clonedForm.setContents(newContents);
        return clonedForm;
    }
    
    static boolean hasHiddenGlyph(final PDFPage pdfPage, final Type3Glyph type3Glyph, final double[] visibility) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final Iterator iterator = type3Glyph.getOutline().iterator();
        while (iterator.hasNext()) {
            final ContentItem contentItem = (ContentItem) iterator.next();
            if (contentItem instanceof XObject && sanitizeXObject(pdfPage, (XObject)contentItem, visibility, null, null)) {
                return true;
            }
            // Applies to every outline item, including an XObject that passed the check above.
            if (visibility[contentItem.getID()] <= 0.6) {
                return true;
            }
        }
        return false;
    }
}

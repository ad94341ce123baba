package com.adobe.pdfjt.services.imageconversion;

import com.adobe.internal.io.ByteArrayByteWriter;
import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.DataBufferByteWriter;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.filter.CustomFilterRegistry;
import com.adobe.pdfjt.core.filter.FilterParams;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.graphicsDOM.utils.ImageInputSourceImpl;
import com.adobe.pdfjt.image.ARGBImage;
import com.adobe.pdfjt.image.Resampler;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.XObjectsCycleDetector;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.filters.PDFFilter;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.filters.PDFFilterParams;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceCMYK;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceIndexed;
import com.adobe.pdfjt.pdf.graphics.impl.ColorSpaceCacheImpl;
import com.adobe.pdfjt.pdf.graphics.impl.PDFColorSpaceWithTintTransform;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFGroupAttributes;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectAltImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectAltImageList;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImageWithLocation;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImageWithLocationMap;
import com.adobe.pdfjt.pdf.inlineimage.InlineImage;
import com.adobe.pdfjt.pdf.inlineimage.InlineImageColorSpace;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.transparency.PDFXObjectImageSoftMask;
import com.adobe.pdfjt.services.xobjhandler.XObjectApplyOptions;
import com.adobe.pdfjt.services.xobjhandler.XObjectUseOptions;

import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements utility methods for managing the images.
 * <P>
 * Some basic image utilities such as downsampling are provided along with
 * conversion from PDFXObjectImages to java.awt.BufferedImage and
 * PDFXObjectForm. It also finds all the images on a page and inserts
 * a PDFXObjectImage into a PDF Page.
 */

public class ImageManager {
    private final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * This class only offers static methods, so it cannot be instantiated.
     */
    private ImageManager()
    {
    }

    private static final ASMatrix IDENTITY
        = new ASMatrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);

    /**
     * These are the colour space families that adoptColorSpace will put on a new image.
     */
    private static final List<ASName> colorSpaceNames
            = Arrays.asList(ASName.k_ICCBased, ASName.k_CalGray,
                    ASName.k_CalRGB, ASName.k_CalCMYK,
                    ASName.k_DeviceGray, ASName.k_DeviceRGB, ASName.k_DeviceCMYK);

    /**
     * A method to get all the PDFXObjectImages for a given PDFDocument,
     * on a per page basis.
     * @param pdfDoc The PDF document containing the PDFXObjectImages.
     * @return An ordered map relating of the PDFXObjectImages in the document.
     * @throws PDFIOException Thrown for an I/O errors during this
     * operation.
     * @throws PDFSecurityException Thrown when security problems
     * occur.
     * @throws PDFInvalidDocumentException Thrown when the operation
     * fails due to any other reason
     */
    public static PDFXObjectImageWithLocationMap getPDFXObjectMap(
            final PDFDocument pdfDoc)
        throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException
    {
        PDFXObjectImageWithLocationMap imageMap
            = new PDFXObjectImageWithLocationMap();
        // Numbering continues across pages and annotations, so every key in the document map is
        // distinct.
        int pageIndex = 0;

        final Iterator pageIterator = pdfDoc.requirePages().iterator();
        while(pageIterator.hasNext())
        {
            // Each page starts with a fresh matrix stack, so an unbalanced q on one page cannot
            // affect the next.
            final MatrixStack matrixStack = new MatrixStack(IDENTITY);
            final PDFPage page = (PDFPage) pageIterator.next();

            // Process the page contents instructions.
            final PDFResources resources = page.getResources();
            if (resources != null) {
                pageIndex = collectImages(Content.newInstance(page), resources,
                    imageMap, pageIndex, IDENTITY, matrixStack);
            }

            // Process annotation xobjects.
            PDFAnnotationList list = page.getAnnotationList();
            if (list != null) {
                PDFAnnotationIterator iter = list.iterator();
                while(iter.hasNext()) {
                    final PDFAnnotation annot = iter.next();
                    PDFAppearance appearance = annot.getAppearance();
                    if (appearance != null)
                    {
                        PDFXObjectForm form = appearance.getNormalAppearance();
                        if (form != null)
                        {
                            PDFResources annotationResources =
                                form.getResources();
                            if (annotationResources != null)
                            {
                                final ASMatrix matrix =
                                    annot.getTransformationMatrix(pdfDoc, form);
                                pageIndex = collectImages(
                                        Content.newInstance(form),
                                        annotationResources, imageMap,
                                        pageIndex, matrix, matrixStack);
                            }
                        }
                    }
                }
            }
        }
        return imageMap;
    }

    /**
     * Returns an ordered map relating the PDFXObjectImages on this
     * PDFPage to their corresponding ASNames and matrices.
     * @param page The PDF page to find the PDFXObjectImages for.
     * @return An ordered map relating the PDFXObjectImages on this
     * PDFPage to their corresponding ASNames and matrices.
     * @throws PDFIOException Thrown for an I/O errors during this
     * operation.
     * @throws PDFSecurityException Thrown when security problems
     * occur.
     * @throws PDFInvalidDocumentException Thrown when the operation
     * fails due to any other reason
     */
    public static PDFXObjectImageWithLocationMap getPDFXObjectMap(
            final PDFPage page)
        throws PDFIOException, PDFSecurityException,
                PDFInvalidDocumentException
    {
        // Annotation forms on this page share this stack with the page content.
        final MatrixStack matrixStack = new MatrixStack(IDENTITY);
        PDFXObjectImageWithLocationMap imageMap
            = new PDFXObjectImageWithLocationMap();
        int pageIndex = 0;

        final PDFResources resources = page.getResources();
        if (resources != null) {
            pageIndex = collectImages(Content.newInstance(page), resources,
                imageMap, pageIndex, IDENTITY, matrixStack);
        }

        PDFAnnotationList list = page.getAnnotationList();
        if (list != null) {
            PDFAnnotationIterator iter = list.iterator();
            while(iter.hasNext()) {
                final PDFAnnotation annot = iter.next();
                PDFAppearance appearance = annot.getAppearance();
                if (appearance != null)
                {
                    PDFXObjectForm form = appearance.getNormalAppearance();
                    if (form != null)
                    {
                        PDFResources annotationResources = form.getResources();
                        if (annotationResources != null)
                        {
                            final ASMatrix matrix =
                                annot.getTransformationMatrix(
                                    page.getPDFDocument(), form);
                            pageIndex = collectImages(Content.newInstance(form),
                                 annotationResources, imageMap, pageIndex,
                                 matrix, matrixStack);
                        }
                    }
                }
            }
        }

        return imageMap;
    }

    /**
     *  Returns an ordered map relating the PDFXObjects on an
     *  array of PDFPages to their PDFXObjectImageWithLocations.
     *  @param pages An array of PDFPages to find the PDFXObjectImages for
     *  @return An ordered map relating the PDFXObjects on an
     *  array of PDFPages to their PDFXObjectImageWithLocations
     *  @throws PDFIOException Thrown for an I/O errors during this
     * operation.
     * @throws PDFSecurityException Thrown when security problems
     * occur.
     * @throws PDFInvalidDocumentException Thrown when the operation
     * fails due to any other reason
     */
    public static PDFXObjectImageWithLocationMap getPDFXObjectMap(
            final PDFPage [] pages)
        throws PDFIOException, PDFSecurityException,
                PDFInvalidDocumentException
    {
        // For each page, recursively find the matrix associated
        // with each PDFXObjectImage by tracking the CM operators.

        ASMatrix matrix = IDENTITY;
        // In this variant one matrix stack is shared by all the pages in the array.
        final MatrixStack matrixStack = new MatrixStack(matrix);
        PDFXObjectImageWithLocationMap imageMap =
            new PDFXObjectImageWithLocationMap();

        int pageIndex = 0;
        for (int i=0; i < pages.length; i++) {
            final PDFPage page = pages[i];

            // Process the page contents instructions.
            final PDFResources resources = page.getResources();
            if (resources != null) {
                pageIndex = collectImages(Content.newInstance(page), resources,
                                imageMap, pageIndex, matrix, matrixStack);
            }

            // Process annotation xobjects.
            PDFAnnotationList list = page.getAnnotationList();
            if (list != null) {
                PDFAnnotationIterator iter = list.iterator();
                while(iter.hasNext()) {
                    final PDFAnnotation annot = iter.next();
                    // The matrix is reset for each annotation. It only takes the annotation's own
                    // value when that annotation has an appearance form with resources.
                    matrix = IDENTITY;
                    PDFAppearance appearance = annot.getAppearance();
                    if (appearance != null)
                    {
                        PDFXObjectForm form = appearance.getNormalAppearance();
                        if (form != null)
                        {
                            PDFResources annotationResources =
                                form.getResources();
                            if (annotationResources != null)
                            {
                                matrix =
                                    annot.getTransformationMatrix(
                                        page.getPDFDocument(), form);
                                pageIndex = collectImages(Content.newInstance(form),
                                    annotationResources, imageMap, pageIndex, matrix,
                                    matrixStack);
                            }
                        }
                    }
                }
            }
        }

        return imageMap;
    }

    /**
     *  Recursively parse through the concatenation matrices and store
     *  the PDFXObjectImages currently on the page and xobject forms
     */
    private static int collectImages(final Content content,
                                     final PDFResources resources,
                                     final PDFXObjectImageWithLocationMap imageMap,
                                     int pageIndex, final ASMatrix matrix,
                                     final MatrixStack matrixStack)
        throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException
    {
        ASMatrix cm = matrix;
        // The detector is obtained per document, so cycles are tracked across nested calls for the
        // same document.
        final XObjectsCycleDetector cycleDetector=XObjectsCycleDetector.getInstance(resources.getPDFDocument());
        Instruction inst = null;

        PDFResources res = resources;
        ContentReader reader = null;
        try {
            reader = ContentReader.newInstance(content);
            while(reader.hasNext()) {
                try {
                    inst = reader.next();
                    final ASName op = inst.getOperator();
                    if(op == ASName.k_cm) { // Concat Matrix.
                        final ASMatrix temp = ContentModifier.
                                                   getMatrixFromOperands(
                                                       inst.getOperands());
                        // The new cm operand is multiplied on the left of the current matrix, so
                        // it is applied before the transforms that are already in effect.
                        cm = temp.concat(cm);
                    } // q Open
                    else if (op == ASName.k_q) {
                        if (cm != null) {
                            // Only non-null matrices are pushed, so a later Q cannot restore null.
                            matrixStack.push(cm);
                        }
                    } // Q Close
                    else if (op == ASName.k_Q) {
                        // A Q with no matching q is ignored, and the current matrix stays as it
                        // is.
                        if ( ! matrixStack.isEmpty() ) {
                            cm = matrixStack.pop();
                        }
                    } // XObject
                    else if(op == ASName.k_Do) {
                        final ASName objName =
                                        ContentModifier.
                                             getObjectName(inst.getOperands());

                        // If the object referenced by the operator is
                        // of type image, then add the corresponding
                        // matrix to the map
                        if (res.getXObject(objName) instanceof PDFXObjectImage) {
                            final PDFXObjectImage image =
                                (PDFXObjectImage) res.getXObject(objName);
                            final PDFXObjectImageWithLocation imgWithLocation =
                                new PDFXObjectImageWithLocation(
                                    content.getPDFDocument(), image, cm);
                            // Keys are "Image-0", "Image-1", ... in the order the Do operators are
                            // met. Because pageIndex is threaded through every call, a key is
                            // never reused within one map.
                            imageMap.set(
                                    ASName.create("Image-" + pageIndex),
                                    imgWithLocation);
                            pageIndex++;
                        }
                        else if (res.getXObject(objName) instanceof PDFXObjectForm) {
                            // If the object references an XObject Form,
                            // the content operations of that form
                            // must be parsed as well
                            final PDFXObjectForm form =
                                    (PDFXObjectForm) res.getXObject(objName);

                            // A form that is already on the detector's stack would recurse
                            // forever, so the document is rejected instead.
                            if (cycleDetector.cycleDetected(form))
                            {
                                throw new PDFInvalidDocumentException(
                                     "Cyclic dependency found while processing xobjects.");
                            }
                            // Every push is matched by the pop in the finally block. This keeps
                            // the detector balanced even when the nested walk throws.
                            cycleDetector.push(form);

                            try
                            {
                                final PDFResources fres = form.getResources();

                                // If the XObject Form does not have its own
                                // resources, its parent's are used
                                final PDFResources formResources = (fres == null) ? res : fres;
                                // The nested form is walked with the current matrix and shares the
                                // same matrix stack. The returned index is the next unused image
                                // number.
                                pageIndex =
                                    collectImages(Content.newInstance(form),
                                          formResources, imageMap, pageIndex, cm, matrixStack);
                            }
                            finally
                            {
                                cycleDetector.pop();
                            }
                        }
                    }
                }
                finally
                {
                    // Each instruction is closed after it is handled. A failure while closing does
                    // not stop the walk over the remaining instructions.
                    try
                    {
                        if (inst != null)
                        {
                            inst.close();
                        }
                    }
                    catch (PDFIOException cause)
                    {
                        // failures while closing an instruction are ignored
                    }
                } 
            }
        } finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
            } catch (IOException cause)
            {
                // Closing the reader can fail with an IOException. That is reported as a
                // PDFIOException, matching the declared throws.
                throw new PDFIOException(cause);
            }
        }

        // Returns the next free image number so the caller can continue numbering.
        return pageIndex;
    }

    /**
     * A utility which inserts a PDFXObjectImage into an existing
     * PDFPage.
     * @param image A PDFXObjectImage to be inserted into an existing PDFPage.
     * @param page The PDFPage into which the image is to be inserted.
     * @param extgstate The opacity details to be added to the PDF.
     * @param cm The matrix at which the image is to be inserted.
     * @throws PDFIOException Thrown for an I/O errors during this
     * operation.
     * @throws PDFSecurityException Thrown when security problems
     * occur.
     * @throws PDFInvalidDocumentException Thrown when the operation
     * fails due to any other reason
     */
    public static void insertImageInPDF(
            final PDFXObjectImage image, final PDFPage page,
            final PDFExtGState extgstate, final ASMatrix cm)
        throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException
    {
        try
        {
            new XObjectApplyOptions().applyXObjectImage(
                    page, image, extgstate, cm);
        }
        catch (PDFCosParseException cause) {
            throw new PDFInvalidDocumentException(cause);
        }
    }

    /**
     * This method creates a PDFXObjectImage from a java.awt.BufferedImage. A
     * new PDFXObjectImage is created using the PDFDocument passed.
     * @param bi The java.awt.BufferedImage to be converted into a PDFXObjectImage.
     * @param pdfDoc The PDFDocument to which the object is to be added.
     * @throws PDFIOException Thrown for an I/O errors during this
     * operation.
     * @throws PDFSecurityException Thrown when security problems
     * occur.
     * @throws PDFInvalidDocumentException Thrown when the operation
     * fails due to any other reason
     * @return  PDFXObjectImage created
     */
    public static PDFXObjectImage getPDFImage(
            final BufferedImage bi, final PDFDocument pdfDoc)
        throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException
    {
        // A null image gives a null result rather than an exception.
        if (bi == null) {
            return null;
        }

        try {
            final PDFXObjectImage imgobj = PDFXObjectImage.newInstance(pdfDoc);
            imgobj.setWidth(bi.getWidth());
            imgobj.setHeight(bi.getHeight());

            final DataBuffer mainBuffer = bi.getRaster().getDataBuffer();

            // The temporary stream is sized from the data buffer's element count, which is where
            // the written samples come from.
            final OutputByteStream io = pdfDoc.getStreamManager().
                            getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.FIXED, mainBuffer.getSize());

            // This default colour space is derived from the AWT colour space. The gray, bi-level
            // and indexed branches below replace it.
            imgobj.setColorSpace(PDFColorSpace.createColorSpace(pdfDoc,
                                           bi.getColorModel().getColorSpace()));

            if (bi.getType() == BufferedImage.TYPE_3BYTE_BGR)
            {
                // Reads three bytes per pixel. The update "i = i + 2, i++" advances i by 3. The
                // bound size - 2 keeps i + 2 inside the buffer. For the stored bytes B, G, R at
                // 0..2 the writes are R, G, B, which reorders the pixel into the RGB order the PDF
                // image expects.
                for (int i = 0; i < mainBuffer.getSize() - 2; i = i + 2, i++) {
                    io.write(mainBuffer.getElem(i + 2));
                    io.write(mainBuffer.getElem(i + 1));
                    io.write(mainBuffer.getElem(i));
                }
                imgobj.setBitsPerComponent(8);
            }
            else if (bi.getType() == BufferedImage.TYPE_BYTE_BINARY
                     && !(bi.getColorModel() instanceof IndexColorModel))
            {

                for (int i = 0; i < mainBuffer.getSize(); i++)
                {
                    io.write(mainBuffer.getElem(i));
                }
                imgobj.setBitsPerComponent(1);
                imgobj.setColorSpace(PDFColorSpaceDeviceGray.newInstance(pdfDoc));
            }
            else if (bi.getType() == BufferedImage.TYPE_BYTE_BINARY
                     && (bi.getColorModel() instanceof IndexColorModel))
            {
                for (int i = 0; i < mainBuffer.getSize(); i++) {
                    io.write(mainBuffer.getElem(i));
                }
                // The bits per component follow the index size of the colour model, for example 1,
                // 2 or 4 for packed indexed images.
                imgobj.setBitsPerComponent(bi.getColorModel().getPixelSize());

                final PDFColorSpaceIndexed backColorSpace =
                                  PDFColorSpaceIndexed.newInstance(pdfDoc);
                // The palette of the AWT colour model becomes the lookup table of the indexed
                // colour space.
                backColorSpace.setLookupColor(1, 3, 1, bi.getColorModel());
                imgobj.setColorSpace(backColorSpace);

            }
            else if (bi.getType() == BufferedImage.TYPE_CUSTOM
                     && !(bi.getColorModel() instanceof IndexColorModel))
            {
                // with an alpha channel only the first three samples of each pixel are kept
                if ( bi.getColorModel().getNumComponents()
                    !=  bi.getColorModel().getNumColorComponents())
                {
                    // This path assumes exactly four samples per pixel, with alpha last, and keeps
                    // the first three. The bound size - 3 keeps i + 2 within the buffer.
                    for (int i = 0; i < mainBuffer.getSize()-3; i = i + 4)
                    {
                        io.write(mainBuffer.getElem(i));
                        io.write(mainBuffer.getElem(i+1));
                        io.write(mainBuffer.getElem(i+2));
                    }
                }
                else {
                    for (int i = 0; i < mainBuffer.getSize(); i++) {
                        io.write(mainBuffer.getElem(i));
                    }
                }

                imgobj.setBitsPerComponent(8);
            }
            else if (bi.getType() == BufferedImage.TYPE_CUSTOM
                     && (bi.getColorModel() instanceof IndexColorModel))
            {
                for (int i = 0; mainBuffer.getDataType() == DataBuffer.TYPE_USHORT && i < mainBuffer.getSize(); i++) {
                    io.write(mainBuffer.getElem(i));
                }

                imgobj.setBitsPerComponent(bi.getColorModel().getPixelSize());

                if (mainBuffer.getDataType() == DataBuffer.TYPE_USHORT) {
                    imgobj.setBitsPerComponent(bi.getColorModel().getPixelSize() / 2);
                } else {
                    for (int i = 0; i < mainBuffer.getSize(); i++) {
                        io.write(mainBuffer.getElem(i));
                    }
                }

                imgobj.setColorSpace(PDFColorSpaceDeviceGray.newInstance(pdfDoc));
            }
            else if (bi.getType() == BufferedImage.TYPE_BYTE_GRAY)
            {

                for (int i = 0; i < mainBuffer.getSize(); i++) {
                    io.write(mainBuffer.getElem(i));
                }

                imgobj.setBitsPerComponent(8);
                imgobj.setColorSpace(PDFColorSpaceDeviceGray.newInstance(pdfDoc));
            }
            else if (bi.getType() == BufferedImage.TYPE_BYTE_INDEXED) {
                if (bi.getColorModel().getNumComponents()
                    != bi.getColorModel().getNumColorComponents())
                {
                    for (int i = 0; i < mainBuffer.getSize(); i++) {
                        io.write(mainBuffer.getElem(i));
                    }
                }
                else {
                    for (int i = 0; i < mainBuffer.getSize(); i++) {
                        io.write(mainBuffer.getElem(i));
                    }
                }

                imgobj.setBitsPerComponent(bi.getColorModel().getPixelSize());

                final PDFColorSpaceIndexed backColorSpace =
                    PDFColorSpaceIndexed.newInstance(pdfDoc);
                backColorSpace.setLookupColor(1, 3, 1, bi.getColorModel());
                imgobj.setColorSpace(
                    backColorSpace);
            }
            else if (bi.getType() == BufferedImage.TYPE_INT_ARGB)
            {
                final ColorModel colorModel = bi.getColorModel();
                if (colorModel instanceof ComponentColorModel)
                {
                    // skip the alpha sample of each pixel
                    for (int i = 0; i < mainBuffer.getSize() - 3; i = i + 4) {
                        // Here offset i holds alpha, so the three samples after it are written as
                        // the colour components.
                        io.write(mainBuffer.getElem(i + 1));
                        io.write(mainBuffer.getElem(i + 2));
                        io.write(mainBuffer.getElem(i + 3));
                    }
                }
                else {
                    // With a packed colour model, each data buffer element is a whole pixel. The
                    // colour model splits it into 8 bit red, green and blue values.
                    for (int i = 0; i < mainBuffer.getSize(); i++) {
                        final int pixel = mainBuffer.getElem(i);
                        io.write(colorModel.getRed(pixel));
                        io.write(colorModel.getGreen(pixel));
                        io.write(colorModel.getBlue(pixel));
                    }
                }
                imgobj.setBitsPerComponent(8);
            }
            else if (bi.getType() == BufferedImage.TYPE_INT_RGB) {
                byte[] b = new byte[3];
                for(int i= 0; i < mainBuffer.getSize(); i++)
                {
                    // Each element is one packed pixel. intToByteArray returns the high byte
                    // first, so 0x00FF8040 gives {0x00, 0xFF, 0x80, 0x40}. Starting the inner loop
                    // at 1 writes FF, 80, 40 as red, green and blue.
                    b = intToByteArray(mainBuffer.getElem(i));
                    for(int ii = 1; ii < b.length; ii++)
                    {
                        // The first byte is skipped; only the red, green
                        // and blue bytes are written.
                        io.write(b[ii]);
                    }
                }
                imgobj.setBitsPerComponent(8);
            }
            else if (bi.getType() == BufferedImage.TYPE_USHORT_555_RGB) {
                for (int i = 0; i < mainBuffer.getSize(); i++) {
                    // Each 5 bit field is shifted down to 0..31 and multiplied by 8 to give an 8
                    // bit sample of 0..248. For example, 0x7FFF writes 248, 248, 248. White never
                    // reaches 255.
                    io.write(((mainBuffer.getElem(i) & 0x7c00) >> 10) * 8);
                    io.write(((mainBuffer.getElem(i) & 0x03e0) >> 5) * 8);
                    io.write((mainBuffer.getElem(i) & 0x001f) * 8);
                }

                imgobj.setBitsPerComponent(8);
            }
            else if (bi.getType() == BufferedImage.TYPE_USHORT_565_RGB) {
                for (int i = 0; i < mainBuffer.getSize(); i++) {
                    io.write(((mainBuffer.getElem(i) & 0xf800) >> 11) * 8);
                    io.write(((mainBuffer.getElem(i) & 0x07e0) >> 6) * 8);
                    io.write((mainBuffer.getElem(i) & 0x001f) * 8);
                }
                imgobj.setBitsPerComponent(8);
            }
            else if (bi.getType() == BufferedImage.TYPE_4BYTE_ABGR) {
                // Each pixel occupies four bytes in the order A, B, G, R. Writing offsets 3, 2, 1
                // gives R, G, B, and the alpha byte is dropped here. Alpha goes into the soft mask
                // built further down.
                for (int i = 0; i < mainBuffer.getSize(); i = i + 4) {
                    io.write(mainBuffer.getElem(i + 3));
                    io.write(mainBuffer.getElem(i + 2));
                    io.write(mainBuffer.getElem(i + 1));
                }

                imgobj.setBitsPerComponent(8);
            }
            else {
                // Any BufferedImage type not listed above is rejected.
                throw new PDFUnsupportedFeatureException("BufferedImage type "
                + " " + bi.getType() + " is not supported");
            }

            // get alpha channel image to create a transparent image
            if (bi.getColorModel().hasAlpha()) {
                // A soft mask is built only for non-premultiplied alpha. Premultiplied images get
                // no mask.
                if (! bi.isAlphaPremultiplied()) {
                    final PDFXObjectImageSoftMask smask = createSoftMask(bi, pdfDoc);
                    imgobj.setSMask(smask);
                }
            }

            // The stream is converted only after every sample has been written. The soft mask uses
            // its own stream.
            final InputByteStream in = io.closeAndConvert();

            imgobj.setImageStreamData(in);

            final PDFFilterList outputFilters =
                            PDFFilterList.newInstance(pdfDoc);
            // Every image created here is given Flate as its output filter. createImage may
            // replace it later.
            final PDFFilterFlate flate =
                PDFFilterFlate.newInstance(pdfDoc, null);
            outputFilters.add(flate);
            imgobj.setOutputFilters(outputFilters);

            return (imgobj);
        }
        catch (PDFInvalidParameterException cause) {
            throw new PDFInvalidDocumentException(cause);
        }
        catch (IOException cause) {
            throw new PDFIOException(cause);
        }
    }

    /**
     * Quick check for whether or not DCTEncode filter registered in custom
     * filter registry for this document
     *
     * @param pdfDoc we care about.
     * @return true if found in registry, otherwise return false.
     */
    private static boolean isDctEncodeFilterRegistered(final PDFDocument pdfDoc) {
        // always check if registered in the default set
        if (CustomFilterRegistry.getDefaultEncodeFilters().contains(ASName.k_DCTDecode)) {
            // An encoder in the default set is enough, even when the document has no registry of
            // its own.
            return true;
        }

        // find registry for document (for gen doc options may be set)
        CustomFilterRegistry registry = pdfDoc.getCosDocument().getOptions().getCustomFilterRegistry();

        // check the registry
        return (registry != null) && registry.isEncodeFilterRegistered(ASName.k_DCTDecode);
    }

    /**
     * Check if we can use a colorspace from an existing other
     * discovered image and assign it if so (e.g. install profile).
     *
     * @param imageCS color space for image being salvaged.
     * @param imgObj PDFXObjectImage decoded (image as raster).
     */
    private static void adoptColorSpace(PDFColorSpace imageCS,
                                         final PDFXObjectImage imgObj)
        throws PDFIOException,
                PDFSecurityException,
                PDFInvalidDocumentException
    {
        // extract base cs if indexed or alternate in tint transform colorspace.
        if ( imageCS instanceof PDFColorSpaceIndexed ) {
            // The indexed space is unwrapped first, because its base space may itself be a tint
            // transform space.
            imageCS = ((PDFColorSpaceIndexed) imageCS).getBaseColorSpace();
        }

        if ( imageCS instanceof PDFColorSpaceWithTintTransform )
        {
            PDFColorSpaceWithTintTransform talt
                    = (PDFColorSpaceWithTintTransform) imageCS;
            imageCS = talt.getAlternateColorSpace();
        }

        // only device, calibrated or ICC based color spaces are adopted.
        if (colorSpaceNames.contains(imageCS.getName()))
        {
            // the component count must match the image's.
            if ((imageCS.getNumberOfComponents() <= 4) &&
                (imageCS.getNumberOfComponents() == imgObj.getColorSpace().getNumberOfComponents()))
            {
                // The space is adopted only when it is device, calibrated or ICC based, has at
                // most 4 components, and has as many components as the image's current space.
                // Otherwise the image keeps its colour space.
                imgObj.setColorSpace(imageCS);
            }
        }
    }

    /**
     * Converts a java.awt.BufferedImage to a PDFXObjectImage whose output
     * filters are derived from the given filter list. DCT falls back to
     * Flate when no DCT encoder is registered, and CCITT falls back to
     * Flate unless the image has one bit per component and a single
     * color component.
     * @return the PDF image
     * @param bi a AWT buffered image
     * @param pdfDoc
     * @param pdfFilterList
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    public static PDFXObjectImage getPDFImage(final BufferedImage bi,
                                               final PDFDocument pdfDoc,
                                               final PDFFilterList pdfFilterList)
        throws PDFIOException,
                PDFSecurityException,
                PDFInvalidDocumentException
    {
        return createImage(bi, pdfDoc, pdfFilterList, null);
    }

    /**
     * When a colour space is given, it replaces the image's colour space where the two are
     * compatible. The output filters are then rebuilt from the list.
     */
    private static PDFXObjectImage createImage(final BufferedImage bi,
                                                final PDFDocument pdfDoc,
                                                final PDFFilterList pdfFilterList,
                                                PDFColorSpace imageColorSpace)

            throws PDFIOException,
                PDFSecurityException,
                PDFInvalidDocumentException
    {
        // The image comes back Flate filtered. A null filter list keeps exactly that result.
        final PDFXObjectImage imgObj = getPDFImage(bi, pdfDoc);

        if (imageColorSpace != null)
        {
            // reload image with an alternative color space
            adoptColorSpace(imageColorSpace, imgObj);
        }

        if(pdfFilterList == null)
        {
            return imgObj;
        }

        final PDFFilterList outputFilters = PDFFilterList.newInstance(pdfDoc);


        // loop over the list of filters and build the output filter for each.
        for(final PDFFilter filter : pdfFilterList)
        {
            // Each input filter produces exactly one output filter, in the same order.
            PDFFilterParams existingFilterParams = null;
            PDFFilter outputFilter = null;

            // get the filter name.
            final ASName fname = filter.getFilterName();

            // check for a 1 bit image
            final boolean isSingleChannelNoComp =
                imgObj.getBitsPerComponent() == 1 &&
                // & color space has only 1 component.
                imgObj.getColorSpace().getNumberOfComponents() == 1;

            // only allow CCITT for the 1 bit, single channel case.
            final boolean isFallback =
                (fname == ASName.k_CCITTFaxDecode &&
                 ! isSingleChannelNoComp);

            // if deal with DCT image and cannot compress, apply Flate.
            if ((fname == ASName.k_DCTDecode &&
                 ! isDctEncodeFilterRegistered(pdfDoc))
                || isFallback)
            {
                // The fallback Flate filter is created without parameters. The source filter's
                // parameters are not copied.
                outputFilter =
                    PDFFilterFlate.newInstance(pdfDoc, null);
            }
            else {  // everything else (or DCT compression available) copy.
                final FilterParams filterParams = new FilterParams();
                existingFilterParams = filter.getParams();
                if ( existingFilterParams != null)
                {
                    // copy over existing params.
                    final Iterator ekeys =
                        existingFilterParams.getCosDictionary().keyIterator();
                    while (ekeys.hasNext()) {
                        final ASName csymbol1 = (ASName) ekeys.next();
                        final CosObject cvalue1 =
                                existingFilterParams.getDictionaryValue(csymbol1);
                        // The existing parameters are copied first, so the image specific values
                        // put below override any matching keys.
                        filterParams.put(csymbol1.asString(), cvalue1);
                    }
                }

                // now augment the params.
                // if this is DCTDecode make sure columns/rows and colorspace
                // equal the image data.
                if ( fname == ASName.k_DCTDecode )
                {
                    // DCT parameters are made to match the image's actual width, height and colour
                    // space.
                    filterParams.put("Columns",
                            pdfDoc.getCosDocument().createCosNumeric(imgObj.getWidth()));
                    filterParams.put("Rows",
                            pdfDoc.getCosDocument().createCosNumeric(imgObj.getHeight()));
                    filterParams.put("ColorSpace", imgObj.getColorSpace().getCosObject());
                }
                else if ( fname == ASName.k_FlateDecode )
                {
                    filterParams.put(ASName.k_Columns.asString(),
                            pdfDoc.getCosDocument().createCosNumeric(imgObj.getWidth()));
                }

                // always put the bpc
                filterParams.put("BitsPerComponent",
                            pdfDoc.getCosDocument().createCosNumeric(imgObj.getBitsPerComponent()));

                // create the filter with params.
                outputFilter =
                    PDFFilter.newInstance(pdfDoc, fname,
                                PDFFilterParams.getInstance(
                                           filterParams.toCosObject(
                                                 pdfDoc.getCosDocument())));
            }

            // now add to the list per the original semantics for filters passed.
            outputFilters.add(outputFilter);
        }

        // now reset the filters
        imgObj.setOutputFilters(outputFilters);

        return imgObj;
    }

    /**
     * This method converts a BufferedImageWrapper object
     * to a PDFXObjectImage, using the filter list of the wrapper
     * to choose the output filters.
     * @param biw a AWT buffered image
     * @param pdfdoc
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * @return the PDF image
     */
    public static PDFXObjectImage getPDFImage(final BufferedImageWrapper biw,
                                               final PDFDocument pdfdoc)
        throws PDFIOException, PDFSecurityException,
                PDFInvalidDocumentException
    {
        final BufferedImage bi = biw.getBufferedImage();
        return getPDFImage(bi, pdfdoc, biw.getPDFFilterList());
    }

    /**
     * This method creates a soft mask PDFXObjectImageSoftMask from the alpha
     * channel of a java.awt.BufferedImage. A new PDFXObjectImageSoftMask is
     * created using the PDFDocument passed.
     *
     * @param bi The java.awt.BufferedImage to be converted into a PDFXObjectImageSoftMask.
     * @param pdfDoc The PDFDocument to which the object is to be added.
     * @throws PDFIOException Thrown for an I/O errors during this
     * operation.
     * @throws PDFSecurityException Thrown when security problems
     * occur.
     * @throws PDFInvalidDocumentException Thrown when the operation
     * fails due to any other reason
     * @return  PDFXObjectImageSoftMask
     */
    private static PDFXObjectImageSoftMask createSoftMask(
            final BufferedImage bi, final PDFDocument pdfDoc)
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final WritableRaster raster = bi.getRaster();

        final int minx = raster.getMinX();
        final int miny = raster.getMinY();
        final int height = raster.getHeight();
        final int width = raster.getWidth();
        final int numBands = bi.getSampleModel().getNumBands();
        final int type = raster.getDataBuffer().getDataType();
        final ColorModel cm = bi.getColorModel();
        // The soft mask is an 8 bit image holding the alpha value of each pixel.
        try
        {
            // The mask holds one byte per pixel, so height * width bytes.
            final OutputByteStream io = pdfDoc.getStreamManager().
                            getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.FIXED, height * width);

            // One row of samples is read at a time into a reused array.
            switch (type) {
                // Get converted pixel data for the soft mask alpha channel directly from the color model
                case DataBuffer.TYPE_BYTE:
                {
                    // One row is fetched into s at a time, and each pixel's samples are unpacked
                    // into samples for the colour model's getAlpha.
                    byte[] samples = new byte[numBands];
                    int[] s = new int[numBands * width];
                    for (int y = miny; y < miny + height; y++)
                    {
                        // Get the raw pixel data
                        s = raster.getPixels(minx, y, width, 1, s);
                        int idx = 0;
                        for (int x = minx; x < minx + width; x++) {
                            for (int b = 0; b < numBands; b++) {
                                samples[b] = (byte) s[idx++];
                            }
                            // Get the alpha data from the color model
                            final int pixel =  cm.getAlpha(samples);
                            io.write(pixel);
                        }
                    }
                    break;
                }

                case DataBuffer.TYPE_USHORT:
                case DataBuffer.TYPE_SHORT:
                {
                    short[] samples = new short[numBands];
                    int[] s = new int[numBands * width];
                    for (int y = miny; y < miny + height; y++) {
                        // Get the raw pixel data
                        s = raster.getPixels(minx, y, width, 1, s);
                        int idx = 0;
                        for (int x = minx; x < minx + width; x++) {
                            for (int b = 0; b < numBands; b++) {
                                samples[b] = (short) s[idx++];
                            }
                            // Get the alpha data from the color model
                            final int pixel =  cm.getAlpha(samples);
                            io.write(pixel);
                        }
                    }
                    break;
                }
                case DataBuffer.TYPE_INT:
                {
                    // a direct color model holds one packed pixel per element
                    if (cm instanceof DirectColorModel) {
                        // With a packed model, element i is taken as pixel i. This reads exactly
                        // height * width elements from the start of the buffer.
                        final DataBuffer dbuff = raster.getDataBuffer();
                        final int size = height * width;
                        for (int i = 0; i < size; i++) {
                            int pixel = dbuff.getElem(i);
                            pixel = cm.getAlpha(pixel);
                            io.write(pixel);
                        }
                    }
                    else {
                        int[] samples = new int[numBands];
                        int[] s = new int[numBands * width];
                        for (int y = miny; y < miny + height; y++)
                        {
                            // Get the raw pixel data
                            s = raster.getPixels(minx, y, width, 1, s);
                            int idx = 0;
                            for (int x = minx; x < minx + width; x++)
                            {
                                for (int b = 0; b < numBands; b++) {
                                    samples[b] = s[idx++];
                                }

                                // Get the alpha data from the color model
                                int pixel;
                                pixel = cm.getAlpha(samples);

                                io.write(pixel);
                            }
                        }
                    }
                    break;
                }
                case DataBuffer.TYPE_FLOAT:
                {
                    float[] samples = new float[numBands];
                    float s[] = new float[numBands * width];
                    for (int y = miny; y < miny + height; y++) {
                        // Get the raw pixel data
                        s = raster.getPixels(minx, y, width, 1, s);
                        int idx = 0;
                        for (int x = minx; x < minx + width; x++) {
                            for (int b = 0; b < numBands; b++) {
                                samples[b] = s[idx++];
                            }
                            // Get the alpha data from the color model
                            final int pixel = cm.getAlpha(samples);
                            
                            io.write(pixel);
                        }
                    }
                    break;
                }
                case DataBuffer.TYPE_DOUBLE:
                {
                    double[] samples = new double[numBands];
                    double[] s = new double[numBands * width];
                    for (int y = miny; y < miny + height; y++) {
                        // Get the raw pixel data
                        s = raster.getPixels(minx, y, width, 1, s);
                        int idx = 0;
                        for (int x = minx; x < minx + width; x++) {
                            for (int b = 0; b < numBands; b++) {
                                samples[b] = s[idx++];
                            }
                            // Get the alpha data from the color model
                            final int pixel = cm.getAlpha(samples);
                            io.write(pixel);
                        }
                    }
                    break;
                }
                default:
                    // Data buffer types other than those above cannot be converted to a mask.
                    throw new PDFUnsupportedFeatureException("Raster Data Buffer "
                                                                 + "Data Type " + type + " is not supported");
            }
            final InputByteStream in = io.closeAndConvert();

            // The mask is 8 bits per component and has the same pixel size as the image.
            final PDFXObjectImageSoftMask pdfimage =
                                     PDFXObjectImageSoftMask.newInstance(
                                         pdfDoc, 8, bi.getWidth(), bi.getHeight());
            pdfimage.setImageStreamData(in);
            pdfimage.setBitsPerComponent(8);

            return pdfimage;
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * A utility to convert buffered image to XObjectForm PDF.
     * @param pdfDoc PDFDocument containing the object.
     * @param bi The java.awt.BufferedImage to be converted into a PDFXObjectForm.
     * @param options provides options for content type and pieceInfo.
     * @return Converted PDFXObjectForm from java.awt.BufferedImage
     * @throws PDFIOException Thrown for an I/O errors during this
     * operation.
     * @throws PDFSecurityException Thrown when security problems
     * occur.
     * @throws PDFInvalidDocumentException Thrown when the operation
     * fails due to any other reason
     * @throws PDFInvalidParameterException Thrown due to any other reason
     */
    public static PDFXObjectForm getXObjPDFImage(
            final PDFDocument pdfDoc, final BufferedImage bi,
            final XObjectUseOptions options)
        throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException, PDFInvalidParameterException
    {
        final PDFXObjectImage pdfImage = getPDFImage(bi, pdfDoc);
        if (pdfImage == null) {
            return null;
        }

        final PDFXObjectForm xForm = PDFXObjectForm.newInstance(pdfDoc);
        // The BBox matches the image size in pixels, so the form covers exactly the drawn image.
        xForm.setBBox(PDFRectangle.newInstance(pdfDoc, 0.0, 0.0,
                                          pdfImage.getWidth(),
                                          pdfImage.getHeight()));

        final XObjectApplyOptions applyOptions = new XObjectApplyOptions();
        // An image is drawn into the unit square, so scaling by width and height gives one unit
        // per pixel.
        applyOptions.setHScale(pdfImage.getWidth());
        applyOptions.setVScale(pdfImage.getHeight());
        // The image is placed with default use options. The caller's options are applied to the
        // form afterwards.
        applyOptions.applyXObjectForm(xForm, pdfImage, new XObjectUseOptions());

        final ASName[] procSetList = { ASName.k_PDF, ASName.create("ImageC") };
        xForm.getResources().setProcSetList(procSetList);

        final PDFGroupAttributes group = PDFGroupAttributes.newInstance(pdfDoc);
        // The form is given a knockout transparency group.
        group.setSubType(ASName.k_Transparency);
        group.setKnockout(true);
        xForm.setGroupAttributes(group);

        // A null options argument skips optional content and piece info.
        if (options != null) {
            if (options.hasOptionalContent())
            {
                options.applyOptionalContent(xForm);
            }

            if (options.hasContentType())
            {
                options.getContentType().applyPieceInfo(xForm);
            }
        }

        return xForm;
    }

    /**
     * This method converts a java.awt.BufferedImage to a PDFInlineImage.
     * @param bi The java.awt.BufferedImage to be converted into a PDFInlineImage.
     * @param pdfDoc The PDFDocument to which the resultant PDFInlineImage object is to
     * be added.
     * @return The resultant PDFInlineImage
     * @throws PDFIOException Thrown for an I/O errors during this
     * operation.
     * @throws PDFSecurityException Thrown when security problems
     * occur.
     * @throws PDFInvalidDocumentException Thrown when the operation
     * fails due to any other reason
     * @throws PDFInvalidParameterException Thrown due to any other reason
     */
    public static InlineImage getInlineImage(
            final BufferedImage bi, final PDFDocument pdfDoc)
        throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException, PDFInvalidParameterException
    {

        InputByteStream in = null;
        OutputByteStream io = null;
        PDFColorSpace colorSpace = null;

        try {
            final DataBuffer mainBuffer = bi.getRaster().getDataBuffer();
            io = pdfDoc.getStreamManager().
                     getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.FIXED, mainBuffer.getSize());
            colorSpace = PDFColorSpace.createColorSpace(pdfDoc,
                                               bi.getColorModel().getColorSpace());
            int bitsPerComponent;

            // This method supports fewer BufferedImage types than getPDFImage. The remaining types
            // reach the exception below.
            if (bi.getType() == BufferedImage.TYPE_3BYTE_BGR)
            {
                for (int i = 0; i < mainBuffer.getSize() - 2; i = i + 2, i++) {
                    io.write(mainBuffer.getElem(i + 2));
                    io.write(mainBuffer.getElem(i + 1));
                    io.write(mainBuffer.getElem(i));
                }

                bitsPerComponent = 8;
            }
            else if (bi.getType() == BufferedImage.TYPE_BYTE_BINARY && !(bi.getColorModel()
                                                             instanceof IndexColorModel)) {

                for (int i = 0; i < mainBuffer.getSize(); i++) {
                    io.write(mainBuffer.getElem(i));
                }

                bitsPerComponent = 1;
                colorSpace = PDFColorSpaceDeviceGray.newInstance(pdfDoc);
            }
            else if (bi.getType() == BufferedImage.TYPE_BYTE_BINARY && (bi.getColorModel()
                                                            instanceof IndexColorModel))
            {
                for (int i = 0; i < mainBuffer.getSize(); i++) {
                    io.write(mainBuffer.getElem(i));
                }

                bitsPerComponent = bi.getColorModel().getPixelSize();

                final PDFColorSpaceIndexed backColorSpace =
                                  PDFColorSpaceIndexed.newInstance(pdfDoc);
                backColorSpace.setLookupColor(1, 3, 1, bi.getColorModel());
                colorSpace = backColorSpace;

            }
            else if (bi.getType() == BufferedImage.TYPE_CUSTOM && !(bi.getColorModel()
                                                             instanceof IndexColorModel))
            {
                for (int i = 0; i < mainBuffer.getSize(); i++) {
                    io.write(mainBuffer.getElem(i));
                }

                bitsPerComponent = 8;
            }
            else if (bi.getType() == BufferedImage.TYPE_CUSTOM && (bi.getColorModel()
                                                            instanceof IndexColorModel))
            {
                for (int i = 0; mainBuffer.getDataType() == DataBuffer.TYPE_USHORT && i < mainBuffer.getSize(); i++) {
                    io.write(mainBuffer.getElem(i));
                }

                bitsPerComponent = bi.getColorModel().getPixelSize();

                if (mainBuffer.getDataType() == DataBuffer.TYPE_USHORT) {
                    bitsPerComponent = bi.getColorModel().getPixelSize() / 2;
                } else {
                    for (int i = 0; i < mainBuffer.getSize(); i++) {
                        io.write(mainBuffer.getElem(i));
                    }
                }

                colorSpace = PDFColorSpaceDeviceGray.newInstance(pdfDoc);
            }
            else if (bi.getType() == BufferedImage.TYPE_BYTE_GRAY) {

                for (int i = 0; i < mainBuffer.getSize(); i++) {
                    io.write(mainBuffer.getElem(i));
                }

                bitsPerComponent = 8;
                colorSpace = PDFColorSpaceDeviceGray.newInstance(pdfDoc);
            }
            else if (bi.getType() == BufferedImage.TYPE_BYTE_INDEXED)
            {
                for (int i = 0; i < mainBuffer.getSize(); i++) {
                    io.write(mainBuffer.getElem(i));
                }

                bitsPerComponent = bi.getColorModel().getPixelSize();

                final PDFColorSpaceIndexed backColorSpace =
                                  PDFColorSpaceIndexed.newInstance(pdfDoc);
                backColorSpace.setLookupColor(1, 3, 1, bi.getColorModel());

                colorSpace = backColorSpace;
            }
            else {
                throw new PDFUnsupportedFeatureException("BufferedImage type "
                + " " + bi.getType() + " is not supported");
            }

            in = io.closeAndConvert();
            // The output stream has been turned into in, so it is cleared so that the finally
            // block will not close it again.
            io = null;

            return InlineImage.newInstance(null, null, in,
                                           bi.getHeight(), bi.getWidth(),
                                           bitsPerComponent, colorSpace,
                                           null, false, false, null);
        }
        catch (PDFCosParseException cause) {
            throw new PDFInvalidDocumentException(cause);
        }
        catch (IOException e) {
            throw new PDFIOException(e);
        }
        finally
        {
            // The nested finally closes io even if closing in throws.
            try
            {
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }

                } finally
                {
                    if (io != null)
                    {
                        io.close();
                    }
                }
            } catch (IOException e)
            {
                throw new PDFIOException(e);
            }
        }
    }

    /**
     * This method converts a PDFXObjectImage to a
     * java.awt.BufferedImage.
     * @param image PDFXObjectImage to convert.
     * @param writer ByteWriter.
     * @throws PDFInvalidDocumentException Thrown when the operation
     * fails due to any other reason
     * @throws PDFIOException Thrown for an I/O errors during this
     * operation.
     * @throws PDFSecurityException Thrown when security problems
     * occur.
     * @throws PDFInvalidParameterException Thrown due to any other reason
     * @return AWT buffered image converted from a PDF image
     */
    public static BufferedImageWrapper toBufferedImage(
            final PDFXObjectImage image, final ByteWriter writer)
        throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException, PDFInvalidParameterException
    {
        // Same as the three argument form, with no data buffer factory.
        return toBufferedImage(image, writer, null);
    }

    /**
     * This method converts a PDFXObjectImage to a
     * java.awt.BufferedImage.
     *
     * If <code>dbfi</code> is non-null, then the DataBuffer will be obtained
     * from the DataBufferFactoryInterface object. This will allow the
     * DataBuffer to be created with the desired type. If a data buffer
     * cannot be created for this writer, then this method will behave as if
     * dbfi was null.
     * @param image PDFXObjectImage to convert.
     * @param writer ByteWriter.
     * @param dbfi Factory for creating DataBuffers.
     * @throws PDFInvalidDocumentException Thrown when the operation
     * fails due to any other reason
     * @throws PDFIOException Thrown for an I/O errors during this
     * operation.
     * @throws PDFSecurityException Thrown when security problems
     * occur.
     * @throws PDFInvalidParameterException Thrown due to any other reason
     * @return AWT buffered image converted from a PDF image
     */
    public static BufferedImageWrapper toBufferedImage(
            final PDFXObjectImage image, final ByteWriter writer,
            final DataBufferFactoryInterface dbfi)
        throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException, PDFInvalidParameterException
    {
        //  if jpx (JPEG2000) - throw an exception
        if (image.getInputFilters().contains(ASName.k_JPXDecode.asString()))
        {
            // JPEG 2000 images are rejected before any decoding is attempted.
            throw new PDFInvalidParameterException(
                         "JPEG 2000 images may not be converted to a buffered image");
        }

        // The ARGB path is tried first. A null result means the raw samples can be wrapped
        // directly.
        BufferedImageWrapper bufferedImageWrapper
            = convertViaArgb(image, writer);
        if (bufferedImageWrapper != null)
        {
            return bufferedImageWrapper;
        }

        try
        {
            return (decodeImageData(image, writer, dbfi));

        } catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * Returns null when the image does not need RGB conversion.
     */
    private static BufferedImageWrapper convertViaArgb(
            final PDFXObjectImage image, final ByteWriter writer)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        BufferedImageWrapper bufferedImageWrapper = null;

        final PDFColorSpace cs = resolveColorSpace(image);
        // The initial value is always replaced by the result of the check below.
        boolean handled = true;

        // The following color spaces cannot be natively converted to any of
        // the available raster formats so they must be converted from their
        // color or alternate space.
        handled = requiresRgbConversion(image);

        // Only images that need conversion take this path
        if (handled)
        {
            ARGBImage argbImage = null;
            try
            {
                // Convert the PDF image to RGB using the ARGB API.
                argbImage =
                    new ARGBImage(new ImageInputSourceImpl(image.getImageStreamData(), false),
                                  image.getWidth(), image.getHeight(),
                                  image.getBitsPerComponent(),
                                  ColorSpaceCacheImpl.newInstance(cs, null, null,
                                          image.getDecode()),
                                  image.hasDecodeArray() ? image.getDecode() : null);

                // Now assemble the image from its pieces
                BufferedImage b =
                    assembleArgbImage(argbImage, image.getWidth(), image.getHeight(),
                                      BufferedImage.TYPE_INT_ARGB);

                // The pixels are held in the BufferedImage itself, so no writer is attached.
                bufferedImageWrapper = new BufferedImageWrapper(b, null);

            } catch (final IOException e)
            {
                throw new PDFIOException(e);
            } finally
            {
                // The ARGB image is closed whether or not assembly succeeds.
                if (argbImage != null) {
                    argbImage.close();

                }
                argbImage = null;
            }
        }

        return bufferedImageWrapper;
    }

    /**
     * Returns true when the image must be converted to RGB through the ARGB API rather than
     * wrapped as raw samples.
     */
    private static boolean requiresRgbConversion(final PDFXObjectImage image)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final PDFColorSpace cs = resolveColorSpace(image);
        boolean returnValue;
        ASName colorSpaceName = cs.getName();
        final double[] decode = image.getDecode();

        // An indexed image is judged by its base colour space family. The decode array is still
        // compared with the range of the indexed space itself.
        if (colorSpaceName == ASName.k_Indexed) {
            PDFColorSpaceIndexed cs2 = (PDFColorSpaceIndexed) cs;
            colorSpaceName = cs2.getBaseColorSpace().getName();
        }
        if (colorSpaceName == ASName.k_DeviceRGB
            || colorSpaceName == ASName.k_DeviceGray
            || colorSpaceName == ASName.k_DeviceCMYK
            || colorSpaceName == ASName.k_ICCBased)
        {
            // a non-default decode array also needs conversion, except for gray
            returnValue = decode != null && !Arrays.equals(
                    decode, cs.getRange())
                           && colorSpaceName != ASName.k_DeviceGray;
        }
        else {
            // Any other colour space family always takes the ARGB conversion path.
            returnValue = true;
        }
        return returnValue;
    }

    private static PDFColorSpace resolveColorSpace(final PDFXObjectImage image)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFColorSpace cs = image.getColorSpace();

        // An image mask with no colour space is treated as DeviceGray. Any other image returns its
        // own colour space, which may be null.
        if (cs == null && image.getIsImageMask()) {
            cs = PDFColorSpaceDeviceGray.newInstance(image.getPDFDocument());
        }
        return cs;
    }

    /**
     * Builds one BufferedImage of the given type from the strips produced by an ARGBImage.
     */
    private static BufferedImage assembleArgbImage(final ARGBImage image,
                                                    final int imageWidth,
                                                    final int imageHeight,
                                                    final int imageType)
    {
        final BufferedImage b
            = new BufferedImage(imageWidth, imageHeight, imageType);

        final Iterator it = image.getBufferedImagesIterator();
        BufferedImage bi = null;
        int destPos = 0;
        while(it.hasNext())
        {
            bi = (BufferedImage)it.next();
            int size = bi.getWidth() * bi.getHeight();
            // Strips from the ARGB image are appended one after another into the destination int
            // array. For a 100x50 image delivered as strips of 100x20, 100x20 and 100x10, the
            // copies start at 0, 2000 and 4000. Each strip must be backed by a DataBufferInt, and
            // the total pixel count must not exceed width * height, or arraycopy throws.
            System.arraycopy(((DataBufferInt)bi.getRaster().getDataBuffer()).getData(), 0,
                         ((DataBufferInt)b.getRaster().getDataBuffer()).getData(),destPos,  size);
            destPos += size;
        }
        return b;
    }


    public static BufferedImageWrapper toBufferedImage(
            final InlineImage image, final ByteWriter writer)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        BufferedImageWrapper bufferedImageWrapper = null;

        // Inline images always take the direct wrapping path. There is no ARGB conversion for
        // them.
        bufferedImageWrapper = inlineImageToBufferedImage(image, writer);

        return (bufferedImageWrapper);
    }

    /**
     * Decode the image data and build buffered image
     * @param image
     * @param writer
     * @param dbfi DataBufferFactoryInterface - Optional may
     * be used to specify the DataBuffer to be used to wrap
     * the ByteWriter.
     * @return Return a buffered image from an image
     */
    private static BufferedImageWrapper decodeImageData(
            final PDFXObjectImage image, final ByteWriter writer,
            final DataBufferFactoryInterface dbfi)
            throws PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException, PDFInvalidParameterException, IOException
    {
        int bpc = image.getBitsPerComponent();
        PDFColorSpace colorSpace = null;

        boolean blackIs1 = false;
        if (!image.getIsImageMask()) {
            colorSpace = image.getColorSpace();
        } else {
            colorSpace = PDFColorSpaceDeviceGray.newInstance(image.getPDFDocument());
        }

        // Low bit depth images that are not gray are converted with the ARGB API.
        if (bpc < 8 && ! (colorSpace instanceof PDFColorSpaceDeviceGray))
        {
            // On this path the samples are expanded to RGB by the ARGB API. The result is
            // TYPE_INT_RGB, so no alpha is kept.
            ARGBImage argbImage = null;
                argbImage = new ARGBImage(
                                new ImageInputSourceImpl(image.getImageStreamData(),
                                                         false),
                                image.getWidth(),
                                image.getHeight(),
                                image.getBitsPerComponent(),
                                ColorSpaceCacheImpl.newInstance(colorSpace, null, null,
                                                                image.getDecode()),
                                image.hasDecodeArray() ? image.getDecode() : null);
                try
                {
                    BufferedImage b =
                        assembleArgbImage(argbImage, argbImage.getWidth(), argbImage.getHeight(),
                                          BufferedImage.TYPE_INT_RGB);

                    // The pixels live in b. On this path nothing is written to the writer, which
                    // is only carried along in the wrapper.
                    return new BufferedImageWrapper(b, writer, image.getInputFilters());
                } finally
                {
                    if (argbImage != null) {
                        argbImage.close();

                    }
                    argbImage = null;
                }
        }

        int imgWidth = image.getWidth();

        int imgHeight = image.getHeight();

        blackIs1 = image.getBlackIs1();
        final double[] imgDecode = image.getDecode();
        final PDFFilterList inputfilters = image.getInputFilters();
        InputByteStream is = null;
        OutputByteStream os = null;

        try {
            // The decoded bytes go into the caller's writer through an unregistered stream.
            os = image.getStreamManager().getUnregisteredOutputByteStream(writer);
            is = image.getCosStream().getStreamDecoded();

            // if its indexed with a CMYK colorspace, invert the bytes
            if (colorSpace instanceof PDFColorSpaceIndexed
                    && ((PDFColorSpaceIndexed) colorSpace).getBaseColorSpace() instanceof PDFColorSpaceDeviceCMYK)
            {
                // Every decoded byte v is written as 255 - v. For example, 0 becomes 255 and 200
                // becomes 55. All other images are copied unchanged below.
                while (is.bytesAvailable() > 0) {
                    os.write(255 - is.read());
                }
            }
            else {
                // The decoded stream data is copied into the caller's writer, which then backs the
                // raster built in wrapRaster.
                image.getCosStream().copyStream(os, false);
            }
        } catch (PDFCosParseException cause) {
            throw new PDFInvalidDocumentException(cause);
        } catch (IOException cause) {
            throw new PDFIOException(cause);
        } finally
        {
            if (is != null)
            {
                is.close();
            }
            if (os != null)
            {
                os.close();   // still has reference to copied data
            }
        }

        // The data is now in the writer and can be wrapped without a further copy.
        return wrapRaster(writer, imgHeight, imgWidth, bpc, colorSpace,
                blackIs1, imgDecode, inputfilters, dbfi);
    }

    /**
     * Wrap the data written into the writer, the data is wrapped as a WrappedRaster
     * and a WritableRaster is allocated for it.
     *
     * @param writer ByteWriter the data is is written into
     * @param height the height of the raster
     * @param width the width of the image data buffer
     * @param bitsPerPixel the bits per pixel of the image data
     * @param colorSpace the color space of the image
     * @param blackIs1 the BlackIs1 flag of the image.
     * @param decode decode array for the image data
     * @param inputFilters list of filters applied to the image data
     * @param dbfi DataBufferFactoryInterface - Optional may
     * be used to specify the DataBuffer to be used to wrap
     * the ByteWriter.
     * @return the wrapped buffered image
     */
    private static BufferedImageWrapper wrapRaster(
            final ByteWriter writer, final int height, final int width,
            final int bitsPerPixel, final PDFColorSpace colorSpace,
            final boolean blackIs1, final double[] decode,
            final PDFFilterList inputFilters,
            final DataBufferFactoryInterface dbfi)
        throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        if (colorSpace != null)
        {
            // These flags are set on the colour space before createColorModel is called, so the
            // colour model is built with them.
            colorSpace.setBlackIs1(blackIs1);
            // A decode array that starts with 1.0, such as [1 0], marks the image as inverted.
            if (decode != null && decode.length != 0 && decode[0] == 1.0)
            {
                colorSpace.setImageInverted(true);
            }

            final ColorModel colorModel =
                 colorSpace.createColorModel(bitsPerPixel, 0);
            // This raster is used only for its sample model and data type. Its own data buffer is
            // replaced by one backed by the writer.
            final WritableRaster raster =
               colorModel.createCompatibleWritableRaster(width, height);

            int data_len = 0;
            try
            {
                // The writer length is narrowed to int, which is the buffer size the data buffer
                // is given.
                data_len = (int) writer.length();
            } catch (IOException e)
            {
                throw new PDFIOException(e);
            }


            DataBuffer buffer = null;
            if(dbfi != null)
            {
                buffer = dbfi.getDataBuffer(writer);
            }

            // The default buffer is used when there is no factory, or when the factory returns
            // null for this writer.
            if(buffer == null)
            {
                buffer = new DataBufferByteWriter(writer,
                    raster.getDataBuffer().getDataType(), data_len);
            }
            // The raster shares the writer's bytes, so the writer must stay alive as long as the
            // image is in use.
            final WrappedRaster r = new WrappedRaster(raster.getSampleModel(),
                                              buffer,
                                              new Point(0, 0));

            //Now create a colorModel and behave just like the ordinary processing
            final BufferedImage bi =
                new BufferedImage(colorModel, r, false, null);

            return new BufferedImageWrapper(bi, writer, inputFilters);
        }
        else
        {
            // A null colour space is rejected because no colour model can be built without it.
            throw new PDFInvalidParameterException(
                    "ColorSpace for image is null");
        }
    }

    /**
     * Builds a BufferedImage whose raster reads the inline image's bytes from the writer.
     */
    private static BufferedImageWrapper inlineImageToBufferedImage(
            final InlineImage image, ByteWriter writer) throws
                    PDFInvalidDocumentException, PDFIOException,
                        PDFSecurityException, PDFInvalidParameterException
    {
        final int imgWidth;
        final int imgHeight;
        final int bpc;
        InlineImageColorSpace colorSpace;
        boolean blackIs1 = false;
        final double[] imgDecode;

        InputStream is = null;
        OutputByteStream os = null;

        try {
            imgWidth = image.getWidth();
            imgHeight = image.getHeight();
            bpc = image.getBitsPerComponent();
            colorSpace = image.getColorSpace();
            imgDecode = image.getImageDecodeArray();

            is = image.getImageData();
            os =
                image.getContent().getPDFDocument().getStreamManager().
                                               getOutputByteStream(writer);
            // The whole inline image data is copied into the writer before the colour model is
            // built.
            IO.copy(is, os);
        } catch (IOException e) {
            throw new PDFIOException(e);
        } finally {
            try {
                if (os != null) {
                    os.close();         // still has reference to copied data
                }
            } catch (IOException cause) {
                throw new PDFIOException(cause);
            }
        }

        if (colorSpace != null) {
            // Get the cached color model.
            colorSpace.setBlackIs1(blackIs1);
            // As for XObject images, a decode array starting with 1.0 marks the image as inverted.
            if (imgDecode != null && imgDecode.length != 0 && imgDecode[0] == 1.0) {
                colorSpace.setImageInverted(true);
            }
            final ColorModel colorModel =
                 colorSpace.createColorModel(bpc,
                                             image.getContent().getResources());
            final WritableRaster raster =
               colorModel.createCompatibleWritableRaster(imgWidth, imgHeight);
            final DataBufferByteWriter buffer =
                new DataBufferByteWriter(
                    writer, DataBuffer.TYPE_BYTE, 1);

            final WrappedRaster wrappedRaster =
                new WrappedRaster(raster.getSampleModel(), buffer, new Point(0, 0));

            //Now create a colorModel and behave just like the ordinary processing
            final BufferedImage bufferedImage =
                new BufferedImage(colorModel, wrappedRaster, false, null);

            return new BufferedImageWrapper(bufferedImage, writer);
        }
        else {
            throw new PDFInvalidParameterException("ColorSpace for image is null");
        }
    }


//****************************
//* Resampling
//****************************

    /**
     * A resampling utility which downsamples a
     * PDFXObjectImage, together with its soft mask and alternate images.
     * @param pdfDoc The PDFDocument which contains the PDFXObjectImage to be downsampled.
     * @param image PDFXObjectImage to be downsampled.
     * @param columnRatio Downsampling ratio in horizontal direction.
     * @param rowRatio Downsampling ratio in vertical direction.
     * @param resamplingMethod Resampling method used.
     * @throws PDFIOException Thrown for an I/O errors during this
     * operation.
     * @throws PDFSecurityException Thrown when security problems
     * occur.
     * @throws PDFInvalidDocumentException Thrown when the operation
     * fails due to any other reason
     * @throws PDFInvalidParameterException Thrown due to any other reason
     * @return  Downsampled PDFXObjectImage
     */
    public static PDFXObjectImage resampleXObjImage(
            final PDFDocument pdfDoc, final PDFXObjectImage image,
            final double columnRatio, final double rowRatio,
            final int resamplingMethod)
        throws PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException, PDFInvalidParameterException
    {
        final int width = image.getWidth();
        final int height = image.getHeight();
        // New dimensions are rounded to the nearest pixel. For example, 1000 * 0.25 gives 250, and
        // 333 * 0.5 = 166.5 gives 167.
        final int newHeight = (int) Math.round(height * rowRatio);
        final int newWidth = (int) Math.round(width * columnRatio);
        PDFXObjectImage resampledImage = null;
        final CosCloneMgr cloneMgr = new CosCloneMgr(pdfDoc.getCosDocument());

        resampledImage = resampleXObjData(pdfDoc, image, newWidth, newHeight,
                                              resamplingMethod);

        // Only a warning is logged. The mask entry reaches the result unchanged through
        // copyImageEntries.
        if (image.hasMask() && logger.isWarnEnabled()) {
            // Image masks are not resampled.
            logger.warn("Image mask can't be resampled on image: " + image);
        }

        if (image.hasSoftMask()) {
            final PDFXObjectImage softMask = image.getSMask();

            // The soft mask is resampled to the same size as the image.
            final PDFXObjectImage smaskXObjImag =
                                         resampleXObjData(pdfDoc, softMask, newWidth,
                                                          newHeight,
                                                          resamplingMethod);

            // The soft mask gets the same new size as the image, so the two still line up pixel
            // for pixel.
            smaskXObjImag.setColorSpace(
                PDFColorSpaceDeviceGray.newInstance(pdfDoc));
            // The original soft mask's remaining dictionary entries are copied onto the resampled
            // mask before it is attached.
            resampledImage.setSMask(
                copyImageEntries(softMask, smaskXObjImag, cloneMgr));
        }

        //republish the resampledImage with the new alternative images.
        final PDFXObjectAltImageList oldList = image.getAlternatesList();
        if (oldList != null) {
            // Alternate images are resampled with the same ratios by a recursive call, which also
            // handles their own masks and alternates.
            final PDFXObjectAltImageList newList =
                PDFXObjectAltImageList.newInstance(pdfDoc);
            final Iterator iter = oldList.iterator();
            while (iter.hasNext()) {
                final PDFXObjectAltImage element = (PDFXObjectAltImage) iter.next();
                final PDFXObjectImage altImage = element.getImage();
                final PDFXObjectImage newImage =
                    resampleXObjImage(pdfDoc, altImage, columnRatio, rowRatio, 
                                      resamplingMethod);
                final PDFXObjectAltImage newElement =
                    PDFXObjectAltImage.newInstance(newImage, pdfDoc);
                newList.add(newElement);
            }
            resampledImage.setAlternatesList(newList);
        }

        // This copy runs last, after the soft mask and alternates are set. Entries the resampled
        // image already has are not overwritten by the original's.
        resampledImage = copyImageEntries(image, resampledImage, cloneMgr);

        return resampledImage;
    }

    /**
     * A resampling utility which downsamples a java.awt.BufferedImage
     * using Resampler.resampleImage.
     * @param bi java.awt.BufferedImage.
     * @param columnRatio Downsampling ratio (horizontal).
     * @param rowRatio Downsampling ratio (vertical).
     * @param resamplingMethod Resampling method used.
     * @return  Downsampled java.awt.BufferedImage
     * @throws PDFInvalidParameterException Thrown due to any other reason
     */
    public static BufferedImage getResampledBufferedImage(
            final BufferedImage bi, final double columnRatio,
            final double rowRatio, final int resamplingMethod)
        throws PDFInvalidParameterException
    {
        final BufferedImage newBi;
        final int width = bi.getWidth();
        final int height = bi.getHeight();
        final int newHeight = (int) Math.round(height * rowRatio);
        final int newWidth = (int) Math.round(width * columnRatio);

        // The target size is computed with the same rounding as resampleXObjImage.
        newBi = Resampler.resampleImage(bi, newWidth, newHeight, resamplingMethod);
        return newBi;
    }


    /**
     * A resampling utility which downsamples a PDFXObjectImage.
     * The image must be compatible with an RGB, Grayscale or CMYK color
     * space. JPEG 2000 images are not supported.
     * @param pdfDoc The pdfDoc object containing the image.
     * @param image PDFXObjectImage to be downsampled.
     * @param newWidth downsampled image width.
     * @param newHeight downsampled image height.
     * @param resamplingMethod Resampling method used.
     * @throws PDFIOException Thrown for an I/O errors during this
     * operation.
     * @throws PDFSecurityException Thrown when security problems
     * occur.
     * @throws PDFInvalidDocumentException Thrown when the operation
     * fails due to any other reason
     * @throws PDFInvalidParameterException Thrown due to any other reason
     * @return  Downsampled PDFXObjectImage.
     */
    private static PDFXObjectImage resampleXObjData(
            final PDFDocument pdfDoc, final PDFXObjectImage image,
            final int newWidth, final int newHeight,
            final int resamplingMethod)
        throws PDFIOException, PDFSecurityException,
                PDFInvalidDocumentException,PDFInvalidParameterException
    {
        final BufferedImage outbi;
        // Convert the image to a buffered image and use the BufferedImage
        // resampler to perform the downsampling.
        BufferedImageWrapper biw;
        
        // The decoded samples are held in memory for the duration of the resampling.
        final ByteWriter writer = new ByteArrayByteWriter();

        try
        {
            // A JPEG 2000 image makes toBufferedImage throw. That case is rethrown below with a
            // resampling specific message.
            biw = toBufferedImage(image, writer);
        }
        catch (PDFInvalidParameterException exception)
        {
            if (image.getInputFilters().contains(ASName.k_JPXDecode)) {
                throw new PDFInvalidParameterException(
                "JPEG 2000 images may not be resampled", exception);
            }

            throw exception;
        }

        if(image.getInputFilters().contains(ASName.k_JPXDecode))
        {
          throw new PDFInvalidParameterException("JPEG 2000 images may not be resampled");
        }

        // This is the colour space family of the BufferedImage, not of the PDF image. Images
        // converted through ARGB report RGB here.
        final int sourceCS = biw.getBufferedImage().getColorModel().
                                         getColorSpace().getType();

        if (sourceCS == ColorSpace.TYPE_CMYK
                || sourceCS == ColorSpace.TYPE_RGB
                || sourceCS == ColorSpace.TYPE_GRAY)
        {
            // Any failure inside the resampler is reported as a PDFInvalidParameterException with
            // the cause attached.
            try {
                outbi = Resampler.resampleImage(biw.getBufferedImage(),
                                                newWidth, newHeight,
                                                resamplingMethod);
            } catch (Exception cause) {
                throw new PDFInvalidParameterException(
                                "Error while downsampling image", cause);
            }

            // Keep the original color space unless the image needed an RGB conversion.
            final PDFColorSpace cs
                              = requiresRgbConversion(image) ? null : image.getColorSpace();

            // Preserve the input filters for the new image.
                    return
                       createImage(outbi, pdfDoc, image.getInputFilters(), cs);

        }
        else {
            // Images whose BufferedImage is in any other colour space family cannot be resampled.
            throw new PDFInvalidParameterException(
                            "resampling not possible; image not compatible with " +
                            "RGB, CMYK, or grayscale color space: " + image);
        }
    }

    /**
     * This method copies image dictionary entries from the original image to
     * the resampled image, without overwriting entries already present.
     *
     * @param original original image cos object
     * @param resampled resampled image cos object
     * @return resampled cos object
     */

    private static PDFXObjectImage copyImageEntries(
            final PDFXObjectImage original, final PDFXObjectImage resampled,
            final CosCloneMgr cloneMgr)
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {

        CosDictionary dict = null;
        CosDictionary dictResampled = null;
        ASName key = null;
        CosObject value = null;
        dict = original.getCosStream();
        dictResampled = resampled.getCosStream();

        //Copy properties from the entities to Resampled Entities
        Iterator keys = dict.keyIterator();
        // Walks every key of the original image dictionary, skipping any key the resampled image
        // already has.
        while (keys.hasNext()) {

            key = (ASName) keys.next();

            if ((key == ASName.k_Decode)
                && (original.getDecode().length * 2
                        != resampled.getColorSpace().
                                 getNumberOfComponents()))
            {
                continue;
            }

            // add raw property, indirects are resolved...
            // do NOT overwrite existing entries.
            if ((! dictResampled.containsKey(key)))
            {
                // Values are cloned through the shared clone manager before they are put into the
                // resampled dictionary.
                value = dict.get(key);
                CosObject clone = cloneMgr.clone(value);
                dictResampled.put(key, clone);
            }
        }
        return PDFXObjectImage.getInstance(dictResampled);
    }

    /**
     * Convert integer to a byte array.
     *
     * @param value integer to be converted
     * @return the four bytes of the value, most significant first
     */
    public static final byte[] intToByteArray(final int value)
    {
        // Unsigned shifts followed by byte casts keep 8 bits each. For example, 0x12345678 gives
        // {0x12, 0x34, 0x56, 0x78}.
        return new byte[] {
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        };
    }

}

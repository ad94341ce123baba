/*
 * Bundles a BufferedImage with the byte writer that may back its samples and the filter list of
 * the PDF image it came from. All three are fixed at construction and returned unchanged by the
 * getters.
 */
package com.adobe.pdfjt.services.imageconversion;

import com.adobe.internal.io.ByteWriter;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;

import java.awt.image.BufferedImage;

/**
 * A BufferedImage made from a PDF image, with the writer that may hold its
 * samples and the filters the PDF image was encoded with. The writer must stay
 * open as long as the image is used.
 */
public class BufferedImageWrapper
{
    private final BufferedImage bufferedImage;
    /**
     * May be null when the image holds its own samples; the wrapper itself never closes it.
     */
    private final ByteWriter byteWriter;
    private final PDFFilterList pdfFilterList;

    /**
     * @param bufferedImage the image
     * @param byteWriter the writer that holds the samples, or null
     */
    public BufferedImageWrapper(BufferedImage bufferedImage, ByteWriter byteWriter)
    {
        // Leaves the filter list null, so getPDFFilterList reports it as not known.
        this(bufferedImage, byteWriter, null);
    }

    /**
     * @param bufferedImage the image
     * @param byteWriter the writer that holds the samples, or null
     * @param pdfFilterList the filters of the PDF image, or null
     */
    public BufferedImageWrapper(BufferedImage bufferedImage, ByteWriter byteWriter, PDFFilterList pdfFilterList)
    {
        this.bufferedImage = bufferedImage;
        this.byteWriter = byteWriter;
        this.pdfFilterList = pdfFilterList;
    }

    public BufferedImage getBufferedImage()
    {
        return bufferedImage;
    }

    public ByteWriter getByteWriter()
    {
        return byteWriter;
    }

    /**
     * The filters of the PDF image, which a conversion back to PDF reuses; null when
     * not known.
     */
    public PDFFilterList getPDFFilterList()
    {
        return pdfFilterList;
    }
}

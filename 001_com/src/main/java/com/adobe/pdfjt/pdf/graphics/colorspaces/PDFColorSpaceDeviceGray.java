package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.color.ColorManager;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.IndexColorModel;

/**
 * DeviceGray color space with one component, a range of [0, 1] and a default color of 0.0. Bit
 * depths 1, 2 and 4 get palette color models; every other depth gets a component color model.
 */
public class PDFColorSpaceDeviceGray extends PDFColorSpace
{
    private PDFColorSpaceDeviceGray(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Factory method to create an instance from a cos object.
     *
     * @param cosObject Cos object that may already be a wrapper.
     * @return PDF object wrapper instance or {@code null} for a null Cos object.
     * @throws PDFInvalidDocumentException Thrown by other common utility methods.
     */
    public static PDFColorSpaceDeviceGray getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        // A null Cos object gives a null result, not a wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) return null;
        PDFColorSpaceDeviceGray pdfObject =
            PDFCosObject.getCachedInstance(cosObject, PDFColorSpaceDeviceGray.class);
        // A cached wrapper for the same Cos object is reused. A new one is built only when none is
        // cached.
        if (pdfObject == null) pdfObject = new PDFColorSpaceDeviceGray(cosObject);
        return pdfObject;
    }

    /**
     * Create an instance from a document.
     *
     * @param pdfDocument PDF document.
     * @return new instance.
     * @throws PDFInvalidDocumentException Thrown by other common utility methods.
     */
    public static PDFColorSpaceDeviceGray newInstance(PDFDocument pdfDocument)
    throws PDFInvalidDocumentException
    {
        // DeviceGray is written as a bare name object, not as an array.
        CosObject cosObject = PDFCosObject.newCosName(pdfDocument, ASName.k_DeviceGray);
        return new PDFColorSpaceDeviceGray(cosObject);
    }

    /**
     * Name of the color space.
     *
     * @return DeviceGray constant.
     */
    public ASName getName() { return ASName.k_DeviceGray; }

    /**
     * Number of components in the color space.
     *
     * @return 1.
     */
    public int getNumberOfComponents() { return 1; }

    /**
     * Get system color space (AWT).
     *
     * @return system color space.
     * @see java.awt.color.ColorSpace
     */
    public ColorSpace createColorSpace()
    {
        return ColorSpace.getInstance(ColorSpace.CS_GRAY);
    }

    /**
     * Create a simple (Raster) {@link java.awt.image.IndexColorModel} (AWT).
     *
     * @param bitsPerComponent Number of bits per component (bits per raster pixel).
     * @param familyCode The {@link java.awt.image.DataBuffer} family code.
     * @return the color model instance.
     * @see java.awt.image.IndexColorModel
     */
    public ColorModel createColorModel(int bitsPerComponent, int familyCode)
    {
        // Create simple colormodel for special case images...
        if (bitsPerComponent == 2)
        {
            // Four evenly spaced gray levels with a step of 85: 0, 85, 170, 255. When BlackIs1 or
            // inverted, the order is 255, 170, 85, 0.
            byte[] buf = new byte[4];

            // Create a proper palette for grayscale images...
            if (isBlackIs1() || isImageInverted())
                for (int idx = 0; idx < 4; idx++) buf[idx] = (byte) (255 - idx * 85);
            else
                for (int idx = 0; idx < 4; idx++) buf[idx] = (byte) (idx * 85);

            // The same array is passed for red, green and blue, so every palette entry is a gray.
            return new IndexColorModel(2, 4, buf, buf, buf);
        }

        // A 1-bit image has two entries. When BlackIs1 or inverted, sample 1 maps to black (0) and
        // sample 0 to white.
        if (bitsPerComponent == 1)
        {
            byte[] buf = new byte[2];
            if (isBlackIs1() || isImageInverted())
            {
                buf[0] = (byte) 0xFF;
                buf[1] = 0;
            } else
            {
                buf[0] = 0;
                buf[1] = (byte) 0xFF;
            }
            return new IndexColorModel(1, 2, buf, buf, buf);
        }

        if (bitsPerComponent == 4)
        {
            // Sixteen levels with a step of 17, since 15 * 17 = 255. Inverted, the order runs from
            // 255 down to 0.
            byte[] buf = new byte[16];
            if (isBlackIs1() || isImageInverted())
                for (int idx = 0; idx < 16; idx++) buf[idx] = (byte) (255 - idx * 17);
            else
                for (int idx = 0; idx < 16; idx++) buf[idx] = (byte) (idx * 17);

            return new IndexColorModel(4, 0x10, buf, buf, buf);
        }

        // Otherwise create a general purpose color model...
        ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
        // Other depths, such as 8 or 16, get one band of bitsPerComponent bits. BlackIs1 and
        // inversion are applied only for 1, 2 and 4 bits.
        int[] linearBits = { bitsPerComponent };

        return new ComponentColorModel(
                colorSpace, linearBits, false,
                false, Transparency.OPAQUE, familyCode);
    }

    /**
     * Get the range for this color space (for use with image arrays).
     *
     * @return Default range = [0, 1].
     */
    public double[] getRange() { return range; }

    /**
     * Convert to RGB.
     *
     * @param buf Color in this color space.
     * @return equivalent color in RGB.
     */
    public double[] toRGB(double[] buf)
    {
        // Only the first value from the superclass conversion is used as the gray level.
        return ColorManager.convertDeviceGrayToDeviceRGB(super.toRGB(buf)[0]);
    }

    /**
     * Get the default color (initial color value).
     *
     * @return vector of size 1 with initial color.
     */
    public double[] getDefaultColor() { return defaultColor; }

    /**
     * getRange returns this shared array itself, so callers must not write into it.
     */
    final static double[] range = { 0.0, 1.0 };

    /**
     * The initial gray is 0.0, which is black.
     */
    final static double[] defaultColor = { 0.0 };
}

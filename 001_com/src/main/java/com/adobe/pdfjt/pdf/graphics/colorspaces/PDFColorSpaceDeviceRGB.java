package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;

/**
 * DeviceRGB color space with three components, mapped to the AWT sRGB space. The range is 0 to 1
 * per component and the initial color is black.
 */
public class PDFColorSpaceDeviceRGB extends PDFColorSpace
{
    private PDFColorSpaceDeviceRGB(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Create an instance from a document.
     *
     * @param pdfDocument PDF object context.
     * @return new instance.
     * @throws PDFInvalidDocumentException Thrown by other common utility methods.
     */
    public static PDFColorSpaceDeviceRGB newInstance(PDFDocument pdfDocument)
    throws PDFInvalidDocumentException
    {
        // DeviceRGB is written as a bare name object, not as an array.
        CosObject cosObject = PDFCosObject.newCosName(pdfDocument, ASName.k_DeviceRGB);
        return new PDFColorSpaceDeviceRGB(cosObject);
    }

    /**
     * Factory method to create an instance from a cos object.
     *
     * @param cosObject Cos object that may already be a wrapper.
     * @return PDF object wrapper instance or {@code null} for a null Cos object.
     * @throws PDFInvalidDocumentException Thrown by other common utility methods.
     */
    public static PDFColorSpaceDeviceRGB getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        // A null Cos object gives null. A cached wrapper is reused when present; otherwise a new
        // one is built.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) return null;
        PDFColorSpaceDeviceRGB pdfObject =
                PDFCosObject.getCachedInstance(cosObject, PDFColorSpaceDeviceRGB.class);
        if (pdfObject == null) pdfObject = new PDFColorSpaceDeviceRGB(cosObject);
        return pdfObject;
    }

    /**
     * Name of the color space.
     *
     * @return DeviceRGB constant.
     */
    public ASName getName() { return ASName.k_DeviceRGB; }

    /**
     * Number of components in the color space.
     *
     * @return 3.
     */
    public int getNumberOfComponents() { return 3; }

    /**
     * Get system color space (AWT).
     *
     * @return AWT system color space.
     */
    public ColorSpace createColorSpace()
    {
        return ColorSpace.getInstance(ColorSpace.CS_sRGB);
    }

    /**
     * Create a general purpose {@link java.awt.image.ComponentColorModel} (AWT).
     *
     * @param bitsPerComponent Number of bits per component (bits per raster pixel).
     * @param familyCode The {@link java.awt.image.DataBuffer} family code.
     * @return the color model instance.
     * @see java.awt.image.ComponentColorModel
     */
    public ColorModel createColorModel(int bitsPerComponent, int familyCode)
    {
        // All three bands get the same depth. For example, 8 bits gives {8, 8, 8}, which is 24
        // bits per pixel.
        int[] linearBits = new int[3];
        linearBits[0] = bitsPerComponent;
        linearBits[1] = bitsPerComponent;
        linearBits[2] = bitsPerComponent;
        // No alpha, not premultiplied, opaque.
        return new ComponentColorModel(
                createColorSpace(), linearBits, false, false, Transparency.OPAQUE, familyCode);
    }

    /**
     * Get the range for this color space (for use with image arrays).
     *
     * @return Range of 0 to 1 for each of the 3: [ 0, 1, 0, 1, 0, 1 ]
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
        // Values are already RGB, so the superclass result is returned unchanged.
        return super.toRGB(buf);
    }

    /**
     * Get the default color (initial color value).
     *
     * @return vector of size 3 with 0.0 as the components value.
     */
    public double[] getDefaultColor() { return defaultColor; }

    /**
     * Min and max pairs for red, green and blue. This shared array is returned as is by getRange
     * and must not be modified.
     */
    final static double[] range = { 0.0, 1.0, 0.0, 1.0, 0.0, 1.0 };

    /**
     * The initial color is black.
     */
    final static double[] defaultColor = { 0.0, 0.0, 0.0 };
}

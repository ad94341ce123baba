package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.color.ColorManager;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.colorspaces.cmykresources.ResourcesBuilder;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a device color space. PDFColorSpaceCMYK consists of
 * four components C, M, Y and K which represent the amount of cyan,
 * magenta, yellow and black in the image. The values must be in the
 * range from 0.0 to 1.0 inclusive.
 */
public class PDFColorSpaceDeviceCMYK extends PDFColorSpace
{
    /**
     * Creates a new DeviceCMYK color space.
     */
    public static PDFColorSpaceDeviceCMYK newInstance(PDFDocument doc)
                                throws PDFInvalidDocumentException
    {
        // A device space is just a name object, with no dictionary.
        CosName name = PDFCosObject.newCosName(doc, ASName.k_DeviceCMYK);

        return new PDFColorSpaceDeviceCMYK(name);
    }

    private PDFColorSpaceDeviceCMYK(CosObject cosObject)
                                    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Returns null when checkNullCosObject yields null. Otherwise it returns the cached wrapper
     * for this COS object, or a new one if none is cached.
     */
    public static PDFColorSpaceDeviceCMYK getInstance(CosObject cosObject)
                                    throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }

        PDFColorSpaceDeviceCMYK pdfDeviceCMYK = PDFCosObject.
                                <PDFColorSpaceDeviceCMYK>getCachedInstance(cosObject,
                                        PDFColorSpaceDeviceCMYK.class);
        if (pdfDeviceCMYK == null) {
            pdfDeviceCMYK = new PDFColorSpaceDeviceCMYK(cosObject);
        }
        return pdfDeviceCMYK;
    }

    /**
     * Returns the color space name.
     *
     * @return the color space name.
     */
    public ASName getName()
    {
        return ASName.k_DeviceCMYK;
    }

    /**
     * Returns the number of components. For the DeviceCMYK color space this
     * method returns 4: cyan, magenta, yellow, black.
     *
     * @return int representing number of components.
     */
    public int getNumberOfComponents()
    {
        return 4;
    }

    /**
     * Returns an instance of ColorSpace based on the color space.
     *
     * @return ColorSpace representing this color space.
     */
    public ColorSpace createColorSpace()
    {
        // Double-checked lazy load, so the profile bytes are read at most once for all instances.
        // The field is volatile, so a thread that skips the lock still sees a fully built profile.
        // The lock is ICC_Profile.class, which any other code synchronizing on that class also
        // takes. An IOException is rethrown as PDFRuntimeException with the cause kept.
        if (PDFColorSpaceDeviceCMYK.iccProfile == null) {
            try {
                synchronized (ICC_Profile.class)
                {
                    if (PDFColorSpaceDeviceCMYK.iccProfile == null) {
                        InputStream cmykProfile = ResourcesBuilder.loadCMYKResources();
                        try {
                            PDFColorSpaceDeviceCMYK.iccProfile = ICC_Profile.getInstance(cmykProfile);
                        }
                        finally {
                            cmykProfile.close();
                        }
                    }
                }
            }
            catch (IOException e) {
                throw new PDFRuntimeException(null, e);
            }

        }
        // Each call wraps the shared profile in a new ICC_ColorSpace, so callers never share the
        // space object.
        return new ICC_ColorSpace(PDFColorSpaceDeviceCMYK.iccProfile);
    }

    /**
     * Returns an instance of ColorModel based on the color space.
     *
     * @param numberOfBits the number of bits per sample.
     * @param dataTransferType the data transfer type from
     * <code>DataBuffer</code>
     * @return ColorModel representing this color space.
     */
    public ColorModel createColorModel(int numberOfBits, int dataTransferType)
    {
        // Every channel gets the same depth; for example, 8 gives {8, 8, 8, 8}. The resulting
        // model has no alpha and is opaque.
        int[] numberOfBitsArray = new int[] { numberOfBits, numberOfBits,
                                              numberOfBits, numberOfBits };

        ColorSpace colorSpace = this.createColorSpace();
        return new ComponentColorModel(colorSpace, //Colorspace.
                                       numberOfBitsArray, //No of bits.
                                       false, //No alpha.
                                       false, //Not pre-multipled.
                                       Transparency.OPAQUE, //Opaque data.
                                       dataTransferType); //Data type supplied.
    }

    /**
     * Returns pairs of min, max values for each component.
     *
     * @return the allowed range of each component.
     */
    public double[] getRange()
    {
        return PDFColorSpaceDeviceCMYK.range;
    }

    /**
     * A null input becomes the default [0 0 0 1], which is full black. The conversion goes through
     * the ICC-backed space, which is created afresh on each call.
     */
    public double[] toRGB(double[] components)
    {
        components = super.toRGB(components);
        double[] rgbColour = ColorManager.convertICCToDeviceRGB(components,
                                            this.createColorSpace());

        return rgbColour;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public double[] getDefaultColor()
    {
        return defaultColor;
    }

    /**
     * The default values: 0.0 0.0 0.0 1.0
     */
    private static final double[] defaultColor = new double[] {0.0d, 0.0d, 0.0d, 1.0d };

    /**
     * Range of accepted values: 0.0 to 1.0 for each component.
     */
    private static final double[] range = new double[] { 0.0d, 1.0d,
                                                         0.0d, 1.0d,
                                                         0.0d, 1.0d,
                                                         0.0d, 1.0d };

    /**
     * Lazily loaded CMYK ICC profile shared by all instances.
     */
    private static volatile ICC_Profile iccProfile = null;
}

/*
 * Abstract base for PDF color space wrappers over a Cos object, with a factory that turns a
 * java.awt color space into a PDF one. Subclasses give the name, component count, range and
 * default color. toRGB here only fills in that default for null input, and subclasses call it
 * before their own conversion.
 */
package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.color.ColorSpace;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.awt.color.ICC_ColorSpace;
import java.util.ArrayList;

public abstract class PDFColorSpace extends PDFCosObject implements ColorSpace
{
    protected PDFColorSpace(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * sRGB maps to a DeviceRGB name, any other ICC_ColorSpace maps to an ICCBased space built from
     * its profile, and anything else throws PDFIOException.
     */
    public static PDFColorSpace createColorSpace(PDFDocument doc,
                                                 java.awt.color.ColorSpace cs)
                                throws PDFIOException, PDFSecurityException,
                                       PDFInvalidDocumentException
    {
        PDFColorSpace colorSpace = null;
        // Tested first, so an sRGB ICC_ColorSpace becomes DeviceRGB, not ICCBased.
        if (cs.isCS_sRGB()) {
            CosName name = PDFCosObject.newCosName(doc, ASName.k_DeviceRGB);
            colorSpace = PDFColorSpaceDeviceRGB.getInstance(name);
        } else if (cs instanceof ICC_ColorSpace) {

            ICC_ColorSpace iccColorSpace = (ICC_ColorSpace)cs;

            ArrayList<Float> range = new ArrayList<Float>();

            for (int i = 0; i < cs.getNumComponents(); i++) {

                range.add(new Float(iccColorSpace.getMinValue(i)));
                range.add(new Float(iccColorSpace.getMaxValue(i)));
            }

            colorSpace = PDFColorSpaceICCBased.newInstance(doc,
                                                           iccColorSpace.getProfile());
        } else {
            throw new PDFIOException("Not yet implemented:" + cs);
        }
        return colorSpace;
    }

    public boolean isBlackIs1()
    {
        return this.blackIs1;
    }

    public void setBlackIs1(boolean blackIs1)
    {
        this.blackIs1 = blackIs1;
    }

    public boolean isImageInverted()
    {
        return this.imageInverted;
    }

    public void setImageInverted(boolean imageInverted)
    {
        this.imageInverted = imageInverted;
    }

    /**
     * Builds [xw 1.0 zw] with Y fixed at 1.0; for example, xw 0.9505 and zw 1.089 give [0.9505 1.0
     * 1.089].
     */
    protected CosArray createCIEWhitePointArray(PDFDocument doc, double xw, double zw)
                                   throws PDFInvalidDocumentException,
                                          PDFIOException, PDFSecurityException
    {
        CosArray whitePointArray = PDFCosObject.newCosArray(doc);
        whitePointArray.addDouble(0, xw);
        whitePointArray.addDouble(1, 1.0d);
        whitePointArray.addDouble(2, zw);
        return whitePointArray;
    }

    /**
     * Null input is replaced by getDefaultColor, whose checked exceptions are rethrown as
     * PDFRuntimeException. Non-null input comes back unchanged.
     */
    public double[] toRGB(double[] components)
    {
        if (components == null) {
            try {
                components = this.getDefaultColor();
            }
            catch (PDFIOException e) {
                throw new PDFRuntimeException(e);
            }
            catch (PDFSecurityException e) {
                throw new PDFRuntimeException(e);
            }
            catch (PDFInvalidDocumentException e) {
                throw new PDFRuntimeException(e);
            }
        }
        return components;
    }
    /**
     * The color toRGB falls back to when it is given null.
     */
    public abstract double[] getDefaultColor() throws PDFIOException,
                PDFSecurityException, PDFInvalidDocumentException;

    /**
     * Held only on this Java object; nothing here writes it, or imageInverted, into the Cos
     * object.
     */
    private boolean blackIs1;

    private boolean imageInverted;

    /**
     * Key of the WhitePoint entry that the CalGray and CalRGB factories write.
     */
    public static final ASName k_WhitePoint = ASName.create("WhitePoint");

}

/*
 * Wraps a CalGray color space, a one-component CIE-based gray space, over its Cos array.
 * getInstance wraps an existing object and reuses a cached wrapper, while newInstance builds a new
 * [/CalGray << /WhitePoint [...] >>] array. Gamma and the inherited white and black points are
 * read from the parameter dictionary on each call. toRGB feeds the white point and gamma to
 * ColorManager.calGrayToRGB, and no java.awt ColorSpace or ColorModel is offered for this space.
 */
package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.color.ColorManager;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;

public class PDFColorSpaceCalGray extends PDFColorSpaceCIEBased
{
    private PDFColorSpaceCalGray(CosObject cosObject) throws
                                 PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Null, or whatever checkNullCosObject treats as null, yields null. Otherwise a cached wrapper
     * for this Cos object is returned if one exists, else a new one.
     */
    public static PDFColorSpaceCalGray getInstance(CosObject cosObject)
                                 throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }

        PDFColorSpaceCalGray pdfCalGray = PDFCosObject.
            <PDFColorSpaceCalGray>getCachedInstance(cosObject, PDFColorSpaceCalGray.class);
        if (pdfCalGray == null) {
            pdfCalGray = new PDFColorSpaceCalGray(cosObject);
        }
        return pdfCalGray;
    }

    /**
     * Builds the array in place: the name at index 0, then a direct dictionary holding only
     * WhitePoint at index 1, which is where getDictionary looks. Gamma and BlackPoint are left
     * out, so they read back as their defaults of 1.0 and [0 0 0].
     */
    public static PDFColorSpaceCalGray newInstance(PDFDocument doc, double xw, double zw )
                                      throws PDFInvalidDocumentException,
                                             PDFIOException,
                                             PDFSecurityException {
        CosArray array = PDFCosObject.newCosArray(doc);
        PDFColorSpaceCalGray calGray = new PDFColorSpaceCalGray(array);
        array.addName(0, ASName.k_CalGray);

        //Add the white point entry.
        CosArray whiteArray = calGray.createCIEWhitePointArray(doc, xw, zw);

        //The dictionary for the colorspace.
        CosDictionary dict = doc.getCosDocument().createDirectCosDictionary();
        dict.put(PDFColorSpace.k_WhitePoint, whiteArray);

        //Add the dictionary to the array.
        int index = 1;
        array.add(index, dict);
        return calGray;
    }

    @Override
    public int getNumberOfComponents()
    {
        return 1;
    }

    @Override
    public ASName getName()
    {
        return ASName.k_CalGray;
    }

    /**
     * Always throws PDFUnsupportedFeatureException carrying the name CalGray; createColorModel
     * does the same.
     */
    @Override
    public ColorSpace createColorSpace()
    {
        throw new PDFUnsupportedFeatureException(this.getName().asString(true));
    }

    @Override
    public ColorModel createColorModel(int numberOfBits, int dataTransferType)
    {
        throw new PDFUnsupportedFeatureException(this.getName().asString(true));
    }

    /**
     * Returns DeviceGray's range array itself rather than a copy, so callers must not modify it.
     */
    @Override
    public double[] getRange()
    {
        return PDFColorSpaceDeviceGray.range;
    }

    /**
     * These overrides only widen the inherited protected accessors to public; the behavior is the
     * base class's.
     */
    @Override
    public double[] getWhitePoint() throws PDFIOException, PDFSecurityException,
                    PDFInvalidDocumentException
    {
        return super.getWhitePoint();
    }

    @Override
    public void setWhitePoint(double[] whitePoint) throws PDFIOException,
                                                          PDFSecurityException,
                                                          PDFInvalidDocumentException,
                                                          PDFInvalidParameterException
    {
        super.setWhitePoint(whitePoint);
    }

    @Override
    public double[] getBlackPoint() throws PDFIOException,
                                           PDFSecurityException,
                                           PDFInvalidDocumentException
    {
        return super.getBlackPoint();
    }

    @Override
    public void setBlackPoint(double[] blackPoint) throws PDFIOException,
                                                          PDFSecurityException,
                                                          PDFInvalidDocumentException
    {
        super.setBlackPoint(blackPoint);
    }

    public double getGamma() throws PDFIOException, PDFSecurityException,
                                    PDFInvalidDocumentException
    {
        Double gamma = this.getDictionary().getCosDictionary().
                    getDouble(ASName.k_Gamma);
        // A missing /Gamma reads as GAMMA, which is 1.0.
        return (gamma == null) ? PDFColorSpaceCalGray.GAMMA : gamma.doubleValue();
    }

    public void setGamma(double gamma) throws PDFIOException,
                                              PDFSecurityException,
                                              PDFInvalidDocumentException,
                                              PDFInvalidParameterException
    {
        // Zero and negative values are refused: 0.0 or -2.2 throw, while 2.2 is stored.
        if (gamma <= 0.0d) {
            throw new PDFInvalidParameterException("gamma should be positive.");
        }
        this.getDictionary().setDictionaryDoubleValue(ASName.k_Gamma, gamma);
    }

    /**
     * Null components become DeviceGray's default first. The white point (null if the entry is
     * missing) and the gamma then go to ColorManager.calGrayToRGB, with checked exceptions
     * rethrown as PDFRuntimeException.
     */
    public double[] toRGB(double[] components)
    {
        components = super.toRGB(components);
        try {
            return ColorManager.calGrayToRGB(components,
                                             this.getWhitePoint(),
                                             this.getGamma());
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

    /**
     * Shares DeviceGray's default color array, which is also what toRGB uses for null input.
     */
    @Override
    public double[] getDefaultColor()
    {
        return PDFColorSpaceDeviceGray.defaultColor;
    }

    private static final double GAMMA = 1.0d;
}

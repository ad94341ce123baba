/*
 * Wraps a CalRGB color space, a three-component CIE-based RGB space, over its Cos array. It is
 * built and cached the same way as CalGray, but its dictionary also carries a three-element Gamma
 * and a nine-element Matrix. Each is read on demand and given a default when absent. toRGB passes
 * the matrix and gamma, not the white point, to ColorManager.calRGBToRGB, and no java.awt
 * ColorSpace or ColorModel is offered.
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

public class PDFColorSpaceCalRGB extends PDFColorSpaceCIEBased
{
    private PDFColorSpaceCalRGB(CosObject cosObject) throws
                                PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Returns null for a null Cos object; otherwise it returns a cached wrapper if one exists, or
     * a new one.
     */
    public static PDFColorSpaceCalRGB getInstance(CosObject cosObject)
                                 throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }

        PDFColorSpaceCalRGB pdfCalRGB = PDFCosObject.
                            <PDFColorSpaceCalRGB>getCachedInstance(cosObject,
                                    PDFColorSpaceCalRGB.class);
        if (pdfCalRGB == null) {
            pdfCalRGB = new PDFColorSpaceCalRGB(cosObject);
        }
        return pdfCalRGB;
    }

    /**
     * Creates [/CalRGB << /WhitePoint [xw 1.0 zw] >>]. The dictionary is direct and sits at index
     * 1, where getDictionary reads it. Gamma and Matrix start absent, so they read as their
     * defaults.
     */
    public static PDFColorSpaceCalRGB newInstance(PDFDocument doc, double xw, double zw )
                                    throws PDFInvalidDocumentException,
                                           PDFIOException,
                                           PDFSecurityException {
        CosArray array = PDFCosObject.newCosArray(doc);
        PDFColorSpaceCalRGB calRGB = new PDFColorSpaceCalRGB(array);
        // The name goes in first, so the dictionary added below lands at index 1.
        array.addName(0, ASName.k_CalRGB);

        //Add the white point entry.
        CosArray whiteArray = calRGB.createCIEWhitePointArray(doc, xw, zw);

        //The dictionary for the colorspace.
        CosDictionary dict = doc.getCosDocument().createDirectCosDictionary();
        dict.put(PDFColorSpace.k_WhitePoint, whiteArray);

        //Add the dictionary to the array.
        int index = 1;
        array.add(index, dict);
        return calRGB;
    }

    /**
     * Three components, matching the three gamma values and the 3x3 matrix.
     */
    @Override
    public int getNumberOfComponents()
    {
        return 3;
    }

    @Override
    public ASName getName()
    {
        return ASName.k_CalRGB;
    }

    /**
     * Always throws PDFUnsupportedFeatureException with the name CalRGB; createColorModel does the
     * same.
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
     * Returns DeviceRGB's range array itself rather than a copy, so callers must not modify it.
     */
    @Override
    public double[] getRange()
    {
        return PDFColorSpaceDeviceRGB.range;
    }

    /**
     * These overrides only make the base class accessors public.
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

    public double[] getGamma() throws PDFIOException, PDFSecurityException,
                                      PDFInvalidDocumentException
    {
        CosArray array = this.getDictionary().
                        getDictionaryArrayValue(ASName.k_Gamma);
        // A missing /Gamma reads as [1 1 1], one value per component, as a fresh array on each
        // call.
        return (array == null) ?
                    new double[] { 1.0d, 1.0d, 1.0d } :
                    array.getArrayDouble();
    }

    /**
     * Unlike CalGray.setGamma, this makes no length or sign check.
     */
    public void setGamma(double[] gamma) throws PDFIOException,
                                                PDFSecurityException,
                                                PDFInvalidDocumentException
    {
        this.getDictionary().setDictionaryArrayValue(ASName.k_Gamma, gamma);
    }

    /**
     * A missing Matrix reads as the 3x3 identity [1 0 0 0 1 0 0 0 1], a fresh array on each call.
     * A present entry is returned as stored, whatever its length.
     */
    public double[] getMatrix() throws PDFIOException, PDFSecurityException,
                                       PDFInvalidDocumentException
    {
        double[] matrix = null;
        CosArray array = this.getDictionary().
                        getDictionaryArrayValue(ASName.k_Matrix);
        if (array == null) {
            matrix = new double[]{ 1.0d, 0.0d, 0.0d,
                                   0.0d, 1.0d, 0.0d,
                                   0.0d, 0.0d, 1.0d };
        }
        else {
            matrix = array == null ? null : array.getArrayDouble();
        }
        return matrix;
    }

    /**
     * Writes the array as given, with no check that it has nine values.
     */
    public void setMatrix(double[] matrix) throws PDFIOException,
                                                  PDFSecurityException,
                                                  PDFInvalidDocumentException
    {
        this.getDictionary().setDictionaryArrayValue(ASName.k_Matrix, matrix);
    }

    /**
     * Null components become DeviceRGB's default first. The matrix and gamma, each defaulted when
     * absent, then go to ColorManager.calRGBToRGB, and checked exceptions are rethrown as
     * PDFRuntimeException so the method declares none.
     */
    public double[] toRGB(double[] components)
    {
        components = super.toRGB(components);
        try {
            return ColorManager.calRGBToRGB(components,
                                            this.getMatrix(),
                                            this.getGamma());
        }
        catch (PDFInvalidDocumentException e) {
            throw new PDFRuntimeException(e);
        }
        catch (PDFIOException e) {
            throw new PDFRuntimeException(e);
        }
        catch (PDFSecurityException e) {
            throw new PDFRuntimeException(e);
        }
    }

    /**
     * Shares DeviceRGB's default color array; toRGB uses it for null input.
     */
    public double[] getDefaultColor()
    {
        return PDFColorSpaceDeviceRGB.defaultColor;
    }
}

package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.impl.PDFColorSpaceWithTintTransform;

import java.util.Arrays;

/**
 * DeviceN color space. The component count comes from the colorant name array, and the initial
 * color is 1.0 for every component.
 */
public class PDFColorSpaceDeviceN extends PDFColorSpaceWithTintTransform
{
    private PDFColorSpaceDeviceN(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFColorSpaceDeviceN getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null) return null;
        PDFColorSpaceDeviceN pdfObject = PDFCosObject.getCachedInstance(cosObject, PDFColorSpaceDeviceN.class);
        if (pdfObject == null) pdfObject = new PDFColorSpaceDeviceN(cosObject);
        return pdfObject;
    }

    /**
     * Name of the color space.
     *
     * @return DeviceN constant.
     */
    public ASName getName()
    {
        return ASName.k_DeviceN;
    }

    /**
     * Number of components in the color space.
     * <p/>
     * This can be determined from the color space name array.
     *
     * @return Number of components in the color space.
     */
    public int getNumberOfComponents()
    {
        try
        {
            // getNumberOfComponents cannot declare checked exceptions, so they are rethrown
            // wrapped in PDFRuntimeException.
            return getColorantNames().length;
        } catch (PDFInvalidDocumentException e)
        {
            throw new PDFRuntimeException(e);
        } catch (PDFIOException e)
        {
            throw new PDFRuntimeException(e);
        } catch (PDFSecurityException e)
        {
            throw new PDFRuntimeException(e);
        }
    }


    public ASName[] getColorantNames()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Element 1 of the color space array holds the colorant names. Its size fixes the
        // component count.
        CosArray names = getCosArray().getCosArray(1);
        ASName[] colorants = new ASName[names.size()];
        for (int idx = 0; idx < colorants.length; idx++)
            colorants[idx] = names.getName(idx);
        return colorants;
    }

    /**
     * Get the default color (initial color value).
     *
     * @return vector of size getNumberOfComponents() with 1.0 as the components value.
     */
    public double[] getDefaultColor() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // Every component starts at 1.0. For example, three colorants give [1.0, 1.0, 1.0].
        double[] result = new double[getNumberOfComponents()];
        Arrays.fill(result, 1.0);
        return result;

    }
}

/*
 * Wraps a Pattern colour space object, either a bare name or an array whose element 1 is the
 * underlying space, and answers colour-space questions from whatever that array holds. Instances
 * come from getInstance, which reuses a cached wrapper, or from newInstance, which starts a
 * one-element array that setPatternColorSpaceName later fills. The component count, range and
 * default colour are worked out again on every call from getPatternColorSpace, so they change as
 * soon as the underlying space is set. Conversion to AWT colour objects is not supported and
 * throws.
 */
package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;

/**
 * The Pattern colour space: the name Pattern for coloured patterns, or [/Pattern underlying]
 * for uncoloured ones, whose colour is given in the underlying space.
 */
public class PDFColorSpacePattern extends PDFColorSpace
{
    private PDFColorSpacePattern(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFColorSpacePattern getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        // A null object yields null rather than a wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A wrapper already cached for this object is returned when present; otherwise a new one
        // is built below.
        PDFColorSpacePattern instance = PDFCosObject.getCachedInstance(cosObject, PDFColorSpacePattern.class);
        if (instance == null)
        {
            instance = new PDFColorSpacePattern(cosObject);
        }
        return instance;
    }

    /**
     * A new [/Pattern] array with no underlying space yet.
     */
    public static PDFColorSpacePattern newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = PDFCosObject.newCosArray(pdfDocument);
        array.addName(ASName.k_Pattern);
        return new PDFColorSpacePattern(array);
    }

    /**
     * The underlying space of an uncoloured pattern space, or null.
     */
    public PDFColorSpace getPatternColorSpace()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject cosObject = getCosObject();
        // The bare-name form used for coloured patterns and a one-element array both have no
        // underlying space, so [/Pattern] alone gives null here.
        if (!(cosObject instanceof CosArray) || ((CosArray)cosObject).size() < 2)
        {
            return null;
        }
        // Element 1 may be a name or an array; the factory decides which colour space wrapper to
        // build from it.
        return PDFColorSpaceFactory.getInstance(((CosArray)cosObject).get(1));
    }

    /**
     * Makes the named device space the underlying space.
     */
    public void setPatternColorSpaceName(ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = getCosArray();
        CosObject value = getPDFDocument().getCosDocument().createCosName(name);
        // An array from newInstance holds only /Pattern, so the name is appended as element 1;
        // otherwise element 1 is replaced and any later elements are left as they are.
        if (array.size() < 2)
        {
            array.add(value);
        }
        else
        {
            array.set(1, value);
        }
    }

    public ASName getName()
    {
        return ASName.k_Pattern;
    }

    /**
     * The underlying space's components (the pattern name operand is not counted); 0 for a
     * coloured pattern space.
     */
    public int getNumberOfComponents()
    {
        // The checked exceptions of the lookup are rethrown as PDFRuntimeException because this
        // method declares none.
        try
        {
            PDFColorSpace underlying = getPatternColorSpace();
            return underlying == null ? 0 : underlying.getNumberOfComponents();
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new PDFRuntimeException(e);
        }
        catch (PDFIOException e)
        {
            throw new PDFRuntimeException(e);
        }
        catch (PDFSecurityException e)
        {
            throw new PDFRuntimeException(e);
        }
    }

    public double[] getRange()
    {
        // Two entries per component, a minimum and a maximum: an underlying space of 3 components
        // gives {0,1,0,1,0,1}, and a coloured pattern space gives an empty array.
        double[] range = new double[2 * getNumberOfComponents()];
        for (int i = 0; i < range.length; i += 2)
        {
            // Only the odd maximum slots are written; the even minimum slots keep Java's default
            // of 0.0.
            range[i + 1] = 1.0;
        }
        return range;
    }

    @Override
    public double[] getDefaultColor()
    {
        // Every component is zero, one per underlying component, so a coloured pattern space gets
        // a zero-length array.
        return new double[getNumberOfComponents()];
    }

    public ColorSpace createColorSpace()
    {
        // No AWT colour space is built for patterns; the pattern name is put into the exception.
        throw new PDFUnsupportedFeatureException(this.getName().asString(true));
    }

    public ColorModel createColorModel(int bitsPerComponent, int dataTransferType)
    {
        throw new PDFUnsupportedFeatureException(this.getName().asString(true));
    }
}

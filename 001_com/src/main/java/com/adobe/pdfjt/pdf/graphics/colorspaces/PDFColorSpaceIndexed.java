/*
 * Reads and writes an Indexed colour space and converts its index values to colours. The array
 * slots are fixed by BASE, HIVAL and LOOKUP, so every accessor reads or replaces one element in
 * place. toRGB looks an index up in the table, scales that entry's bytes into the base space's
 * range and passes them to the base space. createColorModel runs toRGB over every index to build
 * an AWT palette. setLookupColor works in the other direction, filling the base, hival and table
 * from an AWT palette in one call.
 */
package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An Indexed colour space, [/Indexed base hival lookup]: each value is an index 0..hival into a
 * table of (hival + 1) entries, each holding one byte per component of the base space. The
 * table is a byte string or a stream.
 */
public class PDFColorSpaceIndexed extends PDFColorSpace
{
    /**
     * These are positions in [/Indexed base hival lookup]; index 0 holds the family name and none
     * of the setters replace it.
     */
    private static final int BASE = 1;
    private static final int HIVAL = 2;
    private static final int LOOKUP = 3;

    private PDFColorSpaceIndexed(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFColorSpaceIndexed getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFColorSpaceIndexed instance = PDFCosObject.getCachedInstance(cosObject, PDFColorSpaceIndexed.class);
        if (instance == null)
        {
            instance = new PDFColorSpaceIndexed(cosObject);
        }
        return instance;
    }

    /**
     * A new space [/Indexed /DeviceRGB 0 <000000>]: one black entry until the base, high value
     * and table are set.
     */
    public static PDFColorSpaceIndexed newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = PDFCosObject.newCosArray(pdfDocument);
        array.addName(ASName.k_Indexed);
        array.addName(ASName.k_DeviceRGB);
        array.add(pdfDocument.getCosDocument().createCosNumeric(0));
        // Three zero bytes form one DeviceRGB entry, which matches hival 0, so the new space is
        // consistent from the start: one entry of three bytes.
        array.add(pdfDocument.getCosDocument().createCosString(new byte[3]));
        return new PDFColorSpaceIndexed(array);
    }

    public PDFColorSpace getBaseColorSpace() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The base may be a name or an array, and PDFColorSpaceFactory picks its class the same
        // way as for any other colour space.
        return PDFColorSpaceFactory.getInstance(getCosArray().get(BASE));
    }

    public void setBaseColorSpace(PDFColorSpace base)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only the base slot changes; hival and the table stay as they were.
        getCosArray().set(BASE, base.getCosObject());
    }

    /**
     * The largest index, hival.
     */
    public int getHighValue() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCosArray().getInt(HIVAL);
    }

    public void setHighValue(int highValue) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A new numeric object replaces the old one instead of the existing one being edited.
        getCosArray().set(HIVAL, getPDFDocument().getCosDocument().createCosNumeric(highValue));
    }

    /**
     * The table's bytes, from the string or the decoded stream.
     */
    public byte[] getLookupData() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject lookup = getCosArray().get(LOOKUP);
        if (lookup instanceof CosString)
        {
            return ((CosString)lookup).byteArrayValue();
        }
        if (lookup instanceof CosStream)
        {
            // A stream table is copied into memory in full, so the caller gets the same kind of
            // byte array as in the string case.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ((CosStream)lookup).copyStream(bytes, false);
            return bytes.toByteArray();
        }
        throw new PDFInvalidDocumentException("Indexed color space lookup must be a string or a stream");
    }

    /**
     * Stores the table as a byte string.
     */
    public void setLookupData(byte[] data) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        getCosArray().set(LOOKUP, getPDFDocument().getCosDocument().createCosString(data));
    }

    /**
     * Takes the palette of an AWT index colour model as the table, with a base space of
     * numComponents components (1 gray, 3 RGB, 4 CMYK) and hival the palette size less one.
     * lookupType 1 stores the table as a byte string, any other value as a stream;
     * bytesPerComponent must be 1.
     */
    public void setLookupColor(int lookupType, int numComponents, int bytesPerComponent, ColorModel colorModel)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Both conditions are checked before anything is written, so the array is left unchanged
        // when the model is not indexed or bytesPerComponent is not 1.
        if (!(colorModel instanceof IndexColorModel) || bytesPerComponent != 1)
        {
            throw new PDFInvalidDocumentException("An index color model with one byte per component is required");
        }
        IndexColorModel model = (IndexColorModel)colorModel;
        int size = model.getMapSize();
        // The table has one row of numComponents bytes per palette entry, so a 16-entry palette
        // with numComponents 3 gives 48 bytes.
        byte[] table = new byte[size * numComponents];
        for (int i = 0; i < size; i++)
        {
            int r = model.getRed(i);
            int g = model.getGreen(i);
            int b = model.getBlue(i);
            int at = i * numComponents;
            if (numComponents == 1)
            {
                // Gray weights the channels 30, 59 and 11 per hundred; pure red 255 gives
                // 255*30/100 = 76 after integer division.
                table[at] = (byte)((r * 30 + g * 59 + b * 11) / 100);
            }
            else if (numComponents == 4)
            {
                // k is how far the brightest channel falls short of 255, and each ink gets the
                // rest: r=200, g=100, b=50 gives k=55 and C, M, Y = 0, 100, 150.
                int k = 255 - Math.max(r, Math.max(g, b));
                table[at] = (byte)(255 - r - k);
                table[at + 1] = (byte)(255 - g - k);
                table[at + 2] = (byte)(255 - b - k);
                table[at + 3] = (byte)k;
            }
            else
            {
                // Any count other than 1 or 4 takes this RGB branch, which matches the DeviceRGB
                // base chosen below.
                table[at] = (byte)r;
                table[at + 1] = (byte)g;
                table[at + 2] = (byte)b;
            }
        }
        // The base name follows the same split as the table rows: 1 is gray, 4 is CMYK, and
        // anything else is RGB.
        ASName base = numComponents == 1 ? ASName.k_DeviceGray
                      : numComponents == 4 ? ASName.k_DeviceCMYK : ASName.k_DeviceRGB;
        CosArray array = getCosArray();
        array.set(BASE, getPDFDocument().getCosDocument().createCosName(base));
        // hival is the last palette index, so a 256-entry palette stores 255.
        setHighValue(size - 1);
        if (lookupType == 1)
        {
            setLookupData(table);
        }
        else
        {
            // For a stream table, the bytes go in as decoded data through the document's stream
            // manager, and an IOException from that step is rewrapped as the checked
            // PDFIOException.
            CosStream stream = PDFCosObject.newCosStream(getPDFDocument());
            try
            {
                stream.newDataDecoded(getPDFDocument().getStreamManager().getInputByteStream(table));
            }
            catch (IOException e)
            {
                throw new PDFIOException(e);
            }
            array.set(LOOKUP, stream);
        }
    }

    public ASName getName()
    {
        return ASName.k_Indexed;
    }

    public int getNumberOfComponents()
    {
        // An indexed value is a single index, whatever the base space's component count.
        return 1;
    }

    /**
     * [0 hival].
     */
    public double[] getRange()
    {
        try
        {
            // hival is read on every call, so the range follows any later setHighValue.
            return new double[] { 0.0, getHighValue() };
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

    @Override
    public double[] getDefaultColor()
    {
        return new double[] { 0.0 };
    }

    /**
     * The entry of the (rounded, clamped) index, mapped into the base space's range and
     * converted there.
     */
    @Override
    public double[] toRGB(double[] components)
    {
        // The inherited toRGB runs first, and its output, not the raw argument, is what gets
        // indexed.
        components = super.toRGB(components);
        try
        {
            PDFColorSpace base = getBaseColorSpace();
            int n = base.getNumberOfComponents();
            int hival = getHighValue();
            byte[] table = getLookupData();
            // The index is rounded and then clamped, so 2.6 with hival 1 becomes 3 and then 1, and
            // -0.4 becomes 0.
            int index = Math.max(0, Math.min(hival, (int)Math.round(components[0])));
            double[] range = base.getRange();
            double[] baseValue = new double[n];
            for (int i = 0; i < n; i++)
            {
                int at = index * n + i;
                // An entry past the end of a short table reads as 0 instead of throwing.
                int v = at < table.length ? table[at] & 0xff : 0;
                // Each byte maps linearly onto the base component's range: with range [0 1], byte
                // 255 gives 1.0 and byte 51 gives 0.2; with a Lab a* range of [-100 100], byte 128
                // gives about 0.39.
                baseValue[i] = range[2 * i] + v * (range[2 * i + 1] - range[2 * i]) / 255.0;
            }
            return base.toRGB(baseValue);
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

    /**
     * The base space's AWT colour space.
     */
    public ColorSpace createColorSpace()
    {
        try
        {
            return getBaseColorSpace().createColorSpace();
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

    /**
     * An AWT index colour model whose palette is the table converted to RGB.
     */
    public ColorModel createColorModel(int bitsPerComponent, int dataTransferType)
    {
        try
        {
            // There is one palette slot for each index from 0 to hival, so hival 255 gives 256
            // entries.
            int size = getHighValue() + 1;
            byte[] r = new byte[size];
            byte[] g = new byte[size];
            byte[] b = new byte[size];
            for (int i = 0; i < size; i++)
            {
                double[] rgb = toRGB(new double[] { i });
                // Each RGB component is multiplied by 255 and rounded, so 0.5 gives 128.
                r[i] = (byte)Math.round(rgb[0] * 255);
                g[i] = (byte)Math.round(rgb[1] * 255);
                b[i] = (byte)Math.round(rgb[2] * 255);
            }
            // The caller's bitsPerComponent becomes the palette model's pixel size.
            return new IndexColorModel(bitsPerComponent, size, r, g, b);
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
}

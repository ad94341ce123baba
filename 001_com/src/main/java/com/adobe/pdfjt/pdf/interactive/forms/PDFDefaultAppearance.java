/*
 * Wraps a DA string object and builds new ones from text, raw bytes, or a font, size and colour.
 * The font and colour builders assemble the operators as text and end in the byte-array builder,
 * which creates the string object. Text is turned into bytes as ISO-8859-1 on the way in and read
 * back the same way, one character per byte.
 */
package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.nio.charset.StandardCharsets;

/**
 * A default appearance string (DA): the content stream fragment, such as "/Helv 12 Tf 0 g", that
 * sets the font and colour of a field's or annotation's text.
 */
public class PDFDefaultAppearance extends PDFCosObject
{
    /**
     * Wraps the object without checking its type.
     */
    private PDFDefaultAppearance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps a string object; null gives null and a wrapper made before is reused.
     */
    public static PDFDefaultAppearance getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A cached wrapper for the same object is returned instead of a second one.
        PDFDefaultAppearance instance = PDFCosObject.getCachedInstance(cosObject, PDFDefaultAppearance.class);
        if (instance == null)
        {
            instance = new PDFDefaultAppearance(cosObject);
        }
        return instance;
    }

    public static PDFDefaultAppearance newInstance(PDFDocument pdfDocument, byte[] appearance)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Creates a new string object in the document holding the given bytes.
        return new PDFDefaultAppearance(PDFCosObject.newCosString(pdfDocument, appearance));
    }

    public static PDFDefaultAppearance newInstance(PDFDocument pdfDocument, String appearance)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // ISO-8859-1 maps each character up to U+00FF to one byte; String.getBytes replaces any
        // other character with '?'.
        return newInstance(pdfDocument, appearance.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * "/font size Tf" followed by the colour: one component gives g, three rg and four k; null
     * gives no colour.
     */
    public static PDFDefaultAppearance newInstance(PDFDocument pdfDocument, ASName font, double size, double[] color)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        StringBuilder sb = new StringBuilder();
        // For example, font Helv, size 12 and colour {0} give "/Helv 12 Tf 0 g".
        sb.append('/').append(font.asString(false)).append(' ').append(number(size)).append(" Tf");
        // An empty colour array is treated like null, so only the Tf part is written.
        if (color != null && color.length > 0)
        {
            for (double component : color)
            {
                sb.append(' ').append(number(component));
            }
            sb.append(color.length == 1 ? " g" : color.length == 4 ? " k" : " rg");
        }
        return newInstance(pdfDocument, sb.toString());
    }

    /**
     * As above with the colour as 0xRRGGBB: a gray is written with g, any other colour with rg.
     */
    public static PDFDefaultAppearance newInstance(PDFDocument pdfDocument, ASName font, int size, int rgb)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
    {
        // Each 8-bit channel is scaled to 0..1. For example, 0xFF8000 gives r 1.0, g about 0.502
        // and b 0.0.
        double r = ((rgb >> 16) & 0xff) / 255.0;
        double g = ((rgb >> 8) & 0xff) / 255.0;
        double b = (rgb & 0xff) / 255.0;
        // Equal channels are written as one gray value. For example, 0x808080 gives a single
        // component of about 0.502 and the g operator.
        double[] color = (r == g && g == b) ? new double[] { r } : new double[] { r, g, b };
        return newInstance(pdfDocument, font, (double)size, color);
    }

    /**
     * Whole numbers below 1e15 in magnitude print without a decimal part. For example, 12.0 gives
     * "12" while 0.5 stays "0.5". NaN and infinities fail the test and go to Double.toString.
     */
    private static String number(double value)
    {
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
        {
            return Long.toString((long)value);
        }
        return Double.toString(value);
    }

    /**
     * The bytes of the string.
     */
    public byte[] asByteArray() throws PDFSecurityException
    {
        // The wrapped object must be a CosString; the cast is the only place this is checked.
        return ((CosString)getCosObject()).byteArrayValue();
    }

    /**
     * The string's bytes as text, one character per byte.
     */
    public String asString() throws PDFSecurityException
    {
        // Decoding as ISO-8859-1 maps each byte to the character of the same value, so every byte
        // survives the trip to text.
        return new String(asByteArray(), StandardCharsets.ISO_8859_1);
    }
}

/*
 * Converts between Java strings and the forms XFDF import and export need: PDF text strings in
 * both directions, space-separated number lists, upper-case hex, an MD5 of a 3D annotation's
 * stream, and the SAX attribute sets for the xfdf, f and ids elements. Every member is static and
 * keeps no state, so the methods can be called in any order. Both decode methods end in
 * PDFDocEncoding.toAcrobatString. idsAttributes runs the trailer ID bytes through toHex.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.PDFDocEncoding;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation3D;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Text helpers for XFDF import and export: PDF text strings to and from Java
 * strings, number lists, hex and MD5 values, and the attributes of the xfdf, f and
 * ids elements.
 */
final class DocStringDecoder
{
    /**
     * xfdfAttributes declares this as the default namespace through a plain xmlns attribute, so
     * every unprefixed element written under the root belongs to it.
     */
    private static final String XFDF_NAMESPACE = "http://ns.adobe.com/xfdf/";

    private DocStringDecoder()
    {
    }

    /**
     * The text of a PDF text string: UTF-16BE after a FE FF byte order mark,
     * PDFDocEncoding otherwise.
     */
    static String decode(byte[] bytes)
    {
        return PDFDocEncoding.toAcrobatString(bytes);
    }

    /**
     * The text of a string read from XFDF. A string whose characters are the bytes of
     * a UTF-16BE text string (led by U+00FE U+00FF) is decoded; any other string is
     * returned as it is.
     */
    static String decode(String s)
    {
        // Null, a string shorter than two characters, or one without the U+00FE U+00FF mark is
        // returned unchanged; for example "ab" stays "ab".
        if (s == null || s.length() < 2 || s.charAt(0) != '\u00FE' || s.charAt(1) != '\u00FF')
        {
            return s;
        }
        byte[] bytes = new byte[s.length()];
        for (int i = 0; i < bytes.length; i++)
        {
            char c = s.charAt(i);
            // A character above 0xFF cannot be a byte, so the string is ordinary text that happens
            // to start with those two characters, and it is returned as it is.
            if (c > 0xFF)
            {
                return s;
            }
            // Only characters up to 0xFF reach this cast, so keeping the low eight bits loses
            // nothing.
            bytes[i] = (byte) c;
        }
        return PDFDocEncoding.toAcrobatString(bytes);
    }

    /**
     * The bytes of a PDF text string for s: PDFDocEncoding when it can hold every
     * character, UTF-16BE with a byte order mark otherwise.
     */
    static byte[] encode(String s)
    {
        return PDFDocEncoding.fromUnicodeString(s);
    }

    /**
     * The numbers separated by single spaces, each as String.valueOf writes it; the
     * reader splits them on white space again.
     */
    static String formatDoubles(double[] values)
    {
        if (values == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
            {
                // A space goes only between values, so {1.0, 0.5} gives "1.0 0.5" with no trailing
                // space, and an empty array gives "".
                sb.append(' ');
            }
            // String.valueOf always writes a decimal point or an exponent, so 1 becomes "1.0" and
            // 0.00001 becomes "1.0E-5".
            sb.append(String.valueOf(values[i]));
        }
        return sb.toString();
    }

    /**
     * An array of numbers (a matrix, a color, a point) as XFDF text; see formatDoubles.
     */
    static String formatArray(double[] values)
    {
        return formatDoubles(values);
    }

    /**
     * Upper-case hex digits of the bytes; null for null.
     */
    static String toHex(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            // The shift keeps the sign of a negative byte, and & 0xF removes it. For byte 0xAB
            // (-85), -85 >> 4 is -6, and -6 & 0xF is 10, which gives 'a' and then 'A'.
            sb.append(Character.toUpperCase(Character.forDigit((bytes[i] >> 4) & 0xF, 16)));
            // The low nibble of 0xAB is 11, giving 'B', so that byte becomes "AB".
            sb.append(Character.toUpperCase(Character.forDigit(bytes[i] & 0xF, 16)));
        }
        return sb.toString();
    }

    /**
     * The MD5 checksum of the decoded 3D stream (3DD) of the annotation; null when the
     * annotation has no 3D stream.
     */
    static byte[] md5Of(PDFAnnotation3D annot)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A missing entry, or an entry that is not a CosStream, gives null rather than an
        // exception.
        CosObject dd = annot.getCosDictionary().get(ASName.k_3DD);
        if (!(dd instanceof CosStream))
        {
            return null;
        }
        InputByteStream in = null;
        try
        {
            in = ((CosStream) dd).getStreamDecoded();
            // The digest covers the decoded bytes, so it depends on the stream's content and not
            // on its filters.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(IO.inputByteStreamToArray(in));
            return md5.digest();
        }
        catch (IOException e)
        {
            // I/O failures are wrapped so that callers see only the declared PDF exceptions.
            throw new PDFIOException(e);
        }
        catch (NoSuchAlgorithmException e)
        {
            // MD5 is a required algorithm of every Java platform.
            throw new IllegalStateException(e);
        }
        finally
        {
            // in is still null if getStreamDecoded threw. A failure on close is swallowed so that
            // it cannot replace the digest already returned or an exception already thrown.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // nothing left to read
                }
            }
        }
    }

    /**
     * The attributes of the xfdf root element.
     */
    static Attributes xfdfAttributes()
    {
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "xmlns", "xmlns", "CDATA", XFDF_NAMESPACE);
        // xml:space="preserve" is put in the XML namespace so that readers keep white space in the
        // values.
        atts.addAttribute("http://www.w3.org/XML/1998/namespace", "space", "xml:space", "CDATA", "preserve");
        return atts;
    }

    /**
     * The attributes of the f element, which names the PDF file the data belongs to.
     */
    static Attributes hrefAttributes(String href)
    {
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "href", "href", "CDATA", href);
        return atts;
    }

    /**
     * The attributes of the ids element: the two parts of the document's file
     * identifier (the trailer's ID) as hex. A document without an ID gives none.
     */
    static Attributes idsAttributes(PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        AttributesImpl atts = new AttributesImpl();
        // With no trailer or no ID entry, id is null and the method returns an empty attribute
        // set.
        CosDictionary trailer = document.getCosDocument().getTrailer();
        CosObject id = (trailer == null) ? null : trailer.get(ASName.k_ID);
        if (id instanceof CosArray && ((CosArray) id).size() >= 2)
        {
            CosObject original = ((CosArray) id).get(0);
            CosObject modified = ((CosArray) id).get(1);
            // Both parts must be strings; if only one is, neither attribute is written.
            if (original instanceof CosString && modified instanceof CosString)
            {
                // The raw bytes are written as hex, so an ID string of bytes 01 FE becomes "01FE".
                atts.addAttribute("", "original", "original", "CDATA",
                    toHex(((CosString) original).byteArrayValue()));
                atts.addAttribute("", "modified", "modified", "CDATA",
                    toHex(((CosString) modified).byteArrayValue()));
            }
        }
        return atts;
    }
}

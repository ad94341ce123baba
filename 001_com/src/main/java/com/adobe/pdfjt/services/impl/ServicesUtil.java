/*
 * Holds static helpers used by the services. They convert bytes to and from uppercase hex text and
 * run a SAX reader through a transformer into an output stream. They also join numbers with a
 * separator and adjust text-decoration and vertical-align entries in a style map. No state is kept
 * between calls.
 */
package com.adobe.pdfjt.services.impl;

import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ServicesUtil
{
    /**
     * Utility to turn bytes into a string of hexadecimal values.
     * The bytes can be arbitrary.
     */
    public static String toHexString(final byte[] bytes)
    {
        // Each byte becomes exactly two characters, so the builder is sized to twice the array
        // length.
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            final String s = toHexString(bytes[i]);
            sb.append(s);
        }

        return sb.toString();
    }

    /**
     * Returns two uppercase hex digits for one byte: -1 is lifted to 255 and gives "FF", and 10
     * gives "0A" because values below 16 get a leading zero.
     */
    public static String toHexString(final byte b)
    {
        final StringBuilder sb = new StringBuilder(2);
        int bVal = b;
        if (bVal < 0) bVal += 256;
        if (bVal < 16) sb.append('0');

        final String hex = Integer.toHexString(bVal).toUpperCase();
        sb.append(hex);

        return sb.toString();
    }

    /**
     * This method takes a sequence of printable hex characters
     * [0-9A-F] and returns the corresponding raw bytes.
     */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static byte[] fromHexString(final String s)
    {
        // The buffer allows one byte per two characters. Characters below the space character are
        // skipped where a pair would start, so fewer bytes may be read. For "0A" followed by a
        // newline the buffer holds 1 and one byte is read.
        final byte[] bytes = new byte[s.length() / 2];
        int m = 0;
        for (int i = 0; i < s.length(); i += 2)
        {
            while (i < s.length() && s.charAt(i) < ' ') i++;
            if (i >= s.length()) break;
            final byte b = fromHexStr(s.substring(i, i + 2));
            bytes[m++] = b;
        }
        // Trims the result when skipped characters left unused slots at the end of the buffer.
        if (m < bytes.length)
        {
            // Create a properly sized array.
            final byte[] nBytes = new byte[m];
            System.arraycopy(bytes, 0, nBytes, 0, m);
            return nBytes;
        }
        return bytes;
    }

    public static byte fromHexStr(final String s)
    {
        // Parses in base 16 and keeps the low eight bits, so "FF" gives 255 and then the byte -1.
        return (byte)(Integer.parseInt(s, 16));
    }

    public static void transformToXML(
        final XMLReader xmlReader,
        final InputStream xsltStream,
        final OutputStream xmlStream)
        throws PDFInvalidXMLException
    {
        final TransformerFactory transformerFactory =
            TransformerFactory.newInstance();

        Transformer xslt;
        try
        {
            // No stylesheet is given, so this transformer copies the events from the SAX source to
            // the result unchanged.
            xslt = transformerFactory.newTransformer();
        }
        catch (final TransformerConfigurationException e)
        {
            // A configuration failure becomes an unchecked exception, while failures during the
            // transform itself are reported as PDFInvalidXMLException.
            throw new RuntimeException(e);
        }

        // The stream is the input that xmlReader parses, not a stylesheet; a null stream yields an
        // input source with no byte stream attached.
        final InputSource src = ((null == xsltStream) ? new InputSource()
                                                      : new InputSource(xsltStream));

        final SAXSource source = new SAXSource(xmlReader, src);
        final StreamResult result = new StreamResult(xmlStream);
        try
        {
            xslt.transform(source, result);
        }
        catch (final TransformerException e)
        {
            throw new PDFInvalidXMLException(e);
        }
    }

    /**
     * Puts the separator before every element except the first, using Java's double formatting.
     * For 1.0 and 2.5 with a space this gives "1.0 2.5", and an empty array gives an empty string.
     */
    public static String makeNumbersString(
        final double[] numberArray,
        final String separator)
    {
        final StringBuilder sb = new StringBuilder();
        String sep = "";
        for (int i = 0; i < numberArray.length; i++)
        {
            sb.append(sep);
            sb.append(numberArray[i]);
            sep = separator;
        }

        return sb.toString();
    }

    /**
     * Changes the map in place and returns the same instance. A null flag means no change for that
     * property. For text-decoration, two true flags give both values, two false flags remove the
     * entry, and otherwise the single true flag decides. When only one flag is non-null, that flag
     * alone sets or removes the entry.
     */
    public static HashMap<String, String> finalizeSpanMap(
        final HashMap<String, String> spanMap,
        final Boolean lineThrough,
        final Boolean underline,
        final Boolean superscript,
        final Boolean subscript)
    {
        if (lineThrough != null && underline != null)
        {
            if (lineThrough && underline)
            {
                spanMap.put("text-decoration", "underline line-through");
            }
            else if (lineThrough == false && underline == false)
            {
                spanMap.remove("text-decoration");
            }
            else
            {
                if (lineThrough)
                {
                    spanMap.put("text-decoration", "line-through");
                }
                else if (underline)
                {
                    spanMap.put("text-decoration", "underline");
                }
            }
        }
        else if (lineThrough != null)
        {
            if (lineThrough)
            {
                spanMap.put("text-decoration", "line-through");
            }
            else
            {
                spanMap.remove("text-decoration");
            }
        }
        else if (underline != null)
        {
            if (underline)
            {
                spanMap.put("text-decoration", "underline");
            }
            else
            {
                spanMap.remove("text-decoration");
            }
        }
        // With both flags set, superscript wins when both are true, and the entry is removed only
        // when both are false.
        if (superscript != null && subscript != null)
        {
            if (superscript == false && subscript == false)
            {
                spanMap.remove("vertical-align");
            }
            else
            {
                if (superscript)
                {
                    spanMap.put("vertical-align", "+0.0pt");
                }
                else if (subscript)
                {
                    spanMap.put("vertical-align", "-0.0pt");
                }
            }
        }
        else if (superscript != null || subscript != null)
        {
            if (superscript != null && superscript)
            {
                spanMap.put("vertical-align", "+0.0pt");
            }
            else if (subscript != null && subscript)
            {
                spanMap.put("vertical-align", "-0.0pt");
            }
            else
            {
                spanMap.remove("vertical-align");
            }
        }

        return spanMap;
    }

} // class

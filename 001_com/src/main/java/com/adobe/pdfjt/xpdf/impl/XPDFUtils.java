/*
 * Converts raw PDF string and name bytes to XML text plus an encoding label, and back again.
 * toXPDF tries ASCII, then BOM-marked UTF-16, then BOM-marked UTF-8, then PDFDocEncoding, and
 * keeps the first decoding that has no control characters; if none fits it falls back to Base64.
 * fromXPDF takes the same labels and restores the bytes, putting the BOM back. The ASName and
 * ASString helpers wrap this pair and report bad input through an XPDFErrorHandler.
 */
package com.adobe.pdfjt.xpdf.impl;

import com.adobe.pdfjt.core.filter.Base64Engine;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.PDFDocEncoding;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.xml.sax.SAXException;

public class XPDFUtils
{

    /**
     * Returns a two-element array of the text and its label. For example, bytes FE FF 00 41 fail
     * the ASCII test because 0xFE is above 0x7F, then decode as UTF-16 to give {"A", "UTF-16"};
     * fromXPDF("A", "UTF-16") yields FE FF 00 41 again.
     */
    public static String[] toXPDF(byte[] bb)
    {
        //
        // Try each encoding in turn, such that a string
        // containing only ASCII goes out as ASCII.
        //
        String res = decodeAscii(bb);
        if (res != null && isPrintable(res))
        {
            return new String[] { res, "ASCII" };
        }

        res = decodeUtf16(bb);
        if (res != null && isPrintable(res))
        {
            return new String[] { res, "UTF-16" };
        }

        res = decodeUtf8(bb);
        if (res != null && isPrintable(res))
        {
            return new String[] { res, "UTF-8" };
        }

        res = decodePdfDocEncoding(bb);
        if (res != null && isPrintable(res))
        {
            return new String[] { res, "PDFDocEncoding" };
        }

        // Base64 accepts any bytes, so this last branch always produces a result.
        res = encodeBase64(bb);
        return new String[] { res, "BASE64" };
    }


    /**
     * Rejects a string holding a char from U+0001 through U+001E other than tab, line feed or
     * carriage return; all other chars pass.
     */
    private static boolean isPrintable(String s)
    {
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // If this string contains a non-displayable control character, return false.
            if ('\0' < c && c < '\u001f' && c != '\t' && c != '\n' && c != '\r')
            {
                return false;
            }
        }

        return true;
    }


    /**
     * @return <code>null</code> if <code>bb</code> can't be represented in US-ASCII.
     */
    private static String decodeAscii(byte[] bb)
    {
        //
        // Look for invalid bytes
        //
        for (int i = 0; i < bb.length; i++)
                if ((0x20 > bb[i] || (bb[i] & 0xff) > 0x7f) &&
        						bb[i] != 0x9 && bb[i] != 0xa && bb[i] != 0xd)
                {
                    return null;
                }

        try
        {
            // Every byte here lies in 0x20 to 0x7F or is tab, LF or CR, because a byte of 0x80 or
            // more is negative in Java and fails the first test, so US-ASCII decoding maps each
            // byte to one char.
            return new String(bb, 0, bb.length, "US-ASCII");
        }
        catch (UnsupportedEncodingException ioe)
        {
            throw new RuntimeException("'US-ASCII' encoding not supported.", ioe);
        }
    }

    /**
     * One decoder is shared by all calls, and decoders keep state between uses, which is why
     * decodeUtf16 is synchronized.
     */
    private static final CharsetDecoder utf16Decoder = Charset.forName("UTF-16BE").newDecoder();
    static
    {
        // REPORT makes malformed input throw CharacterCodingException, which decodeUtf16 turns
        // into null.
        utf16Decoder.onMalformedInput(CodingErrorAction.REPORT);
    }

    /**
     * @return <code>null</code> if <code>bb</code> can't be represented in UTF-16.
     */
    private static synchronized String decodeUtf16(byte[] bb)
    {
        // Look for BOM
        if (bb.length < 2 || bb[0] != (byte) 0xfe || bb[1] != (byte) 0xff)
        {
            return null;
        }

        try
        {
            // Decodes only the bytes after the two-byte BOM, as big-endian UTF-16, so the BOM does
            // not appear in the text.
            return utf16Decoder.decode(ByteBuffer.wrap(bb, 2, bb.length - 2)).toString();
        }
        catch (CharacterCodingException e)
        {
            return null;
        }
    }

    /**
     * Shared UTF-8 decoder, guarded the same way by the synchronized decodeUtf8.
     */
    private static final CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder();
    static
    {
        utf8Decoder.onMalformedInput(CodingErrorAction.REPORT);
    }

    /**
     * @return <code>null</code> if <code>bb</code> can't be represented in UTF-8.
     */
    private static synchronized String decodeUtf8(byte[] bb)
    {
        // Look for BOM
        if (bb.length < 3 || bb[0] != (byte) 0xef
        		|| bb[1] != (byte) 0xbb || bb[2] != (byte) 0xbf)
        {
                return null;
        }

        try
        {
                // Skips the three-byte BOM; input without that BOM was already rejected above.
                return utf8Decoder.decode(ByteBuffer.wrap(bb, 3, bb.length - 3)).toString();
        }
        catch (CharacterCodingException e)
        {
                return null;
        }
    }

    /**
     * @return <code>null</code> if <code>bb</code> can't be represented in PDFDocEncoding.
     */
    private static String decodePdfDocEncoding(byte[] bb)
    {
        try
        {
            // A CharacterCodingException from PDFDocEncoding.decode means the bytes have no
            // PDFDocEncoding reading, so toXPDF moves on to Base64.
            return new String(PDFDocEncoding.decode(bb, 0, bb.length));
        }
        catch (CharacterCodingException cce)
        {
            return null;
        }
    }

    private static String encodeBase64(byte[] bb)
    {
        return new String(Base64Engine.encode(bb, 0, bb.length));
    }


    /**
     * Reverses toXPDF for one of its labels. A null label is treated as PDFDocEncoding, and an
     * unknown label gives null, which the ASName and ASString helpers report as an error.
     */
    public static byte[] fromXPDF(String data, String encoding)
    {
        try
        {
            if (encoding == null || "PDFDocEncoding".equals(encoding))
            {
                // Default
                return PDFDocEncoding.fromUnicodeString(data, false);
            }
            if ("UTF-8".equals(encoding))
            {
                byte[] bb = data.getBytes("UTF-8");
                // This label means the BOM-prefixed form, so the three BOM bytes are written first
                // and the encoded text is copied after them.
                byte[] res = new byte[bb.length + 3];
                res[0] = (byte) 0xef;
                res[1] = (byte) 0xbb;
                res[2] = (byte) 0xbf;
                System.arraycopy(bb, 0, res, 3, bb.length);
                return res;
            }
            if ("UTF-16".equals(encoding))
            {
                // Big-endian bytes with an explicit FE FF BOM, matching what decodeUtf16 requires
                // to recognise the string.
                byte[] bb = data.getBytes("UTF-16BE");
                byte[] res = new byte[bb.length + 2];
                res[0] = (byte) 0xfe;
                res[1] = (byte) 0xff;
                System.arraycopy(bb, 0, res, 2, bb.length);
                return res;
            }
            if ("ASCII".equals(encoding))
            {
                return data.getBytes("US-ASCII");
            }
            if ("BASE64".equals(encoding))
            {
                return Base64Engine.decode(data);
            }

            return null;
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new RuntimeException("UTF8 or UTF16 not supported", uee);
        }
    }

    public static String[] asNameToXPDF(ASName name)
    {
        return toXPDF(name.getBytes());
    }

    /**
     * Returns null, after reporting, when fromXPDF gives no bytes for the label.
     */
    public static ASName asNameFromXPDF(String str,
    		String encoding, XPDFErrorHandler errHandler)
        throws SAXException
    {
        byte[] bb = fromXPDF(str, encoding);
        if (null == bb)
        {
            errHandler.XPDFError("Illegal string ('"
                    + str + "') for encoding "
                    + encoding);
            return null;
        }


        // Each zero byte is reported and then replaced by 1, so a name is still built from the
        // rest of the input.
        for (int i = 0; i < bb.length; i++)
        {
            if (0 == bb[i])
            {
                errHandler.XPDFError("invalid ASName (contains U+"
                        + Integer.toHexString(bb[i]) + ")");
                bb[i] = 1;
            }
        }

        return ASName.getName(bb);
    }

    public static String[] asStringToXPDF(ASString value)
    {
        return toXPDF(value.getBytes());
    }


    /**
     * Like asNameFromXPDF, but passes zero bytes through unchanged into the ASString.
     */
    public static ASString asStringFromXPDF(String str, String encoding, XPDFErrorHandler errHandler)
        throws SAXException
    {
        byte[] bb = fromXPDF(str, encoding);
        if (null == bb)
        {
            errHandler.XPDFError("Illegal string ('" + str + "') for encoding " + encoding);
            return null;
        }

        return new ASString(bb);
    }

    private XPDFUtils() { }
}

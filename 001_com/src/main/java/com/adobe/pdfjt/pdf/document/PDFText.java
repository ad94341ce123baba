package com.adobe.pdfjt.pdf.document;

import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.PDFDocEncoding;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;

import java.io.IOException;

/**
 * Text value backed by either a COS string or a COS stream. The constructor rejects every other
 * COS type, so stringValue and byteArrayValue only ever see these two.
 */
public class PDFText extends PDFCosObject
{

    /**
     * Returns null when checkNullCosObject gives null. Otherwise it returns the cached wrapper, or
     * a new one. The new one throws if the object is neither a string nor a stream.
     */
    static public PDFText getInstance(CosObject cosObject) throws
                                                           PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        // See if we already have a cached instance.
        PDFText instance =
                PDFCosObject.getCachedInstance(cosObject, PDFText.class);
        if (instance == null)
        {
            instance = new PDFText(cosObject);
        }

        return instance;
    }

    private PDFText(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);

        int theType = cosObject.getType();

        // Check root cosObject type: only streams (7) and strings (4) are allowed.
        if ((theType != CosObject.t_Stream) && (theType != CosObject.t_String))
        {
            throw new PDFInvalidDocumentException("attempt to construct PDF text from non-text object");
        }
    }

    static public PDFText newInstance(PDFDocument pdfDocument, ASString asString)
            throws PDFInvalidDocumentException
    {
        CosObject cosObject = PDFCosObject.newCosString(pdfDocument, asString);
        return new PDFText(cosObject);
    }

    /**
     * Create a new PDFText instance by encoding unicodeString to PDFDocEncoding. If it contains
     * unicode characters that can't be encoded using PDFDocEncoding, the string is encoded as
     * UTF-16 instead.
     */
    static public PDFText newInstance(PDFDocument pdfDocument,
                                      String unicodeString,
                                      boolean asStream,
                                      boolean forceToUTF16Encoding)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        try
        {
            CosObject cosObj = null;
            // check if string contains unicode character that can not be encoded by PDFDocEncoding
            // if so, the string must be encoded as UTF-16 string
            forceToUTF16Encoding = forceToUTF16Encoding | !PDFDocEncoding.isPDFDocEncoding (unicodeString);

            // The flag is true when the caller forced it or the text has characters outside
            // PDFDocEncoding. Either way the bytes come out as UTF-16 rather than PDFDocEncoding.
            byte[] byteArrOfCharsVal = PDFDocEncoding.fromUnicodeString (unicodeString, forceToUTF16Encoding);

            // The encoded bytes are the same for both forms. Only the container differs: a stream
            // built from them, or a string object.
            if(asStream)
            {
                InputByteStream inStream = pdfDocument.getStreamManager().
                        getInputByteStream(byteArrOfCharsVal);
                cosObj = newCosStream(pdfDocument, inStream);
            }
            else
            {
                cosObj =
                        newCosString(pdfDocument, byteArrOfCharsVal);
            }
            return new PDFText(cosObj);
        }
        catch(IOException ioe)
        {
            // Only building the byte stream declares IOException. It is rethrown as the library's
            // checked type.
            throw new PDFIOException(ioe);
        }
    }

    /**
     * Create a new PDFText instance by encoding unicodeString to PDFDocEncoding. If it contains
     * unicode characters that can't be encoded using PDFDocEncoding, the string will be encoded as UTF16.
     * Strings longer than 32000 characters are stored as streams.
     *
     * @param unicodeString A String instance in Unicode.
     * @param forceUTF16 Whether the string is always encoded as UTF16.
     * @param pdfDocument A PDFDocument instance.
     * @return a PDFText instance.
     * @throws PDFIOException Thrown if an I/O error occurs.
     * @throws PDFSecurityException Thrown if there is an error with PDFDoc
     * security encoding/decoding.
     */
    static public PDFText newInstance(String unicodeString,
                                      boolean forceUTF16,
                                      PDFDocument pdfDocument)
            throws PDFIOException, PDFIOException,
                   PDFInvalidDocumentException, PDFSecurityException
    {
        // The limit is 8000*4 = 32000 chars, counted in Java chars rather than encoded bytes. A
        // string of exactly 32000 chars stays a string object even as UTF-16, whose bytes number
        // about twice that. A null string throws NullPointerException here.
        if (unicodeString.length() > 8000*4)
        {
            //Consider any string more than 32K as stream.
            return newInstance(pdfDocument, unicodeString, true, forceUTF16);
        }
        else
        {
            //Shorter strings are stored as string objects.
    	    return newInstance(pdfDocument, unicodeString, false, forceUTF16);
        }
    }

    /**
     * Create a new PDFText instance by encoding unicodeString to PDFDocEncoding. If it contains
     * unicode characters that can't be encoded using PDFDocEncoding, the string will be encoded as UTF16.
     *
     * @param pdfDocument A PDFDocument instance.
     * @param unicodeString A String instance in Unicode.
     * @return a PDFText instance.
     * @throws PDFIOException Thrown if an I/O error occurs.
     * @throws PDFSecurityException Thrown if there is an error with PDFDoc
     * security encoding/decoding.
     */
    static public PDFText newInstance(PDFDocument pdfDocument, String unicodeString)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        // Never forces UTF-16, so the 32000-char limit alone picks string or stream.
        return newInstance(unicodeString, false, pdfDocument);
    }

    /**
     * Create a new PDFText string instance by encoding unicodeString to PDFDocEncoding. If it contains
     * unicode characters that can't be encoded using PDFDocEncoding, the string will be encoded as UTF16.
     *
     * @param pdfDocument A PDFDocument where the PDFText should be created this PDFDocument
     * @param unicodeString A String in Unicode.
     * @return a PDFText instance.
     * @throws PDFIOException Thrown if an I/O error occurs.
     * @throws PDFSecurityException Thrown if there is an error with PDFDoc
     * security encoding/decoding.
     */
    static public PDFText createString(PDFDocument pdfDocument, String unicodeString)
        throws PDFInvalidDocumentException, PDFIOException,  PDFSecurityException
    {
        // Always makes a string object, whatever the length.
        return PDFText.newInstance(pdfDocument, unicodeString, false, false);
    }

    /**
     * Create a new PDFText stream instance by encoding unicodeString to PDFDocEncoding. If it contains
     * unicode characters that can't be encoded using PDFDocEncoding, the string will be encoded as UTF16.
     *
     * @param pdfDocument A PDFDocument where the PDFText should be created this PDFDocument
     * @param unicodeString A String in Unicode.
     * @return a PDFText instance.
     * @throws PDFIOException Thrown if an I/O error occurs.
     * @throws PDFSecurityException Thrown if there is an error with PDFDoc
     * security encoding/decoding.
     */
    static public PDFText createStream(PDFDocument pdfDocument, String unicodeString)
        throws PDFInvalidDocumentException, PDFIOException,  PDFSecurityException
    {
        // Always makes a stream object, whatever the length.
        return PDFText.newInstance(pdfDocument, unicodeString, true, false);
    }

    /**
     Returns the value of this instance as a string. If the value
     contains unicode characters, they will be decoded and represented
     in the returned string as appropriate unicode characters.
     If the value is a stream, its decoded content is used.
     @return The value of this instance
     @throws PDFInvalidDocumentException
     @throws PDFIOException
     @throws PDFSecurityException
     */
    public String stringValue()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        byte[] bytes = null;
        try
        {
            int type = getCosObject().getType();
            // 4: string, 7: stream
            if (type == CosObject.t_String)
            {
                bytes = ((CosString) getCosObject()).byteArrayValue();
            }
            else if (type == CosObject.t_Stream)
            {
                CosStream theStream = (CosStream) (this.getCosObject());
                // The decoded stream is closed in finally, so it is released even if reading it
                // throws.
                InputByteStream in = null;
                try
                {
                    in = theStream.getStreamDecoded();
                    bytes = com.adobe.internal.io.stream.IO.inputByteStreamToArray(in);
                }
                finally
                {
                    if (in!= null)
                    {
                        in.close();
                    }
                }
            }
        }
        catch(IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
        try
        {
            // Null bytes give a null result. A decoding failure is reported as
            // PDFInvalidDocumentException.
            return bytes != null ? PDFDocEncoding.toUnicodeString (bytes, 0, bytes.length) : null;
        }
        catch (PDFParseException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     Returns the value of this instance as a byte array. If the value
     is a stream, its decoded content is returned.
     @return The value of this instance
     @throws PDFInvalidDocumentException
     @throws PDFIOException
     */
    public byte[] byteArrayValue()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        byte[] bytes = null;
        try
        {
            int type = getCosObject().getType();

            // 4: string, 7: stream
            if (type == CosObject.t_String)
            {
                bytes = ((CosString) getCosObject()).byteArrayValue();
            }
            else if (type == CosObject.t_Stream)
            {
                CosStream theStream = (CosStream) (this.getCosObject());
                bytes = com.adobe.internal.io.stream.IO.inputByteStreamToArray(theStream.getStreamDecoded());
            }
        }
        catch(IOException ioe)
        {
            throw new PDFIOException(ioe);
        }

        return bytes;
    }

    /**
     Determines whether this string is UTF-16 encoded; that is,
     whether the string starts with the two byte sequence <0xfe 0xff>.
     @return true if this is a UTF-16 string, false if not.
     @throws PDFInvalidDocumentException
     @throws PDFIOException
     */
    public boolean isUTF16()
            throws PDFIOException, PDFInvalidDocumentException,
                   PDFSecurityException
    {
        // Tests the decoded string, not the raw bytes. Stream content is fully read and decoded
        // first, and the answer depends on the decoder keeping U+FEFF as the first char.
        return isUTF16( stringValue() );
    }

    /**
     * Determines whether this string is UTF-16 encoded; that is,
     * whether the string starts with the byte order mark U+FEFF.
     * @param value
     * @return A boolean indicating if this PDFText is UTF-16 encoded
     */
    public static boolean isUTF16(String value)
    {
        // An empty string is not UTF-16. A null value throws NullPointerException.
        return value.length() > 0 && value.charAt(0) == 0xfeff;
    }

    /**
     * Validate a string. In particular, check that the string has valid utf-8 :
     * <ul>
     * <li>only valid characters</li>
     * <li>correct number of bytes following a head byte</li>
     * </ul>
     * @param utf8Bytes
     * @return A boolean indicating if this PDFText is UTF-8 encoded
     */
    public static boolean isValidUTF8(byte[] utf8Bytes) {
        // The first byte is read without a length check, so an empty array throws
        // ArrayIndexOutOfBoundsException. bytes counts the unread bytes including the one being
        // read, so the guards below check for enough continuation bytes.
        int i=0;
        int bytes = utf8Bytes.length;
        long c = 0;
        do {
            int o = 0xFF & utf8Bytes[i++];
            // A zero byte sets c to 0, which stops the loop and makes the result false. Any NUL
            // makes the whole array invalid.
            if (o == 0x0)
                // NUL byte
                c = 0x0;
            else if (o <= 0x7F)
                // General byte
                c = o;
            else if ((o & 0xE0) == 0xC0) {
                // Leading byte w/ 2 total
                int o2=0;
                // A missing continuation byte leaves o2 at 0. That fails the 10xxxxxx test, so
                // truncated input is invalid.
                if (bytes>1) {
                    o2 = 0xFF & utf8Bytes[i++];
                }
                if ((o2 & 0xC0)==0x80) {
                    // Example: C3 A9 gives (0x03<<6)|0x29 = 0xE9.
                    c = ((o & 0x1F)<<6) | (o2 & 0x3F);
                    // Overlong two-byte forms are rejected. C1 81 would give 0x41, which is below
                    // 0x80.
                    if (c < 0x0080) {
                        c=-1;
                    }
                } else {
                    // bad
                    c = -1;
                }
            } else if ((o&0xF0) == 0xE0) {
                // Leading byte w/ 3 total
                int o2 = 0;
                if (bytes>1) {
                    o2 = 0xFF & utf8Bytes[i++];
                }
                if ((o2 & 0xC0)==0x80) {
                    int o3 = 0;
                    if (bytes>2) {
                        o3 = 0xFF & utf8Bytes[i++];
                    }
                    if ((o3 & 0xC0)==0x80) {
                        // Example: E2 82 AC gives 0x2000|0x80|0x2C = 0x20AC.
                        c = ((o & 0x0F)<<12) |
                                ((o2 & 0x3F)<<6) | (o3 & 0x3F);
                        // Overlong three-byte forms below 0x800 are rejected.
                        if (c < 0x0800) {
                            c=-1;
                        }

                    } else {
                        // bad
                        c = -1;
                    }

                } else {
                    // bad
                    c = -1;
                }
            } else if ((o&0xF8) == 0xF0) {
                // Leading byte w/ 4 total
                int o2 = 0;
                if (bytes>1) {
                    o2 = 0xFF & utf8Bytes[i++];
                }
                if ((o2 & 0xC0)==0x80) {
                    int o3 = 0;
                    if (bytes>2) {
                        o3 = 0xFF & utf8Bytes[i++];
                    }
                    if ((o3 & 0xC0)==0x80) {
                        int o4 = 0;
                        if (bytes>3) {
                            o4 = 0xFF & utf8Bytes[i++];
                        }
                        if ((o4 & 0xC0)==0x80)
                        {
                            // First the bits above the low ten are found, less 0x40. Scaling by
                            // 1024 and adding 0x10000 restores them. Example: F0 9F 98 80 gives
                            // 0x7D-0x40 = 0x3D, then 0x10000+0x3D*1024+0x200 = 0x1F600.
                            c=(  (o  & 0x07)<<8 | (o2 & 0x3F)<<2 |
                                    (o3 & 0x30)>>4 ) -0x40;
                            c=0x10000+c*1024+((o3& 0x0F)<<6 | o4 & 0x3F);
                            // Overlong four-byte forms land here. F0 80 80 80 yields 0.
                            if (c < 0x10000) {
                                c=-1;
                            }
                        } else {
                            // bad
                            c = -1;
                        }
                    } else {
                        // bad
                        c = -1;
                    }
                } else {
                    // bad
                    c = -1;
                }
            } else {
                // Invalid leading byte
                c = -1;
            }

            // c is 0 for NUL or -1 for a bad sequence. Both end the scan and both yield false.
            if (c<=0) {
                // Invalid input or a NUL byte ends the validation.
                break;
            }

            // Reject values that belong to surrogate pairs.
            if (c >= 0xD800 && c<=0xDFFF) {
                // Example: ED A0 80 decodes to 0xD800.
                c=-1;
                break;
            }
            // Reject values above the Unicode range.
            if (c > 0x10FFFF) {
                // bad
                c=-1;
                // Example: F4 90 80 80 decodes to 0x110000. Leads F5 to F7 also pass the four-byte
                // test and end here.
                break;
            }

            // The loop stops once no unread bytes remain.
            bytes = utf8Bytes.length - i;
        } while (c!=-1 && c!=0 && bytes>0);

        // True only if every sequence decoded to a nonzero value in range. The single byte 0x41
        // gives true.
        return ((c==-1||c==0) ? false:true);
    }

    /**
     * Only stream-backed text is affected; a string-backed value is left as is. The filter is
     * appended after any existing output filters.
     */
    public void setFilter(PDFFilterFlate flate)
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        CosObject streamCosObj = getCosObject();
        if(streamCosObj instanceof CosStream)
        {
            PDFStream obj = PDFStream.getInstance(streamCosObj);
            PDFFilterList filterList = obj.procureOutputFilters();
            filterList.add(flate);
            obj.setOutputFilters(filterList);
        }
    }
}

/*
 * Turns PDF COS syntax read from an InputByteStream into CosObject instances, or passes over the
 * same syntax without building anything. parseIndirectObject and parseObjectPlain work out a read
 * limit and call parseObject, which dispatches on the first non-whitespace byte to the number,
 * name, string, dictionary or stream, array, boolean, null and reference handling. Arrays and
 * dictionaries recurse through readArrayElements, which hands its growing list to parseObject so
 * that an R token can pop the two numbers before it. skipObject follows the same dispatch but
 * keeps nothing. The number and name readers consume one byte past their token and unget it, while
 * skipWhitespace returns a byte it has already consumed, which callers pass on as the first byte
 * of the next token.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.BooleanHolder;
import com.adobe.pdfjt.core.util.ByteOps;
import com.adobe.pdfjt.core.util.ParseOps;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contains helper methods for parsing COS objects out of a stream.
 */
public final class CosToken
{

    /**
     * Digit count above which the integer or fraction part of a real is converted through
     * BigDecimal instead of long arithmetic; it is also the starting capacity of the hex string
     * buffer.
     */
    private static final int MAX_GROUPING = 16;

    /**
     * Capacity a hex string buffer jumps to on its first growth; after that it doubles, so 16
     * grows to 4096, then 8192, then 16384.
     */
    private static final int GROWTH_SIZE = 4096;

    /**
     * Minimum float approaching to zero.
     */
    public static final BigDecimal MIN_FLOAT_APPROACHING_TO_ZERO = BigDecimal.valueOf(1.175E-38);

    /**
     * Maximum float.
     */
    public static final BigDecimal MAX_REAL = BigDecimal.valueOf(3.4028234663852886E38);

    /**
     * Per-thread reusable buffer for readName, held through a SoftReference so the garbage
     * collector may reclaim it under memory pressure; readName installs a fresh or larger buffer
     * when the old one is cleared or too small.
     */
    private static ThreadLocal<SoftReference<byte[]>> scratchBuffers = new ThreadLocal()
    {

        protected synchronized SoftReference<byte[]> newBuffer()
        {

            return new SoftReference<>(new byte[1024]);
        }

        // ThreadLocal.get calls this when the thread has no value, including right after remove(),
        // so each such call yields a new 1024-byte buffer.
        @Override
        protected Object initialValue()
        {

            return newBuffer();
        }
    };

    /**
     * All members are static helpers, so the class is never instantiated.
     */
    private CosToken()
    {
        // do not construct
    }

    /**
     * Reads an "objNum gen obj" header whose first byte b has already been consumed and returns
     * {object number, generation}. Example: "12 0 obj" with b = '1' gives {12, 0}; a real such as
     * 12.7 would be truncated to 12 by intValue. Anything other than obj after the numbers throws,
     * with the position of the last byte read.
     */
    static int[] readObjectHeader(CosDocument doc,
                                  InputByteStream stream,
                                  byte b) throws PDFCosParseException, IOException
    {

        int[] ret = new int[2];
        ret[0] = readNumber(stream, b).intValue();
        // readNumber leaves the stream on the byte after the number, so this consumes the
        // separator and returns the first byte of the generation.
        b = skipWhitespace(stream);
        ret[1] = readNumber(stream, b).intValue();
        b = skipWhitespace(stream);
        if (b != 111 || // 'o'
            stream.read() != 98 || // 'b'
            stream.read() != 106) { // 'j'
            throw new PDFCosParseException("Expected 'obj' : " +
                                           Long.toString(stream.getPosition() - 1L));
        }
        return ret;
    }

    /**
     * Scans forward to the next 'o' without checking any numbers, then requires "bj" right after
     * it; the first 'o' found must begin "obj" or this throws. On return the stream sits just
     * after "obj".
     */
    static void skipObjectHeader(CosDocument doc,
                                 InputByteStream stream,
                                 byte b) throws PDFCosParseException, IOException
    {

        while (true) {
            b = (byte) stream.read();
            if (b != 111) { // 'o'
                continue;
            }
            b = (byte) stream.read();
            if (b != 98 || // 'b'
                (b = (byte) stream.read()) != 106) { // 'j'
                throw new PDFCosParseException("Expected 'obj' : " +
                                               Long.toString(stream.getPosition() - 1L));
            }
            return;
        }
    }

    /**
     * Parses an object body after its header, allowing a dictionary to be followed by stream data.
     * The stream limit in objectInfo is measured from objectInfo.getPos(), so it is moved to the
     * current position: with pos 1000, limit 1500 and the stream at 1010, limit becomes 1510, 500
     * bytes from here.
     */
    static CosObject parseIndirectObject(CosDocument doc,
                                         InputByteStream stream,
                                         CosObjectInfo objectInfo) throws PDFCosParseException,
                                                                          IOException,
                                                                          PDFSecurityException,
                                                                          PDFIOException
    {

        CosObject obj = null;
        try {
            long limit = Long.MAX_VALUE;
            if (objectInfo != null && objectInfo.getStreamLimit() != Long.MAX_VALUE) {
                limit = stream.getPosition() + (objectInfo.getStreamLimit() - objectInfo.getPos());
            }
            obj = parseObject(doc,
                              stream,
                              skipWhitespace(stream),
                              objectInfo,
                              null,
                              true,
                              limit);
        } finally {
            // obj is still null both when parsing returns null and when it throws, so the object
            // info is cleared in either case.
            if (obj == null && objectInfo != null) {
                objectInfo.clearObject();
            }
        }
        return obj;
    }

    /**
     * Same limit arithmetic as parseIndirectObject, but streams are not allowed, so a dictionary
     * followed by the stream keyword yields a plain CosDictionary; objectInfo is not cleared on
     * failure.
     */
    static CosObject parseObjectPlain(CosDocument doc,
                                      InputByteStream stream,
                                      CosObjectInfo objectInfo) throws PDFCosParseException,
                                                                       IOException,
                                                                       PDFSecurityException,
                                                                       PDFIOException
    {

        long limit = Long.MAX_VALUE;
        if (objectInfo != null && objectInfo.getStreamLimit() != Long.MAX_VALUE) {
            limit = stream.getPosition() + (objectInfo.getStreamLimit() - objectInfo.getPos());
        }
        return parseObject(doc,
                           stream,
                           skipWhitespace(stream),
                           objectInfo,
                           null,
                           false,
                           limit);
    }

    /**
     * Called after '[' has been consumed; the closing ']' is consumed by the skipWhitespace inside
     * readArrayElements. Returns null when any element parse returns null.
     */
    private static ArrayList readArray(CosDocument doc,
                                       InputByteStream stream,
                                       long limit) throws PDFCosParseException,
                                                          PDFSecurityException,
                                                          IOException,
                                                          PDFIOException
    {

        return readArrayElements(doc, stream, (byte) ']', limit);
    }

    /**
     * Passes over the elements up to and including ']' without building objects.
     */
    private static void skipArray(CosDocument doc,
                                  InputByteStream stream) throws PDFCosParseException,
                                                                 PDFSecurityException,
                                                                 IOException,
                                                                 PDFIOException
    {

        skipObjects(doc, stream, (byte) ']');
    }

    /**
     * Called after "<<"; element collection stops at the first '>', which is consumed, and the
     * next byte must be a second '>'. Elements are then paired key, value in document order into a
     * LinkedHashMap, which keeps that order. Returns null when any element parse returns null.
     */
    private static Map readDictionary(CosDocument doc,
                                      InputByteStream stream,
                                      long limit) throws PDFCosParseException,
                                                         IOException,
                                                         IOException,
                                                         PDFSecurityException,
                                                         PDFIOException
    {

        ArrayList elems = readArrayElements(doc, stream, (byte) '>', limit);

        // The caller turns a null result into a CosNull and places it on the repair list.
        if (elems == null) {
            return null;
        }

        byte c = (byte) stream.read();
        if (c != '>') {
            throw new PDFCosParseException("Expected '>' but got '" + c + "'.");
        }

        Map map = new LinkedHashMap();
        for (Iterator iter = elems.iterator(); iter.hasNext(); ) {
            CosObject key = (CosObject) iter.next();

            // A name key takes the following element as its value; if a name is the last element,
            // iter.next() throws NoSuchElementException.
            if (key instanceof CosName) {
                ASName name = ((CosName) key).nameValue();
                Object value = iter.next();

                // Keys whose value is the null object are left out, so "/K null" reads the same as
                // no /K entry.
                if (!(value instanceof CosNull)) {
                    map.put(name, value);
                }
            } else {
                // A non-name in key position is stored under the null key and no value is taken,
                // so the element after it is read as a key; a later such element replaces an
                // earlier one.
                map.put(null, key);
            }
        }

        return map;
    }

    /**
     * Passes over the elements up to the first '>', then consumes one more byte without checking
     * that it is '>'.
     */
    private static void skipDictionary(CosDocument doc,
                                       InputByteStream stream) throws PDFCosParseException,
                                                                      IOException,
                                                                      IOException,
                                                                      PDFSecurityException,
                                                                      PDFIOException
    {

        skipObjects(doc, stream, (byte) '>');
        stream.read();
    }

    /**
     * Reads one byte and converts it; a byte that is not a hex digit throws.
     */
    private static byte readHexDigit(InputByteStream stream) throws PDFCosParseException, IOException
    {

        return toHexDigit((byte) stream.read());
    }

    /**
     * Parses a hex string.
     *
     * @param stream The stream to parse.
     * @param nextChar Set to indicate if the parser encountered a '>'.
     *
     */
    private static byte[] readHexString(final InputByteStream stream,
                                        final boolean[] nextChar) throws PDFCosParseException,
                                                                         IOException
    {

        // Called after '<'; decodes pairs of hex digits, with whitespace allowed around either
        // digit, until '>' or end of stream, and consumes the closing '>'. Example: "<41 4>" gives
        // {0x41, 0x40} with nextChar[0] true, while "<4142>" gives {0x41, 0x42} with nextChar[0]
        // false. nextChar[0] is set only when an odd final digit was padded with 0.
        int size = MAX_GROUPING;
        int len = 0;
        byte[] ret = new byte[size];
        byte c = (byte) stream.read();
        while (c != -1 &&
               // not hit end of stream
               (c != '>')) { // not end of hex string

            // get 1st digit - eat whitespace hopping that the next digit is present
            while (c != -1 && ByteOps.isWhitespace(c)) {
                c = (byte) stream.read();
            }
            if (c == '>' || c == -1) {
                break;
            }

            // A byte that is neither whitespace, '>' nor a hex digit throws here.
            byte first = toHexDigit(c);

            // get second digit - eat whitespace hopping that the next digit is present
            c = (byte) stream.read();
            while (c != -1 && ByteOps.isWhitespace(c)) {
                c = (byte) stream.read();
            }

            byte second;
            if (c != -1 && c != '>') {
                second = toHexDigit(c);
            } else {
                second = 0;
            }

            // Grows before writing: 16 jumps to GROWTH_SIZE, larger sizes double, and len bytes
            // are copied across.
            if (len >= size) {
                size = size >= GROWTH_SIZE ? size * 2 : GROWTH_SIZE;

                byte[] temp = new byte[size];
                System.arraycopy(ret, 0, temp, 0, len);
                ret = temp;
            }
            // a missing second digit counts as 0
            ret[len++] = (byte) (first * 16 + second);

            // Reaching '>' or end of stream where a second digit was expected means an odd digit
            // count, which is what nextChar reports.
            if (c == '>' || c == -1) {
                nextChar[0] = true;
                break;
            }
            c = (byte) stream.read();
        }

        // Trims to the exact length so callers can use ret.length as the byte count; "<>" gives an
        // empty array.
        if (len < ret.length) {
            byte[] shrink = new byte[len];

            System.arraycopy(ret, 0, shrink, 0, len);
            ret = shrink;
        }

        return ret;
    }

    /**
     * Passes over a hex string after '<' by consuming bytes two at a time after leading
     * whitespace, returning as soon as '>' is read; digits are not validated, and the '>' is
     * consumed.
     */
    private static void skipHexString(InputByteStream stream) throws PDFCosParseException, IOException
    {

        byte c = (byte) stream.read();
        while (c != -1) { // not hit end of stream

            while (ByteOps.isWhitespace(c)) {
                c = (byte) stream.read();
            }

            if (c == '>') {
                return;
            }

            c = (byte) stream.read();

            if (c == '>') {
                return;
            }

            c = (byte) stream.read();
        }
    }

    /**
     * Returns the ordinality of a byte representing a Hex Digit (0-9,A-F,a-f)
     *
     * @param b The byte to convert to Hex digit.
     *
     */
    public static byte toHexDigit(byte b) throws PDFCosParseException
    {

        // Examples: '7' gives 7, 'c' and 'C' give 12; any other byte throws with its signed value
        // in the message.
        int x;

        if (b >= '0' && b <= '9') {
            x = b - '0';
        } else if (b >= 'A' && b <= 'F') {
            x = b - 'A' + 10;
        } else if (b >= 'a' && b <= 'f') {
            x = b - 'a' + 10;
        } else {
            throw new PDFCosParseException("Expected Hex Digit" + " - instead got " + Byte.toString(b));
        }
        return (byte) x;
    }

    /**
     * Called after '/' has been consumed; copies regular bytes into the per-thread scratch buffer,
     * decoding #xx escapes, and ungets the delimiter that ends the name. Example: "/A#20B " yields
     * the three bytes 'A', 0x20, 'B'.
     */
    private static ASName readName(InputByteStream stream) throws PDFCosParseException, IOException
    {

        SoftReference<byte[]> bufferRef = scratchBuffers.get();
        byte[] b = bufferRef.get();

        // The soft reference was cleared; remove() makes the next get() call initialValue, which
        // supplies a new buffer.
        if (b == null) {
            scratchBuffers.remove();
            bufferRef = scratchBuffers.get();
            b = bufferRef.get();
        }

        int count = 0;

        int c = stream.read();
        while (c != -1 && ByteOps.isRegular((byte) c)) {
            // Doubles the buffer when full and stores the larger one for this thread, so later
            // names start with the bigger buffer.
            if (count == b.length) {
                byte[] t = new byte[b.length * 2];
                System.arraycopy(b, 0, t, 0, b.length);
                b = t;
                bufferRef = new SoftReference<>(b);
                scratchBuffers.set(bufferRef);
            }

            // translate #xx
            if (c == '#') {
                // Peeks one byte with read and unget; a '#' not followed by a hex digit is kept as
                // a literal '#', while "#4" followed by a non-hex byte throws in readHexDigit.
                int dig = stream.read();
                stream.unget();
                if (ByteOps.isHexDigit((byte) dig)) {
                    c = readHexDigit(stream);
                    c *= 16;
                    c += readHexDigit(stream);
                }
            }
            b[count++] = (byte) c;
            c = stream.read();
        }

        // Ungets only when a byte was actually read, leaving the stream on the delimiter.
        if (c != -1) {
            stream.unget();
        }

        return ASName.getName(b, 0, count);
    }

    /**
     * Same scan as readName without storing bytes; escapes are still decoded, so a malformed #x
     * throws here too.
     */
    private static void skipName(InputByteStream stream) throws PDFCosParseException, IOException
    {

        int c = stream.read();

        while (c != -1 && ByteOps.isRegular((byte) c)) {
            // translate #xx
            if (c == '#') {
                int dig = stream.read();
                stream.unget();
                if (ByteOps.isHexDigit((byte) dig)) {
                    c = readHexDigit(stream);
                    c *= 16;
                    c += readHexDigit(stream);
                }
            }
            c = stream.read();
        }

        if (c != -1) {
            stream.unget();
        }
    }

    /**
     * Reads a number whose first byte b is already consumed, returning an Integer when there is no
     * '.' and a Double otherwise; exponents are not recognised. The stream is left on the byte
     * after the number.
     */
    static Number readNumber(InputByteStream stream, byte b) throws PDFCosParseException, IOException
    {

        int sign = 1;
        long x = 0; // before dec point
        long y = 0; // after dec point
        long z = 1; // after dec point

        boolean isReal = false;
        // pos is the offset just after b; it advances past leading zeros and marks where the text
        // re-read on the BigDecimal path begins.
        long pos = stream.getPosition();
        byte firstByte = b;
        // preChar is 1 when b itself counts toward the integer digit total and 0 when b is a sign
        // or a leading '0'.
        long preChar = 1;
        if (b == '-') {
            sign = -1;
            preChar = 0;
            b = (byte) stream.read();
        } else if (b == '+') {
            sign = 1;
            preChar = 0;
            b = (byte) stream.read();
        } else if (b == '0') {
            preChar = 0;
            b = (byte) stream.read();
        }

        // Leading zeros add nothing to x; moving pos past each keeps them out of the re-read text
        // and out of intlen.
        while (ByteOps.isDigit(b) && b == '0') {
            pos++;
            b = (byte) stream.read();
        }
        while (ByteOps.isDigit(b)) {
            x = x * 10 + (b - '0');
            b = (byte) stream.read();
        }
        // intlen is the count of integer digits after sign and leading zeros, and fullLen is the
        // byte count from pos through the '.'. Example "12.5" with b = '1': the stream is at pos +
        // 2 after '.', so intlen = 1 + 1 = 2 and fullLen = 2; the fraction gives y = 5, z = 10,
        // and the value is 12 + 5/10 = 12.5.
        if (b == '.') {
            isReal = true;
            long start = pos;
            long intlen = preChar + (stream.getPosition() - start - 1);
            int fullLen = (int) (stream.getPosition() - start);

            long digtLen = 0;
            b = (byte) stream.read();
            // At most 16 fraction digits are accumulated, keeping z at or below 10^16 so it fits
            // in a long.
            while (ByteOps.isDigit(b) && digtLen < 16) {
                digtLen++;
                y = y * 10 + (b - '0');
                z *= 10;
                b = (byte) stream.read();
            }

            // After 16 digits, trailing zeros alone reset digtLen to 16 so they do not force the
            // BigDecimal path; any later nonzero digit makes every remaining digit count, pushing
            // digtLen past 16.
            if (digtLen == 16) {
                while (ByteOps.isDigit(b) && b == '0') {
                    digtLen++;
                    b = (byte) stream.read();
                }
                if (ByteOps.isDigit(b)) {
                    while (ByteOps.isDigit(b)) {
                        digtLen++;
                        b = (byte) stream.read();
                    }
                } else {
                    digtLen = 16;
                }
            }

            // A digit run followed directly by a regular byte such as a letter is rejected;
            // whitespace or a delimiter ends the number.
            if (ByteOps.isRegular(b)) {
                throw new PDFCosParseException("Unexpected character at position " +
                                               Long.toString(stream.getPosition() - 1));
            }


            // When either part is longer than 16 digits, the literal is re-read from the stream
            // starting at pos for fullLen + digtLen bytes, with firstByte put in front so the sign
            // or first digit is included.
            if (intlen > MAX_GROUPING || digtLen > MAX_GROUPING) {
                // The return inside this block skips the unget at the end of the method, so the
                // terminating byte is pushed back here first.
                stream.unget();
                // stream will be sliced and result be converted to String
                InputByteStream slicedStream = null;
                InputStream is = null;
                try {
                    // do not convert the stream, since we need to convert it
                    // ourselves
                    // It means we should read it in, and convert it later.
                    int nFract = (int) (fullLen + digtLen);
                    byte[] bArr = new byte[nFract + 1];

                    slicedStream = stream.slice(pos, nFract);
                    is = slicedStream.toInputStream();
                    is.read(bArr, 1, nFract);
                    bArr[0] = firstByte;
                    BigDecimal aBigDecimal = new BigDecimal(new String(bArr));
                    // Values beyond ±MAX_REAL throw; nonzero magnitudes below
                    // MIN_FLOAT_APPROACHING_TO_ZERO collapse to zero; anything else becomes the
                    // nearest double.
                    if (aBigDecimal != null &&
                        (aBigDecimal.compareTo(MAX_REAL) == 1 || aBigDecimal.compareTo(MAX_REAL.negate()) == -1)) {
                        PDFCosParseException e = new PDFCosParseException("Number in document" +
                                                                          " is out of the range" + " \u00b13.403" +
                                                                          " \u00d7 10^38");
                        e.addErrorType(PDFCosParseException.CosParseErrorType.NumberParseError);
                        throw e;
                    } else if (aBigDecimal != null &&
                               aBigDecimal.compareTo(MIN_FLOAT_APPROACHING_TO_ZERO) == -1 &&
                               aBigDecimal.compareTo(MIN_FLOAT_APPROACHING_TO_ZERO.negate()) == 1) {
                        // Gives 0.0, or -0.0 when sign is -1.
                        return new Double(sign * 0.00D);
                    }

                    return aBigDecimal.doubleValue();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } finally {
                        if (slicedStream != null) {
                            slicedStream.close();
                        }
                    }
                }
            }
        }

        Number num;
        if (!isReal) {
            // Positive integers may reach 2147483647 and negative ones a magnitude of 2147483648.
            // Example: "-2147483648" has sign -1 and x = 2147483648, so the test passes; (int) x
            // is -2147483648, and multiplying by -1 wraps back to -2147483648.
            if (((sign != 1) || (x > 2147483647L)) && ((sign != -1) || (x > 2147483648L))) {
                PDFCosParseException e = new PDFCosParseException("Number in document is either greater than" + " " +
                                                                  "2,147,483,647 OR less " + "than -2,147," +
                                                                  "483,648");
                e.addErrorType(PDFCosParseException.CosParseErrorType.NumberParseError);
                throw e;
            }

            num = sign * (int) x;
        } else {
            // Combines the parts as a double; for "12.5", 12 + 5.0 / 10.
            num = new Double(sign * (x + ((double) y) / z));
        }

        // Only the integer path needs this check here; reals were already checked above, and b has
        // not changed since.
        if (ByteOps.isRegular(b)) {
            throw new PDFCosParseException("Unexpected character at position " +
                                           Long.toString(stream.getPosition() - 1));
        }

        // Pushes back the byte that ended the number.
        stream.unget();

        return num;
    }

    /**
     * Parses a whole number held in a byte array. With a null exponentHolder an 'e' is not
     * expanded and ends up rejected as a trailing regular byte; otherwise the holder is set true
     * when an exponent is applied.
     */
    static Number parseNumber(byte[] bArr,
                              BooleanHolder exponentHolder) throws PDFCosParseException
    {

        return parseNumberInternal(bArr, false, exponentHolder);
    }

    /**
     *
     * @param bArr The byte array to parse a number from.
     * @param parsingExponent Whether the array holds the exponent of a number.
     * @param exponentHolder An indication of the use of an exponent internally.
     * @return A number parsed from the byte array.
     * @throws PDFCosParseException.
     */
    private static Number parseNumberInternal(final byte[] bArr,
                                              final boolean parsingExponent,
                                              final BooleanHolder exponentHolder) throws PDFCosParseException
    {

        // Uses the same digit rules as readNumber but reads bArr by index; running off the end
        // sets b to ' ', so the array end acts like a delimiter.
        int len = bArr.length;

        int index = 0;
        byte b;
        int sign = 1;
        long x = 0; // before decimal point
        long y = 0; // after decimal point
        long z = 1; // after decimal point
        boolean isReal = false;
        long intlen = 0;
        Number num = null;

        // An empty array, or a lone sign, throws.
        if (index == len) {
            throw new PDFCosParseException("Empty number string");
        }
        b = bArr[index++];
        if (b == '-') {
            sign = -1;
            if (index == len) {
                throw new PDFCosParseException("Non-numeric number string");
            }
            b = bArr[index++];
        } else if (b == '+') {
            sign = 1;
            if (index == len) {
                throw new PDFCosParseException("Non-numeric number string");
            }
            b = bArr[index++];
        }
        // Leading zeros are skipped; "000" ends with x = 0 and returns Integer 0.
        while (ByteOps.isDigit(b) && b == '0') {
            if (index == len) {
                b = ' '; // number consists of zeros only
                break;
            }
            b = bArr[index++];
        }
        while (ByteOps.isDigit(b)) {
            x = x * 10 + (b - '0');
            intlen++;
            if (index == len) {
                b = ' '; // number has no trailing characters at all
                break;
            }
            b = bArr[index++];
        }
        // limit skips trailing zero bytes and trailing '0' digits, so "2.500" reads as 2.5 and
        // digtLen counts only significant fraction digits; limit + 1 is also the text length later
        // given to BigDecimal.
        if (b == '.') {
            isReal = true;
            long digtLen = 0;
            b = ' ';

            // trailing zero bytes and zero digits are not parsed
            int limit = len - 1;
            if (index < len) {
                byte bb = bArr[limit];

                while (bb == 0) {
                    limit--;
                    bb = bArr[limit];
                }

                while (ByteOps.isDigit(bb)) {
                    if (bb != '0') {
                        break;
                    }
                    limit--;
                    bb = bArr[limit];
                }
                b = bArr[index++];

                while (ByteOps.isDigit(b)) {
                    digtLen++;
                    y = y * 10 + (b - '0');
                    z *= 10;
                    if (index > limit) {
                        b = ' ';
                        break;
                    }
                    b = bArr[index++];
                }
            }
            // A bare "." with no digits on either side is rejected when a regular byte follows it.
            if (digtLen != 0 || intlen != 0) {
                // OK
            } else {
                if (ByteOps.isDigit(b)) {
                } else if (ByteOps.isRegular(b)) {
                    throw new PDFCosParseException("Non-numeric number string");
                }
            }
            // The long-digit case parses the text up to limit with BigDecimal and applies the same
            // range rules as readNumber; the substring keeps any leading sign.
            if (intlen > MAX_GROUPING || digtLen > MAX_GROUPING) {
                String aString = new String(bArr).substring(0, limit + 1);
                BigDecimal aBigDecimal = new BigDecimal(aString);
                if (aBigDecimal != null &&
                    (aBigDecimal.compareTo(MAX_REAL) == 1 || aBigDecimal.compareTo(MAX_REAL.negate()) == -1)) {
                    PDFCosParseException e = new PDFCosParseException("Number in document" + " is out of the range" +
                                                                      " \u00b13.403" + " \u00d7 10^38");
                    e.addErrorType(PDFCosParseException.CosParseErrorType.NumberParseError);
                    throw e;
                } else if (aBigDecimal != null &&
                           aBigDecimal.compareTo(MIN_FLOAT_APPROACHING_TO_ZERO) == -1 &&
                           aBigDecimal.compareTo(MIN_FLOAT_APPROACHING_TO_ZERO.negate()) == 1) {
                    return new Double(sign * 0.00D);
                }
                return aBigDecimal.doubleValue();
            }
        }

        if (!isReal) {
            if (((sign != 1) || (x > 2147483647L)) && ((sign != -1) || (x > 2147483648L))) {
                PDFCosParseException e = new PDFCosParseException("Number in document" +
                                                                  " is either greater than 2,147,483,647" +
                                                                  " OR less than -2,147,483,648");
                e.addErrorType(PDFCosParseException.CosParseErrorType.NumberParseError);
                throw e;
            }
            num = sign * (int) x;
        } else {
            num = new Double(sign * (x + ((double) y) / z));
        }

        // Exponents are expanded only at the top level; the recursive call passes parsingExponent
        // true so a second 'e' is not expanded. Example "1.5e2": the mantissa stops at 'e' with
        // index just after it, the remainder "2" parses to 2, and the result is 1.5 × 10^2 = 150.0
        // as a Double.
        if (!parsingExponent) {
            // if the next character is an 'e' it introduces an exponent
            if (b == 'e') {
                // the holder reports whether an exponent was found and decoded
                if (exponentHolder != null) {
                    // Create a sub-array
                    byte[] exprIon = new byte[len - index];

                    System.arraycopy(bArr, index, exprIon, 0, exprIon.length);
                    Number tempNum = null;
                    try {
                        tempNum = parseNumberInternal(exprIon, true, exponentHolder);
                    } catch (Exception e) {
                        throw new PDFCosParseException("Non-numeric number string");
                    }
                    num = new Double(num.doubleValue() * Math.pow(10, tempNum.doubleValue()));

                    // reject results beyond the range of int or real numbers
                    double value = num.doubleValue();
                    // Values that are not whole numbers within int range must lie within
                    // ±MAX_REAL; for example 1e40 has intValue 2147483647, differs from it,
                    // exceeds MAX_REAL and throws.
                    if (value != num.intValue()) {
                        if (value > MAX_REAL.doubleValue() || value < MAX_REAL.negate().doubleValue()) {
                            throw new PDFCosParseException("Non-numeric number string");
                        }
                    } else if (value > 2.147483647E09 || value < -2.147483648E09) {
                        throw new PDFCosParseException("Non-numeric number string");
                    }

                    exponentHolder.setValue(true);
                    // Makes the final trailing-byte check look at the last byte of the exponent
                    // text.
                    b = bArr[len - 1];
                }
            }
        }

        // if we get here then everything else is fine (this is a number), but
        // we have read it from the array and find some garbage at the end of
        // the string that we can't parse or compute we flag the use of that via
        // ByteOps.isRegular
        if (!ByteOps.isDigit(b)) {
            // A trailing non-digit regular byte such as a letter rejects the string; whitespace or
            // a delimiter is tolerated.
            if (ByteOps.isRegular(b)) {
                // handle errors as before
                throw new PDFCosParseException("Non-numeric number string");
            }
        }
        return num;
    }

    /**
     * Reads up to a CR or LF and consumes that terminator, treating CRLF as one; with forToc a
     * space also ends the line and is consumed. Example: "0 10\r\n" with forToc true returns "0".
     */
    static String readLine(final InputByteStream stream, final boolean forToc) throws IOException
    {

        StringBuilder sb = new StringBuilder();
        int c = (byte) stream.read();
        while (c != '\r' && c != '\n' && (!forToc || c != ' ') && !(c == -1 && stream.eof())) {
            sb.append((char) c);
            c = stream.read();
        }
        // A CR followed by LF consumes both; any other following byte is pushed back.
        if (c == '\r') {
            if (stream.read() != '\n') {
                stream.unget();
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first byte that is neither whitespace nor part of a comment, already consumed. A
     * '%' comment is skipped through its CR or LF, then scanning resumes; for "  % note\n /A" it
     * returns '/'. End of stream inside a comment throws.
     */
    public static byte skipWhitespace(InputByteStream stream) throws IOException, PDFCosParseException
    {

        while (true) {
            byte c = (byte) stream.read();
            if (!ByteOps.isWhitespace(c)) {
                if (c == '%') {
                    do {
                        c = (byte) stream.read();
                        if (c == -1 && stream.eof()) {
                            throw new PDFCosParseException("Read past EOF");
                        }
                    } while (c != '\r' && c != '\n');
                } else {
                    return c;
                }
            }
        }
    }

    /**
     * Copies b and the following digit, sign and '.' bytes into number starting at count until the
     * array is full, then pushes back the byte that stopped the copy. Returns the new count.
     */
    private static int readNumberChars(byte[] number,
                                       InputByteStream stream,
                                       byte b,
                                       int count) throws IOException
    {

        do {
            // recall count may begin > 0
            number[count++] = b;
            b = (byte) stream.read();
        } while (count < number.length && (ByteOps.isDigit(b) || b == '+' || b == '-' || b == '.'));

        if (b != -1) {
            stream.unget();
        }

        // The array filled while number bytes were still coming; the rest are read and discarded,
        // so at most number.length bytes are kept.
        if (ByteOps.isDigit(b) || b == '+' || b == '-' || b == '.') {
            do {
                b = (byte) stream.read();
            } while (ByteOps.isDigit(b) || b == '+' || b == '-' || b == '.');

            if (b != -1) {
                stream.unget();
            }
        }

        return count;
    }

    /**
     * Parse a COS object from the stream.
     *
     * @param b First byte of the object.
     * @param stream The stream from which to read the object.
     * @param objs The objects read so far in the enclosing container, or null if not in a container object.
     * @param objectInfo Information about the object that is currently being read.
     * @param limit The position within the stream up to which this object may be read.
     *
     * @return The object.
     * @throws PDFCosParseException
     * @throws IOException
     * @throws PDFSecurityException
     * @throws PDFIOException
     */
    private static CosObject parseObject(CosDocument doc,
                                         InputByteStream stream,
                                         byte b,
                                         CosObjectInfo objectInfo,
                                         ArrayList objs,
                                         boolean streamAllowed,
                                         long limit) throws PDFCosParseException,
                                                            IOException,
                                                            PDFSecurityException,
                                                            IOException,
                                                            PDFIOException
    {

        CosObject obj = null;

        // A number is collected into a 64-byte array, extended with 'e' and an exponent when 'e'
        // is followed by a digit or sign, and the array, zero-padded past count, goes to
        // CosNumeric. Example: "1.5e2 " fills "1.5e2" followed by zero bytes.
        if (ByteOps.isDigit(b) || b == '+' || b == '-' || b == '.') {
            byte[] number = new byte[64];
            int count = readNumberChars(number, stream, b, 0);

            // Reads the byte after the number text to check for an exponent.
            b = (byte) stream.read();
            if (b == 'e' && !stream.eof()) {
                b = (byte) stream.read();
                if (ByteOps.isDigit(b) || b == '+' || b == '-') {
                    number[count++] = 'e';
                    count = readNumberChars(number, stream, b, count);
                    b = (byte) stream.read();
                } else {
                    // 'e' without an exponent: the byte after it is pushed back here and 'e'
                    // itself by the unget below, leaving the stream on 'e'.
                    stream.unget();
                }
            }

            // Leaves the stream on the byte that ended the number.
            if (b != -1) {
                stream.unget();
            }

            obj = new CosNumeric(doc, number, objectInfo);

        } else {

            switch (b) {
            case '/': // name
            {
                ASName name = readName(stream);
                obj = new CosName(doc, name, objectInfo);
                break;
            }

            case '(': // string
            {
                // A null string result propagates upward, so enclosing arrays and dictionaries
                // become null as well.
                byte[] str = CosLiteralString.readLiteralString(doc, stream, limit);
                if (str == null) {
                    return null;
                }

                obj = new CosString(doc, str, 0, str.length, true, objectInfo);
                break;
            }

            case '<': // STREAM or STRING
            {
                // A second '<' marks a dictionary; anything else marks a hex string.
                b = (byte) stream.read();
                if (b == '<') { // STREAM
                    Map aMap = readDictionary(doc, stream, limit);

                    // An unreadable dictionary becomes a CosNull which, when the object number is
                    // known, is added to the document's repair list under that number.
                    if (aMap == null) {
                        CosObject nullObj = doc.createCosNull();
                        if (objectInfo != null) {
                            nullObj.setObjectInfo(objectInfo);
                            doc.addToRepairList(Integer.valueOf(objectInfo.getObjNum()), nullObj);
                        }
                        return nullObj;

                    } else if (streamAllowed) {
                        // Where streams are allowed, a dictionary followed by "stream" starts
                        // stream data after the keyword, any spaces and one CRLF or LF; a CR not
                        // followed by LF is consumed alone.
                        b = skipWhitespace(stream);
                        if (b == 's') {
                            if (stream.read() != 't' ||
                                stream.read() != 'r' ||
                                stream.read() != 'e' ||
                                stream.read() != 'a' ||
                                stream.read() != 'm') {

                                throw new PDFCosParseException("Expected 'stream' at position " +
                                                               Long.toString(stream.getPosition() - 1L));
                            }

                            b = (byte) stream.read();
                            while (b == ' ') {
                                b = (byte) stream.read();
                            }
                            if (b == '\r') {
                                b = (byte) stream.read();
                                if (b != '\n') {
                                    stream.unget();
                                }
                            } else if (b == '\n') {
                            } else {
                                stream.unget();
                            }

                            // A /Type of ObjStm with object info present yields a CosObjectStream;
                            // streamStart is the offset of the first data byte, and the data
                            // itself is not read here.
                            boolean hasObjStmType = aMap.containsKey(ASName.k_Type) &&
                                                    ((CosName) aMap.get(ASName.k_Type)).nameValue() == ASName.k_ObjStm;

                            long streamStart = stream.getPosition();

                            if (hasObjStmType && (objectInfo != null)) {
                                obj = new CosObjectStream(doc, aMap, objectInfo, streamStart);
                            } else {
                                obj = new CosStream(doc, aMap, objectInfo, streamStart);
                            }
                        }
                    }
                    // No stream keyword, or streams not allowed here, so the dictionary stands
                    // alone.
                    if (obj == null) {
                        obj = new CosDictionary(doc, aMap, objectInfo);
                    }
                } else { // STRING
                    // A single '<' opens a hex string; pushing back the byte lets readHexString
                    // start at the first digit, and nextChar[0] records whether a final digit was
                    // padded.
                    stream.unget();
                    final boolean[] nextChar = new boolean[1];
                    byte[] str = readHexString(stream, nextChar);
                    obj = new CosString(doc, str, 0, str.length, true, objectInfo, true, nextChar[0]);
                }
                break;
            }

            case 'R': {
                // 'R' is resolved only inside a container, whose list readArrayElements supplies:
                // it pops the generation, then the object number. Example "[5 0 R]": the list [5,
                // 0] gives objNum 5 and gen 0, is left empty, and the reference is added in their
                // place. Outside a container the result is CosNull.
                if (objs != null) {
                    // get gen num
                    int g = ((CosNumeric) objs.remove(objs.size() - 1)).intValue();
                    // get objnum
                    int objNum = ((CosNumeric) objs.remove(objs.size() - 1)).intValue();

                    // if linearized, get the document's linearization object
                    CosLinearization linearizationObject = doc.getLinearization();

                    // In a linearized document the number is remapped by mapTertiary and the
                    // generation forced to 0.
                    if (linearizationObject != null) {
                        objNum = linearizationObject.mapTertiary(objNum);
                        g = 0;
                    }
                    // Don't create a new object info if not required
                    if (doc.isFdfDocument() ||
                        !doc.getXrefTable().isParsed() ||
                        (objNum < doc.getXrefTable().getMaxObjectCount())) {
                        objectInfo = doc.getOrCreateObjectInfo(objNum, g);
                    }
                    if (objectInfo != null) {
                        obj = doc.getObjectRef(objectInfo);
                    }
                    if (obj == null) {
                        obj = doc.createCosNull();
                    }
                } else {
                    obj = doc.createCosNull();
                }

                break;
            }

            case 't': {
                // readTrue throws unless the next bytes are "rue".
                obj = new CosBoolean(doc, readTrue(stream).booleanValue(), objectInfo);
                break;
            }

            case 'f': {
                obj = new CosBoolean(doc, readFalse(stream).booleanValue(), objectInfo);
                break;
            }

            case 'n': {
                // Validates "ull"; the null object is created without attaching objectInfo.
                readNull(stream);
                obj = doc.createCosNull();

                break;
            }

            case '[': {
                // An unreadable array becomes CosNull and goes on the repair list, as an
                // unreadable dictionary does.
                ArrayList list = readArray(doc, stream, limit);

                if (list == null) {
                    obj = doc.createCosNull();
                    if (objectInfo != null) {
                        obj.setObjectInfo(objectInfo);
                        doc.addToRepairList(Integer.valueOf(objectInfo.getObjNum()), obj);
                    }
                } else {
                    obj = new CosArray(doc, list, objectInfo);
                }
            }
                break;

            default: {
                // Any byte matching no token start throws with the position of that byte.
                throw new PDFCosParseException("Unexpected token at position " +
                                               Long.toString(stream.getPosition() - 1L));
            }
            }
        }

        return obj;
    }

    /**
     * Advances past the object starting with the already consumed byte b without building it.
     * Numbers are passed over as digit, sign and '.' bytes only, so an exponent letter is left in
     * the stream; bytes matching no case are passed over silently rather than throwing.
     */
    public static void skipObject(CosDocument doc,
                                  InputByteStream stream,
                                  byte b) throws PDFCosParseException,
                                                 IOException,
                                                 PDFSecurityException,
                                                 PDFIOException
    {

        if (ByteOps.isDigit(b) || b == '+' || b == '-' || b == '.') {
            do {
                b = (byte) stream.read();
            } while (ByteOps.isDigit(b) || b == '+' || b == '-' || b == '.');

            if (b != -1) {
                stream.unget();
            }
        } else {
            switch (b) {
            case '/': // name
            {
                skipName(stream);
                break;
            }

            case '(': // string
            {
                CosLiteralString.skipLiteralString(stream);
                break;
            }

            case '<': // STREAM or STRING
            {
                b = (byte) stream.read();
                if (b == '<') { // STREAM
                    // pos is just after "<<", so the dictionary can be read again from here if
                    // stream data follows.
                    long pos = stream.getPosition();
                    skipDictionary(doc, stream);

                    b = skipWhitespace(stream);

                    // Only when "stream" follows is the dictionary read a second time, to find
                    // /Length; an 's' that does not start "stream" is consumed with nothing more
                    // done, and any other byte is pushed back.
                    if (b == 's') {
                        if (stream.read() != 't' ||
                            stream.read() != 'r' ||
                            stream.read() != 'e' ||
                            stream.read() != 'a' ||
                            stream.read() != 'm') {

                        } else {
                            stream.seek(pos);
                            Map aMap = readDictionary(doc, stream, Long.MAX_VALUE);
                            b = (byte) stream.read();
                            while (b == ' ') {
                                b = (byte) stream.read();
                            }
                            if (b == '\r') {
                                b = (byte) stream.read();
                                if (b != '\n') {
                                    stream.unget();
                                }
                            } else if (b == '\n') {
                            } else {
                                stream.unget();
                            }

                            // /Length is taken from a number, or from a reference whose
                            // getResolvedType() returns 1; otherwise it stays -1 and no seek is
                            // made over the stream contents.
                            long contentsLength = -1;
                            CosObject refOrLength = (CosObject) aMap.get(ASName.k_Length);
                            if (refOrLength instanceof CosNumeric) {
                                contentsLength = ((CosNumeric) refOrLength).longValue();
                            } else if (refOrLength instanceof CosObjectRef) {
                                if (((CosObjectRef) refOrLength).getResolvedType() == 1) {
                                    contentsLength = ((Number) ((CosObjectRef) refOrLength).getValue()).longValue();
                                }
                            }

                            if (contentsLength != -1) {
                                stream.seek(stream.getPosition() + contentsLength);
                            }
                        }
                    } else {
                        stream.unget();
                    }
                } else { // STRING
                    stream.unget();
                    skipHexString(stream);
                }
                break;
            }

            case 'R': {
                // Nothing to consume, since in skip mode both numbers before R have already been
                // passed over.
                break;
            }

            case 't': {
                skipTrue(stream);
                break;
            }

            case 'f': {
                skipFalse(stream);
                break;
            }

            case 'n': {
                skipNull(stream);
                break;
            }

            case '[': {
                skipArray(doc, stream);
            }
                break;
            }
        }
    }

    /**
     * Reads elements from the stream.
     *
     * @param stopChar Character at which reading will stop.
     * @param stream The stream from which to read the array elements.
     * @param limit The position within the stream up to which the elements may be read.
     *
     * @return The list of objects.
     */
    private static ArrayList<CosObject> readArrayElements(CosDocument doc,
                                                          InputByteStream stream,
                                                          byte stopChar,
                                                          long limit) throws PDFCosParseException,
                                                                             IOException,
                                                                             PDFSecurityException,
                                                                             PDFIOException
    {

        // Parses objects until stopChar, which is consumed, or end of stream, which returns the
        // elements read so far without error. Each element gets no object info and no stream, and
        // the list is passed as objs so an R can replace the two numbers before it.
        ArrayList list = new ArrayList();

        byte b = skipWhitespace(stream);

        while (b != stopChar && b != -1) {
            CosObject obj = parseObject(doc, stream, b, null, list, false, limit);

            // One failed element abandons the whole container.
            if (obj == null) {
                return null;
            }

            list.add(obj);

            b = skipWhitespace(stream);
        }

        return list;
    }

    private static void skipObjects(CosDocument doc,
                                    InputByteStream stream,
                                    byte stopChar) throws PDFCosParseException,
                                                          IOException,
                                                          PDFSecurityException,
                                                          PDFIOException
    {

        // Passes over objects until stopChar, which is consumed, or end of stream.
        byte b = skipWhitespace(stream);

        while (b != stopChar && b != -1) {
            skipObject(doc, stream, b);
            b = skipWhitespace(stream);
        }
    }

    private static Boolean readTrue(InputByteStream stream) throws PDFCosParseException, IOException
    {

        // Called after 't'; each mismatch reports the position of the byte that failed.
        if (stream.read() != 'r') {
            throw new PDFCosParseException("Expected 'true' - " + Long.toString(stream.getPosition() - 1L));
        }
        if (stream.read() != 'u') {
            throw new PDFCosParseException("Expected 'true' - " + Long.toString(stream.getPosition() - 1L));
        }
        if (stream.read() != 'e') {
            throw new PDFCosParseException("Expected 'true' - " + Long.toString(stream.getPosition() - 1L));
        }
        return Boolean.TRUE;
    }

    private static void skipTrue(InputByteStream stream) throws PDFCosParseException, IOException
    {

        // The skip variants consume a fixed number of bytes without checking them.
        stream.read(); // r
        stream.read(); // u
        stream.read(); // e
    }

    private static void skipFalse(InputByteStream stream) throws PDFCosParseException, IOException
    {

        stream.read(); // a
        stream.read(); // l
        stream.read(); // s
        stream.read(); // e
    }

    private static void skipNull(InputByteStream stream) throws PDFCosParseException, IOException
    {

        stream.read(); // u
        stream.read(); // l
        stream.read(); // l
    }

    private static Boolean readFalse(InputByteStream stream) throws PDFCosParseException, IOException
    {

        // Called after 'f'; mismatches report the failing byte's position.
        if (stream.read() != 'a') {
            throw new PDFCosParseException("Expected 'false' - " + Long.toString(stream.getPosition() - 1L));
        }
        if (stream.read() != 'l') {
            throw new PDFCosParseException("Expected 'false' - " + Long.toString(stream.getPosition() - 1L));
        }
        if (stream.read() != 's') {
            throw new PDFCosParseException("Expected 'false' - " + Long.toString(stream.getPosition() - 1L));
        }
        if (stream.read() != 'e') {
            throw new PDFCosParseException("Expected 'false' - " + Long.toString(stream.getPosition() - 1L));
        }
        return Boolean.FALSE;
    }

    private static void readNull(InputByteStream stream) throws PDFCosParseException, IOException
    {

        // Called after 'n'; mismatches report the failing byte's position.
        if (stream.read() != 'u') {
            throw new PDFCosParseException("Expected 'null' - " + Long.toString(stream.getPosition() - 1L));
        }
        if (stream.read() != 'l') {
            throw new PDFCosParseException("Expected 'null' - " + Long.toString(stream.getPosition() - 1L));
        }
        if (stream.read() != 'l') {
            throw new PDFCosParseException("Expected 'null' - " + Long.toString(stream.getPosition() - 1L));
        }
    }

    static ASObject readBasicObject(InputByteStream stream) throws IOException, PDFCosParseException
    {

        // Reads one lightweight token: numbers and names through ParseOps, other regular runs as
        // ASString, plus "<<", ">>" or a single byte; returns null when the stream is at eof after
        // whitespace and comments.
        byte b = skipWhitespace(stream);
        if (stream.eof()) {
            return null;
        }

        if (ByteOps.isDigit(b) || b == '+' || b == '-' || b == '.') {
            long pos = stream.getPosition();
            try {
                return ParseOps.readNumber(b, stream);
            } catch (PDFParseException e) {
                // A failed number parse seeks back to just after b and falls through to the later
                // checks.
                stream.seek(pos);
            }
        }

        if (b == '/') {
            long pos = stream.getPosition();
            try {
                return ParseOps.readName(stream);
            } catch (PDFParseException e) {
                // A failed name parse also seeks back and falls through.
                stream.seek(pos);
            }
        }

        if (ByteOps.isRegular(b)) {
            StringBuilder buf = new StringBuilder();
            buf.append((char) b);
            while (!stream.eof() && ByteOps.isRegular(b = (byte) stream.read())) {
                buf.append((char) b);
            }
            stream.unget();
            return new ASString(buf.toString());
        }

        if (b == '<') {
            b = (byte) stream.read();
            if (b == '<') {
                return new ASString("<<");
            }
            // A single '<' is pushed back and the '<' is returned on its own at the end.
            stream.unget();
        }

        if (b == '>') {
            b = (byte) stream.read();
            if (b == '>') {
                return new ASString(">>");
            }
            // A single '>' is handled the same way as a single '<'.
            stream.unget();
        }

        // Any other byte comes back as a one-byte ASString.
        return new ASString(new byte[] {b});
    }
}

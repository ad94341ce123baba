/*
 * Turns a CCITT fax bit stream into packed pixel rows. fill() asks decodeRow for one row at a time
 * while a whole row still fits in outBuf, and emitRow paints each row. decodeRow skips end-of-line
 * codes and picks one- or two-dimensional coding from K and the tag bit; decode1D or decode2D then
 * turn codes into changing positions in codingLine. Two-dimensional rows are read against refLine,
 * the row emitted last, so rows must be decoded in order and emitRow must follow each one to swap
 * the arrays. All reads go through a 64-bit bit buffer filled byte by byte from the inherited
 * inBuf.
 */
package com.adobe.pdfjt.core.filter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes CCITT facsimile data (CCITTFaxDecode): Group 3 one-dimensional (K = 0), Group 3 mixed
 * one- and two-dimensional (K &gt; 0) and Group 4 (K &lt; 0). The parameters are those of the PDF
 * filter as FilterStream names them: K, Columns (default 1728), Rows, ByteAlign (EncodedByteAlign),
 * DoRTC (EndOfBlock, default true), BlackIs1 and DamagedRowsBeforeError. Each row is given out
 * packed eight pixels to a byte, padded to a whole byte; a 0 bit is black unless BlackIs1 is set.
 * <p>
 * With end-of-line codes (K &gt;= 0) a damaged row is replaced by the row before it and decoding
 * goes on at the next end-of-line, until more than DamagedRowsBeforeError rows were damaged.
 */
public class CCITTFaxInputStream extends DecodeInputStream
{
    /**
     * These are the values MODE_CODES maps the two-dimensional mode codes to, and decode2D
     * switches on them; MODE_EXTENSION is read only so that it can be rejected.
     */
    private static final int MODE_PASS = 0;
    private static final int MODE_HORIZONTAL = 1;
    private static final int MODE_V0 = 2;
    private static final int MODE_VR1 = 3;
    private static final int MODE_VR2 = 4;
    private static final int MODE_VR3 = 5;
    private static final int MODE_VL1 = 6;
    private static final int MODE_VL2 = 7;
    private static final int MODE_VL3 = 8;
    private static final int MODE_EXTENSION = 9;

    /**
     * Keys are (code length << 16) | code bits, so codes such as 1 and 01 stay apart. Values are
     * run lengths in the colour tables and MODE_ numbers in MODE_CODES.
     */
    private static final Map<Integer, Integer> WHITE_CODES = new HashMap<Integer, Integer>();
    private static final Map<Integer, Integer> BLACK_CODES = new HashMap<Integer, Integer>();
    private static final Map<Integer, Integer> MODE_CODES = new HashMap<Integer, Integer>();

    private final int k;
    private final int columns;
    private final int rows;
    private final boolean byteAlign;
    private final boolean endOfBlock;
    private final boolean blackIs1;
    private final int damagedRowsAllowed;
    /**
     * Bytes per emitted row, and also the room fill() checks for before it decodes each row.
     */
    private final int rowBytes;

    /** Changing elements of the reference row and of the row being decoded. */
    private int[] refLine;
    /**
     * Entries used in refLine. It is 0 before the first row, so a first two-dimensional row is
     * coded against an all-white row.
     */
    private int refCount;
    private int[] codingLine;
    private int codingCount;

    /**
     * rowsDone stops decoding at Rows when Rows > 0. damagedRows counts rows replaced after errors
     * and is never reset.
     */
    private int rowsDone;
    private int damagedRows;

    /**
     * The unconsumed bits sit in the low bitCount bits of bitBuffer, with the oldest bit highest.
     */
    private long bitBuffer;
    private int bitCount;
    /**
     * Once set, this stays set, so ensureBits stops calling fillInputBuffer after the source runs
     * dry.
     */
    private boolean inputEnded;
    /** Bits taken from the buffer since the stream start, for byte alignment. */
    private long bitsConsumed;

    public CCITTFaxInputStream(InputStream source, FilterParams params)
    {
        // The superclass sizes outBuf before the fields below are set, so the static helper
        // computes rowBytes from params. It uses the same Columns rule as the field, so outBuf
        // always holds at least one row.
        super(source, rowBytes(params), params);
        k = intParam(params, FilterParams.K_K, 0);
        // Columns is kept at 1 or more, so every row has at least one byte.
        columns = Math.max(1, intParam(params, FilterParams.Columns_K, 1728));
        // Rows 0, the default, means decoding runs until the data ends.
        rows = intParam(params, FilterParams.Rows_K, 0);
        byteAlign = boolParam(params, FilterParams.ByteAlign_K, false);
        endOfBlock = boolParam(params, FilterParams.DoRTC_K, true);
        blackIs1 = boolParam(params, FilterParams.BlackIs1_K, false);
        damagedRowsAllowed = intParam(params, FilterParams.DamagedRowsBeforeError_K, 0);
        rowBytes = (columns + 7) / 8;
        // Both arrays are the same size because emitRow swaps them instead of copying.
        refLine = new int[columns + 2];
        codingLine = new int[columns + 2];
        refCount = 0;
    }

    public CCITTFaxInputStream(InputStream source)
    {
        this(source, null);
    }

    private static int rowBytes(FilterParams params)
    {
        return (Math.max(1, intParam(params, FilterParams.Columns_K, 1728)) + 7) / 8;
    }

    private static int intParam(FilterParams params, String key, int dflt)
    {
        // A null params, a missing key or a value of the wrong type all give the default.
        Object v = params == null ? null : params.get(key);
        return v instanceof Number ? ((Number) v).intValue() : dflt;
    }

    private static boolean boolParam(FilterParams params, String key, boolean dflt)
    {
        Object v = params == null ? null : params.get(key);
        return v instanceof Boolean ? ((Boolean) v).booleanValue() : dflt;
    }

    @Override
    public void fill()
    {
        // Decoding runs only while a whole row fits after outCount, so a row is never split across
        // two fills; the superclass empties outBuf before it calls fill() again.
        while (outCount + rowBytes <= outBuf.length && !pendingEOF && pendingException == null)
        {
            // When Rows is given, any data after the last row is ignored.
            if (rows > 0 && rowsDone >= rows)
            {
                pendingEOF = true;
                return;
            }
            try
            {
                if (!decodeRow())
                {
                    pendingEOF = true;
                    return;
                }
            }
            catch (FilterException e)
            {
                // Recovery needs an end-of-line code to resync on, which Group 4 (K < 0) lacks, so
                // any error there is final. damagedRows starts at 0, so the default
                // DamagedRowsBeforeError of 0 makes the first error final. With a value of 2, two
                // damaged rows are replaced and the third error is kept in pendingException.
                if (k < 0 || damagedRows >= damagedRowsAllowed || !skipToEndOfLine())
                {
                    pendingException = e;
                    return;
                }
                damagedRows++;
                // The damaged row is shown as the row before it.
                restoreLastRow();
            }
            // This also runs for recovered rows, so a repeated row becomes the new reference row
            // as well.
            emitRow();
            rowsDone++;
        }
    }

    // Rows

    /**
     * Decodes the next row into codingLine.
     *
     * @return false at the end of the data
     */
    private boolean decodeRow() throws FilterException
    {
        // With EncodedByteAlign, Group 4 starts every row on a byte boundary.
        if (byteAlign && k < 0)
        {
            alignToByte();
        }
        // End-of-line codes are skipped whenever they can occur: always with K >= 0, and in Group
        // 4 only when DoRTC is set, to find the pair that ends the block.
        if (k >= 0 || endOfBlock)
        {
            int eols = skipEndOfLines();
            // When DoRTC is set, two or more end-of-line codes in a row end the block. A result of
            // -1 means no bits are left.
            if (eols < 0 || (endOfBlock && eols >= 2))
            {
                return false;
            }
            // Only a row reached without any end-of-line code before it is aligned here.
            if (byteAlign && k >= 0 && eols == 0)
            {
                alignToByte();
            }
        }
        // Trailing zero padding after the last row counts as the end of the data, not as a damaged
        // row.
        if (noMoreBits())
        {
            return false;
        }
        boolean twoDimensional;
        if (k < 0)
        {
            twoDimensional = true;
        }
        else if (k == 0)
        {
            twoDimensional = false;
        }
        else
        {
            // In mixed mode, the tag bit after the end-of-line picks the coding: 1 means
            // one-dimensional and 0 means two-dimensional.
            twoDimensional = readBits(1) == 0;
        }
        if (twoDimensional)
        {
            decode2D();
        }
        else
        {
            decode1D();
        }
        return true;
    }

    private void decode1D() throws FilterException
    {
        // Runs alternate white, black, white from column 0, and each run end is recorded as a
        // change. For Columns 8, a white run of 3 and a black run of 5 give the changes 3 and 8,
        // and the row ends there.
        codingCount = 0;
        int a0 = 0;
        boolean white = true;
        while (a0 < columns)
        {
            int a1 = a0 + readRun(white);
            // A run that overshoots the row is treated as damage, which fill() may recover from.
            if (a1 > columns)
            {
                throw new FilterException("CCITTFax: run past the end of the row");
            }
            addChange(a1);
            a0 = a1;
            white = !white;
        }
    }

    private void decode2D() throws FilterException
    {
        codingCount = 0;
        // a0 starts at -1, an imaginary position before the first pixel. A change at column 0
        // therefore still lies right of a0, so a vertical code can start the row with black.
        int a0 = -1;
        boolean white = true;
        int i = 0;
        while (a0 < columns)
        {
            // b1: the first change on the reference row right of a0 to the colour opposite a0's;
            // changes at even indices turn white to black.
            while (i < refCount && (refLine[i] <= a0 || ((i & 1) == 0) != white))
            {
                i++;
            }
            // A missing b1 or b2 is taken as the row end, so an empty reference row behaves as an
            // all-white row.
            int b1 = i < refCount ? refLine[i] : columns;
            int b2 = i + 1 < refCount ? refLine[i + 1] : columns;
            int mode = readCode(MODE_CODES, 7);
            int a1;
            switch (mode)
            {
                // Pass mode moves a0 under b2 and keeps its colour without recording a change; b1
                // and b2 are both used up.
                case MODE_PASS:
                    a0 = b2;
                    i += 2;
                    continue;
                case MODE_HORIZONTAL:
                {
                    // Horizontal mode reads two runs, one of the current colour and one of the
                    // other, so the colour ends as it began and white is not flipped. The -1 start
                    // counts as 0 here.
                    int start = Math.max(a0, 0);
                    a1 = start + readRun(white);
                    int a2 = a1 + readRun(!white);
                    if (a2 > columns)
                    {
                        throw new FilterException("CCITTFax: run past the end of the row");
                    }
                    addChange(a1);
                    addChange(a2);
                    a0 = a2;
                    continue;
                }
                case MODE_V0:
                    a1 = b1;
                    break;
                case MODE_VR1:
                    a1 = b1 + 1;
                    break;
                case MODE_VR2:
                    a1 = b1 + 2;
                    break;
                case MODE_VR3:
                    a1 = b1 + 3;
                    break;
                case MODE_VL1:
                    a1 = b1 - 1;
                    break;
                case MODE_VL2:
                    a1 = b1 - 2;
                    break;
                case MODE_VL3:
                    a1 = b1 - 3;
                    break;
                default:
                    throw new FilterException("CCITTFax: uncompressed mode is not supported");
            }
            // A vertical code may not land left of a0 or past the row end. For example, VL3 with
            // b1 at 2 at the row start gives -1 and is rejected.
            if (a1 < Math.max(a0, 0) || a1 > columns)
            {
                throw new FilterException("CCITTFax: vertical code outside the row");
            }
            addChange(a1);
            a0 = a1;
            white = !white;
            // Stepping back one lets the search find again a reference change that was skipped
            // only for its colour, which matches once the colour flips. Changes at or left of the
            // new a0 are skipped again.
            if (i > 0)
            {
                i--;
            }
        }
    }

    private void addChange(int position)
    {
        // Positions are clamped to columns, which marks the end of the row.
        int p = Math.min(position, columns);
        // Two changes at the same place cancel out.
        if (codingCount > 0 && codingLine[codingCount - 1] == p && p < columns)
        {
            // Cancelling keeps the even/odd colour order. In a row of 8, white 5, black 0 and
            // white 3 make the two changes at 5 drop out, leaving a single white run to 8. Changes
            // at columns are kept because they are end markers.
            codingCount--;
            return;
        }
        codingLine[codingCount++] = p;
    }

    /**
     * Writes the row in codingLine to the output and makes it the reference row.
     */
    private void emitRow()
    {
        // Every byte starts white (0xff, or 0 with BlackIs1), so padding bits past columns come
        // out white. Each pair of changes, from an even index to the next one, is then painted
        // black.
        byte on = blackIs1 ? (byte) 0 : (byte) 0xff;
        int start = outCount;
        for (int b = 0; b < rowBytes; b++)
        {
            outBuf[start + b] = on;
        }
        for (int c = 0; c + 1 <= codingCount; c += 2)
        {
            int from = codingLine[c];
            // An odd count leaves the last black run open to the row end.
            int to = c + 1 < codingCount ? codingLine[c + 1] : columns;
            for (int x = from; x < to && x < columns; x++)
            {
                if (blackIs1)
                {
                    // Pixel x is bit 7 - (x & 7) of byte x >> 3. For x = 10 that is mask 0x20 in
                    // byte 1.
                    outBuf[start + (x >> 3)] |= (byte) (0x80 >>> (x & 7));
                }
                else
                {
                    outBuf[start + (x >> 3)] &= (byte) ~(0x80 >>> (x & 7));
                }
            }
        }
        outCount += rowBytes;

        // Swapping avoids allocating an array per row; the old reference array becomes scratch
        // space for the next row.
        int[] t = refLine;
        refLine = codingLine;
        refCount = codingCount;
        codingLine = t;
    }

    private void restoreLastRow()
    {
        // After a damaged row this makes emitRow repeat the last good row. Before any row has been
        // emitted, refCount is 0 and the repeated row is all white.
        System.arraycopy(refLine, 0, codingLine, 0, refCount);
        codingCount = refCount;
    }

    // Codes

    private int readRun(boolean white) throws FilterException
    {
        int total = 0;
        while (true)
        {
            // Thirteen bits is the longest run code in the tables.
            int run = readCode(white ? WHITE_CODES : BLACK_CODES, 13);
            total += run;
            // Make-up codes give multiples of 64 and are followed by more codes; a terminating
            // code below 64 ends the run. For example, a white run of 1800 reads as 1792 and then
            // 8.
            if (run < 64)
            {
                return total;
            }
        }
    }

    /**
     * Reads bits until they form a code of the table (at most maxLength bits).
     */
    private int readCode(Map<Integer, Integer> table, int maxLength) throws FilterException
    {
        int code = 0;
        // Each try reads a code one bit longer. Because no code in a table is a prefix of another,
        // the first match is the code. Bits are only peeked until a match is found, so a failed
        // read consumes nothing.
        for (int length = 1; length <= maxLength; length++)
        {
            if (!ensureBits(length))
            {
                throw new FilterException("CCITTFax: data ends inside a code");
            }
            code = peekBits(length);
            Integer value = table.get((length << 16) | code);
            if (value != null)
            {
                skipBits(length);
                return value.intValue();
            }
        }
        throw new FilterException("CCITTFax: invalid code");
    }

    /**
     * Skips fill bits and end-of-line codes (eleven or more 0 bits and a 1) at a row start.
     *
     * @return the number of end-of-line codes skipped, or -1 when the data ends
     */
    private int skipEndOfLines()
    {
        int count = 0;
        while (true)
        {
            int zeros = 0;
            // This counts leading 0 bits without consuming them. The cap of 48 keeps zeros + 1
            // within the 56 bits that ensureBits can hold.
            while (ensureBits(zeros + 1) && peekBitAt(zeros) == 0)
            {
                zeros++;
                if (zeros > 48)
                {
                    break;
                }
            }
            // Eleven or more zeros followed by a 1 form an end-of-line; zeros beyond eleven are
            // fill bits and are skipped with it.
            if (zeros >= 11 && ensureBits(zeros + 1) && peekBitAt(zeros) == 1)
            {
                skipBits(zeros + 1);
                count++;
                // When no end-of-line follows, the tag bit stays unread for decodeRow.
                if (k > 0 && ensureBits(2) && looksLikeEndOfLine(1))
                {
                    // In mixed mode a tag bit follows each end-of-line; a second end-of-line
                    // right after it ends the block.
                    skipBits(1);
                }
                continue;
            }
            // Anything that is not an end-of-line is left unread for the row. The result is -1
            // only when no bit at all is left.
            if (!ensureBits(1))
            {
                return -1;
            }
            return count;
        }
    }

    /**
     * Checks for exactly eleven 0 bits and then a 1, starting offset bits ahead, without consuming
     * any bits.
     */
    private boolean looksLikeEndOfLine(int offset)
    {
        for (int j = 0; j < 11; j++)
        {
            if (!ensureBits(offset + j + 1) || peekBitAt(offset + j) != 0)
            {
                return false;
            }
        }
        return ensureBits(offset + 12) && peekBitAt(offset + 11) == 1;
    }

    /**
     * After a damaged row: moves to just after the next end-of-line code.
     *
     * @return false when there is none
     */
    private boolean skipToEndOfLine()
    {
        // Bits are consumed one at a time, up to and including the 1 that ends eleven or more
        // zeros. zeros keeps counting past eleven, so fill bits are covered.
        int zeros = 0;
        while (ensureBits(1))
        {
            int bit = peekBits(1);
            skipBits(1);
            if (bit == 0)
            {
                zeros++;
            }
            else
            {
                if (zeros >= 11)
                {
                    // In mixed mode the tag bit that follows is left for decodeRow.
                    return true;
                }
                zeros = 0;
            }
        }
        return false;
    }

    // Bits

    /**
     * True when no bits are left, or only the zero bits that pad the last byte (no code is all
     * zeros).
     */
    private boolean noMoreBits()
    {
        // With 24 or more bits available, real data is left. Fewer bits that are all zero are the
        // padding of the last byte.
        if (ensureBits(24))
        {
            return false;
        }
        return bitCount == 0 || peekBits(bitCount) == 0;
    }

    private void alignToByte()
    {
        // Alignment counts from the stream start. For example, after 13 bits rest is 5 and 3 bits
        // are skipped. When those bits are not there, nothing is skipped.
        int rest = (int) (bitsConsumed % 8);
        if (rest != 0 && ensureBits(8 - rest))
        {
            skipBits(8 - rest);
        }
    }

    /**
     * Makes at least n bits (n &lt;= 56) available; false when the data ends first.
     */
    private boolean ensureBits(int n)
    {
        // bitCount is below n, and n is at most 56, before each byte is added, so bitCount stays
        // at 63 or less and bitBuffer never drops bits.
        while (bitCount < n)
        {
            if (inputEnded)
            {
                return false;
            }
            // inBuf is refilled only when every byte in it has been used.
            if (inCount <= inPos && !fillInputBuffer())
            {
                inputEnded = true;
                return false;
            }
            bitBuffer = (bitBuffer << 8) | (inBuf[inPos++] & 0xff);
            bitCount += 8;
        }
        return true;
    }

    private int peekBits(int n)
    {
        // Returns the oldest n unconsumed bits without consuming them.
        return (int) ((bitBuffer >>> (bitCount - n)) & ((1L << n) - 1));
    }

    private int peekBitAt(int index)
    {
        return (int) ((bitBuffer >>> (bitCount - index - 1)) & 1);
    }

    private void skipBits(int n)
    {
        bitCount -= n;
        // Clears the consumed bits so that bitBuffer holds only the bitCount unconsumed ones.
        bitBuffer &= (1L << bitCount) - 1;
        // alignToByte uses this running total.
        bitsConsumed += n;
    }

    private int readBits(int n) throws FilterException
    {
        if (!ensureBits(n))
        {
            throw new FilterException("CCITTFax: data ends inside a row");
        }
        int v = peekBits(n);
        skipBits(n);
        return v;
    }

    // Code tables (ITU-T T.4), each code as its bits and length

    private static void put(Map<Integer, Integer> table, String bits, int value)
    {
        // The key is built the same way readCode looks it up: the length in the high half and the
        // bits as a number in the low half.
        table.put((bits.length() << 16) | Integer.parseInt(bits, 2), value);
    }

    static
    {
        String[] whiteTerminating = {
            "00110101", "000111", "0111", "1000", "1011", "1100", "1110", "1111",
            "10011", "10100", "00111", "01000", "001000", "000011", "110100", "110101",
            "101010", "101011", "0100111", "0001100", "0001000", "0010111", "0000011", "0000100",
            "0101000", "0101011", "0010011", "0100100", "0011000", "00000010", "00000011", "00011010",
            "00011011", "00010010", "00010011", "00010100", "00010101", "00010110", "00010111", "00101000",
            "00101001", "00101010", "00101011", "00101100", "00101101", "00000100", "00000101", "00001010",
            "00001011", "01010010", "01010011", "01010100", "01010101", "00100100", "00100101", "01011000",
            "01011001", "01011010", "01011011", "01001010", "01001011", "00110010", "00110011", "00110100"};
        String[] whiteMakeup = {
            "11011", "10010", "010111", "0110111", "00110110", "00110111", "01100100", "01100101",
            "01101000", "01100111", "011001100", "011001101", "011010010", "011010011", "011010100",
            "011010101", "011010110", "011010111", "011011000", "011011001", "011011010", "011011011",
            "010011000", "010011001", "010011010", "011000", "010011011"};
        String[] blackTerminating = {
            "0000110111", "010", "11", "10", "011", "0011", "0010", "00011",
            "000101", "000100", "0000100", "0000101", "0000111", "00000100", "00000111", "000011000",
            "0000010111", "0000011000", "0000001000", "00001100111", "00001101000", "00001101100",
            "00000110111", "00000101000", "00000010111", "00000011000", "000011001010", "000011001011",
            "000011001100", "000011001101", "000001101000", "000001101001", "000001101010",
            "000001101011", "000011010010", "000011010011", "000011010100", "000011010101",
            "000011010110", "000011010111", "000001101100", "000001101101", "000011011010",
            "000011011011", "000001010100", "000001010101", "000001010110", "000001010111",
            "000001100100", "000001100101", "000001010010", "000001010011", "000000100100",
            "000000110111", "000000111000", "000000100111", "000000101000", "000001011000",
            "000001011001", "000000101011", "000000101100", "000001011010", "000001100110",
            "000001100111"};
        String[] blackMakeup = {
            "0000001111", "000011001000", "000011001001", "000001011011", "000000110011",
            "000000110100", "000000110101", "0000001101100", "0000001101101", "0000001001010",
            "0000001001011", "0000001001100", "0000001001101", "0000001110010", "0000001110011",
            "0000001110100", "0000001110101", "0000001110110", "0000001110111", "0000001010010",
            "0000001010011", "0000001010100", "0000001010101", "0000001011010", "0000001011011",
            "0000001100100", "0000001100101"};
        String[] extendedMakeup = {
            "00000001000", "00000001100", "00000001101", "000000010010", "000000010011",
            "000000010100", "000000010101", "000000010110", "000000010111", "000000011100",
            "000000011101", "000000011110", "000000011111"};

        // Terminating codes give runs 0 to 63, and make-up codes give 64 to 1728 in steps of 64.
        // The make-up codes shared by both colours give 1792 to 2560.
        for (int i = 0; i < 64; i++)
        {
            put(WHITE_CODES, whiteTerminating[i], i);
            put(BLACK_CODES, blackTerminating[i], i);
        }
        for (int i = 0; i < 27; i++)
        {
            put(WHITE_CODES, whiteMakeup[i], 64 * (i + 1));
            put(BLACK_CODES, blackMakeup[i], 64 * (i + 1));
        }
        for (int i = 0; i < extendedMakeup.length; i++)
        {
            put(WHITE_CODES, extendedMakeup[i], 1792 + 64 * i);
            put(BLACK_CODES, extendedMakeup[i], 1792 + 64 * i);
        }

        put(MODE_CODES, "0001", MODE_PASS);
        put(MODE_CODES, "001", MODE_HORIZONTAL);
        put(MODE_CODES, "1", MODE_V0);
        put(MODE_CODES, "011", MODE_VR1);
        put(MODE_CODES, "000011", MODE_VR2);
        put(MODE_CODES, "0000011", MODE_VR3);
        put(MODE_CODES, "010", MODE_VL1);
        put(MODE_CODES, "000010", MODE_VL2);
        put(MODE_CODES, "0000010", MODE_VL3);
        // Reading the extension code as a mode lets decode2D report uncompressed mode, which it
        // does not decode.
        put(MODE_CODES, "0000001", MODE_EXTENSION);
    }
}

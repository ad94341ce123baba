/*
 * Encodes and decodes LZW data with codes of 9 to 12 bits packed most significant bit first, plus
 * clear and end codes after the 256 byte roots. Both directions share the code table, whose
 * entries link to their prefix code, and the width logic in addEntry; the encoder also hashes
 * prefix/byte pairs to find existing entries. A coder built on an InputStream only decodes,
 * pulling bytes on demand and possibly splitting a long string across calls; one built on an
 * OutputStream only encodes, taking a byte per call with -1 ending the data.
 */
package com.adobe.pdfjt.core.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LZWCodec
{
    /**
     * True for the decoder, which makes addEntry advance nextCode before the width check: the
     * decoder creates each entry one code later than the encoder, and this keeps both switching
     * widths at the same point in the stream.
     */
    private boolean earlyChange;
    /**
     * Subtracted from each width's code range to give the nextCode at which the width grows; at 9
     * bits an offset of 1 grows at 511 and 0 at 512.
     */
    private int earlyChangeOffset;

    private OutputStream output;
    private long bytesWritten;
    private LZWInputStream input;

    private int initialCodeSize, codeSize, codeMask, codeLimit;
    /**
     * prevCode -1 means no current string, so the next code or byte starts one without adding an
     * entry.
     */
    private int clearCode, endCode, nextCode, prevCode;
    private int pendingCode, pendingLength;

    /**
     * Pending bits sit in the low bitCount bits of bitBuffer, older bits higher.
     */
    private int bitCount, bitBuffer;
    private int[] codeTable;
    /**
     * Open-addressing map from a prefix/byte pair to its code; 0 marks an empty slot, which works
     * because root codes are never stored.
     */
    private short[] hashTable;

    private LZWCodec(boolean isDecoder)
    {
        this.earlyChange = isDecoder;
        this.earlyChangeOffset = 1;
        this.bitCount = 0;
        this.bitBuffer = 0;
        this.codeTable = new int[4096 + 1];
        this.hashTable = new short[8192];
        // With 8-bit roots codes start at 9 bits: clear is 256, end 257 and the first new code
        // 258.
        this.resetTable(8);
    }

    public LZWCodec(InputStream inp)
    {
        this(true);
        // The stream must be an LZWInputStream, or the cast throws.
        this.input = (LZWInputStream) inp;
    }

    public LZWCodec(OutputStream out)
    {
        this(false);
        this.output = out;
    }

    /**
     * The new offset takes effect only when codeLimit is next computed, in resetTable or at a
     * width change in addEntry.
     */
    protected void setEarlyChange(int offset)
    {
        this.earlyChangeOffset = offset;
    }

    private void resetTable(int codeSize)
    {
        initialCodeSize = codeSize;
        this.codeSize = codeSize + 1;
        this.codeMask = (1 << this.codeSize) - 1;
        this.codeLimit = codeMask + 1 - earlyChangeOffset;

        clearCode = 1 << codeSize;
        endCode = clearCode + 1;
        nextCode = endCode + 1;
        prevCode = pendingCode = -1;

        // each entry packs the prefix code (bits 20-31), the string length (bits 8-19)
        // and the last byte (bits 0-7); root entries have no prefix and length 1
        for (int i = 0; i < nextCode; ++i)
        {
            codeTable[i] = ((0xFFF << 20) + 0x100 + i);
        }
        // Zeroes the first 32 slots, then each copy doubles the zeroed range until all 8192 slots
        // are empty.
        for (int i = 0; i < 32; ++i)
        {
            hashTable[i] = 0;
        }
        System.arraycopy(hashTable, 0, hashTable, 32, 32);
        System.arraycopy(hashTable, 0, hashTable, 64, 64);
        System.arraycopy(hashTable, 0, hashTable, 128, 128);
        System.arraycopy(hashTable, 0, hashTable, 256, 256);
        System.arraycopy(hashTable, 0, hashTable, 512, 512);
        System.arraycopy(hashTable, 0, hashTable, 1024, 1024);
        System.arraycopy(hashTable, 0, hashTable, 2048, 2048);
        System.arraycopy(hashTable, 0, hashTable, 4096, 4096);
    }

    private int findCode(int c)
    {
        // The probe starts at c shifted left by 5 and steps by prevCode + 1 modulo 8191; for c
        // 0x41 and prevCode 0x42 the first slot is 2080 + 67 = 2147.
        int h = (c << 12 - 7);
        while (true)
        {
            h += (prevCode + 1);
            while (h >= 8191) {
                h -= 8191;
            }
            int code = hashTable[h];
            // An empty slot means the pair is new, so the slot is reserved for nextCode, the code
            // the caller's following addEntry assigns to it.
            if (code == 0) {
                hashTable[h] = (short) nextCode;
                break;
            }
            if ((codeTable[code] & 0xFF) == c && (codeTable[code] >>> 20) == prevCode) {
                return code;
            }
        }
        return -1;
    }

    private void addEntry(int c)
    {
        // The new length is the prefix's length field plus one, so a root byte followed by one
        // more byte gives length 2.
        codeTable[nextCode] = ((prevCode << 20) + (codeTable[prevCode] & 0x0FFF00) + 0x100 + c);

        if (earlyChange) {
            ++nextCode;
        }
        if (nextCode == codeLimit)
        {
            // Width is capped at 12 bits, so codes stay at or below 4095.
            if (++codeSize > 12) {
                codeSize = 12;
            }
            codeMask = (1 << codeSize) - 1;
            codeLimit = codeMask + 1 - earlyChangeOffset;
        }
        if (!earlyChange) {
            ++nextCode;
        }
    }

    /**
     * Writes decoded bytes from buffer[offset] and returns their count, stopping once minCount
     * bytes are produced, at the end code, or when input runs out; the next call resumes from the
     * saved state.
     */
    protected int decode(byte[] buffer, int offset, int minCount)
    {
        int count = 0;

        while (minCount > 0)
        {
            if (this.pendingCode < 0)
            {
                while (this.bitCount < codeSize)
                {

                    int c;
                    // Three bytes are read only when at most 8 bits are pending, so the 32-bit
                    // buffer can hold them; otherwise two, then one.
                    if (this.bitCount <= 8 && ((c = input.readThreeBytes()) >= 0))
                    {
                        bitBuffer = (bitBuffer << 24) + c;
                        bitCount += 24;
                    }
                    else if ((c = input.readTwoBytes()) >= 0)
                    {
                        bitBuffer = (bitBuffer << 16) + c;
                        bitCount += 16;
                    }
                    else if ((c = input.readOneByte()) >= 0)
                    {
                        bitBuffer = (bitBuffer << 8) + c;
                        bitCount += 8;
                    }
                    else
                    {
                        // With no input left an end code is made up, so decoding stops as if the
                        // stream had ended normally.
                        bitBuffer = endCode;
                        bitCount = codeSize;
                    }
                }
                bitCount -= codeSize;
                // With 9-bit codes and 24 bits pending, the code is the top 9 pending bits,
                // leaving 15.
                int code = (bitBuffer >> bitCount) & codeMask;
                if (code == endCode)
                {
                    this.pendingCode = endCode;
                    break;
                }
                if (code == clearCode)
                {
                    // Reset also sets prevCode to -1, so the first code after a clear adds no
                    // entry.
                    resetTable(initialCodeSize);
                    continue;
                }
                int codeAux;
                // A code equal to nextCode names the entry created in this very step, the previous
                // string plus its own first byte, so prevCode supplies that first byte; a larger
                // code is treated as the end.
                if (code >= nextCode)
                {
                    codeAux = this.prevCode;
                    if (code > nextCode)
                    {
                        this.pendingCode = endCode;
                        break;
                    }
                }
                else
                {
                    codeAux = code;
                }
                // Follows prefix links to the root for the first byte of the current string and
                // adds prevCode's string plus that byte; this must come before codeTable[code] is
                // read, so a code equal to nextCode already exists.
                if (nextCode < 4096 && this.prevCode >= 0)
                {
                    int codeAux2 = this.codeTable[codeAux];
                    while ((codeAux = codeAux2 >>> 20) != 0x0FFF) {
                        codeAux2 = this.codeTable[codeAux];
                    }
                    addEntry(codeAux2 & 0xFF);
                }
                int length = (this.codeTable[code] >> 8) & 0x0FFF;
                if (length <= minCount)
                {
                    this.prevCode = code;
                    minCount -= length;
                    count += length;
                    this.pendingCode = -1;
                    codeAux = this.codeTable[code];
                    // Strings are stored back to front, so bytes are written from the last
                    // position down while following prefix links.
                    for (int i = length; i-- > 1; )
                    {
                        buffer[offset + i] = (byte) codeAux;
                        codeAux = this.codeTable[codeAux >>> 20];
                    }
                    buffer[offset] = (byte) codeAux;
                    offset += length;
                }
                else
                {
                    // The string does not fit: it becomes pending with its full length and is
                    // emitted in pieces below.
                    this.prevCode = code;
                    this.pendingCode = code;
                    this.pendingLength = length;
                }
            }
            else if (pendingCode == endCode)
            {
                break;
            }
            if (this.pendingCode >= 0)
            {
                int length = this.pendingLength;
                if (length > minCount) {
                    length = minCount;
                }
                this.pendingLength -= length;
                minCount -= length;
                count += length;
                // Skips the pendingLength tail bytes not yet due, then writes the next length
                // bytes; a 5-byte string with room for 3 gives bytes 0..2 now and 3..4 on the next
                // call.
                int codeAux = this.codeTable[this.pendingCode];
                for (int i = this.pendingLength; i-- > 0; ) {
                    codeAux = this.codeTable[codeAux >>> 20];
                }
                for (int i = length; i-- > 1; )
                {
                    buffer[offset + i] = (byte) codeAux;
                    codeAux = this.codeTable[codeAux >>> 20];
                }
                buffer[offset] = (byte) codeAux;
                offset += length;
                if (this.pendingLength == 0)
                {
                    this.pendingCode = -1;
                }
            }
        }

        return count;
    }

    /**
     * Writes the last prefix code, then the end code, then pads the final partial byte with zero
     * bits.
     */
    private void flush() throws IOException
    {
        if (prevCode != -1)
        {
            bitBuffer = (bitBuffer << codeSize) + prevCode;
            bitCount += codeSize;
            while (bitCount >= 8)
            {
                bitCount -= 8;
                output.write((byte) (bitBuffer >> bitCount));
                ++bytesWritten;
            }
            // The decoder adds an entry when it reads this last code, which can widen codes; this
            // dummy entry keeps the encoder's width in step for the end code.
            addEntry(0);
        }
        bitBuffer = (bitBuffer << codeSize) + endCode;
        bitCount += codeSize;
        while (bitCount >= 8)
        {
            bitCount -= 8;
            output.write((byte) (bitBuffer >> bitCount));
            ++bytesWritten;
        }
        if (bitCount != 0)
        {
            output.write((byte) (bitBuffer << (8 - bitCount)));
            ++bytesWritten;
        }
    }

    /**
     * Extends the current string while prefix plus c is already in the table; otherwise emits
     * prevCode and starts a new string at c.
     */
    protected void encode(int c) throws IOException
    {
        if (c == -1)
        {
            flush();
        }
        else if (prevCode == -1)
        {
            prevCode = c;
        }
        else
        {
            int code = findCode(c);
            if (code == -1)
            {
                bitBuffer = (bitBuffer << codeSize) + prevCode;
                bitCount += codeSize;
                while (bitCount >= 8)
                {
                    bitCount -= 8;
                    output.write((byte) (bitBuffer >> bitCount));
                    ++bytesWritten;
                }

                // Near the table limit no entry is added; a clear code goes out at the current
                // width and both sides restart from the root table.
                if (nextCode < 4096 - 3)
                {
                    addEntry(c);
                }
                else
                {
                    bitBuffer = (bitBuffer << codeSize) + clearCode;
                    bitCount += codeSize;
                    while (bitCount >= 8)
                    {
                        bitCount -= 8;
                        output.write((byte) (bitBuffer >> bitCount));
                        ++bytesWritten;
                    }
                    resetTable(initialCodeSize);
                }
                prevCode = c;
            }
            else
            {
                prevCode = code;
            }
        }
    }

    protected long getBytesWritten()
    {
        return this.bytesWritten;
    }

    /**
     * Bits held in bitBuffer and not yet written or consumed.
     */
    protected int getBitCount()
    {
        return this.bitCount;
    }

}

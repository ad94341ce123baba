/*
 * Inflates zlib-wrapped deflate data as a resumable state machine on top of DecodeInputStream's
 * input and output buffers. Each fill() reads and checks the two-byte header once, then decode()
 * produces output until outBuf is full, the end is reached or an error is pending. Every decoding
 * position is kept in fields, so the next fill() resumes where the last one stopped. Bits are
 * taken least significant first through peekBits and dropBits; output bytes also go into a sliding
 * window for back-references and into a running Adler-32 that is compared with the trailer.
 * Malformed data is stored as pendingException, and a clean finish sets pendingEOF.
 */
package com.adobe.pdfjt.core.filter;

import java.io.InputStream;

public class FlateInputStream extends DecodeInputStream
{
    public FlateInputStream(InputStream inputstream, int i, int j, FilterParams filterparams)
    {
        super(inputstream, i, j, 0, filterparams);
        initHeaderState();
    }

    public FlateInputStream(InputStream inputstream, FilterParams filterparams)
    {
        super(inputstream, 0, filterparams);
        initHeaderState();
    }

    public FlateInputStream(InputStream inputstream)
    {
        this(inputstream, null);
    }

    /**
     * Only the header flag is reset here; readHeader does the remaining setup on the first fill.
     */
    private void initHeaderState()
    {
        headerRead = false;
    }

    @Override
    public void fill()
    {
        // After a bad header, readHeader has set state 9, so decode goes straight to the error
        // path.
        if(!headerRead)
        {
            readHeader();
            headerRead = true;
        }
        decode();
    }

    /**
     * Inflates into the output buffer. States: 0 block header, 1 stored block length,
     * 2 stored block bytes, 3 dynamic tables, 6 literal/length symbol, 7 back-reference copy,
     * 8 checksum trailer, 9 error, 10 done.
     */
    void decode()
    {
// Example of resuming: a 258-byte back-reference that fills outBuf after 100 bytes leaves state 7
// with copyLength 158, and the next fill continues the copy.
label0:
        while(outCount < outBuf.length && !pendingEOF && pendingException == null)
        {
            switch(state)
            {
            case 0:
            {
                // The block header is three bits: bit 0 marks the final block and k >> 1 is the
                // type (0 stored, 1 fixed codes, 2 dynamic codes, 3 invalid). Example: k = 5 is a
                // final block with dynamic codes, so state becomes 3.
                int k = peekBits(3);
                dropBits(3);
                if((k & 1) != 0)
                    lastBlock = (k & 1) != 0 || isAtStreamEnd();
                switch(k >> 1)
                {
                case 0:
                    // Stored data starts on a byte boundary, so the rest of the current byte is
                    // discarded before the length is read.
                    alignToByte();
                    state = 1;
                    continue;

                case 1:
                    // The fixed tables are built once and reused by later fixed blocks; only
                    // readHeader and the done state drop them.
                    if(fixedLitTable == null)
                    {
                        int ai[] = new int[288];
                        for(int i9 = 0; i9 <= 143; i9++)
                            ai[i9] = 8;

                        for(int i9 = 144; i9 <= 255; i9++)
                            ai[i9] = 9;

                        for(int i9 = 256; i9 <= 279; i9++)
                            ai[i9] = 7;

                        for(int i9 = 280; i9 <= 287; i9++)
                            ai[i9] = 8;

                        fixedLitTable = new HuffmanTable2(ai, 288, 257, LENGTH_BASE, LENGTH_EXTRA, 9);
                    }
                    if(fixedDistTable == null)
                    {
                        int ai1[] = new int[31];
                        for(int j9 = 0; j9 < 31; j9++)
                            ai1[j9] = 5;

                        fixedDistTable = new HuffmanTable2(ai1, 30, 0, DIST_BASE, DIST_EXTRA, 6);
                    }
                    litTable = fixedLitTable;
                    distTable = fixedDistTable;
                    state = 6;
                    continue;

                case 2:
                    state = 3;
                    continue;

                case 3:
                    state = 9;
                    continue;

                default:
                    continue;
                }
            }

            case 1:
            {
                // A stored block gives LEN and then its ones' complement NLEN, 16 bits each, so
                // LEN 5 must be followed by 0xFFFA or the block is an error. A zero-length block
                // goes straight to the next header, or to the trailer after the final block.
                int k = peekBits(16);
                dropBits(16);
                if(peekBits(16) != (k ^ 0xffff))
                {
                    state = 9;
                    continue;
                }
                dropBits(16);
                copyLength = k;
                state = k > 0 ? 2 : lastBlock ? 8 : 0;
                continue;
            }

            case 2:
            {
                int k = peekBits(8);
                dropBits(8);
                copyLength--;
                if(isAtStreamEnd())
                {
                    lastBlock = true;
                    copyLength = 0;
                }
                // Stored bytes also enter the window and the checksum, because later compressed
                // blocks may refer back to them.
                outBuf[outCount++] = window[windowPos] = (byte)k;
                updateAdler(k);
                windowPos = windowPos + 1 & windowMask;
                state = copyLength > 0 ? 2 : lastBlock ? 8 : 0;
                continue;
            }

            case 3:
            {
                // A dynamic header gives the literal/length code count (5 bits plus 257), the
                // distance code count (5 bits plus 1) and the code-length code count (4 bits plus
                // 4). Counts above 288 or 30 are rejected.
                int l1 = 257 + peekBits(5);
                dropBits(5);
                int k1 = 1 + peekBits(5);
                dropBits(5);
                int l = 4 + peekBits(4);
                dropBits(4);
                if(l1 > 288 || k1 > 30)
                {
                    state = 9;
                    continue;
                }
                int k2 = l1 + k1;
                if(k2 < 19)
                    k2 = 19;
                int ai5[] = new int[k2];
                int ai2[] = new int[19];
                for(int j4 = 0; j4 < 19; j4++)
                    ai2[j4] = 0;

                // The code-length code lengths arrive 3 bits each, in the order of
                // LENGTH_CODE_ORDER; positions not sent keep length 0.
                for(int j4 = 0; j4 < l; j4++)
                {
                    ai2[LENGTH_CODE_ORDER[j4]] = peekBits(3);
                    dropBits(3);
                }

                HuffmanTable2 huffmantable = new HuffmanTable2(ai2, 19, 19, null, null, 7);
                int j5 = 0;
                // Decodes lengths for all l1 + k1 symbols into ai5. Symbols 0 to 15 are lengths;
                // 16 repeats the previous length 3 to 6 times; 17 writes 3 to 10 zeros; 18 writes
                // 11 to 138 zeros. The count is j7 plus 2, 3 or 7 extra bits, so symbol 18 with
                // extra bits 5 writes 16 zeros.
                while(j5 < k2)
                {
                    int i6 = 0 + huffmantable.lookupBits;
                    int l5 = 0;
                    // Table walk used by all three decoders. Each step peeks as many bits as the
                    // entry's low 4 bits say, drops only the bits the code actually used and
                    // follows codeLengths and codeValues. It stops at an entry that is 0 or has a
                    // flag in bits 0xe0.
                    while((i6 & 0xe0) == 0 && i6 != 0)
                    {
                        int k = peekBits(i6 & 0xf);
                        dropBits(huffmantable.codeBits[l5 + k]);
                        i6 = huffmantable.codeLengths[l5 + k];
                        l5 = huffmantable.codeValues[l5 + k];
                    }
                    // In the code-length table a finished symbol leaves i6 at 0 with the symbol in
                    // l5, so any flagged entry here is invalid.
                    if(i6 != 0)
                    {
                        state = 9;
                        continue label0;
                    }
                    if(l5 < 16)
                    {
                        ai5[j5++] = l5;
                        continue;
                    }
                    int i7;
                    int j7;
                    switch(l5)
                    {
                    case 16:
                        i7 = 2;
                        j7 = 3;
                        break;

                    case 17:
                        i7 = 3;
                        j7 = 3;
                        break;

                    case 18:
                        i7 = 7;
                        j7 = 11;
                        break;

                    default:
                        state = 9;
                        continue label0;
                    }
                    int k7 = j7 + (j5 + peekBits(i7));
                    dropBits(i7);
                    // A run may not pass the total count, and code 16 needs an earlier length to
                    // repeat.
                    if(k7 > k2 || l5 == 16 && j5 == 0)
                    {
                        state = 9;
                        continue label0;
                    }
                    if(l5 == 16)
                    {
                        for(; j5 < k7; j5++)
                            ai5[j5] = ai5[j5 - 1];

                        continue;
                    }
                    while(j5 < k7)
                        ai5[j5++] = 0;
                }
                // The first l1 lengths form the literal/length table. The next k1 are then moved
                // to the front of ai5 so the distance table is built from the same array.
                litTable = new HuffmanTable2(ai5, l1, 257, LENGTH_BASE, LENGTH_EXTRA, 9);
                for(int j2 = 0; j2 < k1; j2++)
                    ai5[j2] = ai5[l1 + j2];

                distTable = new HuffmanTable2(ai5, k1, 0, DIST_BASE, DIST_EXTRA, 6);
                // A null codeBits from HuffmanTable2 is treated as corrupt length data.
                if(litTable.codeBits == null || distTable.codeBits == null)
                {
                    state = 9;
                    continue;
                }
                state = 6;
                break;
            }

            // State 6 leaves the switch and decodes one symbol below.
            case 6:
                break;

            case 7:
            {
                // Copies one byte from copyDistance back, with windowMask wrapping the index.
                // Copying byte by byte lets the source overlap what was just written: after "a",
                // distance 1 and length 4 give "aaaa".
                int k = window[windowPos - copyDistance & windowMask] & 0xff;
                outBuf[outCount++] = window[windowPos] = (byte)k;
                updateAdler(k);
                windowPos = windowPos + 1 & windowMask;
                if(--copyLength <= 0)
                    state = 6;
                continue;
            }

            case 8:
                // State is set to 10 before the check so that verifyChecksum can replace it with 9
                // on a mismatch.
                state = 10;
                verifyChecksum();
                continue;

            case 10:
                litTable = null;
                distTable = null;
                fixedLitTable = null;
                fixedDistTable = null;
                pendingEOF = true;
                return;

            default:
                // State 9, or any unknown state, ends decoding with an exception, unless one is
                // already pending, such as missing input reported by peekBits.
                state = 10;
                if(pendingException == null)
                    pendingException = new FlateFilterException("Flate: bad input stream");
                return;
            }

            // decode one literal/length symbol
            int k = 0 + litTable.lookupBits;
            int j3 = 0;
            while((k & 0xe0) == 0 && k != 0)
            {
                int k2 = peekBits(k & 0xf);
                dropBits(litTable.codeBits[j3 + k2]);
                k = litTable.codeLengths[j3 + k2];
                j3 = litTable.codeValues[j3 + k2];
            }

            // The final entry's flag bits select the symbol kind: 0 is a literal byte in j3, 64 is
            // a length base in j3 with k & 0xf extra bits, 96 is end of block, and anything else
            // is invalid.
            switch(k & 0xe0)
            {
            case 0:
                outBuf[outCount++] = window[windowPos] = (byte)j3;
                updateAdler(j3);
                windowPos = windowPos + 1 & windowMask;
                continue;

            case 64:
            {
                copyLength = j3 + peekBits(k & 0xf);
                dropBits(k & 0xf);
                int j = 0 + distTable.lookupBits;
                int l2 = 0;
                while((j & 0xe0) == 0 && j != 0)
                {
                    int m = peekBits(j & 0xf);
                    dropBits(distTable.codeBits[l2 + m]);
                    j = distTable.codeLengths[l2 + m];
                    l2 = distTable.codeValues[l2 + m];
                }
                // The distance must resolve to a flag-64 entry: its base is in l2, plus j & 0xf
                // extra bits.
                if((j & 0xe0) != 64)
                {
                    state = 9;
                    continue;
                }
                copyDistance = l2 + peekBits(j & 0xf);
                dropBits(j & 0xf);
                state = 7;
                continue;
            }

            case 96:
                // End of block drops the current tables (the cached fixed ones stay) and moves to
                // the next block header, or to the trailer after the final block.
                litTable = null;
                distTable = null;
                state = lastBlock ? 8 : 0;
                continue;

            default:
                litTable = null;
                distTable = null;
                state = 9;
                continue;
            }
        }
    }

    /**
     * Resets the bit reader and tables, then checks the header: CMF * 256 + FLG must be a multiple
     * of 31, the method nibble must be 8, and bit 0x20 of FLG must be clear. Example: 0x78 0x9C
     * gives 30876 = 31 * 996 with method 8, so windowBits is 7 + 8 = 15 and a 32768-byte window is
     * allocated. Adler-32 starts at s1 = 1, s2 = 0.
     */
    private void readHeader()
    {
        trailerRead = false;
        bitCount = 0;
        bitBuffer = 0;
        litTable = fixedLitTable = null;
        distTable = fixedDistTable = null;
        int i = peekBits(8);
        dropBits(8);
        int j = peekBits(8);
        dropBits(8);
        if(trailerRead || ((i << 8) + j) % 31 != 0 || (i & 0xf) != 8 || (j & 0x20) != 0)
        {
            state = 9;
            lastBlock = true;
        } else
        {
            adlerS1 = 1;
            adlerS2 = 0;
            windowBits = (i >> 4) + 8;
            windowMask = (1 << windowBits) - 1;
            window = new byte[windowMask + 1];
            windowPos = 0;
            state = 0;
            lastBlock = false;
        }
    }

    /**
     * Returns the next i bits without consuming them, loading whole bytes above the bits already
     * held. Loading stops once bitCount reaches i, so bitCount stays below i + 8, which is at most
     * 24 for a 16-bit request, and bitBuffer fits in an int. When input runs out, a missing-EOF
     * exception is recorded and only the bits available are returned.
     */
    private int peekBits(int i)
    {
        int j;
        for(; i > bitCount; bitCount += 8)
        {
            if(pendingEOF || pendingException != null)
            {
                break;
            } else
            {
                if(inCount <= inPos && !fillInputBuffer())
                {
                    pendingException = new FlateFilterException("Flate: missing EOF");
                    break;
                }
                j = inBuf[inPos++] & 0xff;
                bitBuffer += j << bitCount;
            }
        }

        if(i > bitCount)
            i = bitCount;
        return bitBuffer & (1 << i) - 1;
    }

    /**
     * Consumes i bits, loading more first if needed. The count is clamped to the bits held, so
     * bitCount never goes negative after input ends.
     */
    private void dropBits(int i)
    {
        if(i > bitCount)
        {
            peekBits(i);
            if(i > bitCount)
                i = bitCount;
        }
        bitBuffer >>>= i;
        bitCount -= i;
    }

    /**
     * Bytes are loaded whole, so bitCount & 7 is the unread rest of the current byte; with 13 bits
     * held, 5 are dropped and one whole byte remains.
     */
    private void alignToByte()
    {
        dropBits(bitCount & 7);
    }

    private boolean isAtStreamEnd()
    {
        return trailerRead && bitCount == 0;
    }

    /**
     * Adds one output byte to the Adler-32 sums modulo 65521. A single subtraction is enough,
     * because s1 stays below 65521 and grows by at most 255, and s2 adds a value below 65521 to
     * one below 65521.
     */
    private void updateAdler(int i)
    {
        adlerS1 += i & 0xff;
        if(adlerS1 >= 65521)
            adlerS1 -= 65521;
        adlerS2 += adlerS1;
        if(adlerS2 >= 65521)
            adlerS2 -= 65521;
    }

    /**
     * After aligning to a byte, the trailer is read as s2 and then s1, each as two big-endian
     * bytes. Example: the output "a" (97) gives s1 = s2 = 98, so the trailer must read 00 62 00
     * 62.
     */
    private void verifyChecksum()
    {
        alignToByte();
        int i = adlerS1;
        int j = adlerS2;
        int k = 0;
        k = peekBits(8) << 8;
        dropBits(8);
        k += peekBits(8);
        dropBits(8);
        int l = 0;
        l = peekBits(8) << 8;
        dropBits(8);
        l += peekBits(8);
        dropBits(8);
        if(l != i || k != j)
            state = 9;
        trailerRead = true;
    }

    /**
     * LENGTH_CODE_ORDER gives the order in which a dynamic header lists code-length code lengths.
     * The base and extra tables are handed to HuffmanTable2 when literal/length and distance
     * tables are built.
     */
    private static final byte LENGTH_CODE_ORDER[];
    private static final short LENGTH_BASE[];
    private static final byte LENGTH_EXTRA[];
    private static final short DIST_BASE[];
    private static final byte DIST_EXTRA[];
    private int state;
    private HuffmanTable2 litTable;
    private HuffmanTable2 fixedLitTable;
    private HuffmanTable2 distTable;
    private HuffmanTable2 fixedDistTable;
    private boolean lastBlock;
    private boolean trailerRead;
    private int windowBits;
    private int windowMask;
    /**
     * Ring buffer of the last 2^windowBits output bytes; it is written at windowPos and read back
     * through windowMask for back-references.
     */
    private byte window[];
    private int windowPos;
    /**
     * Input bits not yet consumed, least significant first; bitCount says how many of them are
     * valid.
     */
    private int bitBuffer;
    private int bitCount;
    private int adlerS1;
    private int adlerS2;
    private boolean headerRead;
    // bytes still to emit for a stored block or back-reference, kept across fill() calls
    private int copyLength;
    /**
     * Back-reference distance for the copy running in state 7.
     */
    private int copyDistance;

    static 
    {
        byte abyte0[] = {
            16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 
            11, 4, 12, 3, 13, 2, 14, 1, 15
        };
        LENGTH_CODE_ORDER = abyte0;
        short aword0[] = {
            3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 
            15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 
            67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 
            0
        };
        LENGTH_BASE = aword0;
        byte abyte1[] = {
            0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 
            1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 
            4, 4, 4, 4, 5, 5, 5, 5, 0, -128, 
            -128
        };
        LENGTH_EXTRA = abyte1;
        short aword1[] = {
            1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 
            33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 
            1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577
        };
        DIST_BASE = aword1;
        byte abyte2[] = {
            0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 
            4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 
            9, 9, 10, 10, 11, 11, 12, 12, 13, 13
        };
        DIST_EXTRA = abyte2;
    }
}

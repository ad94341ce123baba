/*
 * Builds a multi-level lookup table that decodes prefix codes read least-significant bit first,
 * from a code length per symbol. The constructor counts codes per length, checks the length set,
 * sizes and allocates three parallel arrays, then walks the symbols in canonical order and writes
 * each code into the root table of 2^lookupBits slots or into a sub-table linked from it. The
 * entries of codeLengths, codeBits and codeValues at one index together describe one slot. If the
 * lengths are all zero, oversubscribed, or leave too much space unused, the constructor returns
 * early and the arrays stay null.
 */
package com.adobe.pdfjt.core.filter;

class HuffmanTable2
{
    /**
     * Index width of the root table: aBits clamped into the range of lengths that occur, so aBits
     * 9 with a longest code of 7 gives a root of 2^7 slots.
     */
    protected int lookupBits;

    /**
     * Per slot: for a symbol below aPage, 0 if it is under 256 and 96 otherwise; for a symbol at
     * or above aPage, 64 plus its aOffset2 entry; -64 for a padding slot with no symbol; in a
     * parent slot, the index width of the linked sub-table.
     */
    protected byte[] codeLengths = null;
    /**
     * Bits resolved at the slot's own table level: the code length minus that level's base for a
     * symbol, and lookupBits for a link.
     */
    protected byte[] codeBits = null;
    /**
     * Symbol number, aOffset1 entry, 0 for padding, or the start index of the linked sub-table.
     */
    protected int[] codeValues = null;

    public HuffmanTable2(int[] aCodeLengths,
                         int aMaxCode,
                         int aPage,
                         short[] aOffset1,
                         byte[] aOffset2,
                         int aBits
                         ) {

        int[] nums = new int[16];
        int[] shift = new int[15];
        int[] codes = new int[288];
        int[] offs = new int[16];

        int treeSize = 0;

        for (int i = 0; i <= 15; i++) {
            nums[i] = 0;
        }
        // Each aCodeLengths entry must lie in 0..15, and at most 288 symbols may have a nonzero
        // length, since that is the size of codes.
        for (int i = 0; i < aMaxCode; i++) {
            nums[aCodeLengths[i]]++;
        }
        if (nums[0] == aMaxCode) {
            return;
        }

        int minBits = 1;
        while (minBits <= 15 && nums[minBits] <= 0) {
            ++minBits;
        }
        int maxBits = 15;
        while (maxBits > 0 && nums[maxBits] <= 0) {
            --maxBits;
        }

        lookupBits = aBits;
        if (lookupBits < minBits) {
            lookupBits = minBits;
        }
        if (lookupBits > maxBits) {
            lookupBits = maxBits;
        }

        // temp counts the unused codes of the current length; for one code of length 1 and two of
        // length 2 it goes 2-1=1, then 2*1-2=0, a complete code. A negative value means the
        // lengths ask for more codes than exist.
        int temp = 1 << (minBits - 1);
        for (int len = minBits; len <= maxBits; ++len) {
            temp <<= 1;
            temp -= nums[len];
            if (temp < 0)
             {
                return;                             // oversubscribed

            }
        }
        // An incomplete code is rejected only when its unused codes at the longest length
        // outnumber the root table slots.
        if (temp > 0 && (1 << lookupBits) < temp) {
            return;
        }

        // The unused codes become dummy codes of the longest length; they sort after every real
        // symbol and are written as -64 slots, so every slot of every table is filled.
        nums[maxBits] += temp;

        // count the entries needed by the root table and all sub-tables
        int left = 0;
        int free = 1;
        // When lookupBits equals maxBits, only the last length reaches fill == lookupBits, so
        // treeSize is just the 2^lookupBits root slots.
        for (int len = minBits; len <= maxBits; ++len) {
            int fill = (len - 1) % lookupBits + 1;
            int entries = 0;
            left = 2 * left + nums[len];
            if (fill == lookupBits) {
                entries = free;
                free = (entries << lookupBits) - left;
                left = 0;
            } else if (lookupBits < len || len == maxBits) {
                entries = left >> fill;
                free -= entries;
                left -= entries << fill;
            }
            treeSize += entries << fill;
        }

        codeLengths = new byte[treeSize];
        codeBits = new byte[treeSize];
        codeValues = new int[treeSize];

        // start index of each code length within the sorted symbol list
        offs[0] = 0;
        offs[1] = 0;
        // After the sorting loop each offs[len] has moved past its own symbols, so offs[maxBits]
        // ends as the count of real symbols, used as end; offs is later reused to hold each open
        // sub-table's code prefix.
        for (int i = 1; i < maxBits; i++) {
            offs[i + 1] = offs[i] + nums[i];
        }

        for (int i = 0; i < aMaxCode; i++) {
            if (aCodeLengths[i] != 0) {
                // Symbols of equal length keep ascending order, which yields the canonical code
                // order.
                codes[offs[aCodeLengths[i]]++] = i;
            }
        }

        int end = offs[maxBits];
        // huff holds the current code with its bits reversed, level the depth of the innermost
        // open table, base the code bits already resolved by the tables above it, and shift[level]
        // the start index of each open table.
        int huff = 0;
        int symbol = 0;
        int level = -1;
        int base = -lookupBits;
        shift[0] = 0;
        int nextTable = 0;
        int tableOffset = 0;
        int tableSize = 0;

        for (int len = minBits; len <= maxBits; ++len) {
            temp = nums[len];
            while (temp-- > 0) {

                // open sub-tables until the current code length fits
                while (len > base + lookupBits) {
                    ++level;
                    base += lookupBits;
                    int limit = maxBits - base;
                    if (lookupBits < limit) {
                        limit = lookupBits;
                    }
                    int bits;
                    int span;
                    // A sub-table starts with enough index bits for the current length; if the
                    // remaining codes of this length leave space unused, it grows by a bit per
                    // longer length, up to limit, until the codes of some longer length fill the
                    // space left.
                    if ((span = 1 << (bits = len - base)) > temp + 1) {
                        int remaining = span - (temp + 1);
                        int next = len;
                        if (bits < limit) {
                            while (++bits < limit) {
                                next++;
                                int doubled;
                                if ((doubled = remaining << 1) <= nums[next]) { break;
                                }
                                remaining = doubled - nums[next];
                            }
                        }
                    }
                    tableSize = 1 << bits;
                    tableOffset = nextTable;
                    nextTable += tableSize;
                    shift[level] = tableOffset;

                    // offs[level] records huff at this point, the prefix that leads into the new
                    // sub-table.
                    if (level > 0) {
                        // link the new sub-table from its parent table
                        offs[level] = huff;
                        int index = shift[level - 1] + (huff >> (base - lookupBits));
                        this.codeLengths[index] = (byte) bits;
                        this.codeBits[index] = (byte) lookupBits;
                        this.codeValues[index] = tableOffset;
                    }
                }

                byte bits = (byte) (len - base);
                byte lengths;
                int extra;
                if (symbol >= end) {
                    lengths = -64;                      // out of codes
                    extra = 0;
                }
                else if (codes[symbol] < aPage) {
                    lengths = (byte) (codes[symbol] < 256 ? 0 : 96);
                    extra = codes[symbol++];
                }
                else {                                      // non-simple --
                    int index = codes[symbol++] - aPage;
                    lengths = (byte) (64 + aOffset2[index]);   // extra bits
                    extra = aOffset1[index];
                }

                // The code's low bits select the first slot while the higher index bits are free,
                // so the entry repeats every 2^(len-base) slots; a length-7 code in a 9-bit root
                // fills 4 slots.
                int incr = 1 << (len - base);
                for (int i = huff >> base; i < tableSize; i += incr) {
                    codeLengths[tableOffset + i] = lengths;
                    codeBits[tableOffset + i] = bits;
                    codeValues[tableOffset + i] = extra;
                }

                // bit-reversed increment of the current code
                int i = 1 << (len - 1);
                // With len 3 the reversed code 011 becomes 111, which is 110 plus one read
                // backwards.
                while ((huff & i) != 0) {

                    huff ^= i;

                    i >>= 1;
                }
                huff ^= i;

                // Once the next code's low base bits no longer match the prefix of the open
                // sub-table, control drops back to shallower tables until they match.
                while ((huff & ((1 << base) - 1)) != offs[level]) {
                    --level;
                    base -= lookupBits;
                }
            }
        }
    }

}

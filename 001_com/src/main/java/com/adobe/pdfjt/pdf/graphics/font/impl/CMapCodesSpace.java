/*
 * Holds Unicode values for code positions between minCodePos and maxCodePos. A position up to
 * Integer.MAX_VALUE that has one value goes into an int array indexed by codePos - minCodePos,
 * which grows on demand and uses -1 for empty slots. Multi-value entries, and every position above
 * Integer.MAX_VALUE, go into a map keyed by position; for a multi-value entry within int range,
 * the array slot holds -2 to send lookups to the map. getCodeValue and enumerateValues read both
 * stores, and enumerateValues reports entries in ascending position order.
 */
package com.adobe.pdfjt.pdf.graphics.font.impl;

import com.adobe.fontengine.FontEngineException;
import com.adobe.pdfjt.pdf.graphics.font.CMapObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class CMapCodesSpace implements Serializable
{
    static final long serialVersionUID = 1L;
    /**
     * Inclusive bounds of the range; positions below minCodePos must not be added, because their
     * array offset would be negative.
     */
    long minCodePos = 0;
    long maxCodePos = 0;

    /**
     * Offset codePos - minCodePos holds either a single value, -1 for empty, or
     * longValuesIndicator.
     */
    int[] codes;
    boolean hasInited = false;
    /**
     * Together with -1 for empty slots, this reserves -1 and -2, so single values stored in the
     * array must avoid both.
     */
    int longValuesIndicator = -2;
    /**
     * Created on first use, and null while every entry is a single value within int range.
     */
    HashMap<Long,int[]> longValues = null;

    public CMapCodesSpace(final long minCodePointsLen, final long maxCodePointsLen)
    {
        minCodePos = minCodePointsLen;
        maxCodePos = maxCodePointsLen;
    }

    public long getMinCodePos()
    {
        return minCodePos;
    }

    public long getMaxCodePos()
    {
        return maxCodePos;
    }

    public void addCode(final long codePos, final int[] ucIntValue)
    {
        // Positions above Integer.MAX_VALUE skip the array and go straight to the map, whatever
        // their value count; ucIntValue must hold at least one value.
        if (codePos > Integer.MAX_VALUE)
        {
            putLongValue(codePos, ucIntValue);
        }
        else
        {
            if (!hasInited)
            {
                allocateCodes();
                hasInited = true;
            }

            // Grows the array before either branch writes its slot, which the marker write below
            // also depends on.
            ensureCapacity((int)(codePos - minCodePos));

            if (ucIntValue.length > 1)
            {
                putLongValue(codePos, ucIntValue);
                int offset = (int)(codePos - minCodePos);
                codes[offset] = longValuesIndicator;
            }
            else
            {
                putCode(codePos, ucIntValue[0]);
            }
        }
    }

    private void putLongValue(final long codePos, final int[] ucIntValue)
    {
        if (longValues == null)
            longValues = new HashMap<Long, int[]>();

        longValues.put(Long.valueOf(codePos), ucIntValue);
    }

    private void putCode(final long codePos, final int ucIntValue)
    {
        int offset = (int)(codePos - minCodePos);
        codes[offset] = ucIntValue;
    }

    public boolean isCodeInCodeSpace(final long codePos)
    {
        return (codePos >= minCodePos) && (codePos <= maxCodePos);
    }

    public int[] getCodeValue(final long codePos)
    {
        int[] retValue = null;

        // Out-of-range positions return null, while in-range positions with no value return the
        // array {-1}.
        if (isCodeInCodeSpace(codePos))
        {
            // High positions never touch the array; an absent map or an absent key gives {-1}, the
            // same as an empty slot.
            if (codePos > Integer.MAX_VALUE)
            {
                retValue = (longValues == null) ? null : longValues.get(Long.valueOf(codePos));
                if (retValue == null)
                {
                    retValue = new int[1];
                    retValue[0] = -1;
                }
            }
            else
            {
                int offset = (int)(codePos - minCodePos);
                // Slots past the current array length were never assigned, so they read as empty.
                if (codes == null || offset >= codes.length || codes[offset] == -1)
                {
                    retValue = new int[1];
                    retValue[0] = -1;
                }
                else if (codes[offset] == longValuesIndicator)
                {
                    retValue = longValues.get(Long.valueOf(codePos));
                }
                else
                {
                    retValue = new int[1];
                    retValue[0] = codes[offset];
                }
            }
        }
        return retValue;
    }

    public void enumerateValues(final CMapObject.CMapValueConsumer consumer) throws FontEngineException
    {
        long index = minCodePos;
        while (index <= maxCodePos)
        {
            // Once past int range, the remaining values can only be in the map, so its keys in
            // [index, maxCodePos] are sorted and delivered in one pass, and the loop ends.
            if (index > Integer.MAX_VALUE)
            {
                if (longValues != null)
                {
                    long[] highKeys = new long[longValues.size()];
                    int count = 0;
                    for (Long key : longValues.keySet())
                    {
                        if (key.longValue() >= index && key.longValue() <= maxCodePos)
                            highKeys[count++] = key.longValue();
                    }
                    Arrays.sort(highKeys, 0, count);
                    for (int i = 0; i < count; i++)
                        consumer.value(highKeys[i], longValues.get(Long.valueOf(highKeys[i])));
                }
                break;
            }
            else
            {
                int offset = (int)(index - minCodePos);
                // Jumping to Integer.MAX_VALUE lets the index++ below move straight into the high
                // range; index is a long, so it does not wrap, and if maxCodePos is lower the loop
                // just ends.
                if (codes == null || offset >= codes.length)
                {
                    // no further slots have been assigned below the long range
                    index = Integer.MAX_VALUE;
                }
                else if (codes[offset] != -1)
                {
                    if (codes[offset] == longValuesIndicator)
                    {
                        consumer.value(index, longValues.get(Long.valueOf(index)));
                    }
                    else
                    {
                        consumer.value(index, codes[offset]);
                    }
                }
            }
            index++;
        }
    }

    // unused slots are marked with -1
    private void allocateCodes()
    {
        // Starts empty; ensureCapacity sizes it on the first addCode.
        codes = new int[0];
    }

    private void ensureCapacity(final int offset)
    {
        if (offset < codes.length)
            return;
        // Growth doubles the array, capped by the range size and Integer.MAX_VALUE, but always
        // reaches at least offset+1; for example, with a range of 63 positions and an empty array,
        // offset 5 gives length 6, offset 6 then gives min(12, 63) = 12, and offset 20 gives 24.
        long span = Math.min(maxCodePos - minCodePos + 1, (long) Integer.MAX_VALUE);
        long newLen = Math.max((long) offset + 1, Math.min(2L * codes.length, span));
        newLen = Math.min(newLen, (long) Integer.MAX_VALUE);
        int oldLen = codes.length;
        codes = Arrays.copyOf(codes, (int) newLen);
        // New slots start at -1 so they read as empty.
        Arrays.fill(codes, oldLen, codes.length, -1);
    }
}

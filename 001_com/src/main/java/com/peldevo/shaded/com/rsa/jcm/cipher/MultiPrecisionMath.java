package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * MultiPrecisionMath provides arithmetic and shift routines on little-endian
 * arrays of 32-bit words.
 */

public class MultiPrecisionMath
{

    /**
     * Subtract low from high, placing the result in result.
     *
     * @return the borrow (0 or -1)
     */
    public static int subtract ( int[] high, int hSize, int[] low,
        int lSize, int result[] )
    {
        // Operands are unsigned words, least significant first. Requires hSize >= lSize, and
        // result must hold hSize words.
        int i = 0;
        long c = 0;

        for ( ; i < lSize; i++ )
        {
            long a = ( high[i] & 0xffffffffL );
            long b = ( low[i] & 0xffffffffL );
            long diff = a - b + c;
            result[i] = (int) diff;
            // The signed shift gives a borrow of 0 or -1, e.g. 0 - 1 leaves word 0xFFFFFFFF and
            // borrow -1.
            c = diff >> 32;
        }

        if ( hSize == lSize )
        {
            return (int) c;
        }

        // When result is high, the upper words are already in place. Otherwise they are copied and
        // borrow handling resumes at lSize.
        if ( result != high )
        {
            for ( ; i < hSize; i++ )
            {
                result[i] = high[i];
            }

            i = lSize;
        }

        // Propagation stops at the first word that absorbs the borrow. A final -1 means low
        // exceeded high.
        for ( ; ( c != 0 ) && ( i < hSize ); i++ )
        {
            long a = ( result[i] & 0xffffffffL );
            long diff = a + c;
            result[i] = (int) diff;
            c = diff >> 32;

        }

        return (int) c;
    }

    /**
     * Add b to a, placing the result in dest.
     *
     * @param a Pointer to a. May be same as dest.
     * @param ssize Size of a
     * @param b Pointer to b.
     * @param ds Size of b
     * @param dest Pointer to dest. May be the same as a.
     *
     * @return Carried digit
     */
    public static int add ( int[] a, int ssize, int[] b, int ds, int dest[] )
    {
        int i = 0 ;
        long c = 0 ;
        int result = 0 ;

        // dest must hold max(ssize, ds) words. A carry out of the top word is returned, not
        // stored.
        if ( ssize >= ds )
        {
            for ( ; i < ds; i ++ )
            {
                // The unsigned shift gives a carry of 0 or 1, e.g. 0xFFFFFFFF + 1 leaves word 0
                // and carry 1.
                long sum = ( ( a[i] & 0xffffffffL ) + ( b[i] & 0xffffffffL ) + c );
                dest[i] = (int) sum;
                c = sum >>>32;
            }

            if ( ssize == ds )
            {
                result = (int) c;
            }
            else
            {
                // When dest is a, the upper words are already in place.
                if ( dest != a )
                {
                    for ( ; i < ssize; i++ )
                    {
                        dest [i] = a[i] ;
                    }
                    i = ds ;
                }

                 while ((c != 0) && (i < ssize))
                 {
                     long sum = ( ( dest[i] & 0xffffffffL ) + c );
                     dest[i] = (int) sum;
                     c = sum >>>32;
                     i ++ ;
                 }
                 result = (int) c;
            }
        }
        else
        {
            for ( ; i < ssize; i++ )
            {
                long sum = ( ( a[i] & 0xffffffffL ) + ( b[i] & 0xffffffffL ) + c );
                dest[i] = (int) sum;
                c = sum >>>32;
            }

            // b is longer here, so its upper words are copied and the carry propagates from ssize.
            int j = 0;
            for ( j = i  ; j < ds; j++ )
            {
                dest[j] = b[j];
            }

            j = ssize;

            for ( ; ( c != 0 ) && ( j < ds ); j++ )
            {
                long sum = ( ( dest[j] & 0xffffffffL ) + c );
                dest[j] = (int) sum;
                c = sum >>>32;
            }

            result = (int) c;
        }

        return result;
    }

    /**
     * Do a right shift of the words src[offs] .. src[offs + srcLen] into
     * dest[0] .. dest[srcLen]. The sign is lost and no rounding is done on
     * the result.
     *
     * @return an integer holding the bits shifted out of the lowest word in
     * its high-order bits
     *
     * @param src Pointer to the source to be shifted. May be the same as dest
     * @param offs Index of the lowest source word
     * @param srcLen Index of the most significant word to shift, relative to offs
     * @param numBits Number of bits to right shift
     * @param dest Pointer to integer large enough to hold result
     */
    public static int shiftRightFrom ( int[] src, int offs, int srcLen, int numBits, int[] dest )
    {
        int carry = 0;
        // numBits must be 1..31. Java masks shift counts to 5 bits, so with 0, word << 32 returns
        // word unchanged and leaks it whole into the carry.
        int complementBits = Integer.SIZE - numBits;

        // Words are read from the top down, starting at src[offs + srcLen].
        offs += srcLen;
        for ( ; srcLen >= 0; )
        {
            int word = src[offs--];
            dest[srcLen--] = ( word >>> numBits ) | carry;
            carry = ( word << complementBits );
        }

        // E.g. numBits 4 with a lowest word of 0x0000000F returns 0xF0000000.
        return carry;
    }

    /**
     * Do a left shift of the value pointed to by src into dest.
     *
     * @param src Pointer to the source to be shifted. May be the same as dest
     * @param srcLen Index of the most significant word to shift
     * @param numBits Number of bits to left shift
     * @param dest Location to place result. May be the same as src.
     *
     * @return carry the bits that overflow ( if the shift was in the dest buffer )
     */
    public static int shiftLeft ( int[] src, int srcLen, int numBits, int[] dest )
    {
        int carry = 0;

        // A zero shift is handled separately, because a complement of 32 would be masked to 0 and
        // push each whole word into the carry.
        if ( numBits == 0 )
        {
            System.arraycopy( src, 0, dest, 0, srcLen + 1 );
        }
        else
        {
            int complementBits = Integer.SIZE - ( numBits );
            int i = 0;

            // Runs low to high, reading each word before writing it, so dest may be src. srcLen is
            // the top index here, so srcLen + 1 words are shifted. numBits must be below 32.
            for ( ; i <= srcLen; i++ )
            {
                int word = src[i];
                dest[i] = ( word << numBits ) | carry;
                carry = ( word >>> complementBits );
            }
        }
        return carry;
    }

    /**
     * Same word and carry handling as shiftLeft.
     */
    public static int shiftLeftCopy ( int[] src, int srcLen, int numBits, int[] dest )
    {
        int carry = 0;

        if ( numBits == 0 )
        {
            System.arraycopy( src, 0, dest, 0, srcLen + 1 );
        }
        else
        {
            int complementBits = Integer.SIZE - ( numBits );
            int i = 0;

            for ( ; i <= srcLen; i++ )
            {
                int word = src[i];
                dest[i] = ( word << numBits ) | carry;
                carry = ( word >>> complementBits );
            }
        }
        return carry;
    }

    /**
     * Writes to dest[offs..offs + srcLen], so the total shift is numBits + 32*offs bits, e.g. offs
     * 1 and numBits 4 shift by 36. Words below offs are untouched.
     */
    public static int shiftLeftAtOffset ( int[] src, int srcLen, int numBits, int[] dest, int offs )
    {
        int carry = 0;

        if ( numBits == 0 )
        {
            System.arraycopy( src, 0, dest, offs, srcLen + 1 );
        }
        else
        {
            int complementBits = Integer.SIZE - ( numBits );
            int i = 0;

            for ( ; i <= srcLen; i++ )
            {
                int word = src[i];
                dest[i + offs] = ( word << numBits ) | carry;
                carry = ( word >>> complementBits );
            }
        }
        return carry;
    }

    /**
     * Do a left shift of 1 bit for the value pointed to by src into dest.
     *
     * @param src Pointer to the source to be shifted. May be the same as dest
     * @param srcLen Length of source
     * @param dest Pointer to integer large enough to hold result
     *
     * @return the bit shifted out of the top word
     */
    public static int shiftLeftOne ( int[] src, int srcLen, int[] dest )
    {
        int carry = 0;
        int i = 0;

        // Here srcLen is a word count, not a top index. The return value is the top bit, 0 or 1.
        for ( ; i < srcLen; i++ )
        {
            int word = src[i];
            dest[i] = ( word << 1 ) | carry;
            carry = ( word >>> (Integer.SIZE - 1 ) );
        }
        return carry;
    }

    /**
     * Do a right shift of the value pointed to by src into dest. The sign
     * is lost and no rounding is done on the result.
     *
     * @return an integer holding the bits shifted out of the lowest word in
     * its high-order bits
     *
     * @param src Pointer to the source to be shifted. May be the same as dest
     * @param srcLen Index of the most significant word to shift
     * @param numBits Number of bits to right shift
     * @param dest Pointer to integer large enough to hold result
     * (dest can be same as src)
     */
    public static int shiftRight ( int[] src, int srcLen, int numBits, int[] dest )
    {
        int carry = 0;

        if ( numBits == 0 )
        {
            System.arraycopy ( src, 0, dest, 0, srcLen + 1 );
        }
        else
        {
            int complementBits = Integer.SIZE - ( numBits );

            // Runs high to low, so an in-place shift reads each word before it is overwritten.
            for ( ; srcLen >= 0; srcLen-- )
            {
                int word = src[srcLen];
                dest[srcLen] = ( word >>> numBits ) | carry;
                carry = ( word << complementBits );
            }
        }

        return carry;
    }

    /**
     * Do a right shift of the value pointed to by src into dest. The sign
     * is lost and no rounding is done on the result.
     *
     * @param src Pointer to the source to be shifted. May be the same as dest
     * @param srcLen Index of the most significant word to shift
     * @param numBits Number of bits to right shift
     * @param dest Pointer to integer large enough to hold result
     * (dest can be same as src)
     */
    public static int shiftRightCopy ( int[] src, int srcLen, int numBits, int[] dest )
    {
        // Same word and carry handling as shiftRight.
        int carry = 0;

        if ( numBits == 0 )
        {
            System.arraycopy ( src, 0, dest, 0, srcLen + 1 );
        }
        else
        {
            int complementBits = Integer.SIZE - ( numBits );

            for ( ; srcLen >= 0; srcLen-- )
            {
                int word = src[srcLen];
                dest[srcLen] = ( word >>> numBits ) | carry;
                carry = ( word << complementBits );
            }
        }
        return carry;
    }

    /**
     * Do a right shift of the value pointed to by src into dest starting at
     * index offs. The sign is lost and no rounding is done on the result.
     *
     * @param src Pointer to the source to be shifted
     * @param srcLen Index of the most significant word to shift
     * @param numBits Number of bits to right shift
     * @param dest Pointer to integer large enough to hold result
     * @param offs Index in dest at which the result starts
     */
    public static int shiftRightAtOffset ( int[] src, int srcLen, int numBits, int[] dest, int offs )
    {
        // There is no zero-shift case, so numBits must be 1..31. Word k of the result lands at
        // dest[k + offs].
        int carry = 0;

        {
            int complementBits = Integer.SIZE - ( numBits );

            for ( ; srcLen >= 0; srcLen-- )
            {
                int word = src[srcLen];
                dest[srcLen + offs] = ( word >>> numBits ) | carry;
                carry = ( word << complementBits );
            }
        }
        return carry;
    }

    /**
     * Right shift of the words src[offs] .. src[offs + srcLen] by numBits bits, any count, into
     * dest[0] .. dest[srcLen]. As in shiftRightFrom, srcLen is the index of the most significant
     * word relative to offs. Bits shifted out at the bottom are dropped.
     */
    public static void shiftRightRange ( int[] src, int offs, int srcLen, int numBits, int[] dest )
    {
        int wordShift = numBits >>> 5;
        int bitShift = numBits & 31;
        for ( int i = 0; i <= srcLen; i++ )
        {
            int lowIndex = i + wordShift;
            int low = lowIndex <= srcLen ? src[offs + lowIndex] : 0;
            int high = lowIndex + 1 <= srcLen ? src[offs + lowIndex + 1] : 0;
            dest[i] = bitShift == 0 ? low : ( low >>> bitShift ) | ( high << ( Integer.SIZE - bitShift ) );
        }
    }

    /**
     * Same as shiftRight: src[0] .. src[srcLen] shifted right by numBits (0..31) into dest.
     */
    public static int shiftRightWords ( int[] src, int srcLen, int numBits, int[] dest )
    {
        return shiftRight( src, srcLen, numBits, dest );
    }
}

package com.peldevo.shaded.com.rsa.certj.internal;

import java.math.BigInteger;

/**
 * This class is used for miscellaneous data conversions.
 */
public class ConvertUtil  {

    /**
     * Converts the specified byte array into a lowercase hexadecimal representation,
     * two digits per byte with no separators.
     *
     * @param	buffer  The byte buffer to format.
     * @return  String representation of the byte buffer.
     */
    public static String byteArrayToHexString(byte buffer[]) {
        StringBuffer theLine = new StringBuffer();
        // An empty array gives "". A null array throws NullPointerException here.
        int len = buffer.length;
        int offset = 0;

        while (len > 0) {
            // Mask to 0..255 first: a negative byte would otherwise sign-extend, and (byte) 0xAB
            // would print as "ffffffab" instead of "ab".
            int temp = buffer[offset] & 0xff;
            String hexVal = Integer.toHexString(temp);
            // Pad single-digit values so every byte takes exactly two characters, e.g. 0x0A gives
            // "a", written as "0a".
            if (hexVal.length() == 1)
                theLine = theLine.append("0");
            theLine = theLine.append(hexVal);
            len--;
            offset++;
        }
        return theLine.toString();
    }
    
    /**
     * Returns a byte array of the BigInteger value. If the array starts with a
     * 0x00 byte and is longer than one byte, that leading byte is dropped.
     * 
     * @param theBigInt to convert to byte array
     * @return a byte array representing parm, or null if parm is null
     */ 
    public static byte[] bigIntegerToByteArray(BigInteger theBigInt) {
        if (theBigInt == null) return null;
        byte[] firstTry = theBigInt.toByteArray();
        // toByteArray always returns at least one byte, so index 0 exists. A leading 0x00 is only
        // a sign byte when the next byte has its high bit set, e.g. 128 gives {0x00, 0x80} and is
        // returned as {0x80}.
        if (firstTry[0] != 0x00) {
           return firstTry; 
        }
        // Zero encodes as the single byte {0x00}. It is kept rather than shortened to an empty
        // array.
        if (firstTry.length == 1) return firstTry;
        // We've got the leading 0x00, make it a little shorter
        byte[] secondTry = new byte[firstTry.length - 1];
        System.arraycopy(firstTry, 1, secondTry, 0, secondTry.length);
        return secondTry;    
    }

}

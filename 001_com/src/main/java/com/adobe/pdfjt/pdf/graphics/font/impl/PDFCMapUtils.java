package com.adobe.pdfjt.pdf.graphics.font.impl;

/**
 * This class will provide CMap related utilities.
 * 
 * This is not a public class. All the methods within this class must be 
 * treated as internal APIs.
 * 
 * @exclude
 */
public class PDFCMapUtils {
    public static final String ADOBE_TOUNICODEMAP = "UCS2";
    
    /**
     * Big-endian packing, e.g. {0x12, 0x34} gives 0x1234. An empty array throws
     * ArrayIndexOutOfBoundsException. Beyond 8 bytes, the leading bytes shift out.
     */
    public static long getCharCode(byte[] byteCode) { 
        long charCode = 0;
        if (byteCode.length > 1) {                            
            for (int l = 0; l < byteCode.length; l++) {                
                charCode |= byteCode[l] & 0xFF;             
                if (l < byteCode.length - 1) {                
                    charCode = charCode << 8;                    
                }
            }            
        } else {
            // Java bytes are signed; masking with 0xFF yields the
            // unsigned byte value needed for the CMap lookup.
            charCode = byteCode[0] & 0xFF;
        }

        return charCode;
    }
    
    /**
     * Picks 1 byte only when byteValue is 1 and num ≤ 255, 2 bytes up to 65535, and 4 bytes
     * otherwise. For example, 0x10000 gives {0, 1, 0, 0}.
     */
    public static byte[] numToByteArray(long num, int byteValue) {
        byte[] buffer = null;
        if (byteValue == 1 && num <= 255) {
            buffer = new byte[1];
        } else if (num <= 65535) {
            buffer = new byte[2];
        } else {
            buffer = new byte[4];
        }

        for (int l = 0; l < buffer.length; l++) {
            buffer[l] = (byte)((num >>> ((buffer.length - 1 - l) * 8)) & 0xFF);
        }

        return buffer;
    }
}

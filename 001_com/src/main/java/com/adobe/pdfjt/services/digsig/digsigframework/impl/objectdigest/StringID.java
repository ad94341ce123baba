package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

import java.util.Map;

/**
 * StringID is a wrapper for the raw bytes of a string ID. IDs are compared
 * first by length and then byte by byte.
 */
final public class StringID {

    /**
     * the bytes that make up the raw string value.
     */
    private byte[] bytes;

    /**
     * StringID constructor.
     * 
     * @param bytesIn
     *            the bytes that make up the string representation of the string
     *            ID
     */
    StringID(byte[] bytesIn) throws PDFSecurityException 
    {
        // The array is stored without a copy, so later changes to the caller's array change this
        // ID and its ordering.
        this.bytes = bytesIn;
    }

    /**
     * produces a StringID object from the given bytes.
     * 
     * @param bytes
     *            the bytes that make up the raw representation of the string
     *            value.
     * @param contextMap
     *            not used
     * @return a StringID
     */
    static StringID fromBytes(byte[] bytes, Map contextMap) throws PDFSecurityException
    {
        return new StringID(bytes);
    }

    /**
     * Length decides first, so {0x7F} sorts before {0x00, 0x00}. A non-StringID argument throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        StringID other = (StringID) o;
        int lenDiff = this.bytes.length - other.bytes.length;
        if (lenDiff != 0) {
            return lenDiff;
        } else {
            int ret = 0;
            for (int i = 0, num = this.bytes.length; i < num; ++i) {
                if (this.bytes[i] != other.bytes[i]) {
                    // Java bytes are signed: 0x80 - 0x01 gives -128 - 1 = -129, so 0x80 sorts
                    // before 0x01.
                    ret = this.bytes[i] - other.bytes[i];
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * @return the bytes decoded with the platform's default charset
     */
    @Override
    public String toString() {
        return new String(this.bytes);
    }
}

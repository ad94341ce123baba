/*
 * Builds INTEGER contents from an int or from bytes and reads them back as an int.
 */
package com.peldevo.shaded.com.rsa.asn1;

import java.math.BigInteger;

/**
 * An INTEGER; <code>data</code>, <code>dataOffset</code> and <code>dataLen</code> give its
 * two's complement contents octets.
 */
public class IntegerContainer extends ASN1Container {

    public IntegerContainer(int special) {
        super(special, false, 0x02);
    }

    /** An INTEGER holding value. */
    public IntegerContainer(int special, boolean dataPresent, int maxLen, int value) {
        super(special, dataPresent, 0x02);
        // toByteArray gives minimal two's complement octets: 128 becomes 00 80 and -1 becomes FF.
        byte[] v = BigInteger.valueOf(value).toByteArray();
        setValue(v, 0, v.length);
    }

    /**
     * An INTEGER from big-endian bytes. With signed true the bytes are taken as two's
     * complement contents octets; otherwise they are an unsigned magnitude and a leading zero
     * octet is added where the high bit is set.
     */
    public IntegerContainer(int special, boolean dataPresent, int maxLen, byte[] value, int offset,
                            int len, boolean signed) {
        super(special, dataPresent, 0x02);
        // An unsigned magnitude 80 01 becomes 00 80 01 so it is not read as negative; the copy
        // leaves value untouched.
        if (value != null && !signed && len > 0 && (value[offset] & 0x80) != 0) {
            byte[] v = new byte[len + 1];
            System.arraycopy(value, offset, v, 1, len);
            setValue(v, 0, v.length);
        } else {
            setValue(value, offset, len);
        }
    }

    /** The value as an int; throws when there is none or it does not fit. */
    public int getValueAsInt() throws ASN_Exception {
        if (!dataPresent || data == null || dataLen == 0)
            throw new ASN_Exception("INTEGER has no value.");
        if (dataLen > 4) {
            BigInteger big = new BigInteger(contents());
            // Longer encodings may still fit: 00 7F FF FF FF passes, while 00 80 00 00 00 has a
            // bit length of 32 and throws.
            if (big.bitLength() > 31)
                throw new ASN_Exception("INTEGER value does not fit in an int.");
            return big.intValue();
        }
        // Up to 4 octets are shifted in after the sign-extended first one: FF 80 gives (-1 << 8) |
        // 0x80 = -128.
        int v = data[dataOffset]; // sign extended
        for (int i = 1; i < dataLen; i++)
            v = (v << 8) | (data[dataOffset + i] & 0xFF);
        return v;
    }

    @Override
    byte[] contents() throws ASN_Exception {
        // An empty value is refused, so an INTEGER is never written as 02 00.
        if (data == null || dataLen == 0)
            throw new ASN_Exception("INTEGER has no value.");
        return super.contents();
    }
}

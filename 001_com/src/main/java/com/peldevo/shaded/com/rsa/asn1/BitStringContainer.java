/*
 * Strips the leading unused-bits octet from the contents when decoding and puts it back when
 * encoding.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * A BIT STRING. <code>data</code>, <code>dataOffset</code> and <code>dataLen</code> give the
 * octets holding the bits, after the octet that counts the unused bits of the last one.
 */
public class BitStringContainer extends ASN1Container {

    /** Number of unused bits in the last octet. */
    public int unusedBits;

    public BitStringContainer(int special, int maxLen) {
        super(special, false, 0x03);
    }

    /** A BIT STRING holding all bits of len octets of value. */
    public BitStringContainer(int special, boolean dataPresent, int maxLen, byte[] value, int offset,
                              int len) {
        super(special, dataPresent, 0x03);
        // unusedBits stays 0 here, so every bit of the given octets counts.
        setValue(value, offset, len);
    }

    @Override
    void decoded(byte[] buf, int tlvStart, int tlvLen, int contentStart, int contentLen)
        throws ASN_Exception {
        if (contentLen < 1)
            throw new ASN_Exception("BIT STRING without its unused-bits octet.");
        unusedBits = buf[contentStart] & 0xFF;
        // The count must be 0 to 7, and an empty bit string (only the count octet) must have a
        // count of 0.
        if (unusedBits > 7 || (contentLen == 1 && unusedBits != 0))
            throw new ASN_Exception("Invalid unused-bits count in BIT STRING.");
        super.decoded(buf, tlvStart, tlvLen, contentStart + 1, contentLen - 1);
    }

    @Override
    byte[] contents() throws ASN_Exception {
        byte[] bits = super.contents();
        byte[] out = new byte[bits.length + 1];
        // With no bits the count octet is written as 0 whatever unusedBits holds; unusedBits 3
        // with two octets gives 03 followed by those two.
        out[0] = (byte) (bits.length == 0 ? 0 : unusedBits);
        System.arraycopy(bits, 0, out, 1, bits.length);
        return out;
    }
}

/*
 * Holds an OCTET STRING for ASN.1 templates. Both constructors reach the base class with universal
 * tag 0x04 and pass the octets to setValue, so the one-argument form starts with no value and with
 * data not present.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * An OCTET STRING; <code>data</code>, <code>dataOffset</code> and <code>dataLen</code> give the
 * octets.
 */
public class OctetStringContainer extends ASN1Container {

    public OctetStringContainer(int special) {
        this(special, false, 0, null, 0, 0);
    }

    public OctetStringContainer(int special, boolean dataPresent, int maxLen, byte[] value, int offset,
                                int len) {
        super(special, dataPresent, 0x04);
        setValue(value, offset, len);
    }
}

/*
 * Stores text as US-ASCII octets and reads them back as a String.
 */
package com.peldevo.shaded.com.rsa.asn1;

import java.nio.charset.StandardCharsets;

/**
 * An IA5String (ASCII text).
 */
public class IA5StringContainer extends ASN1Container {

    public IA5StringContainer(int special) {
        super(special, false, 0x16);
    }

    public IA5StringContainer(int special, boolean dataPresent, int maxLen, String value) {
        super(special, dataPresent, 0x16);
        if (value != null) {
            // Characters outside US-ASCII become the charset's replacement byte, so they do not
            // survive a round trip.
            byte[] v = value.getBytes(StandardCharsets.US_ASCII);
            setValue(v, 0, v.length);
        }
    }

    /** The text, or null when there is no value. */
    public String getValueAsString() {
        // Returns null both when absent and when marked present without a buffer.
        if (!dataPresent || data == null)
            return null;
        return new String(data, dataOffset, dataLen, StandardCharsets.US_ASCII);
    }
}

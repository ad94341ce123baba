/*
 * Passes a pre-encoded element through a template unchanged, or collects one piece by piece with
 * addData. Decoding stores the span of the whole element. Encoding adds or swaps the class tag
 * from special, except for decoded bytes under an explicit tag. Without bytes it can still write
 * an empty element of type.
 */
package com.peldevo.shaded.com.rsa.asn1;

import java.io.ByteArrayOutputStream;

/**
 * Holds a whole element (identifier, length and contents) as it is. Decoding sets
 * <code>data</code>, <code>dataOffset</code> and <code>dataLen</code> to the complete element,
 * explicit tag included; encoding writes the bytes given unchanged. Without a value, a non-zero
 * type writes an empty element of that tag (type 5 gives the NULL 05 00).
 */
public class EncodedContainer extends ASN1Container {

    private final int type;

    private boolean decodedElement;

    public EncodedContainer(int special) {
        this(special, false, 0, null, 0, 0);
    }

    /**
     * @param special tagging flags; the YY byte names the expected identifier, any when 0
     * @param dataPresent whether value holds an element
     * @param type identifier of the empty element written when there is no value, 0 for none
     */
    public EncodedContainer(int special, boolean dataPresent, int type, byte[] value, int offset,
                            int len) {
        super(special, dataPresent, -1);
        this.type = type;
        setValue(value, offset, len);
    }

    public EncodedContainer(int special, boolean dataPresent, int type, int maxLen, byte[] value,
                            int offset, int len) {
        this(special, dataPresent, type, value, offset, len);
    }

    /**
     * Appends len bytes of value to the element held. With copy false and no value held yet, the
     * buffer is referenced instead of copied.
     */
    public void addData(byte[] value, int offset, int len, boolean copy, boolean last) {
        if (value == null || len == 0)
            return;
        if (data == null && !copy) {
            // For a first piece without copy, the caller's buffer is referenced and must stay
            // unchanged.
            setValue(value, offset, len);
        } else {
            // Later pieces, or copy true, always build a new joined array, so the caller's buffer
            // is no longer referenced.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (data != null)
                out.write(data, dataOffset, dataLen);
            out.write(value, offset, len);
            byte[] joined = out.toByteArray();
            setValue(joined, 0, joined.length);
        }
        dataPresent = true;
    }

    @Override
    void decoded(byte[] buf, int tlvStart, int tlvLen, int contentStart, int contentLen) {
        data = buf;
        // Unlike other containers, the span starts at the element's identifier and covers tlvLen
        // bytes.
        dataOffset = tlvStart;
        dataLen = tlvLen;
        dataPresent = true;
        decodedElement = true;
    }

    @Override
    byte[] encode() throws ASN_Exception {
        if (!dataPresent || data == null) {
            // type 5 with no value writes 05 00, tagged by wrap when special has a class.
            if (type != 0)
                return wrap(Der.tlv(type, new byte[0]));
            if (isOptional() || !dataPresent)
                return null;
            throw new ASN_Exception("EncodedContainer has no element to encode.");
        }
        // A decoded span already contains the explicit tag, so wrapping it again would nest the
        // tag twice.
        if (decodedElement && isExplicit())
            return contents();
        return wrap(contents());
    }

    private byte[] wrap(byte[] element) throws ASN_Exception {
        if (tagClass() == 0)
            return element;
        if (isExplicit())
            return Der.tlv(outerIdentifier(), element);
        // implicit: the class tag replaces the element's own identifier
        Der d = Der.read(element, 0, element.length);
        byte[] body = new byte[d.contentLen];
        System.arraycopy(element, d.contentStart, body, 0, d.contentLen);
        // Keeps the element's constructed bit: 04 02 AA BB with special 0x800002 becomes 82 02 AA
        // BB.
        return Der.tlv(tagClass() | (d.identifier & 0x20) | (special & 0x1F), body);
    }
}

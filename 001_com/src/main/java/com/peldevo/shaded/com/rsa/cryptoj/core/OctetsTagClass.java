/*
 * Converts BIT STRING values from Java byte arrays, boolean bit lists or existing Asn1Octets, and
 * checks decoded content before wrapping it. Besides the plain type, an implicitly [0]-tagged
 * variant is provided, and create makes further tagged copies.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * The BIT STRING type; its values are {@link Asn1Octets}. The first content octet gives the
 * number of unused bits in the last octet.
 */
public final class OctetsTagClass extends AsnBaseType
{
    /** BIT STRING. */
    public static final OctetsTagClass INSTANCE = new OctetsTagClass(-1, Asn1Codec.TAG_BIT_STRING, null);

    /** [0] IMPLICIT BIT STRING, as the thisMessage alternative of POPOPrivKey. */
    public static final OctetsTagClass CONTEXT_CLASS = new OctetsTagClass(-1, Asn1Codec.contextTag(0), null);

    private OctetsTagClass(int explicitTag, int implicitTag, String elementName)
    {
        super(explicitTag, implicitTag, Asn1Codec.TAG_BIT_STRING, elementName);
    }

    /**
     * Takes the octets of a bit string with no unused bits, the bits of a named bit list as a
     * {@code boolean[]} (bit 0 first; trailing zero bits are left out, as DER asks), or an
     * {@link Asn1Octets}.
     */
    @Override
    Asn1Value fromObject(Object value)
    {
        if (value instanceof byte[]) {
            // Whole octets, so zero unused bits.
            return new Asn1Octets(this, 0, (byte[]) value);
        }
        if (value instanceof boolean[]) {
            boolean[] bits = (boolean[]) value;
            int length = bits.length;
            // Trailing false bits are dropped; an all-false or empty array gives no octets at all.
            while (length > 0 && !bits[length - 1]) {
                length--;
            }
            byte[] octets = new byte[(length + 7) / 8];
            for (int i = 0; i < length; i++) {
                if (bits[i]) {
                    // Bit i goes into octet i/8, most significant bit first: {true,false,true}
                    // sets 0x80 and 0x20, giving 0xA0.
                    octets[i / 8] |= (byte) (0x80 >>> (i % 8));
                }
            }
            // The unused count is the padding in the last octet: 3 bits in 1 octet leave 8 - 3 =
            // 5.
            return new Asn1Octets(this, octets.length * 8 - length, octets);
        }
        if (value instanceof Asn1Octets) {
            Asn1Octets octets = (Asn1Octets) value;
            // An Asn1Octets that already carries this type's tag is reused; otherwise it is
            // converted to this type.
            return matchesTag(octets.getTag()) ? octets : octets.convert(this);
        }
        return super.fromObject(value);
    }

    @Override
    Asn1Type create(int explicitTag, int implicitTag, String elementName)
    {
        return new OctetsTagClass(explicitTag, implicitTag, elementName);
    }

    @Override
    Asn1Value decodeContent(byte[] content)
    {
        if (content == null) {
            throw new IllegalArgumentException("The content parameter is null.");
        }
        // The first octet is the unused-bit count and must be 0 to 7. Empty content has no such
        // octet. Content made of that octet alone must give 0, since there is no last octet to
        // pad.
        if (content.length == 0 || (content[0] & 0xFF) > 7 || (content.length == 1 && content[0] != 0)) {
            throw new Asn1DecodeException("Invalid BIT STRING content.");
        }
        // The whole content, count octet included, is handed over.
        return new Asn1Octets(this, content);
    }

    @Override
    public String toString()
    {
        return super.toString() + "BIT STRING";
    }
}

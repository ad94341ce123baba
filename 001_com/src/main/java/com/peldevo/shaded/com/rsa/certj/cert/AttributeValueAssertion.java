/*
 * Holds one attribute of a distinguished name and turns it into a type code or text.
 * getAttributeType looks up the OID in TYPES, a table pairing each known OID with its code.
 * getStringAttributeNoEscapeSequences reads the tag and length at the start of the encoded value
 * and decodes the contents with a charset picked by the tag. Any other tag falls back to hex. The
 * OID and value are copied on construction and never written afterwards, so clones can share them.
 */
package com.peldevo.shaded.com.rsa.certj.cert;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One attribute of a distinguished name: an attribute type OID and its encoded value. The OIDs
 * are given as contents octets (no tag and length); the value is a whole encoded element.
 */
public class AttributeValueAssertion implements Cloneable {

    /** id-at-commonName 2.5.4.3 */
    public static final byte[] COMMON_NAME_OID = {0x55, 0x04, 0x03};
    /** id-at-countryName 2.5.4.6 */
    public static final byte[] COUNTRY_NAME_OID = {0x55, 0x04, 0x06};
    /** id-at-localityName 2.5.4.7 */
    public static final byte[] LOCALITY_NAME_OID = {0x55, 0x04, 0x07};
    /** id-at-stateOrProvinceName 2.5.4.8 */
    public static final byte[] STATE_NAME_OID = {0x55, 0x04, 0x08};
    /** id-at-organizationName 2.5.4.10 */
    public static final byte[] ORGANIZATION_NAME_OID = {0x55, 0x04, 0x0A};
    /** id-at-organizationalUnitName 2.5.4.11 */
    public static final byte[] ORGANIZATIONAL_UNIT_NAME_OID = {0x55, 0x04, 0x0B};
    /** emailAddress 1.2.840.113549.1.9.1 */
    public static final byte[] EMAIL_ADDRESS_OID =
        {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x09, 0x01};
    /** id-at-title 2.5.4.12 */
    public static final byte[] TITLE_OID = {0x55, 0x04, 0x0C};
    /** id-at-surname 2.5.4.4 */
    public static final byte[] SURNAME_OID = {0x55, 0x04, 0x04};
    /** id-at-givenName 2.5.4.42 */
    public static final byte[] GIVEN_NAME_OID = {0x55, 0x04, 0x2A};
    /** id-at-serialNumber 2.5.4.5 */
    public static final byte[] SERIAL_NUMBER_OID = {0x55, 0x04, 0x05};
    /** id-at-initials 2.5.4.43 */
    public static final byte[] INITIALS_OID = {0x55, 0x04, 0x2B};
    /** id-at-generationQualifier 2.5.4.44 */
    public static final byte[] GENERATION_QUALIFIER_OID = {0x55, 0x04, 0x2C};
    /** id-at-name 2.5.4.41 */
    public static final byte[] NAME_OID = {0x55, 0x04, 0x29};
    /** id-at-dnQualifier 2.5.4.46 */
    public static final byte[] DN_QUALIFIER_OID = {0x55, 0x04, 0x2E};
    /** domainComponent 0.9.2342.19200300.100.1.25 */
    public static final byte[] DOMAIN_COMPONENT_OID =
        {0x09, (byte) 0x92, 0x26, (byte) 0x89, (byte) 0x93, (byte) 0xF2, 0x2C, 0x64, 0x01, 0x19};
    /** id-at-pseudonym 2.5.4.65 */
    public static final byte[] PSEUDONYM_OID = {0x55, 0x04, 0x41};

    /**
     * The codes are not contiguous: 6, 9, 10, 11 and 20 have no OID in this class.
     */
    public static final int COMMON_NAME = 0;
    public static final int COUNTRY_NAME = 1;
    public static final int LOCALITY_NAME = 2;
    public static final int STATE_NAME = 3;
    public static final int ORGANIZATION_NAME = 4;
    public static final int ORGANIZATIONAL_UNIT_NAME = 5;
    public static final int EMAIL_ADDRESS = 7;
    public static final int TITLE = 8;
    public static final int SURNAME = 12;
    public static final int GIVEN_NAME = 13;
    public static final int SERIAL_NUMBER = 14;
    public static final int INITIALS = 15;
    public static final int GENERATION_QUALIFIER = 16;
    public static final int NAME = 17;
    public static final int DN_QUALIFIER = 18;
    public static final int DOMAIN_COMPONENT = 19;
    public static final int PSEUDONYM = 21;

    /** The type of an attribute whose OID is none of the above. */
    public static final int UNKNOWN = -1;

    /**
     * Each row pairs OID contents octets with the Integer code returned for them; the OIDs are
     * distinct, so row order does not change the result.
     */
    private static final Object[][] TYPES = {
        {COMMON_NAME_OID, COMMON_NAME}, {COUNTRY_NAME_OID, COUNTRY_NAME},
        {LOCALITY_NAME_OID, LOCALITY_NAME}, {STATE_NAME_OID, STATE_NAME},
        {ORGANIZATION_NAME_OID, ORGANIZATION_NAME},
        {ORGANIZATIONAL_UNIT_NAME_OID, ORGANIZATIONAL_UNIT_NAME},
        {EMAIL_ADDRESS_OID, EMAIL_ADDRESS}, {TITLE_OID, TITLE}, {SURNAME_OID, SURNAME},
        {GIVEN_NAME_OID, GIVEN_NAME}, {SERIAL_NUMBER_OID, SERIAL_NUMBER}, {INITIALS_OID, INITIALS},
        {GENERATION_QUALIFIER_OID, GENERATION_QUALIFIER}, {NAME_OID, NAME},
        {DN_QUALIFIER_OID, DN_QUALIFIER}, {DOMAIN_COMPONENT_OID, DOMAIN_COMPONENT},
        {PSEUDONYM_OID, PSEUDONYM}};

    private final byte[] oid;
    private final byte[] value;

    /**
     * @param oid the attribute type, as OID contents octets
     * @param value the encoded attribute value
     */
    public AttributeValueAssertion(byte[] oid, byte[] value) {
        // Copies the arrays, so later changes to the caller's arrays don't alter the attribute;
        // null becomes an empty array, which yields UNKNOWN and the text "#".
        this.oid = oid == null ? new byte[0] : oid.clone();
        this.value = value == null ? new byte[0] : value.clone();
    }

    /** The attribute type code, UNKNOWN when the OID is not one of the named ones. */
    public int getAttributeType() {
        // Linear search comparing whole arrays, so a longer OID that starts with a known one is
        // still UNKNOWN.
        for (Object[] type : TYPES) {
            if (Arrays.equals((byte[]) type[0], oid))
                return (Integer) type[1];
        }
        return UNKNOWN;
    }

    /**
     * The value as text, with no escaping of special characters. String types are decoded by
     * their encoding (BMPString as UTF-16, UniversalString as UTF-32, the others as UTF-8);
     * any other value is written as '#' and the hex of its encoding.
     */
    public String getStringAttributeNoEscapeSequences() {
        // Fewer than two bytes cannot hold a tag and a length, so such values go to hex.
        if (value.length >= 2) {
            int tag = value[0] & 0xFF;
            int len = value[1] & 0xFF;
            int start = 2;
            // A long-form length byte from 0x81 to 0xFF gives the count of length bytes that
            // follow: 0x0C 0x82 0x01 0x00 gives n = 2, len = 256 and contents from index 4; the
            // loop stops early if the value ends inside the length bytes.
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int i = 0; i < n && 2 + i < value.length; i++)
                    len = (len << 8) | (value[2 + i] & 0xFF);
                start = 2 + n;
            }
            // For 0x80, the indefinite form, and for a length running past the array, the contents
            // are taken as everything from start to the end.
            if (len == 0x80 || start + len > value.length)
                len = value.length - start;
            // Only the tag byte is checked, so a string stored under any other tag falls through
            // to hex.
            switch (tag) {
                // NumericString, PrintableString, IA5String and VisibleString are ASCII subsets
                // that UTF-8 decodes unchanged; TeletexString is read as UTF-8 too.
                case 0x0C: // UTF8String
                case 0x12: // NumericString
                case 0x13: // PrintableString
                case 0x14: // TeletexString
                case 0x16: // IA5String
                case 0x1A: // VisibleString
                    return new String(value, start, len, StandardCharsets.UTF_8);
                case 0x1E: // BMPString
                    return new String(value, start, len, StandardCharsets.UTF_16BE);
                case 0x1C: // UniversalString
                    return new String(value, start, len, java.nio.charset.Charset.forName("UTF-32BE"));
                default:
                    break;
            }
        }
        // The hex covers the whole encoding, tag and length included, in lower case: an INTEGER 5
        // stored as 0x02 0x01 0x05 gives "#020105".
        StringBuilder hex = new StringBuilder("#");
        for (byte b : value)
            hex.append(String.format("%02x", b & 0xFF));
        return hex.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return getStringAttributeNoEscapeSequences();
    }
}

/*
 * Holds an attribute as its DER encoding, its type and its list of values, built either by
 * decoding an encoding or from Java objects. When built from objects, encodeValue picks an ASN.1
 * type for each value from its Java class and the attribute type. The values are then read back
 * from the built attribute, so they follow the encoded order. getValues turns each value back into
 * a Java object when readKnown recognises its tag, and gives the raw encoding otherwise. Equality
 * and hashing depend only on the stored encoding.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An X.501 Attribute (type and SET OF values) as the certificate and CMS classes hold it: its
 * DER encoding, its type and its values as Java objects. Values of the string, time, integer
 * and object identifier types are given as String, Date, BigInteger and String (dotted);
 * values of other types as their encoding (byte[]).
 */
public final class AttributeValueSet
{
    /** Attribute types whose values are PrintableString: countryName, serialNumber, dnQualifier. */
    private static final Set<String> PRINTABLE = new LinkedHashSet<String>(Arrays.asList(
        "2.5.4.6", "2.5.4.5", "2.5.4.46"));

    /** Attribute types whose values are IA5String: emailAddress, domainComponent. */
    private static final Set<String> IA5 = new LinkedHashSet<String>(Arrays.asList(
        "1.2.840.113549.1.9.1", "0.9.2342.19200300.100.1.25"));

    /** Attribute types whose values are object identifiers: contentType. */
    private static final Set<String> OIDS = new LinkedHashSet<String>(Arrays.asList("1.2.840.113549.1.9.3"));

    /**
     * Always produced by encodeDer from the built or decoded value, never copied from caller
     * input. equals and hashCode depend on it alone.
     */
    private final byte[] encoded;

    private final String oid;

    /**
     * Kept in the order of the SET in the attribute value, which getValues preserves.
     */
    private final List<Asn1Value> values;

    /**
     * @param entireValue the encoding of an Attribute
     * @throws Asn1DecodeException if it is not one
     */
    public AttributeValueSet(byte[] entireValue)
    {
        Asn1Value attribute = Asn1Codec.decode("Attribute", entireValue);
        // The type component is cast to AlgorithmId, whose getOid gives the dotted form kept here.
        this.oid = ((AlgorithmId) attribute.getComponent(0)).getOid();
        Asn1Value set = attribute.getComponent(1);
        List<Asn1Value> list = new ArrayList<Asn1Value>();
        for (int i = 0; i < set.size(); i++) {
            list.add(set.getComponent(i));
        }
        this.values = list;
        // The encoding is made again from the decoded value rather than keeping the bytes that
        // were passed in.
        this.encoded = Asn1Codec.encodeDer(attribute);
    }

    /**
     * @param oid the attribute type in dotted form
     * @param value the encoding of the one value
     * @throws Asn1DecodeException if the value is not a valid encoding
     */
    public AttributeValueSet(String oid, byte[] value)
    {
        // The bytes are cloned, so later changes to the caller's array do not reach the attribute.
        this(oid, Collections.<Object>singletonList(new AnyValue(value.clone())));
    }

    /**
     * @param oid the attribute type in dotted form
     * @param valueObjects the values: ASN.1 values, encodings (byte[]), or String, Date,
     *        BigInteger / Integer / Long, which are encoded as the attribute type has them
     *        (strings as PrintableString, IA5String, OBJECT IDENTIFIER or UTF8String)
     * @throws Asn1DecodeException if a value cannot be encoded
     */
    public AttributeValueSet(String oid, Collection<Object> valueObjects)
    {
        List<Asn1Value> list = new ArrayList<Asn1Value>();
        for (Object value : valueObjects) {
            list.add(encodeValue(oid, value));
        }
        // The list becomes the SET OF values of the Attribute, and the type is wrapped as an
        // AlgorithmId.
        Asn1Value attribute = Asn1Codec.encode("Attribute", new Object[] { new AlgorithmId(oid), list });
        this.oid = oid;
        this.encoded = Asn1Codec.encodeDer(attribute);
        // The values are read back from the encoded attribute rather than taken from list, so they
        // follow the written SET order and not the order given.
        Asn1Value set = attribute.getComponent(1);
        List<Asn1Value> sorted = new ArrayList<Asn1Value>();
        for (int i = 0; i < set.size(); i++) {
            sorted.add(set.getComponent(i));
        }
        this.values = sorted;
    }

    /**
     * An AttributeTypeAndValue (of a distinguished name) with the value encoded as the
     * attribute type has it.
     *
     * @param oid the attribute type in dotted form
     * @param value an ASN.1 value, an encoding (byte[]), or a String, Date or integer
     * @return the AttributeTypeAndValue value
     * @throws Asn1DecodeException if the value cannot be encoded
     */
    public static Asn1Value typeAndValue(String oid, Object value)
    {
        // The value is encoded by the same rules as the values of a full attribute, so a
        // distinguished-name entry gets the same string type.
        return Asn1Codec.encode("AttributeTypeAndValue", new Object[] { new AlgorithmId(oid), encodeValue(oid, value) });
    }

    private static Asn1Value encodeValue(String oid, Object value)
    {
        // Values that are already ASN.1 values or raw encodings are used as they are; only dates,
        // numbers and strings are converted.
        if (value instanceof Asn1Value) {
            return (Asn1Value) value;
        }
        if (value instanceof byte[]) {
            return new AnyValue(((byte[]) value).clone());
        }
        if (value instanceof Date) {
            // RFC 5280 time rule: UTCTime before 2050, GeneralizedTime from then on.
            Date date = (Date) value;
            // The comparison is strict, so a date exactly at the boundary instant is encoded as
            // GeneralizedTime.
            return Asn1Codec.encode(date.getTime() < 2524608000000L ? Asn1UtcTime.TYPE : Asn1GeneralizedTime.TYPE,
                                    date);
        }
        // BigInteger, Integer and Long all become INTEGER; other Number classes such as Short
        // reach the exception below.
        if (value instanceof BigInteger || value instanceof Integer || value instanceof Long) {
            return Asn1Codec.encode(AsnTagClass.INSTANCE, value);
        }
        if (value instanceof String) {
            if (OIDS.contains(oid)) {
                return Asn1Codec.encode(AsnObjectIdentifierType.INSTANCE, value);
            }
            if (PRINTABLE.contains(oid)) {
                return Asn1Codec.encode(CharStringType.PRINTABLE_STRING, value);
            }
            if (IA5.contains(oid)) {
                return Asn1Codec.encode(CharStringType.IA5_STRING, value);
            }
            return Asn1Codec.encode(CharStringType.UTF8_STRING, value);
        }
        throw new Asn1DecodeException("Cannot encode an attribute value of class " + value.getClass());
    }

    /**
     * @return a copy of the DER encoding of the attribute
     */
    public byte[] getEncoded()
    {
        return encoded.clone();
    }

    /**
     * @return the values as Java objects, in the order of the encoding
     */
    public Set<Object> getValues()
    {
        // A LinkedHashSet keeps the encoded order but collapses duplicates. Two values that
        // convert to equal objects appear once, so the set can be smaller than the attribute's
        // value count.
        Set<Object> result = new LinkedHashSet<Object>();
        for (Asn1Value value : values) {
            Asn1Value plain = value;
            if (value instanceof AnyValue) {
                plain = readKnown(((AnyValue) value).getBytes());
            }
            // If readKnown returned null for an unrecognised tag, no instanceof test matches and
            // the value falls through to its encoding.
            if (plain instanceof Asn1Utf8String || plain instanceof BmpString) {
                result.add(plain.toString());
            } else if (plain instanceof Asn1Time) {
                result.add(((Asn1Time) plain).getDate());
            } else if (plain instanceof AsnInteger) {
                result.add(((AsnInteger) plain).toBigInteger());
            } else if (plain instanceof AlgorithmId) {
                result.add(((AlgorithmId) plain).getOid());
            } else {
                // The original value is encoded rather than plain, so unrecognised values come
                // back as the exact bytes held.
                result.add(Asn1Codec.encodeDer(value));
            }
        }
        return result;
    }

    /**
     * The value as a string, time, integer or object identifier when it is one; else as it is.
     */
    private static Asn1Value readKnown(byte[] encoding)
    {
        try {
            Asn1InputStream reader = Asn1InputStream.open(encoding);
            // Only the outer tag is read; the whole encoding is then decoded again with the type
            // that matches that tag.
            int tag = reader.getTag();
            switch (tag) {
            case Asn1Codec.TAG_UTF8_STRING:
                return Asn1Codec.decode(CharStringType.UTF8_STRING, encoding);
            case Asn1Codec.TAG_PRINTABLE_STRING:
                return Asn1Codec.decode(CharStringType.PRINTABLE_STRING, encoding);
            case Asn1Codec.TAG_IA5_STRING:
                return Asn1Codec.decode(CharStringType.IA5_STRING, encoding);
            case Asn1Codec.TAG_TELETEX_STRING:
                return Asn1Codec.decode(CharStringType.TELETEX_STRING, encoding);
            case Asn1Codec.TAG_BMP_STRING:
                return Asn1Codec.decode(CharStringType.BMP_STRING, encoding);
            case Asn1Codec.TAG_UTC_TIME:
                return Asn1Codec.decode(Asn1UtcTime.TYPE, encoding);
            case Asn1Codec.TAG_GENERALIZED_TIME:
                return Asn1Codec.decode(Asn1GeneralizedTime.TYPE, encoding);
            case Asn1Codec.TAG_INTEGER:
                return Asn1Codec.decode(AsnTagClass.INSTANCE, encoding);
            case Asn1Codec.TAG_OBJECT_IDENTIFIER:
                return Asn1Codec.decode(AsnObjectIdentifierType.INSTANCE, encoding);
            default:
                // Any other tag yields null, which getValues treats as "return the raw encoding".
                return null;
            }
        } catch (java.io.IOException e) {
            // Read failures are turned into the unchecked Asn1DecodeException, so getValues
            // declares no checked exception.
            throw new Asn1DecodeException(e);
        }
    }

    /**
     * @return the attribute type in dotted form
     */
    public String getOid()
    {
        return oid;
    }

    @Override
    public boolean equals(Object o)
    {
        // Two attributes are equal exactly when their DER encodings match byte for byte.
        return o instanceof AttributeValueSet && Arrays.equals(encoded, ((AttributeValueSet) o).encoded);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(encoded);
    }
}

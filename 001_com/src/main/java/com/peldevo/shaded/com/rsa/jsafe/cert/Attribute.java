package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1DecodeException;
import com.peldevo.shaded.com.rsa.cryptoj.core.AttributeValueSet;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;

import java.util.Collection;
import java.util.Set;

/**
 * Represents an attribute. There can be many values associated with a
 * given attribute type. The multiple values are gathered in a Collection
 *
 * <p>The ASN.1 notation:
 * <pre>
 * Attribute ::= SEQUENCE {
 *      type                    AttributeType,
 *      values          SET OF AttributeValue
 *      -- at least one value is required -- }
 *
 *  AttributeType ::= OBJECT IDENTIFIER
 *
 *  AttributeValue ::= ANY DEFINED BY type
 * </pre>
 *
 *
 */
public class Attribute {

    /**
     * attrType is set only by the (ObjectID, byte[]) constructor; the other two leave it null, and
     * getAttributeType then derives it from attrValue.
     */
    private AttributeValueSet attrValue;
    private ObjectID       attrType;

    private static final String NULL_INPUT_MESSAGE =
            "Input parameters cannot be null";

    /**
     * Constructs an
     * <code>Attribute</code>
     * object from the given
     * <code>entireValue</code>.
     * The incoming byte array is the complete encoded attribute value
     *
     *
     * @param entireValue Byte array containing the entire attribute value
     * @throws InvalidEncodingException if invalid encoding passed in the
     *         argument
     * @throws IllegalArgumentException if <code>entireValue</code> is null
     */
    public Attribute(byte[] entireValue) {

        if (entireValue == null) {
            throw new IllegalArgumentException(Attribute.NULL_INPUT_MESSAGE);
        }

        try {

            // The whole encoded attribute is passed as is. An Asn1DecodeException while parsing is
            // rethrown as InvalidEncodingException, and the original cause is not kept.
            this.attrValue = new AttributeValueSet(entireValue);
        } catch (Asn1DecodeException be) {


            throw new InvalidEncodingException("Invalid attribute encoding.");
        }

    }


    /**
     * Constructs an
     * <code>Attribute</code>
     * object from the given
     * <code>attributeType</code> and
     * <code>attributeValue</code>.
     *
     *
     * @param attributeType OID for the attribute type
     * @param attributeValue byte array containing the attribute value
     * @throws IllegalArgumentException if parameters are null
     * @throws InvalidEncodingException if invalid encoding
     */
    public Attribute(ObjectID attributeType, byte[] attributeValue) {

        if (attributeType == null || attributeValue == null) {
            throw new IllegalArgumentException(NULL_INPUT_MESSAGE);
        }
        this.attrType = attributeType;
        try {

            // The OID reaches AttributeValueSet in dotted form, while attrType keeps the caller's
            // object to be returned by getAttributeType.
            this.attrValue =
                    new AttributeValueSet(attributeType.toString(), attributeValue);

        } catch (Asn1DecodeException be) {
            throw new InvalidEncodingException("Invalid attribute encoding.");
        }

    }

    /**
     * Same null rules as the byte-array form, but a rejected value collection throws
     * IllegalArgumentException, not InvalidEncodingException. attrType stays null here.
     */
    public Attribute(ObjectID attributeType, Collection<Object> attributeValuesObj) {
        if (attributeType == null || attributeValuesObj == null) {
            throw new IllegalArgumentException(NULL_INPUT_MESSAGE);
        }
        try {
            this.attrValue =
                    new AttributeValueSet(attributeType.toString(),attributeValuesObj);
        }catch (Asn1DecodeException be) {
            throw new IllegalArgumentException("Invalid attribute value Objects for attribute type."); 
        }
    }

    /**
     * Returns the
     * <code>ASN.1</code> encoding for the
     * attribute.
     *
     * @return byte array containing the encoding
     */

    public byte[] getEncoded() {

        return this.attrValue.getEncoded();
    }

    /**
     * Returns the attribute values collection.
     *
     * @return Collection of attribute values.
     */
    public Set<Object> getValues() {
        return this.attrValue.getValues();
    }

    /**
     * Returns the
     * <code>AttributeType</code> OID object for the
     * attribute.
     *
     * @return OID for the attribute type
     */

    public ObjectID getAttributeType() {

        if (this.attrType != null) {

            return this.attrType;
        } else {

            // Without a stored type, a new ObjectID is built from attrValue on every call.
            return new ObjectID(this.attrValue.getOid());
        }
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof Attribute)) {
            return false;
        }

        // Only attrValue is compared, and attrType plays no part, which keeps equals in step with
        // hashCode. Because instanceof is used, a subclass instance can equal a base instance.
        return this.attrValue.equals(((Attribute) o).attrValue);

    }

    @Override
    public int hashCode() {

        return this.attrValue.hashCode();

    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb
            .append("Attribute OID.")
            .append(this.attrValue.getOid())
            .append(ValueClassSupport.LINE_SEPARATOR);

        sb.append("   ").append("Values: ");
        // Every value, including the last, gets a trailing ", " and then ValueClassSupport.LINE_SEPARATOR;
        // byte arrays go through ValueClassSupport.toHex instead of their default toString.
        for (Object val : this.attrValue.getValues()) {

            if (val instanceof byte[]) {
                sb
                    .append(ValueClassSupport.toHex((byte[])val))
                    .append(", ");

            } else {
                sb.append(val).append(", ");

            }
            sb
                .append(ValueClassSupport.LINE_SEPARATOR);
        }

        return sb.toString();
    }



}

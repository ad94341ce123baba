/*
 * Describes the ASN.1 NULL type under universal tag 5: it builds AsnNullValue instances from a
 * null Java object or from decoded content, and create yields copies with other explicit or
 * implicit tags and element names.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

public final class AsnNullType extends AsnBaseType {
    public static final AsnNullType INSTANCE = new AsnNullType();
    static final long ZERO_VALUE = 0;

    private AsnNullType(int explicitTag, int implicitTag, String elementName) {
        super(explicitTag, implicitTag, 5, elementName);
    }

    private AsnNullType() {
        // The shared INSTANCE passes -1 as the explicit tag and 5 as the implicit tag.
        this(-1, 5, null);
    }

    @Override
    Asn1Value fromObject(Object value) {
        // Only a null object maps to NULL; anything else is left to the base class.
        if (value == null) {
            return new AsnNullValue(this);
        }
        return super.fromObject(value);
    }

    @Override
    Asn1Type create(int explicitTag, int implicitTag, String elementName) {
        return new AsnNullType(explicitTag, implicitTag, elementName);
    }

    @Override
    public String toString() {
        return super.toString() + "NULL";
    }

    @Override
    Asn1Value decodeContent(byte[] content) {
        if (content == null) {
            throw new IllegalArgumentException("The content parameter is null.");
        } else if (content.length > 0) {
            throw new Asn1DecodeException("NullValue content was not empty. (" + content.length + " bytes)");
        } else {
            return new AsnNullValue(this);
        }
    }
}

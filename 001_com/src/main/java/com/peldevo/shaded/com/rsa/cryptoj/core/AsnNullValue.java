/*
 * Represents the ASN.1 NULL value, which always carries empty content.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

public final class AsnNullValue extends AsnBaseValue {
    public AsnNullValue() {
        this(AsnNullType.INSTANCE);
    }

    public AsnNullValue(AsnNullType type) {
        super(type, new byte[0]);
    }

    @Override
    Asn1Value convert(Asn1Type asn1Type) {
        return new AsnNullValue((AsnNullType) asn1Type);
    }

    /**
     * Every AsnNullValue equals every other regardless of its type, so a constant hash keeps
     * hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && (o instanceof AsnNullValue);
    }

    @Override
    public String toString() {
        return "null";
    }
}

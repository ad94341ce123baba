/*
 * Describes the ASN.1 OBJECT IDENTIFIER type under universal tag 6 and produces AlgorithmId values
 * for it. The values come either from Java objects (a String, an int[] or a long[]) or from
 * decoded content octets, and create gives retagged variants.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

public final class AsnObjectIdentifierType extends AsnBaseType {
    public static final AsnObjectIdentifierType INSTANCE = new AsnObjectIdentifierType();

    private AsnObjectIdentifierType(int explicitTag, int implicitTag, String elementName) {
        super(explicitTag, implicitTag, 6, elementName);
    }

    private AsnObjectIdentifierType() {
        this(-1, 6, null);
    }

    @Override
    Asn1Value fromObject(Object value) {
        // Null and any type other than these three fall through to the base class conversion.
        if (value != null) {
            if (value instanceof String) {
                return new AlgorithmId(this, (String) value);
            }
            if (value instanceof int[]) {
                return new AlgorithmId(this, (int[]) value);
            }
            if (value instanceof long[]) {
                return new AlgorithmId(this, (long[]) value);
            }
        }
        return super.fromObject(value);
    }

    @Override
    Asn1Type create(int explicitTag, int implicitTag, String elementName) {
        return new AsnObjectIdentifierType(explicitTag, implicitTag, elementName);
    }

    @Override
    public String toString() {
        return super.toString() + "OBJECT IDENTIFIER";
    }

    @Override
    Asn1Value decodeContent(byte[] content) {
        if (content == null) {
            throw new IllegalArgumentException("content parameter is null.");
        } else if (content.length <= 0) {
            throw new Asn1DecodeException("Empty content for Object Identifier.");
        } else {
            return new AlgorithmId(this, CbcRandom.decode(content, 0, content.length));
        }
    }
}

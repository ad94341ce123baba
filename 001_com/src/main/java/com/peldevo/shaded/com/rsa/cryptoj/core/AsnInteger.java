/*
 * Holds an ASN.1 INTEGER as the two's-complement big-endian bytes that BigInteger.toByteArray
 * produces, and rebuilds a BigInteger from them whenever a numeric or text form is asked for.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.math.BigInteger;

public final class AsnInteger extends AsnBaseValue {
    public AsnInteger(BigInteger value) {
        this(AsnTagClass.INSTANCE, value);
    }

    public AsnInteger(long value) {
        this(AsnTagClass.INSTANCE, value);
    }

    public AsnInteger(AsnTagClass tagClass, BigInteger value) {
        // Example: 256 is stored as 0x01 0x00 and -1 as the single byte 0xFF.
        this(tagClass, value.toByteArray());
    }

    public AsnInteger(AsnTagClass tagClass, long value) {
        this(tagClass, BigInteger.valueOf(value));
    }

    AsnInteger(AsnTagClass tagClass, byte[] value) {
        super(tagClass, value);
    }

    @Override
    Asn1Value convert(Asn1Type asn1Type) {
        // Passes the current content to a new instance under the given type, so the value is
        // retagged without re-encoding.
        return new AsnInteger((AsnTagClass) asn1Type, this.content);
    }

    public BigInteger toBigInteger() {
        return new BigInteger(this.content);
    }

    public long toLong() {
        // longValue keeps only the low 64 bits, so larger values wrap instead of failing; toInt
        // likewise keeps the low 32, so 2^32 + 5 gives 5.
        return toBigInteger().longValue();
    }

    public int toInt() {
        return toBigInteger().intValue();
    }

    @Override
    public boolean equals(Object o) {
        // The type check keeps an AsnInteger from equaling another kind of value with identical
        // content; the rest of the comparison is left to the base class.
        if (o == null || !(o instanceof AsnInteger)) {
            return false;
        }
        return super.equals(o);
    }

    public String toRadixString(int radix) {
        return toBigInteger().toString(radix);
    }

    @Override
    public String toString() {
        return toBigInteger().toString();
    }
}

/*
 * Builds random curves from a table by picking one of its stored b coefficients, and passes curves
 * made from a seed to a BinaryCurveGenerator created at construction. createField and multiply
 * return their input here. A subclass can override them to map the table's field and element into
 * another representation before the curve parameters are put together.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Makes curves over binary fields from the predefined tables of {@link CurveParameters}. A table
 * holds, each as one field element in the polynomial basis of the table's field, the candidate
 * coefficients b (as many as the table's reduction term), then the curve order, and for fields in
 * another representation the image there of the polynomial basis generator. The coefficient a is
 * 0, as the cofactors of the tables (four times the table's cofactor) are multiples of 4. Curves
 * derived from a seed are made as {@link BinaryCurveGenerator} makes them.
 */
class SeededGenerator implements CurveParamsFactory, DesCore2 {

    private final BinaryCurveGenerator seeded;

    SeededGenerator(CurveParameters2 validator, SecureRandom random) {
        this.seeded = new BinaryCurveGenerator(validator, random);
    }

    /**
     * The field the curve is defined over; here the table's field itself.
     */
    DomainParams2 createField(DomainParams2 field) {
        return field;
    }

    /**
     * The element of the table's field in the representation of the curve's field; here the
     * element itself. Subclasses evaluate it at the image of the generator stored at
     * rootOffset.
     */
    FieldElement multiply(FieldElement element, CurveParameters table, int rootOffset, int length) {
        return element;
    }

    @Override
    public CurveParams2 generateCurve(SecureRandom random, CurveParameters table, DomainParams2 field) {
        BinaryField curveField = (BinaryField) createField(field);
        int length = field.getOctetLength();
        int candidates = table.getReductionTerm();
        int pick = 0;
        // With a single candidate no random bytes are drawn and the first b is used.
        if (candidates > 1) {
            byte[] r = new byte[4];
            random.nextBytes(r);
            // Masking the sign bit keeps the remainder non-negative; for example, with 3
            // candidates a drawn value of 10 picks index 1.
            pick = (ByteUtil.bytesToInt(r, 0, 4) & 0x7fffffff) % candidates;
        }
        // The candidate b values are stored back to back, length octets each, so candidate pick
        // starts at pick * length.
        FieldElement b = field.getArithmetic().fromBytes(table.getOctetString(), pick * length, length);
        // The image of the generator comes after the candidates and the order, that is (candidates
        // + 1) * length octets in.
        b = multiply(b, table, (candidates + 1) * length, length);
        FieldElement a = curveField.getPointFactory().newPoint();
        return new CurveParams2(curveField, a, b, null, null, false, (byte[][]) null);
    }

    @Override
    public CurveParams2 createParams(byte[] seed, MessageDigest digest, BinaryField field, FieldElement element) {
        return seeded.createParams(seed, digest, field, element);
    }

    @Override
    public CurveParams2 sign(BinaryField field, MessageDigest digest, byte[] seed) {
        return seeded.sign(field, digest, seed);
    }
}

/*
 * Models a binary field of degree fieldSize, reduced either by a trinomial x^m + x^k + 1, by a
 * pentanomial x^m + x^k3 + x^k2 + x^k1 + 1, or by a PRIME-tagged form whose reduction data come
 * from PrimeReductionFactory and NormalBasis. Every public constructor funnels into one private
 * constructor. That constructor records the word layout and sorts pentanomial terms. It then
 * builds two field-element factories and the point arithmetic, and finally derives the reduction
 * polynomial, hex length and lookup tables. Non-PRIME curves whose polynomial fails the
 * irreducibility test are rejected with CryptoException. The static create method picks the form
 * from the length of the term array.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

import java.io.Serializable;
import java.util.Arrays;

public class EllipticCurve2 implements BinaryField {

    private final CurveType curveType;
    private final int fieldSize;      //degree of the field
    private final int wordCount;
    private final int wordBits;
    private final int k1, k2, k3;

    private final BitVector reductionPoly;
    private final int[][] precompTable;
    private final int[] precomp;
    private final int hexLength;
    private final GroupOperations coordSystem;
    private final FieldElementFactory fieldOps;
    private final FieldElementFactory altFieldOps;

    /**
     * Defaults differ by form: PRIME and pentanomial curves default to projective coordinates,
     * while the trinomial constructor at 265 defaults to false.
     */
    EllipticCurve2(int fieldSize){
        this(fieldSize, true);
    }

    EllipticCurve2(int fieldSize, boolean projectiveCoordinates){
        this(CurveType.PRIME, fieldSize, 0, 0, 0, projectiveCoordinates);
    }

    EllipticCurve2(int fieldSize, int k1){
        this(fieldSize, k1, false);
    }

    EllipticCurve2(int fieldSize, int k1, boolean projectiveCoordinates){
        this(CurveType.TRINOMIAL, fieldSize, k1, 0, 0, projectiveCoordinates);
    }

    EllipticCurve2(int fieldSize, int k1, int k2, int k3){
        this(fieldSize, k1, k2, k3, true);
    }

    EllipticCurve2(int fieldSize, int k1, int k2, int k3, boolean projectiveCoordinates){
        this(CurveType.PENTANOMIAL, fieldSize, k1, k2, k3, projectiveCoordinates);
    }

    /**
     * Creates a curve and precomputes its tables.
     *
     */
    private EllipticCurve2(CurveType curveType, int fieldSize, int k1, int k2, int k3, boolean projectiveCoordinates){
        this.fieldSize = fieldSize;

        wordCount = BitUtil.wordsFor(this.fieldSize);
        wordBits = BitUtil.topWordBits(this.fieldSize);

        this.curveType = curveType;

        // Sorting stores the terms ascending whatever the argument order, so (7, 3, 6) becomes
        // k1=3, k2=6, k3=7; the known-polynomial list, getPolyTermsReversed and equals all rely on
        // this order.
        if (this.curveType == CurveType.PENTANOMIAL){
            int[] terms = {k1, k2, k3};
            Arrays.sort(terms);
            this.k1 = terms[0];
            this.k2 = terms[1];
            this.k3 = terms[2];
        } else {
            this.k1 = k1;
            this.k2 = k2;
            this.k3 = k3;
        }

        // Both factories and the coordinate system receive this while only the size, word layout,
        // type and terms are assigned; reductionPoly, hexLength and the tables are still unset at
        // this point.
        altFieldOps = new FieldElementFactory(this, true);
        fieldOps = new FieldElementFactory(this);
        coordSystem = projectiveCoordinates ? new ProjectiveCoords(this) : new EcPointOperations(this);

        reductionPoly = buildReductionPoly();
        hexLength = computeHexLength();

        precompTable = PrecompTableBuilder.build(this);
        // precomp is only built for PRIME curves, so getPrecomp and getMultiplicationTable return
        // null for trinomials and pentanomials.
        precomp = this.curveType == CurveType.PRIME ? NormalBasis.basisFor(this) : null;

        // The check runs last because isValid calls getFieldOps, which needs fieldOps to exist
        // already.
        if (!this.curveType.equals(CurveType.PRIME) && !isValid())
            throw new CryptoException("Using an invalid Elliptic Curve: reduction polynomial is not irreducible.");
    }

    /**
     * Determine if this curve is valid, i.e. if the reduction polynomial is irreducible.
     */
    private boolean isValid(){

        // Known reduction polynomials are accepted without testing
        if (curveType.equals(CurveType.TRINOMIAL)) {
            //      f(x) = x^233 + x^74 + 1
            if ((fieldSize == 233 && k1 == 74)
                    //      f(x) = x^409 + x^87 + 1
                    || (fieldSize == 409 && k1 == 87)
                    //      f(x) = x^113 + x^9 + 1
                    || (fieldSize == 113 && k1 == 9)
                    //      f(x) = x^193 + x^15 + 1
                    || (fieldSize == 193 && k1 == 15)
                    //      f(x) = x^239 + x^36 + 1
                    || (fieldSize == 239 && k1 == 36)
                    //      f(x) = x^239 + x^158 + 1
                    || (fieldSize == 239 && k1 == 158)) {
                return true;
            }
        } else if (curveType.equals(CurveType.PENTANOMIAL)) {
            // These comparisons see the sorted terms, so a pentanomial given as (7, 6, 3) for
            // field size 163 still matches the first entry.
            if ((fieldSize == 163
                    && k1 == 3 && k2 == 6 && k3 == 7)
                    || (fieldSize == 283
                    && k1 == 5 && k2 == 7 && k3 == 12)
                    || (fieldSize == 571
                    && k1 == 2 && k2 == 5 && k3 == 10)
                    || (fieldSize == 131
                    && k1 == 2 && k2 == 3 && k3 == 8)) {
                return true;
            }
        }

        BitVector elem;

        //create the element x
        elem = BitVector.create();
        // Setting bit 1 alone makes the polynomial x, which is then turned into a field element
        // through fieldOps.
        elem.setBit(1, 1);
        BinaryFieldElement field = (BinaryFieldElement) getFieldOps().fromElement(elem);

        // The element x is squared fieldSize/2 times, for example 81 squarings for fieldSize
        // 163. The loop stops at the first result that fails the coprimality check.
        for (int i = 1; i <= fieldSize / 2; i++){
            field = (BinaryFieldElement) field.square();
            if (!field.isCoprimeToX())
                return false;   //once it is not coprime, i.e. if 1!=gcd(f(x), a), then it is not irreducible
        }

        // Reaching here means every squaring passed; for fieldSize 0 or 1 the loop runs zero times
        // and the curve counts as valid.
        return true;
    }

    /**
     * Returns 1, the type of binary fields.
     */
    public int getType() {
        // AbstractDomainValidator.verify compares getType() with 1 before casting the field to
        // this class, so this value selects that cast.
        return 1;
    }

    public int getFieldSize() {
        return fieldSize;
    }

    public int getWordCount() {
        return wordCount;
    }

    public int getWordBits() {
        return wordBits;
    }

    public int[] getPolyTerms() {
        // A new array is returned on each call; the null for PRIME curves matches create, which
        // turns a null term array back into a PRIME curve.
        if (curveType == CurveType.TRINOMIAL)
            return new int[]{k1};
        if (curveType == CurveType.PENTANOMIAL)
            return new int[]{k1, k2, k3};
        return null;
    }

    public int[] getPolyTermsReversed() {
        if (curveType == CurveType.TRINOMIAL)
            return new int[]{k1};
        // Because k1 < k2 < k3 after sorting, this order is descending.
        if (curveType == CurveType.PENTANOMIAL)
            return new int[]{k3, k2, k1};
        return null;
    }

    public int getK1() {
        return k1;
    }

    public int getK2() {
        return k2;
    }

    public int getK3() {
        return k3;
    }

    public GroupOperations getCoordSystem() {
        return coordSystem;
    }

    public CurveType getCurveType() {
        return curveType;
    }

    public PointFactory getFieldOps() {
        return fieldOps;
    }

    public PointFactory getAltFieldOps() {
        return altFieldOps;
    }

    public ContextFactory2 newPoint(Curve curve){
        return new ContextFactory2(curve);
    }

    public BitVector getReductionPoly() {
        // Returns a clone rather than the stored field; getPolynomial and getReductionPolynomial
        // go through this method too.
        return (BitVector) reductionPoly.clone();
    }

    private BitVector buildReductionPoly() {
        if (getCurveType() == CurveType.PRIME) {
            return PrimeReductionFactory.build(this);
        }

        //m-bit field using specified irreducible reduction polynomial
        BitVector result = BitVector.create();

        //set reduction polynomial terms
        result.setBit(0, 1);
        // Bits 0 and m are set for both binary forms; for m=163 with terms 3, 6, 7 the set bits
        // are 0, 3, 6, 7 and 163.
        result.setBit(getFieldSize(), 1);

        if (getCurveType() == CurveType.TRINOMIAL) {
            //trinomial:  x^m + x^k + 1
            result.setBit(getK1(), 1);
        } else if (getCurveType() == CurveType.PENTANOMIAL) {
            //pentanomial:  x^m + x^k3 + x^k2 + x^k1 + 1
            result.setBit(getK1(), 1);
            result.setBit(getK2(), 1);
            result.setBit(getK3(), 1);
        }

        return result;
    }

    public int[] getPrecomp() {
        return precomp;
    }

    public int[][] getPrecompTable() {
        return precompTable;
    }

    public int getHexLength() {
        return hexLength;
    }

    public int getWordLength() {
        return wordCount;
    }

    /**
     * Returns the middle term of a trinomial, the lowest middle term of a pentanomial.
     */
    public int getMiddleTerm() {
        return k1;
    }

    public BitVector getPolynomial() {
        return getReductionPoly();
    }

    public BitVector getReductionPolynomial() {
        return getReductionPoly();
    }

    public int[][] getReductionTable() {
        // Returns the stored array itself, the same one getPrecompTable returns.
        return precompTable;
    }

    /**
     * Returns the index of the last 4-bit block covered by the reduction table.
     */
    public int getTableBlocks() {
        // Integer division: a table of 48 rows gives 48/16 - 1 = 2.
        return precompTable.length / 16 - 1;
    }

    public int[] getMultiplicationTable() {
        return precomp;
    }

    /**
     * Returns the factory of the polynomial basis elements, which the normal basis is derived
     * from.
     */
    public PointFactory getBaseArithmetic() {
        return altFieldOps;
    }

    /**
     * Computes (2m - 1 - 4*floor(m/4)) / 4 for field size m.
     */
    private int computeHexLength(){
        // complete is m rounded down to a multiple of 4; for m=163 it is 160, giving (326 - 1 -
        // 160)/4 = 165/4 = 41.
        int complete = this.fieldSize / 4 * 4;
        return (2 * this.fieldSize - 1 - complete) / 4;
    }

    public boolean equals(Object o){
        if (!(o instanceof EllipticCurve2))
            return false;

        EllipticCurve2 other = (EllipticCurve2) o;
        // projectiveCoordinates is not compared, so two curves differing only in coordinate system
        // are equal.
        return fieldSize == other.fieldSize &&
                k1 == other.k1 && k2 == other.k2 && k3 == other.k3 &&
                curveType == other.curveType;
    }

    public int hashCode() {
        // Uses exactly the fields equals compares, so equal curves get equal hashes; XOR also
        // makes permuted term values collide.
        return k1 ^ k2 ^ k3 ^ fieldSize ^ curveType.hashCode();
    }

    /**
     * One term gives a trinomial with affine operations, three give a pentanomial; null and any
     * other length, two included, give a PRIME curve.
     */
    public static EllipticCurve2 create(int fieldSize, int[] polyTerms) {
        if (polyTerms == null)
            return new EllipticCurve2(fieldSize);
        else if (polyTerms.length == 1)
            return new EllipticCurve2(fieldSize, polyTerms[0]);
        else if (polyTerms.length == 3)
            return new EllipticCurve2(fieldSize, polyTerms[0], polyTerms[1], polyTerms[2]);
        else
            return new EllipticCurve2(fieldSize);
    }

    public static class CurveType implements Serializable{
        private static final int PRIME_CODE = 6;
        private static final int TRINOMIAL_CODE = 1;
        private static final int PENTANOMIAL_CODE = 8;

        public static final CurveType PRIME = new CurveType(PRIME_CODE);
        public static final CurveType TRINOMIAL = new CurveType(TRINOMIAL_CODE);
        public static final CurveType PENTANOMIAL = new CurveType(PENTANOMIAL_CODE);

        private final int code;

        CurveType(int code){
            this.code = code;
        }

        /**
         * Maps a deserialized instance back onto the matching constant, since curve types are
         * compared with == and with the non-overridden equals, which is identity; an unknown code
         * keeps the new instance.
         */
        Object readResolve() {
            switch (code) {
                case PRIME_CODE:
                    return PRIME;
                case TRINOMIAL_CODE:
                    return TRINOMIAL;
                case PENTANOMIAL_CODE:
                    return PENTANOMIAL;
                default:
                    return this;
            }
        }
    }

}

/*
 * Chooses once, from the field, which FieldElement implementation to build, and then wraps every
 * bit vector it is given in that class. The choice follows the curve type and, for TRINOMIAL,
 * whether K1 is at most half the field size. The two-argument constructor can force the fifth
 * kind. newPoint, newGenerator, fromEncoding and fromBytes all end in fromElement.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.util.Arrays;

public class FieldElementFactory implements PointFactory {
	private static final int KIND_PRIME = 1;
	private static final int KIND_TRINOMIAL = 2;
	private static final int KIND_PENTANOMIAL = 3;
	private static final int KIND_KOBLITZ = 4;
	private static final int KIND_GENERIC_BINARY = 5;

	private final EllipticCurve2 field;
	private final int kind;

	/**
	 * The mapping works as follows. TRINOMIAL gives KIND_PENTANOMIAL when K1 <= fieldSize/2 and
	 * KIND_TRINOMIAL otherwise. PENTANOMIAL gives KIND_KOBLITZ, and any other type gives
	 * KIND_PRIME. With field size 163, a K1 of 81 or less takes the first branch, since 163/2 is
	 * 81.
	 */
	FieldElementFactory(EllipticCurve2 field) {
		this.field = field;
		if (this.field.getCurveType() == EllipticCurve2.CurveType.TRINOMIAL) {
			if (this.field.getK1() <= this.field.getFieldSize() / 2) {
				kind = KIND_PENTANOMIAL;
			} else {
				kind = KIND_TRINOMIAL;
			}
		} else if (this.field.getCurveType() == EllipticCurve2.CurveType.PENTANOMIAL) {
			kind = KIND_KOBLITZ;
		} else {
			kind = KIND_PRIME;
		}
	}

	/**
	 * When special is true, KIND_GENERIC_BINARY is chosen whatever the curve type; when false, the
	 * mapping is the same as in the one-argument constructor.
	 */
	FieldElementFactory(EllipticCurve2 field, boolean special) {
		this.field = field;
		if (special) {
			kind = KIND_GENERIC_BINARY;
		} else if (this.field.getCurveType() == EllipticCurve2.CurveType.TRINOMIAL) {
			if (this.field.getK1() <= this.field.getFieldSize() / 2) {
				kind = KIND_PENTANOMIAL;
			} else {
				kind = KIND_TRINOMIAL;
			}
		} else if (this.field.getCurveType() == EllipticCurve2.CurveType.PENTANOMIAL) {
			kind = KIND_KOBLITZ;
		} else {
			kind = KIND_PRIME;
		}
	}

	public FieldElement newPoint() {
		return fromElement(BitVector.zero());
	}

	/**
	 * For KIND_PRIME, every bit below the field size is set; every other kind gets the value 1.
	 */
	public FieldElement newGenerator() {
		int words = BitUtil.wordsForBits(field.getFieldSize());
		BitVector bits = BitVector.allocate(words);

		if (kind == KIND_PRIME) {
			int[] data = bits.getWords();
			int fullBits = BitUtil.usedBitsInTopWord(field.getFieldSize());

			// set every bit up to the field size
			Arrays.fill(data, -1);
			// The right shift of a negative long is arithmetic, so the complement keeps the low
			// fullBits bits. A fullBits of 3 gives the mask 7, and a fullBits of 32 leaves the
			// whole top word set.
			data[data.length - 1] =
					(int) (data[data.length - 1] & ~(0xFFFFFFFF00000000L >> (32 - fullBits)));

			bits.setWordCount(words);
		} else {
			bits.setValue(1);
		}
		return fromElement(bits);
	}

	public FieldElement fromEncoding(BigNum2 encoding) {
		return fromElement(BitVector.fromInts(encoding.toIntArray()));
	}

	public FieldElement fromBytes(byte[] bits, int bitLen, int allocationSize) {
		return fromElement(BitVector.fromBytes(bits, bitLen, allocationSize));
	}

	/**
	 * KIND_GENERIC_BINARY has no case and falls through to CachedPointGroup.
	 */
	public FieldElement fromElement(BitVector element) {
		switch (kind) {
		case KIND_PRIME:
			return new BinaryFieldElement2(field, element);
		case KIND_TRINOMIAL:
			return new BinaryFieldElementInverse(field, element);
		case KIND_PENTANOMIAL:
			return new GF2mReducer(field, element);
		case KIND_KOBLITZ:
			return new ParamsWrapper(field, element);
		}
		return new CachedPointGroup(field, element);
	}
}

/*
 * Serializable set of elliptic-curve domain values: a field, the curve coefficient, a generator
 * element, and an optional seed with its digest name. The constructor classifies the coefficient
 * and derives traceFactor before it reduces the stored elements. equals and hashCode look only at
 * field, curveA and generator.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;

import java.io.Serializable;

public class CurveParams2 implements Serializable {
	BinaryField field;
	FieldElement curveA;
	FieldElement generator;
	byte[] seed;
	String digestName;
	/**
	 * Stays true only when the seed array given was not null.
	 */
	boolean seedPresent;
	public static final int CLASS_ZERO = 0;
	public static final int CLASS_ONE = 1;
	public static final int CLASS_ORDER = 2;
	public static final int CLASS_GENERIC = 3;
	public static final int CLASS_UNSET = -1;
	public static final int CLASS_BINARY = -2;
	/**
	 * One of the CLASS_ constants, set by classify during construction; CLASS_UNSET shows only
	 * until then.
	 */
	int curveClass;
	FieldElement traceFactor;
	/**
	 * Set only by the seven-argument constructor and returned as is; it stays null otherwise.
	 */
	private byte[][] extraData;

	public CurveParams2(BinaryField field, FieldElement a, FieldElement B,
			byte[] seed, String digest) {
		this.curveClass = CLASS_UNSET;
		this.field = field;
		this.curveA = a;
		this.generator = B;
		this.seed = Cloner.cloneBytes(seed);
		// The default "SHA1" applies only when a seed is present and no digest was named; with no
		// seed, digest is kept even if it is null.
		this.digestName = ((this.seed == null) || (digest != null) ? digest : "SHA1");
		this.seedPresent = (this.seed != null);
		// classify and computeTraceFactor run on the elements as passed in; reduction happens
		// afterward.
		classify();
		computeTraceFactor();
		this.traceFactor.reduce();
		this.curveA.reduce();
		this.generator.reduce();
	}

	public CurveParams2(BinaryField field, FieldElement a, FieldElement B,
			byte[] seed, String digest, boolean useCofactor, byte[][] extraData) {
		this(field, a, B, seed, digest);
		this.extraData = extraData;
	}

	public BinaryField getField() {
		return this.field;
	}

	public FieldElement getCurveA() {
		return this.curveA;
	}

	public FieldElement getGenerator() {
		return this.generator;
	}

	public byte[] getSeed() {
		return Cloner.cloneBytes(this.seed);
	}

	public PointFactory getFieldContext() {
		return getField().getPointFactory();
	}

	public int getCurveClass() {
		return this.curveClass;
	}

	public FieldElement getTraceFactor() {
		return this.traceFactor;
	}

	public boolean hasSeed() {
		return this.seedPresent;
	}

	public String getDigest() {
		return this.digestName;
	}

	public byte[][] getExtraData() {
		return this.extraData;
	}

	public int[] getFieldMidTerms() {
		// Type 0 fields carry no polynomial terms, so null is returned; any other type must be an
		// EllipticCurve2 or the cast throws.
		if (this.field.getType() == 0) {
			return null;
		}
		EllipticCurve2 ef = (EllipticCurve2) this.field;
		return ef.getPolyTerms();
	}

	public BigNum getFieldPrime() {
		// Only a type 0 field is a CurveParams with a prime, and every other type yields null.
		if (this.field.getType() == 0) {
			return ((CurveParams) this.field).getPrime();
		}

		return null;
	}

	@Override
	public int hashCode() {
		return this.field.hashCode() ^ this.curveA.hashCode()
				^ this.generator.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof CurveParams2)) {
			return false;
		}
		CurveParams2 eckp = (CurveParams2) o;
		return (this.field.equals(eckp.field))
				&& (this.curveA.equals(eckp.curveA))
				&& (this.generator.equals(eckp.generator));
	}

	private void classify() {
		// A type 1 field is marked CLASS_BINARY without looking at the coefficient. Otherwise the
		// order is zero, then one, then the field's reference value, and GENERIC if none match.
		if (this.field.getType() == 1) {
			this.curveClass = CLASS_BINARY;
		} else if (getCurveA().isZero()) {
			this.curveClass = CLASS_ZERO;
		} else if (getCurveA().isOne()) {
			this.curveClass = CLASS_ONE;
		} else {
			CurveParams primeField = (CurveParams) getField();
			if (getCurveA().equals(primeField.getReferenceA())) {
				this.curveClass = CLASS_ORDER;
			} else {
				this.curveClass = CLASS_GENERIC;
			}
		}
	}

	/**
	 * Squares the generator fieldSize - 2 times; for a field size of 163 that is 161 squarings.
	 */
	private void computeTraceFactor() {
		this.traceFactor = this.generator;
		for (int i = 0; i < this.field.getFieldSize() - 2; i++) {
			this.traceFactor = this.traceFactor.square();
		}
	}
}

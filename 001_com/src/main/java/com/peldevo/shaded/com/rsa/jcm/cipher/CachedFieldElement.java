/*
 * Holds a field element as an affine value, a lazy value inherited from ArithmeticBase, or both,
 * and derives the missing form on first request. computeLazyValue transforms the affine value
 * using the domain and the field's reduction constant, and computeAffineValue normalizes the lazy
 * value and inverse-transforms it. Multiply, divide, power and square work on affine values and
 * wrap each result as a new compressed element from the field's ECPointFactory.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Field element that keeps one representation and derives the other on demand.
 */
public class CachedFieldElement extends ArithmeticBase {
	private BigNum2 affineValue;

	CachedFieldElement(BinaryField f2n) {
		super(f2n);
	}

	CachedFieldElement(BinaryField f2n, BigNum2 n) {
		super(f2n, n);
	}

	/**
	 * When affine is true the base receives null, so only affineValue is set and the lazy form is
	 * derived later from it.
	 */
	CachedFieldElement(BinaryField f2n, BigNum2 n, boolean affine) {
		super(f2n, affine ? null : n);
		if (affine) {
			affineValue = n;
		}
	}

	@Override
	BigNum2 getLazyValue() {
		if (lazyValue == null)
			computeLazyValue();
		return lazyValue;
	}

	BigNum2 getAffineValue() {
		if (affineValue == null)
			computeAffineValue();
		return affineValue;
	}

	/**
	 * The cast means a FieldElement of another class throws ClassCastException; fe's affine value
	 * is computed if it is absent.
	 */
	BigNum2 getValueOf(FieldElement fe) {
		BigNum2 n = ((CachedFieldElement) fe).getAffineValue();
		return n;
	}

	/**
	 * Relies on affineValue being set, which holds for any element built with only an affine
	 * value.
	 */
	private void computeLazyValue() {
		lazyValue = new BigNum2();
		affineValue.transform(domain, field.getReductionConstant(), lazyValue);
	}

	/**
	 * Relies on lazyValue being set; temp is cleared in finally even if inverseTransform throws.
	 */
	private void computeAffineValue() {
		affineValue = new BigNum2();
		BigNum2 temp = new BigNum2();
		normalize(lazyValue);
		try {
			lazyValue.inverseTransform(domain, temp, affineValue);
		} finally {
			SensitiveDataClearer.clear(temp);
		}
	}

	@Override
	public FieldElement multiply(FieldElement fe) {
		// The affine path is taken when either operand already holds an affine value, computing
		// this element's affine form if needed; the base method runs only when neither has one.
		if (hasAffine(this))
			return wrap(multiplyValues(getAffineValue(), getValueOf(fe)));
		if (isAffine(fe))
			return wrap(multiplyValues(getAffineValue(), getValueOf(fe)));
		return super.multiply(fe);
	}

	@Override
	public FieldElement divide(FieldElement fe) {
		// Same choice of path as multiply: affine when either side already has an affine value,
		// otherwise the base division.
		if (hasAffine(this))
			return wrap(divideValues(getAffineValue(), getValueOf(fe)));
		if (isAffine(fe))
			return wrap(divideValues(getAffineValue(), getValueOf(fe)));
		return super.divide(fe);
	}

	@Override
	public FieldElement power(FieldElement fe) {
		BigNum2 temp = new BigNum2();
		getAffineValue().modPow(getValueOf(fe), domain, field.getReductionConstant(), temp);
		return wrap(temp);
	}

	@Override
	public FieldElement square() {
		BigNum2 temp = new BigNum2();
		getAffineValue().modSquare(domain, field.getReductionConstant(), temp);
		return wrap(temp);
	}

	private FieldElement wrap(BigNum2 n) {
		return ((ECPointFactory) field.getElementFactory()).newCompressed(n);
	}

	boolean isAffine(FieldElement fe) {
		return ((CachedFieldElement) fe).affineValue != null;
	}

	boolean hasAffine(CachedFieldElement fe) {
		return fe.affineValue != null;
	}

	@Override
	public void clearSensitiveData() {
		super.clearSensitiveData();
		SensitiveDataClearer.clear(affineValue);
	}

	@Override
	public void ensureComputed() {
		if (affineValue == null)
			computeAffineValue();
		if (lazyValue == null)
			computeLazyValue();
	}

	@Override
	public Object clone() {
		CachedFieldElement copy = (CachedFieldElement) super.clone();
		copy.affineValue = (BigNum2) ArrayCopier.copy(affineValue);
		return copy;
	}
}

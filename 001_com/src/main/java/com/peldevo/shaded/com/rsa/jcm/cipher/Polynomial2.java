/*
 * Holds a polynomial whose coefficient of x^i sits at coefficients[i], with degree naming the
 * highest index in use. It supplies addition, squaring, long division, reduction, monic scaling
 * and a gcd built on them. Each operation writes into a caller-supplied Polynomial2 that is
 * resized and refilled. Zero coefficients come from the ring's PointFactory via newPoint. degree
 * can be lower than the array length after trimLeadingZeros or setDegree.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

/**
 * Polynomial with field element coefficients.
 */
public class Polynomial2 implements SensitiveData, Serializable {
	private int degree;
	private FieldElement[] coefficients;
	private final PointFactory factory;
	private final DomainParams2 ring;

	Polynomial2(DomainParams2 ring) {
		this.factory = ring.getPointFactory();
		this.ring = ring;
	}

	public int getDegree() {
		return degree;
	}

	public void setDegree(int newDegree) {
		degree = newDegree;
	}

	/**
	 * Allocates a fresh array of degree+1 null slots and drops the old coefficients, so callers
	 * must fill every slot.
	 */
	public void resize(int newDegree) {
		degree = newDegree;
		coefficients = new FieldElement[degree + 1];
	}

	/**
	 * Copies degree+1 elements through Cloner.copyElements; slots of other above its degree are
	 * not copied.
	 */
	public void assign(Polynomial2 other) {
		resize(other.getDegree());
		degree = other.getDegree();
		Cloner.copyElements(other.getCoefficients(), getCoefficients(), degree + 1);
	}

	/**
	 * Each set bit i gives newGenerator at x^i and each clear bit gives newPoint. A negative
	 * degree ends in Error.
	 */
	public void setFromExponent(GF2Polynomial exponent) {
		int i;

		resize(exponent.getDegree());
		if (exponent.getDegree() < 0) {
			throw new Error();
		}
		for (i = 0; i <= exponent.getDegree(); i++) {
			if (exponent.getBits().testBit(i)) {
				coefficients[i] = factory.newGenerator();
			} else {
				coefficients[i] = factory.newPoint();
			}
		}
	}

	/**
	 * Zero is degree 0 with a null or zero constant term, which is the state trimLeadingZeros
	 * leaves for an all-zero array.
	 */
	public boolean isZero() {
		return degree == 0 && (coefficients[0] == null || coefficients[0].isZero());
	}

	public FieldElement[] getCoefficients() {
		return coefficients;
	}

	/**
	 * The operand of higher degree fixes the result degree. Shared positions are summed and the
	 * rest is cloned. No trimming follows, so the result keeps that degree even when the top sum
	 * is zero.
	 */
	public void add(Polynomial2 other, Polynomial2 result) {
		Polynomial2 a, b;
		int i;
		if (getDegree() > other.getDegree()) {
			a = this;
			b = other;
		} else {
			a = other;
			b = this;
		}

		result.resize(a.getDegree());
		for (i = 0; i <= b.getDegree(); i++) {
			result.getCoefficients()[i] = b.getCoefficients()[i].add(a.getCoefficients()[i]);
		}
		for (i = b.getDegree() + 1; i <= a.getDegree(); i++) {
			result.getCoefficients()[i] = (FieldElement) a.getCoefficients()[i].clone();
		}
	}

	/**
	 * Puts a[i] squared at x^(2i) and zero at each odd index, with no cross terms: [a0,a1,a2]
	 * becomes [a0², 0, a1², 0, a2²] with degree 4.
	 */
	public void square(Polynomial2 result) {
		int i;
		result.resize(degree * 2);
		FieldElement[] a = getCoefficients();
		FieldElement[] b = result.getCoefficients();
		for (i = 0; i < degree; i++) {
			b[2 * i] = a[i].square();
			b[2 * i + 1] = factory.newPoint();
		}
		b[2 * degree] = a[degree].square();
	}

	/**
	 * The divisor is scaled in place to a leading coefficient of one and multiplied back by scale
	 * afterwards, so on return it holds its original values.
	 */
	public void divide(Polynomial2 divisor, Polynomial2 quotient, Polynomial2 remainder) {
		int i, j, k;
		if (divisor.isZero()) {
			throw new CryptoException("Can not divide by zero.");
		}

		if (degree < divisor.getDegree()) {
			quotient.resize(0);
			quotient.getCoefficients()[0] = factory.newPoint();
			remainder.assign(this);
			return;
		}

		remainder.assign(this);
		quotient.resize(degree);

		FieldElement[] r = remainder.getCoefficients();
		FieldElement[] div = divisor.getCoefficients();
		FieldElement[] quo = quotient.getCoefficients();

		// scale the divisor by the inverse of its leading coefficient
		FieldElement scale = (FieldElement) div[divisor.getDegree()].clone();
		FieldElement invScale = scale.invert();
		for (i = 0; i <= divisor.getDegree(); i++) {
			div[i] = div[i].multiply(invScale);
		}
		divisor.makeMonic();

		// Each step takes r[k] as the quotient term at i = k minus the divisor degree. It adds
		// that multiple of the monic divisor into positions i to k-1, then zeroes r[k]. A dividend
		// of degree 5 and a divisor of degree 2 run k from 5 to 2, filling quo[3] down to quo[0].
		for (k = degree; k >= divisor.getDegree(); k--) {
			i = k - divisor.getDegree();

			quo[i] = (FieldElement) r[k].clone();

			if (r[k].isZero()) {
				continue;
			}

			for (j = i; j < k; j++) {
				r[j] = r[k].multiply(div[j - i]).add(r[j]);
			}

			r[k] = factory.newPoint();
		}

		// restore the divisor's original coefficients
		for (i = 0; i <= divisor.getDegree(); i++) {
			div[i] = div[i].multiply(scale);
		}
		// The loop divided by the monic divisor, so each quotient term is multiplied by invScale
		// to account for the original leading coefficient.
		quotient.setDegree(degree - divisor.getDegree());
		for (i = 0; i <= quotient.getDegree(); i++) {
			quo[i] = invScale.multiply(quo[i]);
		}
		remainder.trimLeadingZeros();
	}

	/**
	 * Uses the same reduction loop as divide, but without a quotient and without scaling: the
	 * modulus's leading coefficient is taken as one.
	 */
	public void mod(Polynomial2 modulus, Polynomial2 result) {
		int i, j, k;

		if (modulus.isZero()) {
			throw new CryptoException("Modulus can not be zero.");
		}

		result.assign(this);
		if (degree < modulus.getDegree()) {
			return;
		}

		FieldElement[] fr = result.getCoefficients();
		FieldElement[] fm = modulus.getCoefficients();

		for (k = degree; k >= modulus.getDegree(); k--) {
			i = k - modulus.getDegree();

			if (fr[k].isZero()) {
				continue;
			}

			for (j = i; j < k; j++) {
				FieldElement temp = fr[k].multiply(fm[j - i]);
				fr[j] = fr[j].add(temp);
			}
			fr[k] = factory.newPoint();
		}
		result.trimLeadingZeros();
	}

	/**
	 * Euclid's algorithm: result and N move to N and result mod N through divide until N is zero,
	 * and the last non-zero value is made monic. A zero this yields other made monic.
	 */
	public void gcd(Polynomial2 other, Polynomial2 result) {
		Polynomial2 N = new Polynomial2(ring);
		Polynomial2 Q = new Polynomial2(ring);
		Polynomial2 R = new Polynomial2(ring);

		if (isZero()) {
			result.assign(other);
			result.makeMonic();
			return;
		}

		result.assign(this);
		N.assign(other);

		while (!N.isZero()) {
			result.divide(N, Q, R);
			result.assign(N);
			N.assign(R);
		}
		result.makeMonic();
	}

	/**
	 * A leading coefficient of one needs no work. Otherwise, lower coefficients are multiplied by
	 * its inverse and the top is set to newGenerator.
	 */
	public void makeMonic() {
		int i;
		int top = degree;

		if (coefficients[top].isOne()) {
			return;
		}

		FieldElement scale = coefficients[top].invert();

		coefficients[top] = factory.newGenerator();

		for (i = top - 1; i >= 0; i--) {
			coefficients[i] = coefficients[i].multiply(scale);
		}
	}

	/**
	 * Lowers degree past zero leading coefficients without shrinking the array. When every
	 * coefficient is zero, degree becomes 0.
	 */
	public void trimLeadingZeros() {
		int top = degree;
		while (top >= 0 && coefficients[top].isZero()) {
			top--;
		}

		if (top < 0) {
			degree = 0;
		} else {
			degree = top;
		}
	}

	public void clearSensitiveData() {
		SensitiveDataClearer.clearAll(coefficients);
	}
}

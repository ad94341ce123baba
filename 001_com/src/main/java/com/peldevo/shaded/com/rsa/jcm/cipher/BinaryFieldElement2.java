/*
 * Binary-field elements kept as bit vectors, where squaring is a cyclic rotation of the bits and
 * multiplication is table-driven. multiply turns both operands into expandElement tables, one
 * 32-bit window per bit offset, stored twice so that offset plus index never wraps. It then XORs
 * window pairs chosen by the field's multiplication table to build the product one output word at
 * a time, from the top word down. invert is built only from shiftLeft, multiply and square, so it
 * needs about two multiplications per bit of the field size minus one.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

public class BinaryFieldElement2 extends FieldElementBase {
	BinaryFieldElement2(BinaryField field, BitVector bits) {
		super(field, bits);
	}

	@Override
	public boolean isOne() {
		// One is the element with every used bit set: each full low word must be -1, and the top
		// word must equal the mask of its used bits.
		int[] b = this.bits.getWordArray();
		int s = this.bits.getWordCount();
		for (int i = 0; i < s - 1; ++i) {
			if (b[i] != -1) {
				return false;
			}
		}
		// The arithmetic shift leaves ones from bit t upward, where t is topWordBits, and the
		// inversion keeps the low t bits. If t is 3 the mask is 7; if t is 32 the mask is -1.
		int l = (int) (~(0xFFFFFFFF00000000L >> 32 - BitUtil.topWordBits(this.field
				.getFieldSize())));
		return b[(s - 1)] == l;
	}

	@Override
	public FieldElement multiply(FieldElement e) {
		// words is the word count rounded up, and offset is the number of bits used in the top
		// word, from 1 to 32; for a field size of 163 these are 6 and 3.
		int fieldSize = this.field.getFieldSize();
		int words = fieldSize + 32 - 1 >>> 5;
		int offset = fieldSize % 32;
		offset = offset == 0 ? 32 : offset;

		int[] c = new int[words];

		// The table holds step (2) entries per bit index i; the second entry of a pair adds a
		// window only when it is positive.
		int[] fb = this.field.getMultiplicationTable();
		int step = 2;
		int[] x = expandElement(this);
		int[] y = expandElement(e);

		// The top output word is built first from windows 0 to fieldSize-1 of each table, then
		// shifted right so only its offset used bits remain.
		int t = y[fb[0]];

		int z = x[0] & t;

		for (int i = 1; i < fieldSize; i += 1) {
			t = y[fb[(i * step - (step - 1))]];

			for (int j = step - 2; j >= 0; j -= 1) {
				if (fb[i * step - j] > 0) {
					t ^= y[fb[(i * step - j)]];
				}

			}

			z ^= x[i] & t;
		}

		if (offset != 32) {
			z >>>= 32 - offset;
		}
		c[(words - 1)] = z;
		int xOffset = offset;
		int yOffset = offset;

		// Each lower output word repeats the same sum with both window tables read 32 bits further
		// on, which the doubled tables make possible without wrapping.
		for (int k = words - 2; k >= 0; --k) {
			int s = x[xOffset] & y[(yOffset + fb[0])];
			for (int i = fieldSize - 1; i > 0; i -= 1) {
				int T = y[(yOffset + fb[(i * step - (step - 1))])];

				for (int j = step - 2; j >= 0; j -= 1) {
					if (fb[i * step - j] > 0) {
						T ^= y[(yOffset + fb[(i * step - j)])];
					}

				}

				s ^= x[(xOffset + i)] & T;
			}

			c[k] = s;
			xOffset += 32;
			yOffset += 32;
		}

		BitVector _b = BitVector.fromWords(c, c.length);

		return this.factory.fromElement(_b);
	}

	/**
	 * Precondition: the element must be a FieldElementBase, or the cast throws; the result has
	 * length 2*fs.
	 */
	static int[] expandElement(FieldElement e) {
		int fs = e.getCurveDomain().getFieldSize();
		int w = BitUtil.wordCount(fs);
		int[] s = ((FieldElementBase) e).bits.toWordArray(w);

		int[] r = new int[fs * 2];

		int offset = fs % 32;
		offset = offset == 0 ? 32 : offset;

		// With fewer than 32 bits there is no second word to borrow from, so expandSmall builds
		// the windows from s[0] alone.
		if (fs < 32) {
			expandSmall(fs, s, r);
			return r;
		}
		int k = 0;

		for (int i = offset; i > 0; --i) {
			r[(k++)] = (s[(w - 1)] << 32 - i | s[(w - 2)] >>> i);
		}

		for (int j = w - 2; j > 0; --j) {
			r[(k++)] = s[j];
			for (int i = 31; i > 0; --i) {
				r[(k++)] = (s[j] << 32 - i | s[(j - 1)] >>> i);
			}
		}

		r[(k++)] = s[0];

		for (int i = 31; i > 0; --i) {
			r[(k++)] = (s[0] << 32 - i | r[0] >>> i);
		}

		System.arraycopy(r, 0, r, fs, fs);
		return r;
	}

	private static void expandSmall(int fs, int[] s, int[] r) {
		int k = 0;
		r[(k++)] = (s[0] << 32 - fs);

		for (int i = fs - 1; i > 0; --i) {
			r[(k++)] = (s[0] << 32 - i | r[0] >>> i);
		}

		System.arraycopy(r, 0, r, fs, fs);
	}

	@Override
	public FieldElement square() {
		BitVector b = (BitVector) this.bits.clone();
		// Squaring only rotates a copy of the bit vector, so no table and no multiplication is
		// needed, and this element is not changed.
		b.cyclicShift(this.field.getFieldSize() - 1);

		return this.factory.fromElement(b);
	}

	FieldElement shiftLeft(int n) {
		BitVector b = (BitVector) this.bits.clone();
		b.cyclicShiftBy(n, this.field.getFieldSize() - 1);

		return this.factory.fromElement(b);
	}

	@Override
	public FieldElement invert() {
		// Zero has no inverse, so it is rejected before any work is done.
		if (isZero()) {
			throw new CryptoException("Inversion of zero is not valid.");
		}
		int n = this.field.getFieldSize() - 1;
		// find the highest set bit of n
		int bitlen = 31;
		// The loop stops at the highest set bit of n; for n = 162 (field size 163) bitlen ends at
		// 7.
		while ((n | 1 << bitlen) != n) {
			bitlen--;
		}

		// k counts the bits of n consumed so far. Each pass doubles k, and adds one when bit i is
		// set, so after the loop k equals n.
		int k = 1;
		FieldElement a = this;

		for (int i = bitlen - 1; i >= 0; i--) {
			a = shiftElement(a, k).multiply(a);
			k <<= 1;
			if ((n & 1 << i) != 0) {
				a = a.square().multiply(this);
				k++;
			}
		}
		a = a.square();
		return a;
	}

	private FieldElement shiftElement(FieldElement a, int k) {
		BinaryFieldElement2 elem = (BinaryFieldElement2) a;
		return elem.shiftLeft(k);
	}
}

/*
 * Fast reducer for values held as 32-bit-word magnitudes against a six-word modulus. Inputs longer
 * than six words are folded into six words with unsigned word additions, then a single conditional
 * subtraction follows. Inputs of exactly six words only get the comparison and subtraction, and
 * shorter inputs are left unchanged.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public class P192Reducer extends BaseElement {
	private static final long WORD_MASK = 4294967295L;
	private static final int WIDE_WORDS = 12;
	private static final int WORDS = 6;

	P192Reducer(BinaryField f) {
		super(f);
	}

	P192Reducer(BinaryField f, BigNum2 n) {
		super(f, n);
	}

	@Override
	public void reduce(BigNum2 n) {
		int[] a = n.getMagnitude();
		int l = n.getUsedLength();
		if (l > WORDS) {
			int[] t = new int[WIDE_WORDS];
			System.arraycopy(a, 0, t, 0, l);
			int h = WORDS;
			// fold the upper six words into the lower six, carries taken from bit 31
			int s = t[h] + t[h + 4];
			// Unsigned carry-out of a 32-bit add, taken from bit 31: it is set when a and s differ
			// at bit 31 with a's bit set, or when they agree there and the low 31 bits wrapped.
			// For 0xFFFFFFFF + 1 = 0, the carry is 1.
			int c = (t[h] & (t[h] ^ s) | (s & 0x7fffffff) - (t[h] & 0x7fffffff) & ~(t[h] ^ s)) >>> 31;
			// The folds give the sums t0+=t6+t10, t1+=t7+t11, t2+=t6+t8+t10, t3+=t7+t9+t11,
			// t4+=t8+t10 and t5+=t9+t11. Carries ripple upward through c.
			t[0] += s;
			c += (s & (s ^ t[0]) | (t[0] & 0x7fffffff) - (s & 0x7fffffff) & ~(s ^ t[0])) >>> 31;
			s = t[h + 1] + c;
			c = (c & (c ^ s) | (s & 0x7fffffff) - (c & 0x7fffffff) & ~(c ^ s)) >>> 31;
			s += t[h + 5];
			c += (t[h + 5] & (t[h + 5] ^ s)
					| (s & 0x7fffffff) - (t[h + 5] & 0x7fffffff) & ~(t[h + 5] ^ s)) >>> 31;
			t[1] += s;
			c += (s & (s ^ t[1]) | (t[1] & 0x7fffffff) - (s & 0x7fffffff) & ~(s ^ t[1])) >>> 31;
			s = t[h] + c;
			c = (c & (c ^ s) | (s & 0x7fffffff) - (c & 0x7fffffff) & ~(c ^ s)) >>> 31;
			s += t[h + 2];
			c += (t[h + 2] & (t[h + 2] ^ s)
					| (s & 0x7fffffff) - (t[h + 2] & 0x7fffffff) & ~(t[h + 2] ^ s)) >>> 31;
			s += t[h + 4];
			c += (t[h + 4] & (t[h + 4] ^ s)
					| (s & 0x7fffffff) - (t[h + 4] & 0x7fffffff) & ~(t[h + 4] ^ s)) >>> 31;
			t[2] += s;
			c += (s & (s ^ t[2]) | (t[2] & 0x7fffffff) - (s & 0x7fffffff) & ~(s ^ t[2])) >>> 31;
			s = t[h + 1] + c;
			c = (c & (c ^ s) | (s & 0x7fffffff) - (c & 0x7fffffff) & ~(c ^ s)) >>> 31;
			s += t[h + 3];
			c += (t[h + 3] & (t[h + 3] ^ s)
					| (s & 0x7fffffff) - (t[h + 3] & 0x7fffffff) & ~(t[h + 3] ^ s)) >>> 31;
			s += t[h + 5];
			c += (t[h + 5] & (t[h + 5] ^ s)
					| (s & 0x7fffffff) - (t[h + 5] & 0x7fffffff) & ~(t[h + 5] ^ s)) >>> 31;
			t[3] += s;
			c += (s & (s ^ t[3]) | (t[3] & 0x7fffffff) - (s & 0x7fffffff) & ~(s ^ t[3])) >>> 31;
			s = t[h + 2] + c;
			c = (c & (c ^ s) | (s & 0x7fffffff) - (c & 0x7fffffff) & ~(c ^ s)) >>> 31;
			s += t[h + 4];
			c += (t[h + 4] & (t[h + 4] ^ s)
					| (s & 0x7fffffff) - (t[h + 4] & 0x7fffffff) & ~(t[h + 4] ^ s)) >>> 31;
			t[4] += s;
			c += (s & (s ^ t[4]) | (t[4] & 0x7fffffff) - (s & 0x7fffffff) & ~(s ^ t[4])) >>> 31;
			s = t[h + 3] + c;
			c = (c & (c ^ s) | (s & 0x7fffffff) - (c & 0x7fffffff) & ~(c ^ s)) >>> 31;
			s += t[h + 5];
			c += (t[h + 5] & (t[h + 5] ^ s)
					| (s & 0x7fffffff) - (t[h + 5] & 0x7fffffff) & ~(t[h + 5] ^ s)) >>> 31;
			t[5] += s;
			c += (s & (s ^ t[5]) | (t[5] & 0x7fffffff) - (s & 0x7fffffff) & ~(s ^ t[5])) >>> 31;
			t[6] = 0;
			// The carry left above word 5 is added again at words 0 and 2, the same weights the
			// fold gives the upper words. Any wrap then ripples up through the following words.
			if (c != 0) {
				t[0] += c;
				if ((WORD_MASK & t[0]) < (WORD_MASK & c)) {
					int q = 1;
					t[q] += 1;
					while (t[q] == 0) {
						q++;
						t[q] += 1;
					}
				}
				t[2] += c;
				if ((WORD_MASK & t[2]) < (WORD_MASK & c)) {
					int q = 3;
					t[q] += 1;
					while (t[q] == 0) {
						q++;
						t[q] += 1;
					}
				}
			}
			n.setWords(t, WORDS);
			// After folding, the value is assumed to need at most one subtraction of the modulus.
			if (n.compareMagnitude(this.modulus) >= 0) {
				n.subtract(this.modulus);
			}
		} else if (l == WORDS) {
			switch (n.compareMagnitude(this.modulus)) {
			case -1:
				break;
			case 0:
				n.subtractInto(n);
				break;
			default:
				n.subtract(this.modulus);
			}
		}
	}
}

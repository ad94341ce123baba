/*
 * Multiplies a fixed elliptic-curve base point by scalars using a table of precomputed multiples.
 * buildTable computes it, or loadTable decodes it from affine coordinates. Each row is the row
 * above doubled six times. multiply reduces the scalar modulo the curve order and recodes it into
 * signed 6-bit digits. For each nonzero digit it adds a table entry, negated for negative digits,
 * into one of four slots. combineSlots merges the slots with a fixed sequence of doublings and
 * additions, and intermediate points are cleared as they are replaced.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

public class FixedBaseMultiplier extends EcMultiplier {

	public FixedBaseMultiplier(EcPoint basePoint) {
		super(basePoint);
	}

	@Override
	public void loadTable(byte[] encoded) {
		this.computeTableDims();
		this.table = new EcPoint[this.tableWidth * this.windowCount + 1];
		// Each point takes 2 * coordLen bytes, x then y: a 256-bit field gives 32-byte coordinates
		// and 64 bytes per point, with z set to one.
		int coordLen = (this.curve.getField().getFieldSize() + 7) / 8;
		FieldElement one = this.curve.getFieldFactory().one();

		for (int index = 0; index < this.table.length; ++index) {
			FieldElement x = this.curve.getFieldFactory().fromBytes(encoded, index * coordLen * 2, coordLen);
			FieldElement y = this.curve.getFieldFactory().fromBytes(encoded, coordLen * (index * 2 + 1), coordLen);
			this.table[index] = this.curve.getPointFactory().createPoint(x, y, one);
		}

	}

	@Override
	public EcPoint multiply(BigNum2 scalar) {
		if (this.table == null) {
			throw new CryptoException("Acceleration Table has not been set");
		} else {
			BigNum2 reduced = new BigNum2();
			EcPoint[] slots = null;

            try {
                // Scalars at or above the order are reduced first; a zero result returns the point
                // at infinity.
                if (scalar.compareTo(this.curve.getOrder()) > -1) {
                    scalar.mod(this.basePoint.getCurve().getOrder(), reduced);
                } else {
                    reduced.copyFrom(scalar);
                }
                if (reduced.isZero()) {
                    return this.basePoint.getCurve().getPointFactory().infinity();
                } else {
                    int[] digits = this.recodeScalar(reduced);
                    slots = new EcPoint[SLOT_COUNT];
                    for (int i = 0; i < slots.length; ++i) {
                        slots[i] = this.basePoint.getCurve().getPointFactory().infinity();
                    }
                    for (int i = 0; i < digits.length; ++i) {
                        int magnitude = 0;
                        EcPoint term = null;
                        EcPoint previous = null;

                        try {
                            if (digits[i] > 0) {
                                magnitude = digits[i];
                                // Row i holds multiples scaled by 64^i, and TABLE_INDEXES picks
                                // the column for the digit's magnitude.
                                term = (EcPoint) this.table[i * this.tableWidth + TABLE_INDEXES[magnitude]].clone();
                            } else if (digits[i] < 0) {
                                magnitude = -digits[i];
                                term = this.table[i * this.tableWidth + TABLE_INDEXES[magnitude]].negate();
                            }
                            byte slot = SLOT_WEIGHTS[magnitude];
                            // Slot 0 means no addition, as for a zero digit whose term stays null;
                            // a term in slot w is later counted w times.
                            if (slot > 0) {
                                previous = slots[slot - 1];
                                slots[slot - 1] = slots[slot - 1].add(term);
                            }
                        } finally {
                            SensitiveDataClearer.clear(term);
                            SensitiveDataClearer.clear(previous);
                        }
                    }
                    return this.combineSlots(slots);
                }
            } finally {
                SensitiveDataClearer.clearAll(slots);
                SensitiveDataClearer.clear(reduced);
            }
		}
	}

	private EcPoint combineSlots(EcPoint[] slots) {
		// Computes 2(2·S3 + S1 + S2) + S2 + S0 = S0 + 2·S1 + 3·S2 + 4·S3.
		EcPoint result = slots[3].twice();
		EcPoint previous = result;
		result = result.add(slots[1]);
		SensitiveDataClearer.clear(previous);
		previous = result;
		result = result.add(slots[2]);
		SensitiveDataClearer.clear(previous);
		previous = result;
		result = result.twice();
		SensitiveDataClearer.clear(previous);
		previous = result;
		result = result.add(slots[2]);
		SensitiveDataClearer.clear(previous);
		previous = result;
		result = result.add(slots[0]);
		SensitiveDataClearer.clear(previous);
		return result;
	}

	private int[] recodeScalar(BigNum2 scalar) {
		// One digit per 6 bits plus one to absorb a carry out of the top window.
		int digitCount = (scalar.getBitLength() + 5) / 6 + 1;
		int[] digits = new int[digitCount];

		for (int i = 0; i < digitCount; ++i) {
			// The window is added to any carry already placed by the previous digit; 63 plus a
			// carry reaches 64, which becomes 0 and carries one.
			digits[i] += this.extractWindow(scalar, i * 6);
			if (digits[i] > 63) {
				++digits[i + 1];
				digits[i] -= 64;
			} else if (digits[i] >= 0) {
				byte carry;
				// A positive entry rewrites the digit as d - 64 and carries into the next digit:
				// with carry 1, 60 becomes -4 and the next digit gains 1. An entry of -1 subtracts
				// one from the next digit.
				if ((carry = NAF_RECODE_TABLE[digits[i]]) > 0) {
					digits[i + 1] += carry;
					digits[i] = -(64 - digits[i]);
				} else if (NAF_RECODE_TABLE[digits[i]] == -1) {
					--digits[i + 1];
				}
			}
		}

		return digits;
	}

	private int extractWindow(BigNum2 scalar, int bitOffset) {
		// Bits are read least significant first: bits 1, 0, 1, 1, 0, 1 from bitOffset give 45.
		int window = scalar.bitAt(bitOffset);

		for (int bit = 1; bit < 6; ++bit) {
			window += scalar.bitAt(bitOffset + bit) << bit;
		}

		return window;
	}

	@Override
	public void buildTable() {
		this.computeTableDims();
		this.table = new EcPoint[this.tableWidth * this.windowCount + 1];
		int column = 0;
		EcPoint multiple = (EcPoint) this.basePoint.clone();

		// k·P is built by repeated addition; when k matches the next PRECOMP_STEPS entry it fills
		// a column, and the trailing 0 stops matching after ten columns.
		for (int k = 1; k <= 32; ++k) {
			if (k != 1) {
				multiple = multiple.add(this.basePoint);
			}

			if (PRECOMP_STEPS[column] == k) {
				this.table[column] = (EcPoint) multiple.clone();
				EcPoint shifted = (EcPoint) multiple.clone();
				int rows = this.windowCount;
				// Column 0 gets one more row, using the extra slot at the end of the table.
				if (column == 0) {
					++rows;
				}

				for (int row = 1; row < rows; ++row) {
					for (int bit = 0; bit < 6; ++bit) {
						shifted = shifted.twice();
					}

					this.table[row * this.tableWidth + column] = (EcPoint) shifted.clone();
				}

				++column;
			}
		}

	}

	private void computeTableDims() {
		// One row per 6-bit window of the order: a 256-bit order gives 43 rows and a 431-entry
		// table.
		this.windowCount = (this.basePoint.getCurve().getOrder().getBitLength() + 6 - 1) / 6;
		this.tableWidth = 10;
	}

	private static final byte[] PRECOMP_STEPS = new byte[]{1, 5, 7, 8, 9, 11, 13, 17, 19, 29, 0};
	private static final byte[] NAF_RECODE_TABLE = new byte[]{0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 1, 1, 0, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1};
	private static final byte[] SLOT_WEIGHTS = new byte[]{0, 1, 2, 3, 4, 1, 2, 1, 1, 1, 2, 1, 4, 1, 2, 3, 2, 1, 2, 1, 4, 3, 2, 3, 3, 3, 2, 3, 4, 1, 2, 3, 4, 3, 2, 1, 4, 3, 2, 3, 3, 3, 2, 3, 4, 1, 2, 1, 2, 3, 2, 1, 4, 1, 2, 1, 1, 1, 2, 1, 4, 3, 2, 1};
	private static final byte[] TABLE_INDEXES = new byte[]{-1, 0, 0, 0, 0, 1, 9, 2, 3, 4, 1, 5, 6, 6, 2, 1, 3, 7, 4, 8, 1, 2, 5, 9, 3, 6, 6, 4, 2, 9, 7, 5, 3, 5, 7, 9, 2, 4, 6, 6, 3, 9, 5, 2, 1, 8, 4, 7, 3, 1, 2, 6, 6, 5, 1, 4, 3, 2, 9, 1, 0, 0, 0, 0};
	private static final int SLOT_COUNT = 4;
	private static final int ROW_COUNT = 10;
	private static final int HALF_WINDOW = 6;
	private static final int DIGIT_BITS = 64;

}

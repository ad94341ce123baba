/*
 * Computes inverses and reductions of elements in a binary field whose modulus is the trinomial
 * x^fieldSize + x^middle + 1. It works directly on arrays of 32-bit words, with word 0 holding the
 * lowest bits, as b2[0] = 1 for the constant one shows. invert runs a binary extended Euclidean
 * loop over the element and the modulus, then divides the result by the power of x it gathered and
 * hands the bits to the field's element factory. reduce folds the high half of a double-length
 * product back below fieldSize in place.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

class BinaryFieldElementInverse extends BinaryFieldElement {
  BinaryFieldElementInverse(BinaryField params, BitVector bits) {
    super(params, bits);
  }
  
  // Binary extended Euclidean inversion; the accumulated factor x^shiftCount is
  // divided out at the end using the trinomial x^fieldSize + x^middle + 1.
  @Override
  public FieldElement invert() {
    // A zero element has no inverse, and the trailing-zero scans below only stop once u1 has a set
    // bit.
    if (isZero()) {
      throw new CryptoException("Inversion of zero is not valid.");
    }
    
    int fieldSize = field.getFieldSize();
    int wordLength = field.getWordLength();
    int middle = field.getMiddleTerm();
    // These are the word index and in-word shift positions used to add multiples of x^middle and
    // x^fieldSize when dividing b2 by x.
    int middleShift = middle % 32;
    int middleShiftRest = 32 - middleShift;
    int topShift = fieldSize % 32;
    int topShiftRest = 32 - topShift;
    int middleWord = middle >>> 5;
    // The cofactor arrays are three words long per field word so that whole-word shifts, and terms
    // written above the wordIndex window during division, stay inside the array.
    int[] b2 = new int[wordLength * 3];
    b2[0] = 1;
    int b2Degree = 0;
    int b2Top = 0;
    int[] c2 = new int[wordLength * 3];
    // A degree of -1 marks c2 as the zero polynomial, so it is not shifted while empty.
    int c2Degree = -1;
    int c2Top = 0;
    int[] u1 = value.toIntArray(wordLength);
    int u1Bits = value.getBitLength();
    int u1Top = BitOps.wordsForBits(u1Bits) - 1;
    int[] u2 = field.getReductionPolynomial().toIntArray(wordLength);
    int u2Bits = fieldSize;
    int u2Top = wordLength - 1;
    // Each factor of x stripped from u1 is counted here instead of being divided out of b2
    // immediately.
    int shiftCount = 0;

    while (true)
    {
      // A zero low word is dropped whole, counting 32 factors at once and multiplying c2 by x^32
      // with a one-word shift.
      if (u1[0] == 0) {
        shiftCount += 32;
        System.arraycopy(u1, 1, u1, 0, u1Top);
        u1Bits -= 32;
        u1Top--;
        if (c2Degree >= 0) {
          c2Degree += 32;
          System.arraycopy(c2, 0, c2, 1, c2Top + 1);
          c2[0] = 0;
          c2Top++;
        }
        continue;
      }
      int tmp = u1[0];
      int tz = 0;
      while ((tmp & 0x1) == 0) {
        tmp >>>= 1;
        tz++;
      }
      shiftCount += tz;
      u1Bits -= tz;
      
      // Once u1Bits reaches zero, b2 holds the inverse times x^shiftCount, and that factor must be
      // removed.
      if (u1Bits == 0) {
        if (b2Top < wordLength) {
          int wordIndex = wordLength;
        }
        int wordIndex = 0;
        // Divide out whole words of the factor x^shiftCount.
        for (; shiftCount >= 32; shiftCount -= 32) {
          int word = b2[wordIndex];
          b2[wordIndex] = 0;
          b2[wordIndex + middleWord] ^= word << middleShift;
          if (middleShift != 0) {
            b2[wordIndex + middleWord + 1] ^= word >>> middleShiftRest;
          }
          b2[wordIndex + wordLength - 1] ^= word << topShift;
          if (topShift != 0) {
            b2[wordIndex + wordLength] ^= word >>> topShiftRest;
          }
          // When middle < 32, the x^middle term puts bits back into the word just cleared. This
          // loop folds them in steps of middle until bit passes 31. With middle = 10, it folds
          // bits 10–31, then 20–31, then 30–31.
          if (middle < 32) {
            int bit = middle;
            do {
              int bits = b2[wordIndex] >>> bit;
              b2[wordIndex] = 0;
              int middleBitShift = (bit + middle) % 32;
              int middleBitWord = bit + middle >>> 5;
              b2[wordIndex + middleBitWord] ^= bits << middleBitShift;
              if (middleBitShift != 0) {
                b2[wordIndex + middleBitWord + 1] ^= bits >>> 32 - middleBitShift;
              }
              int topBitShift = (bit + fieldSize) % 32;
              int topBitWord = bit + fieldSize >>> 5;
              b2[wordIndex + topBitWord] ^= bits << topBitShift;
              if (topBitShift != 0) {
                b2[wordIndex + topBitWord + 1] ^= bits >>> 32 - topBitShift;
              }
              bit += middle;
            } while (bit < 32);
          }
          wordIndex++;
        }
        // Divide out the remaining bits of the factor.
        if (shiftCount != 0) {
          int word;
          if (middle < shiftCount) {
            word = b2[wordIndex] & (1 << middleShift) - 1;
          } else {
            word = b2[wordIndex] & (1 << shiftCount) - 1;
          }
          b2[wordIndex + middleWord] ^= word << middleShift;
          if (middleShift != 0) {
            b2[wordIndex + middleWord + 1] ^= word >>> middleShiftRest;
          }
          b2[wordIndex + wordLength - 1] ^= word << topShift;
          if (topShift != 0) {
            b2[wordIndex + wordLength] ^= word >>> topShiftRest;
          }
          if (middle < shiftCount) {
            int bit = middle;
            do {
              int shifted = b2[wordIndex] >>> bit;
              int bits;
              if (middle < shiftCount - bit) {
                bits = shifted & (1 << middle) - 1;
              } else {
                bits = shifted & (1 << shiftCount - bit) - 1;
              }
              int middleBitShift = (bit + middle) % 32;
              int middleBitWord = bit + middle >>> 5;
              b2[wordIndex + middleBitWord] ^= bits << middleBitShift;
              if (middleBitShift != 0) {
                b2[wordIndex + middleBitWord + 1] ^= bits >>> 32 - middleBitShift;
              }
              int topBitShift = (bit + fieldSize) % 32;
              int topBitWord = bit + fieldSize >>> 5;
              b2[wordIndex + topBitWord] ^= bits << topBitShift;
              if (wordIndex + topBitWord + 1 < b2.length && topBitShift != 0) {
                b2[wordIndex + topBitWord + 1] ^= bits >>> 32 - topBitShift;
              }
              bit += middle;
            } while (bit < shiftCount);
          }
          // Once the cancelled low bits are zero, the window is shifted right by the remaining
          // count into a fresh array and wordIndex is reset.
          int[] previous = b2;
          b2 = new int[previous.length];
          MultiPrecisionMath.shiftRightRange(previous, wordIndex, wordLength, shiftCount, b2);
          wordIndex = 0;
        }
        BitOps.clearHighBits(b2, wordLength + wordIndex, fieldSize % 32);
        BitVector result = BitVector.fromWords(b2, wordIndex, wordLength);
        return field.getElementFactory().createElement(result);
      }
      // Dividing u1 by x^tz while multiplying its partner c2 by x^tz keeps the pair consistent,
      // since shiftCount now records those factors.
      if (tz != 0) {
        MultiPrecisionMath.shiftRight(u1, u1Top, tz, u1);
      }
      if (c2Degree >= 0) {
        c2Degree += tz;
        c2Top = c2Degree >>> 5;
        if (tz != 0) {
          MultiPrecisionMath.shiftLeftCopy(c2, c2Top, tz, c2);
        }
      }
      u1Top = u1Bits >>> 5;
      // The larger operand is kept in u1, and its cofactor is swapped with it, so each u value
      // stays paired with the same b or c array.
      if (u1Bits < u2Bits) {
        int[] temp = u1;
        u1 = u2;
        u2 = temp;
        
        int t = u1Top;
        u1Top = u2Top;
        u2Top = t;
        t = u1Bits;
        u1Bits = u2Bits;
        u2Bits = t;
        
        temp = b2;
        b2 = c2;
        c2 = temp;
        t = c2Top;
        c2Top = b2Top;
        b2Top = t;
        t = c2Degree;
        c2Degree = b2Degree;
        b2Degree = t;
      }
      // Both u1 and u2 are odd here, since u2 is either the modulus or an earlier stripped u1. The
      // sum is therefore even, and the next pass removes at least one factor of x.
      for (int i = u2Top; i >= 0; i--) {
        u1[i] ^= u2[i];
      }
      // When the sizes were equal, the top bit cancels, so the new length is found by rescanning.
      // The OR works because the word part is a multiple of 32, the byte offset is a multiple of
      // 8, and the table supplies the rest.
      if (u1Bits == u2Bits) {
        int top = u1Top;
        while ((top > 0) && (u1[top] == 0)) {
          top--;
        }
        tmp = u1[top];
        int offset = 24;
        while (tmp >>> offset == 0) {
          offset -= 8;
        }
        u1Bits = (top << 5 | offset | BitOps.bitLengths[(tmp >>> offset)]);
        u1Top = top;
      }
      for (int i = c2Top; i >= 0; i--) {
        b2[i] ^= c2[i];
      }
      // After b2 ^= c2, a larger c2 sets b2's degree, an equal degree may cancel and needs a
      // rescan, and a smaller one leaves b2's degree as it was.
      if (c2Degree > b2Degree) {
        b2Degree = c2Degree;
        b2Top = c2Top;
        continue;
      }
      if (c2Degree == b2Degree) {
        int top = b2Top;
        while ((top > 0) && (b2[top] == 0)) {
          top--;
        }
        tmp = b2[top];
        int offset = 24;
        while (tmp >>> offset == 0) {
          offset -= 8;
        }
        b2Degree = (top << 5 | offset | BitOps.bitLengths[(tmp >>> offset)]);
        b2Top = top;
      }
    }
  }
  
  // Reduces a product of degree up to 2 * fieldSize - 2 modulo the trinomial.
  @Override
  void reduce(BitVector value) {
    int fieldSize = field.getFieldSize();
    // A product of two elements below degree fieldSize has degree at most 2*fieldSize-2.
    int degree = 2 * fieldSize - 2;
    int[] vec = value.toIntArray(BitOps.wordsForBits(fieldSize) * 2);
    int middle = field.getMiddleTerm();
    int[] chunk = new int[BitOps.wordsForBits(fieldSize) + 2];
    int[] shifted = new int[BitOps.wordsForBits(fieldSize) + 2];
    // Limiting each step to fieldSize-middle bits keeps the folded copies below the chunk being
    // removed. For x^7+x+1 with degree 12, the step is 6, so bits 7–12 fold to 1–6 and 0–5, and
    // the degree drops to 6.
    int maxStep = fieldSize - middle;
    do {
      int excess = degree - fieldSize;
      int excessBits = excess + 1;
      int step = excessBits >= maxStep ? maxStep : excessBits;
      int lowWord = degree - step + 1 >>> 5;
      int chunkWords = (degree >>> 5) - lowWord + 1;
      int lowShift = (degree - step + 1) % 32;
      // The extra word receives any carry from the left shift and must start clear on every pass.
      chunk[chunkWords] = 0;
      System.arraycopy(vec, lowWord, chunk, 0, chunkWords);
      chunk[0] = chunk[0] >>> lowShift << lowShift;
      int middleLowWord = excessBits + middle - step >>> 5;
      int middleHighWord = excess + middle >>> 5;
      int middleShift = (excessBits + middle - step) % 32;
      shifted[chunkWords] = 0;
      // The chunk is aligned so that its lowest bit lands at the x^middle target offset, shifting
      // right or left depending on which offset is larger.
      if (lowShift >= middleShift) {
        MultiPrecisionMath.shiftRightWords(chunk, chunkWords, lowShift - middleShift, shifted);
      } else {
        int c = MultiPrecisionMath.shiftLeft(chunk, chunkWords, middleShift - lowShift, shifted);
        if (c != 0) {
          shifted[chunkWords] = c;
        }
      }
      for (int j = middleHighWord - middleLowWord; j >= 0; j--) {
        vec[middleLowWord + j] ^= shifted[j];
      }
      // The same chunk is added again for the constant term of the trinomial, with an offset that
      // is smaller by middle.
      int constLowWord = excessBits - step >>> 5;
      int constHighWord = excess >>> 5;
      int constShift = (excessBits - step) % 32;
      shifted[chunkWords] = 0;
      if (lowShift >= constShift) {
        MultiPrecisionMath.shiftRightWords(chunk, chunkWords, lowShift - constShift, shifted);
      } else {
        int c = MultiPrecisionMath.shiftLeft(chunk, chunkWords, constShift - lowShift, shifted);
        if (c != 0) {
          shifted[chunkWords] = c;
        }
      }
      for (int j = constHighWord - constLowWord; j >= 0; j--) {
        vec[constLowWord + j] ^= shifted[j];
      }
      // The folded copies lie below the new degree, so only the bits above it, the chunk just
      // folded, are trimmed in the top word.
      degree -= step;
      int topBits = (degree + 1) % 32;
      if (topBits != 0) {
        BitOps.clearHighBits(vec, (degree + 1 >>> 5) + 1, topBits);
      }
    } while (degree >= fieldSize);
    value.setWords(vec, vec.length);
  }
}

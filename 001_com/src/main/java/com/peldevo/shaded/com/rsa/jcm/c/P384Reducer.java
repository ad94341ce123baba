/*
 * Brings a multiword value into the range of the field prime by folding. Words 12 to 23 of a
 * zero-extended 24-word copy are added to and subtracted from the low twelve words with fixed
 * coefficients, one word at a time, while the signed counter uLim tracks carries and borrows. Any
 * overflow left above the twelve words is cleared by repeatedly adding or subtracting prime, and a
 * final comparison subtracts prime at most once more. Inputs of twelve words or fewer skip
 * folding. The class inherits prime and residue from PrimeFieldElement, whose value constructor
 * calls reduce on the residue.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * Fast reduction of a 24-word value modulo the 12-word prime {@code prime} of this domain, folding the
 * high words into the low ones according to the special form of the prime.
 */
public class P384Reducer extends PrimeFieldElement
{
  /**
   * Width in words of the widest accepted input. The copy below throws IndexOutOfBoundsException
   * if the value holds more than 24 words.
   */
  private static final int INPUT_WORDS = 24;
  /**
   * Word length of the modulus prime. Only the low 12 words of the working buffer form the result.
   */
  private static final int PRIME_WORDS = 12;

  /**
   * Reduces the value in place modulo {@code prime}.
   * 
   * @param bigIn The input and output value, containing the number to reduce.
   */
  @Override
  public void reduce(ie bigIn)
  {
    int[] wideSrc = bigIn.cT();
    // LWideSrc picks the path: 12 words or fewer go to the comparison only, and 13 to 24 words are
    // folded.
    int LWideSrc = bigIn.J();

    // A value of 12 words or fewer has no high words to fold, so only the comparison against prime is
    // done.
    if (LWideSrc <= PRIME_WORDS)
    {
      if (LWideSrc == PRIME_WORDS)
      {
        // Same length as prime: at most one adjustment is needed.
        switch (bigIn.q(prime))
        {
          case -1: // < prime
            return;
          case 0: // == prime
            bigIn.c(bigIn);
            return;
          default: // > prime
            bigIn.t(prime);
            return;
        }
      }
      else
      {
        /*
         * If the source is shorter than prime, it's definitely less than prime.
         */
        return;
      }
    }

    /*
     * Each of the low twelve words gets a fixed set of the high words (12..23) added to and
     * subtracted from it. uLim carries the signed overflow of one word into the next; its sign is
     * extended into the following word.
     */
    int[] wideDst = new int[INPUT_WORDS];
    // Copying into a fresh zeroed 24-word buffer makes inputs of 13 to 23 words read their absent
    // high words as zero. The array from bigIn is never written during folding.
    System.arraycopy(wideSrc, 0, wideDst, 0, LWideSrc);

    // uLim gains 1 for each carry and loses 1 for each borrow in the current word. Words 12..23
    // are only read, and each low word is read before it is overwritten, so folding in place never
    // reads a changed word.
    int uLim = 0;
    // Word 0 starts from its own low word rather than an incoming carry, so that term needs no
    // carry test. With three more additions and one subtraction, uLim ends between -1 and 3.
    int q1 = wideDst[0];
    // In an addition t1 holds the addend, which the carry test compares against the new q1.
    int t1;

    // word 0: + src[12] + src[20] + src[21] - src[23]
    t1 = wideDst[12];
    q1 += t1;
    // Bit 31 of this expression is the unsigned carry out of q1 += t1. It is set when t1's top bit
    // is 1 and the sum's is 0, or when the top bits match and the sum's low 31 bits fell below
    // t1's. Example: 1 + 0xFFFFFFFF leaves q1 = 0 with a carry of 1.
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[20];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[21];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    // t1 keeps the value from before the subtraction so the borrow test can compare against it.
    t1 = q1;
    q1 -= wideDst[23];
    // This mirrors the carry test: bit 31 is set when the result exceeds the prior value as
    // unsigned numbers, which means a borrow. Example: 0 - 1 gives 0xFFFFFFFF and uLim drops by 1.
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    wideDst[0] = q1;
    // The net carry becomes the starting value of the next word, and uLim restarts at its sign, so
    // a negative carry spreads as two's complement. Example: uLim = -2 gives q1 = 0xFFFFFFFE and
    // uLim = -1, while uLim = 3 gives q1 = 3 and uLim = 0.
    q1 = uLim;
    uLim = q1 >> 31;

    // word 1: + src[1] + src[13] + src[22] + src[23] - src[12] - src[20]
    t1 = wideDst[1];
    // Word 1 begins from the carried value, which may be 0xFFFFFFFF with uLim = -1 after a net
    // borrow. Adding wideDst[1] = 1 then wraps q1 to 0 with a carry, and uLim returns to 0, so the
    // net value is right. With four additions and two subtractions, uLim ends between -3 and 4.
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[13];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[22];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[23];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[12];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[20];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    wideDst[1] = q1;
    q1 = uLim;
    uLim = q1 >> 31;

    // word 2: + src[2] + src[14] + src[23] - src[13] - src[21]
    t1 = wideDst[2];
    // Word 2 has three additions and two subtractions on top of an incoming uLim of 0 or -1, so it
    // ends between -3 and 3.
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[14];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[23];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[13];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[21];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    wideDst[2] = q1;
    q1 = uLim;
    uLim = q1 >> 31;

    // word 3: + src[3] + src[12] + src[15] + src[20] + src[21] - src[14] - src[22] - src[23]
    t1 = wideDst[3];
    // Word 3 has five additions and three subtractions, so uLim ends between -4 and 5.
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[12];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[15];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[20];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[21];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[14];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[22];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[23];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    wideDst[3] = q1;
    q1 = uLim;
    uLim = q1 >> 31;

    // word 4: + src[4] + src[12] + src[13] + src[16] + src[20] + 2 * src[21] + src[22]
    //         - src[15] - 2 * src[23]
    t1 = wideDst[4];
    // Word 4 has the most terms: eight additions, counting src[21] twice, and three subtractions,
    // counting src[23] twice. uLim ends between -4 and 8, still small enough that the handoff
    // gives a small q1 and a sign of 0 or -1.
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[12];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[13];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[16];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[20];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[21];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    // The coefficient 2 is applied as a second addition, so each step carries at most one and the
    // same carry test stays valid.
    t1 = wideDst[21];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[22];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[15];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[23];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    // The second subtraction applies the coefficient 2 on src[23], with its own borrow test.
    t1 = q1;
    q1 -= wideDst[23];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    wideDst[4] = q1;
    q1 = uLim;
    uLim = q1 >> 31;

    // word 5: + src[5] + src[13] + src[14] + src[17] + src[21] + 2 * src[22] + src[23] - src[16]
    t1 = wideDst[5];
    // Word 5 has eight additions, counting src[22] twice, and one subtraction, so uLim ends
    // between -2 and 8.
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[13];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[14];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[17];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[21];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[22];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    // The second addition applies the coefficient 2 on src[22].
    t1 = wideDst[22];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[23];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[16];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    wideDst[5] = q1;
    q1 = uLim;
    uLim = q1 >> 31;

    // word 6: + src[6] + src[14] + src[15] + src[18] + src[22] + 2 * src[23] - src[17]
    t1 = wideDst[6];
    // Word 6 has seven additions, counting src[23] twice, and one subtraction, so uLim ends
    // between -2 and 7.
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[14];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[15];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[18];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[22];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[23];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    // The second addition applies the coefficient 2 on src[23].
    t1 = wideDst[23];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[17];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    wideDst[6] = q1;
    q1 = uLim;
    uLim = q1 >> 31;

    // word 7: + src[7] + src[15] + src[16] + src[19] + src[23] - src[18]
    t1 = wideDst[7];
    // Word 7 has five additions and one subtraction, so uLim ends between -2 and 5.
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[15];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[16];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[19];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[23];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[18];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    wideDst[7] = q1;
    q1 = uLim;
    uLim = q1 >> 31;

    // word 8: + src[8] + src[16] + src[17] + src[20] - src[19]
    t1 = wideDst[8];
    // Word 8 has four additions and one subtraction, so uLim ends between -2 and 4.
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[16];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[17];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[20];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[19];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    wideDst[8] = q1;
    q1 = uLim;
    uLim = q1 >> 31;

    // word 9: + src[9] + src[17] + src[18] + src[21] - src[20]
    t1 = wideDst[9];
    // Word 9 has the same shape as word 8, four additions and one subtraction, with uLim ending
    // between -2 and 4.
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[17];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[18];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[21];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[20];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    wideDst[9] = q1;
    q1 = uLim;
    uLim = q1 >> 31;

    // word 10: + src[10] + src[18] + src[19] + src[22] - src[21]
    t1 = wideDst[10];
    // Word 10 again has four additions and one subtraction, so uLim ends between -2 and 4.
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[18];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[19];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[22];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[21];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    wideDst[10] = q1;
    q1 = uLim;
    uLim = q1 >> 31;

    // word 11: + src[11] + src[19] + src[20] + src[23] - src[22]
    t1 = wideDst[11];
    // Word 11 has four additions and one subtraction, so the overflow passed to the correction
    // step below is between -2 and 4.
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[19];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[20];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = wideDst[23];
    q1 += t1;
    uLim += (t1 & (t1 ^ q1) | ((q1 & 0x7fffffff) - (t1 & 0x7fffffff)) & ~(t1 ^ q1)) >>> 31;

    t1 = q1;
    q1 -= wideDst[22];
    uLim -= (q1 & (q1 ^ t1) | ((t1 & 0x7fffffff) - (q1 & 0x7fffffff)) & ~(q1 ^ t1)) >>> 31;

    // The carry out of word 11 is not moved into another word. uLim now holds the net overflow
    // above the 12 words, and the code below clears it.
    wideDst[11] = q1;

    // if there is a carry or borrow left over, apply the modulus until it is cleared
    if (uLim != 0)
    {
      // src is the array from prime.cT(). Both loops read PRIME_WORDS words of it against the low
      // twelve words of wideDst.
      int[] src = prime.cT();

      // A negative uLim means the folded total, the twelve words plus uLim times 2^384, is below
      // zero, so prime is added. For uLim = -1, a single call returning 1 makes uLim 0 and ends
      // the loop.
      if (uLim < 0)
      {
        // negative carry
        do
        {
          // Each call's return value is added to uLim, and the loop ends only when the accumulated
          // carry is back to zero. Here the result is written back into wideDst.
          uLim += WordArithmetic.add(wideDst, PRIME_WORDS, src, PRIME_WORDS,
            wideDst);
        } while (uLim != 0);
      }
      else
      {
        // positive carry
        final int[] wideScratch = new int[wideDst.length];
        // wideOrig keeps the first buffer, which still holds the input's high words, so it can be
        // passed to TemporaryWiper.clear after wideDst switches to the scratch array. From the second pass on,
        // source and target are both wideScratch.
        final int[] wideOrig = wideDst;
        // A do-while is used because uLim is known to be positive here, so at least one
        // subtraction always runs.
        do
        {
          // Each returned value moves uLim toward zero. For example, a starting uLim of 2 needs
          // returns totalling -2 before the loop stops.
          uLim += WordArithmetic.subtract(wideDst, PRIME_WORDS, src, PRIME_WORDS,
            wideScratch);
          // Pointing wideDst at the scratch array makes every later pass subtract from the
          // previous difference, and the final read below uses the scratch result.
          wideDst = wideScratch;
        } while (uLim != 0);
        // This runs only on the positive branch and after the loop, when wideDst no longer refers
        // to wideOrig, so zeroing it cannot change the result.
        TemporaryWiper.clearInts(wideOrig);
      }
    }

    // At this point wideDst is the original buffer after folding or a negative carry, and the
    // scratch array after a positive carry.
    bigIn.a(wideDst, PRIME_WORDS);
    // Folding and the carry loop can still leave a value at or above prime, and only one further
    // comparison and subtraction is made here.
    if (bigIn.q(prime) >= 0)
    {
      // This is also taken when q returns 0, a case the switch above handles separately; here at
      // most one subtraction runs.
      bigIn.t(prime);
    }
  }

  /**
   * Create an instance with the specified domain, but no initial value.
   * 
   * @param domain the domain
   */
  P384Reducer(PrimeFieldDomain domain)
  {
    // Sets prime from the domain and creates a fresh residue without calling reduce.
    super(domain);
  }

  /**
   * Create an instance with the specified domain, and initialized to the specified value
   * 
   * @param domain the domain
   * @param value the initial value.
   */
  P384Reducer(PrimeFieldDomain domain, ie value)
  {
    // reduce runs inside the superclass constructor, before this constructor's body. It uses only
    // prime, which is set there, and static constants, so it works at that point.
    super(domain, value);
  }
}

package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.math.BigInteger;

/**
 *
 * Format-preserving cipher built on an 8-round Feistel network over the
 * underlying block cipher.
 *
 * The input is treated as a sequence of digits of a given cardinality, each
 * digit stored in a fixed number of bytes.
 *
 */
public final class cj extends ja{

    /**
     * Bytes held back between update calls. b counts them and d is the capacity of 2o-1 bytes, so
     * doFinal always gets at most one full block plus a shorter tail.
     */
    private byte[] a;               // State used for update
    private int b;
    private int d;

    private static final int e = 2;
    private static final int f = 8;
    private static final int g = f / 2;

    // The tweak is split in two halves which are used on alternate rounds:
    // even rounds use k and odd rounds use j
    private byte[] j = new byte[g];
    private byte[] k = new byte[g];

    // Radix as a BigInteger and its powers
    private BigInteger l;
    /**
     * m[i] is radix^i for i from 0 to n/2. It converts digits to numbers and is also the modulus
     * in each round.
     */
    private BigInteger[] m;
    /**
     * n is the number of digits in a full block and is always even. o is its length in bytes, A*n.
     */
    private int n;
    private int o;

    // Internal buffers
    private byte[] p;
    private byte[] q;

    private int r;

    /**
     * x is the index of the next block. y holds the previous ciphertext block, which is chained
     * into the next one.
     */
    private int x;
    private byte[] y;

    private byte[] z;  // This is used as a work buffer
    // A holds the number of bytes per digit
    private int A;

    private static final int h = 12;
    private static final int i = 8;

    public cj(final kb c){
        super(c);
    }

    @Override
    public void init(
            int opMode,
            Key key,
            AlgorithmParams params,
            SecureRandom random
    ) throws InvalidAlgorithmParameterException, InvalidKeyException {
        super.init(opMode, key, params, random);
        // Allocate the working buffers
        c();

    }


    @Override
    public void a(o padScheme) {
        if ( null != padScheme ) {
            throw new NoSuchAlgorithmException("Invalid padding algorithm for cipher.");
        }
    }


    @Override
    protected void a(final int opmode, final Key key,
                    final AlgorithmParams params,
                    final SecureRandom random) {
        t.a(1, key, params);
    }

    @Override
    public int update(
            byte[] input,
            int inputOffset,
            int inputLength,
            byte[] output,
            int outputOffset
    ) {
        // Null or empty input returns 0 and leaves the buffer untouched.
        f();
        int outputLength = 0;
        int inConsumed = 0;

        if (null == input) {
            return 0;
        }
        if (0 == inputLength){
            return 0;
        }

        int lengthLeftToConsume = inputLength;
        int inputBufferedRead;

        // Drain buffered bytes first. If everything still fits in the buffer, nothing is output
        // yet.
        while (0 != b) {
            // If the bytes can all be placed in to the buffer without
            // processing, do so and RETURN!
            if ((lengthLeftToConsume + b) <= d) { //
                System.arraycopy(input, inputOffset + inConsumed,
                        a, b, lengthLeftToConsume);
                b += lengthLeftToConsume;
                return outputLength;
            }

            // Minimum of what is left to process and what we can place in the
            // buffer without taking too much
            inputBufferedRead = Math.min(Math.max(o - b, 0), lengthLeftToConsume);

            // Fill the buffer up to one block
            System.arraycopy(input, inputOffset + inConsumed,
                    a, b,
                    inputBufferedRead);

            b += inputBufferedRead;
            inConsumed += inputBufferedRead;
            lengthLeftToConsume -= inputBufferedRead;
            // Process one block from the buffer
            a(a, 0, output, outputOffset + outputLength);
            // Shift the leftover bytes to the front. There are at most o-1 of them, since the
            // buffer holds 2o-1.
            b -= o;  // Buffer reduced
            outputLength += o;      // Full-block output written
            if (b > 0) {  // Remaining bytes to copy over
                System.arraycopy(a, o, a,
                        0, o - 1);
            }
        }

        // Blocks stop while more than d bytes remain, so the buffer always keeps a tail for
        // doFinal.
        while ((inputLength - inConsumed) > d) {
            // Now, the buffer is empty. Process input directly while more
            // than the buffer capacity remains
            a(input, inputOffset + inConsumed,
                    output, outputOffset + outputLength); // Input consumed
            inConsumed += o;
            outputLength += o;
        }

        if (inConsumed < inputLength) {
            // Now,  inputLength  - inConsumed <= d
            // Place it in the input buffer
            System.arraycopy(input,
                    inputOffset + inConsumed,
                    a, b,
                    inputLength - inConsumed);       // Remaining length
            // The buffer is empty at this point, so assigning is the same as adding.
            b = inputLength - inConsumed;
        }

        return outputLength;
    }

    // Process one block and advance the block index
    void a(byte[] input, int inputOffset, byte[] output,
                              int outputOffset) {
        if (v == 1){
            a(input, inputOffset, o, output, outputOffset,
                    x);
        }
        else {
            b(input, inputOffset, o, output, outputOffset,
                    x);
        }
        x++;
    }

    // Finalise operations and reset
    @Override
    public int doFinal (byte[] outputBuffer, int offset) {
        f();

        // The minimum length applies only when no block has been output yet.
        if ((0 == x) && b < e) {
            throw new IllegalBlockSizeException("Input smaller than allowed minimum of " + e);
        }
        
        int total = 0;
        if (v == 1){
            total = a(outputBuffer, offset, total);
        } else {
            total = b(outputBuffer, offset, total);
        }

        /*
         * Reset cipher.
         */
        reInit(null);

        return total;
    }


    // If more than one block is buffered, a full block is processed first
    // and the last block overlaps it in the output
    private int a(byte[] out, int outputOffset, int total) {
        int outLen;
        int lastBlockIndex = 0;
        int remaining = this.b;

        // With more than one block buffered, the full block is written first. The short tail is
        // then enciphered as a full block starting at outputOffset+remaining, so it overwrites the
        // end of the first block's output. For example, o=10 and 14 bytes: the first block goes to
        // out[0..10), the second to out[4..14), and total is 14.
        if (remaining > o) {
            total = a(a, lastBlockIndex, o, out
                    , outputOffset, x);
            lastBlockIndex += o;
            remaining -= o;
            outputOffset += remaining;
            x++;
        }

        outLen = a(a, lastBlockIndex,
                remaining, out, outputOffset, x);

        TemporaryWiper.clearBytes(a);
        total += outLen;
        return total;
    }


    private int b(byte[] out, int outputOffset, int total) {
        int outLen;

        int lastInputLength = this.b;

        if (this.b > o) {
            // Need to keep in mind there are two blocks to process here
            // setup first input, feistel structure makes sure only lastInLen
            // bytes are touched.
            lastInputLength = this.b - o;
            // del keeps the chaining block for the first of the two final blocks. When x is 0 that
            // block does not chain, so y itself can be reused.
            byte[] del = y;
            // Carefully manage the underlying buffer.
            if (x > 0) {
                del = new byte[o];
                System.arraycopy(y, 0, del, 0, o);
            }
            // The overlapping last block is decrypted first, with index x+1, from the last o bytes
            // of the buffer. Its chaining bytes are the first L ciphertext bytes, placed at the
            // end of y where the subtraction reads them.
            System.arraycopy(a, 0, y,
                    o - lastInputLength, lastInputLength);
            outLen = b(a, o, lastInputLength,
                    out, outputOffset + lastInputLength , x + 1);
            total += outLen;
            // Its recovered leading bytes are the part of the first block's ciphertext that the
            // overlap replaced, so the full first block is restored before it is decrypted.
            System.arraycopy(y, 0,
                    a, lastInputLength, o - lastInputLength);
            y = del;
            lastInputLength = o;
        }
        outLen = b(a, 0, lastInputLength, out, outputOffset,
                x);
        total += outLen;

        TemporaryWiper.clearBytes(y);
        return total;
    }


    @Override
    void c() {
        // Setup data structures. Assumes params and init completed
        a = new byte[o * 2 - 1]; // One block plus up to one block less one byte
        d = a.length;
        b = 0;

        // Assumes the parameters have already set n, o and l.
        m = new BigInteger[n / 2 + 1];
        m[0] = BigInteger.ONE;
        for (int i = 1; i < m.length; i++){
            m[i] = m[i - 1].multiply(l);
        }

        p = new byte[t.getBlockSize()];
        q = new byte[t.getBlockSize()];
        y = new byte[o];
        z = new byte[o];
        x = 0;
    }


    @Override
    void d(){
        TemporaryWiper.clearBytes(a);
        b = 0;
        TemporaryWiper.clearBytes(y);
        m = null;
        x = 0;
    }


    // Encrypt data, this is assuming no remainder
    private int a(byte[] input, int inputOffset, int bytesToProcess, byte[] output, int outputOffset, int blockIndex) {
        // Left half gets ceil(digits/2), right half floor. For example, A=1 and 5 bytes gives 3
        // and 2 digits.
        int digitsLeftA = (bytesToProcess + A) / (2*A);
        int digitsRightB = bytesToProcess / (2*A);

        // For later blocks, the previous output is added to the input first
        if (blockIndex > 0) {
            int numberE = 0;
            if (bytesToProcess < o) {
                numberE = o - bytesToProcess;
                System.arraycopy(y, bytesToProcess, z,
                        0, numberE);
            }
            a(y, 0, input, inputOffset, z,
                    numberE, bytesToProcess);
            digitsLeftA = n / 2;
            digitsRightB = digitsLeftA; // Overwrite A,B
        } else {
            System.arraycopy(input, inputOffset, z, 0, bytesToProcess);
        }

        // Now, work with A, B bytes
        int aBytes = digitsLeftA * A;
        int bBytes = digitsRightB * A;
        BigInteger left = c(z, 0, digitsLeftA);
        BigInteger right = c(z, 0 + aBytes, digitsRightB);

        // Even rounds update the left half with tweak half k, odd rounds update the right half
        // with j.
        for (int i = 0; i < 8; i++) {
            if (i % 2 == 0) {
                left = a(blockIndex, i, digitsLeftA, k, right, left);
            } else {
                right = a(blockIndex, i, digitsRightB, j, left, right);
            }
        }

        a(output, outputOffset, aBytes, left);
        a(output, outputOffset + aBytes, bBytes, right);

        // The ciphertext becomes the chaining value for the next block.
        System.arraycopy(output, outputOffset, y, 0, aBytes + bBytes);
        return bytesToProcess;
    }


    private void a(byte[] summand1, int summand1Offset, byte[] summand2, int summand2Offset, byte[] out, int outOffset, int length) {
        if (A == 1) {
            for (int i = 0; i < length; i++) {
                int summand1Digit = summand1[summand1Offset + i] & 0xFF;
                int summand2Digit = summand2[summand2Offset + i] & 0xFF;
                // Each digit is added mod r without carry. For example, r=10: 7+5 gives 2.
                out[outOffset + i] = (byte)((summand1Digit + summand2Digit) % r);
             }
        } else {
            for (int i = 0; i < length; i += A) {
                int summand1Digit =
                        BigEndianNumbers.readUnsigned(summand1, summand1Offset + i, A);
                int summand2Digit =
                        BigEndianNumbers.readUnsigned(summand2, summand2Offset + i, A);
                int outDigit = (summand1Digit + summand2Digit) % r;
                BigEndianNumbers.writeUnsigned(outDigit, out, outOffset + i, A);
            }
        }
    }


    private int b(byte[] input, int inputOffset, int length,
                              byte[] output, int outputOffset, int blockIndex) {
        // Determine segment length
        int digitsLeftA = (length + A) / (2*A);
        int digitsRightB = length / (2*A);

        int numberE = o - length;

        // For later blocks, the previous block is subtracted after the rounds
        if (blockIndex > 0) {
            // shift the input buffer back to take multiples of number of
            // digits
            System.arraycopy(input, inputOffset - numberE, z, 0,
                    o);
            digitsLeftA = n / 2;
            digitsRightB = digitsLeftA; // Overwrite A,B
        } else {
            System.arraycopy(input, inputOffset, z, 0, length);
        }

        // Now, work with A, B bytes
        int aBytes = digitsLeftA * A;
        int bBytes = digitsRightB * A;
        BigInteger left = c(z, 0, digitsLeftA);
        BigInteger right = c(z, aBytes, digitsRightB);

        // Round count is 8
        for (int i = 7; i >= 0; i--) {
            if (i % 2 == 0) {
                left = a(blockIndex, i, digitsLeftA, k, right, left);
            } else {
                right = a(blockIndex, i, digitsRightB, j, left, right);
            }
        }

        a(output, outputOffset, aBytes, left);
        a(output, outputOffset + aBytes, bBytes, right);


        // Undo the chaining by subtracting only the last length bytes.
        if (blockIndex > 0) {
            b(output, outputOffset + numberE,
                    y, numberE,
                    output, outputOffset + numberE, length);
        }

        // Full blocks chain on their input ciphertext. The short final block stores its output,
        // which is used to restore the first block.
        if (length < o) {
            System.arraycopy(output, outputOffset, y, 0, aBytes + bBytes);
        } else {
            System.arraycopy(input, inputOffset, y, 0, length);
        }
        return length;
    }

    // a - b == (a + (R - b)) % R
    private void b(byte[] input1, int input1Offset, byte[]
            input2, int input2Offset, byte[] output,int outputOffset, int
            length) {
        if (A == 1) {
            for (int i = 0; i < length; i++) {
                int input1Digit = input1[input1Offset + i] & 0xFF;
                int input2Digit = input2[input2Offset + i] & 0xFF;
                output[outputOffset + i] = (byte)((r
                        + (input1Digit - input2Digit)) % r);
            }
        } else {
            for (int i = 0; i < length; i += A) {
                int summand1Digit =
                        BigEndianNumbers.readUnsigned(input1, input1Offset + i, A);
                int summand2Digit =
                        BigEndianNumbers.readUnsigned(input2, input2Offset + i, A);

                // Adding r first keeps the value non-negative. For example, r=10: 3-8 gives 5.
                int outDigit = (r + (summand1Digit - summand2Digit)) %
                        r;
                BigEndianNumbers.writeUnsigned(outDigit, output, outputOffset + i, A);
            }
        }
    }


    /**
     * Digit i has weight radix^i, so the least significant digit comes first. Each digit is A
     * bytes, read big-endian and unsigned.
     */
    private BigInteger c(byte[] in, int offset, int digits) {
        byte[] digit = new byte[A];
        BigInteger res = BigInteger.ZERO;

        for (int i = 0; i < digits; i++) {
            // Decode for this cardinality; then, use
            System.arraycopy(in, offset + i*A, digit, 0, A);
            BigInteger digitInt = new BigInteger(1, digit);
            // Multiply with radix ^ i
            res = res.add(digitInt.multiply(m[i]));
        }

        return res;
    }


    /**
     * The block holds the reversed number in its low bytes and the tweak half in its last four
     * bytes, with the round number XORed in. The enciphered block is read back reversed.
     */
    private BigInteger a(int blockIndex, int roundCount,
                                        int length, final byte[] wKey,
                                        BigInteger inBytes,
                                        BigInteger targetBytes) {
        System.arraycopy(wKey, 0, p, p.length-4, 4);
        p[p.length-1] ^= blockIndex >> 8 & 0xFF;
        p[p.length-2] ^= blockIndex;
        p[p.length-4] ^= roundCount;
        byte[] inputBytesBe = inBytes.toByteArray(); // Guarantees big-endian
        // Reverses the bytes
        byte[] preparedBytes = d(inputBytesBe, 0,
                inputBytesBe.length);
        System.arraycopy(preparedBytes, 0, p, 0,
                preparedBytes.length);

        // Encrypt the round input with the underlying block cipher
        t.a(p, 0, q, 0);
        byte[] cipherText = d(q, 0,
                        q.length);

        // Note that this is modulo radix ^ length
        BigInteger result = new BigInteger(1, cipherText);
        // BigInteger.mod is never negative, so subtraction on decryption wraps into [0,
        // radix^length).
        result = (v == 1)
                ? targetBytes.add(result).mod(m[length])
                : targetBytes.subtract(result).mod(m[length]);
        TemporaryWiper.clearBytes(p);
        return result;
    }


    /**
     * Writes the least significant digit first, the inverse of c.
     */
    private void a(byte[] output, int offset, int numOutBs,
                                 BigInteger input) {
        for (int i =0; i < numOutBs; i +=A) {
            BigInteger[] quot = input.divideAndRemainder(l);
            int outDigit = quot[1].intValue();
            BigEndianNumbers.writeUnsigned(outDigit, output, offset + i, A);
            input = quot[0];
        }
    }

    @Override
    void a(AlgorithmParams params)
            throws InvalidAlgorithmParameterException{
        super.a(params);

        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }

        AlgInputParams iParam = (AlgInputParams) params;

        byte[] IV = (byte[]) iParam.get("iv");

        if (IV != null) {
            // The IV is a 4-byte big-endian cardinality followed by an 8-byte tweak.
            if (IV.length != h) {
                throw new InvalidAlgorithmParameterException("Incorrect IV Length.");
            }

            // Read cardinality
            byte[] cardinalityBs = new byte[4];
            System.arraycopy(IV, 0, cardinalityBs, 0, cardinalityBs.length);
            l = new BigInteger(1, cardinalityBs); // Non-negative
            r = BigEndianNumbers.toInt(cardinalityBs);

            // The tweak is reversed before splitting, so k gets the last four tweak bytes
            // reversed.
            byte[] keys = d(IV, cardinalityBs.length, i);
            System.arraycopy(keys, 0, k, 0, g);
            System.arraycopy(keys, g, j, 0, g);

        } else {
            r = RequiredParams.requireInt(iParam, "cardinality");
            l = new BigInteger(BigEndianNumbers.toBytes(r));

            byte[] tweak = RequiredParams.requireBytes(iParam, "tweak");
            if (tweak.length != f) {
                throw new InvalidAlgorithmParameterException("Incorrect tweak Length. Should be " + f + " bytes.");
            }

            byte[] keys = d(tweak, 0, f);
            System.arraycopy(keys, 0, k,0, g);
            System.arraycopy(keys, g, j, 0, g);
        }

        // Checked before any logarithm is taken, since log(1) is 0 and would be a divisor.
        if (r <= 1) {
            throw new InvalidAlgorithmParameterException("Cardinality must be greater than 1.");
        }

        // Digit count is 2*floor(log_cardinality(2^(8*(blockSize-4))))
        n = 2 * ((int) (Math.log(Math.pow(2,  8 *(t.getBlockSize() - 4)))
                /Math.log(r)));

        // Bytes per digit, floor(log2 r)/8 + 1. For example, r=10 gives 1 and r=256 gives 2.
        A = (int) (Math.log(r) / Math.log(2)) / Byte.SIZE + 1;
        o = A * n;

    }


    @Override
    public int getBlockSize() {
        return o;
    }

    @Override
    public int getOutputSize(int inputLength) {
      // Counts bytes still buffered from earlier update calls.
      return inputLength + b;
    }


    @Override
    String a() {
        return "BPS";
    }


    @Override
    public Object clone() {
        cj copy = (cj) super.clone();
        copy.a = CloneSupport.copyOrNull(a);
        copy.j = CloneSupport.copyOrNull(j);
        copy.k = CloneSupport.copyOrNull(k);
        copy.y = CloneSupport.copyOrNull(y);
        copy.l = new BigInteger(l.toByteArray());
        // BigInteger values are immutable, so copying the array suffices.
        copy.m = m.clone();
        return copy;
    }


    /**
     * Reverses byte order. For example, {1,2,3} becomes {3,2,1}.
     */
    private static byte[] d(final byte[] input, final int startIndex, final int length) {
        byte[] ret = new byte[length];

        for (int i = 0; i < length; i++) {
            ret[ret.length - 1 - i] = input[startIndex + i];
        }

        return ret;
    }

}

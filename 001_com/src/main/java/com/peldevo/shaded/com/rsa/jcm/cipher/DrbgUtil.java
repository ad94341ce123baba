/*
 * Derives bytes from input material in two ways, and builds parameter objects for generate and
 * instantiate calls. hashDf hashes a counter, the requested size and the string in rounds, then
 * truncates the joined digests. blockCipherDf folds each whole block of its input into one block
 * by XOR then encrypt, and each result chains into the next step.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

import java.util.Arrays;

public class DrbgUtil {

    public static final int OP_NONE = 0;
    public static final int OP_ENCRYPT = 1;
    public static final int OP_DECRYPT = 2;

    /**
     * Stores the three values under fixed string keys in a new AlgInputParamsImpl.
     */
    static AlgInputParams createGenerateParams(int strength,
                                               int predResist,
                                               byte[] additionalInput) {

        AlgInputParams params = new AlgInputParamsImpl(null);
        params.set("securityStrength", strength);
        params.set("predictionResistance", predResist);
        params.set("additionalInput", additionalInput);
        return params;
    }

    static AlgInputParams createInstantiateParams(byte[] personalizationString) {

        AlgInputParams params = new AlgInputParamsImpl(null);
        params.set("personalizationString", personalizationString);
        return params;
    }

    public static byte[] hashDf(BlockDigest digestEngine,
                                byte[] string,
                                int outputLen) {

        int digestLen = digestEngine.getDigestSize();
        // The round count is the ceiling of outputLen over digestLen: 440 and 32 give 439 / 32 + 1
        // = 14 rounds and a 448-byte buffer.
        int sizeCheck = (outputLen - 1) / digestLen + 1;
        int counter = 1;
        byte[] output = new byte[digestLen * sizeCheck];

        int offset = 0;
        for (int i = 1; i <= sizeCheck; i++) {
            // Rounds differ only in the counter, which is hashed as one byte ahead of the
            // four-byte outputLen and the string.
            digestEngine.update(new byte[] {
                (byte) counter }, 0, 1);
            digestEngine.update(ByteUtil.intToBytes(outputLen), 0, 4);
            digestEngine.update(string, 0, string.length);
            digestEngine.digest(output, offset);

            counter++;
            offset += digestLen;
        }
        byte[] truncated = ByteUtils.truncateBits(output, outputLen);
        SensitiveDataClearer.clearBytes(output);
        return truncated;
    }

    public static byte[] blockCipherDf(SymmCipher cipher,
                                       byte[] cipherInput) {

        int keySizeCheck = cipher.getBlockSize();
        byte[] bcc = new byte[keySizeCheck];
        // Bytes past the last whole block are ignored: with a 16-byte block, 40 bytes give 2
        // rounds, and input shorter than one block leaves bcc all zero.
        int sizeCheck = cipherInput.length / keySizeCheck;
        byte[] chainingValue = null;
        byte[] dividedV = null;
        for (int i = 1; i <= sizeCheck; i++) {
            int x = keySizeCheck * (i - 1);
            chainingValue = Arrays.copyOfRange(cipherInput, x, x + keySizeCheck);
            dividedV = ByteUtils.xor(bcc, chainingValue, chainingValue.length);
            cipher.doFinal(dividedV, 0, dividedV.length, bcc, 0);
        }

        byte[] finalValue = new byte[keySizeCheck];
        System.arraycopy(bcc, 0, finalValue, 0, keySizeCheck);

        SensitiveDataClearer.clearBytes(bcc);
        SensitiveDataClearer.clearBytes(chainingValue);
        SensitiveDataClearer.clearBytes(dividedV);
        return finalValue;
    }
}

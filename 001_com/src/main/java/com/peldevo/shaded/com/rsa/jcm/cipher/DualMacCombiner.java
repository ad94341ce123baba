package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * Combines the output of two MACs by bitwise XOR of the output.
 */
public class DualMacCombiner extends KeyDerivationBase {
    private MAC macFirst;
    private MAC macSecond;

    public DualMacCombiner(CryptoContext2 module, MAC first, MAC second) {
        super(module);
        macFirst = first;
        macSecond = second;
    }

    /**
     * The MAC lengths follow output.length, and every call re-keys both MACs from the two key
     * halves.
     */
    @Override
    void combineMacs(SecretKey key, byte[] input, byte[] otherInfo, byte[] output) {
        // First split the input key into two new secret keys.
        byte[] keyBytes = key.getKeyData();

        // New keys are split from input bytes evenly (roughly). If byte count is odd,
        // then the halves overlap by one byte.
        byte[] k1 = new byte[((keyBytes.length + 1) >> 1)];
        System.arraycopy(keyBytes, 0, k1, 0, k1.length);
        byte[] k2 = new byte[((keyBytes.length + 1) >> 1)];
        // For a 5-byte key both halves are 3 bytes: k1 is bytes 0-2 and k2 is bytes 2-4. For a
        // 4-byte key the halves are bytes 0-1 and 2-3.
        System.arraycopy(keyBytes, keyBytes.length - k2.length, k2, 0, k2.length);

        // MAC values are computed to the length of the output.
        byte[] macValue1 = new byte[output.length];
        byte[] macValue2 = new byte[output.length];

        macFirst.init(new SecretKeyImpl2(module, k1, 0, k1.length));
        computeMac(macFirst, input, otherInfo, macValue1, 0, macValue1.length);

        macSecond.init(new SecretKeyImpl2(module, k2, 0, k2.length));
        computeMac(macSecond, input, otherInfo, macValue2, 0, macValue2.length);

        // XOR computed MAC values together
        for (int i = 0; i < output.length; i++) {
            // Both MAC values have output.length bytes, so the XOR covers the whole output.
            output[i] = (byte) (macValue1[i] ^ macValue2[i]);
        }
    }

    @Override
    public void clearSensitiveData() {
        macFirst.clearSensitiveData();
        macSecond.clearSensitiveData();
    }

    @Override
    public Object clone() {
        DualMacCombiner clone = (DualMacCombiner) super.clone();
        // The MAC references that super.clone() shared are replaced with the results of
        // ArrayCopier.copy.
        clone.macFirst = (MAC) ArrayCopier.copy(macFirst);
        clone.macSecond = (MAC) ArrayCopier.copy(macSecond);
        return clone;
    }
}

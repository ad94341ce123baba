/*
 * Derives a secret key from a secret key and the label, seed and keyBits parameters. generate
 * checks and unpacks the inputs, sizes an output buffer and passes it to combineMacs, which keys
 * the MAC and has computeMac fill the buffer block by block. The one MAC instance is shared state
 * that is re-keyed on every derivation, so one instance cannot derive two keys at the same time.
 * clone gives a copy its own MAC.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * The TLS pseudo-random function as a KDF. The parameters are "label", "seed" and "keyBits", the
 * length of the output. With one MAC this is the TLS 1.2 PRF, P_hash(secret, label + seed) (RFC
 * 5246, section 5); the TLS 1.0 PRF combines two MACs (DualMacCombiner).
 */
public class KeyDerivationBase extends AbstractCryptoService implements KDF {

    private MAC mac;

    /**
     * Leaves mac null, so this class's own combineMacs cannot run on such an instance; a subclass
     * has to supply the derivation.
     */
    KeyDerivationBase(CryptoContext module) {
        super(module);
    }

    /**
     * @param mac the HMAC of the PRF hash.
     */
    public KeyDerivationBase(CryptoContext module, MAC mac) {
        super(module);
        this.mac = mac;
    }

    @Override
    public SecretKey generate(Key key, AlgorithmParams params)
        throws InvalidAlgorithmParameterException, InvalidKeyException {
        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException("Expected SecretKey.");
        }
        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }
        AlgInputParams ap = (AlgInputParams) params;
        byte[] label = AlgParamUtil.requireBytes(ap, "label");
        byte[] seed = AlgParamUtil.requireBytes(ap, "seed");
        int keyBits = AlgParamUtil.requireInt(ap, "keyBits");
        // Rounds keyBits up to whole bytes, for example 100 bits gives (100 + 7) / 8 = 13 bytes. A
        // keyBits of 0 gives an empty output, and no output block is produced.
        byte[] output = new byte[(keyBits + 7) / 8];
        try {
            combineMacs((SecretKey) key, label, seed, output);
            // The key is built from output before the finally block overwrites the buffer, and the
            // buffer is cleared even when the MAC throws.
            return new SecretKeyImpl2(module, output, 0, output.length);
        } finally {
            SensitiveDataClearer.clearBytes(output);
        }
    }

    /**
     * Fills output with the PRF of the key over input (the label) and otherInfo (the seed).
     */
    void combineMacs(SecretKey key, byte[] input, byte[] otherInfo, byte[] output) {
        mac.init(key);
        computeMac(mac, input, otherInfo, output, 0, output.length);
    }

    /**
     * P_hash with a keyed MAC: A(1) = MAC(input + otherInfo), A(i + 1) = MAC(A(i)), and the output
     * is MAC(A(1) + input + otherInfo) + MAC(A(2) + input + otherInfo) + ..., cut to len bytes.
     */
    void computeMac(MAC keyedMac, byte[] input, byte[] otherInfo, byte[] out, int offset, int len) {
        // Both buffers match the MAC length, so each loop pass yields one full MAC block. The
        // computation relies on mac(...) ending one MAC so that the following updates begin a
        // fresh one under the same key. A(1) is computed here, before any output.
        byte[] a = new byte[keyedMac.getMacLength()];
        byte[] block = new byte[keyedMac.getMacLength()];
        keyedMac.update(input, 0, input.length);
        keyedMac.update(otherInfo, 0, otherInfo.length);
        keyedMac.mac(a, 0);
        int done = 0;
        while (done < len) {
            keyedMac.update(a, 0, a.length);
            keyedMac.update(input, 0, input.length);
            keyedMac.update(otherInfo, 0, otherInfo.length);
            keyedMac.mac(block, 0);
            // Only the last block is cut short. For example, a 32-byte MAC and len 48 copy 32
            // bytes, then min(32, 16) = 16 bytes.
            int n = Math.min(block.length, len - done);
            System.arraycopy(block, 0, out, offset + done, n);
            done += n;
            // A advances after every output block, including the last, so the loop always leaves a
            // holding the next A(i).
            keyedMac.update(a, 0, a.length);
            keyedMac.mac(a, 0);
        }
        SensitiveDataClearer.clearBytes(a);
        SensitiveDataClearer.clearBytes(block);
    }

    @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clear(mac);
    }

    @Override
    public Object clone() {
        KeyDerivationBase copy = (KeyDerivationBase) super.clone();
        // Without its own MAC, the copy and the original would share one keyed MAC state.
        copy.mac = (MAC) Cloner.cloneObject(mac);
        return copy;
    }
}

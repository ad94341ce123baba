/*
 * Key pairs can only be made after initialize has stored this module's parameters and a random
 * source. clearSensitiveData drops both, so generate fails with IllegalStateException until
 * initialize runs again. Each call builds the private key from d and the public key from the point
 * dG, under the same parameters.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.KeyPairGenerator;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.jcm.c.cz;

/**
 * Generates elliptic curve key pairs (FIPS 186-4 B.4.1): d is drawn from 64 extra random bits and
 * reduced into [1, n - 1], and Q = dG.
 */
public class EcKeyPairGenerator extends AbstractCryptoService implements KeyPairGenerator {

    private static final long serialVersionUID = 1L;

    private ECParamsImpl params;
    private SecureRandom random;

    public EcKeyPairGenerator(CryptoContext module) {
        super(module);
    }

    @Override
    public void initialize(AlgorithmParams params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // Parameters of any other implementation are refused, since generate needs the curve that
        // ECParamsImpl holds.
        if (!(params instanceof ECParamsImpl)) {
            throw new InvalidAlgorithmParameterException("Expected EC parameters of this module.");
        }
        if (random == null) {
            throw new InvalidAlgorithmParameterException("A random source is required.");
        }
        this.params = (ECParamsImpl) params;
        this.random = random;
    }

    @Override
    public KeyPair generate() {
        return generate(false);
    }

    /**
     * Generates a key pair. Unless skipCheck is set, the pair goes through the pairwise
     * consistency check of the self-test hooks.
     */
    @Override
    public KeyPair generate(boolean skipCheck) {
        if (params == null) {
            throw new IllegalStateException("Object not initialized.");
        }
        Curve curve = params.getCurve();
        BigNum2 order = curve.getOrder();
        // Sixty-four bits beyond the order's length keep the bias of the later reduction small;
        // for a 256-bit order this is (256 + 64 + 7) / 8 = 40 bytes.
        byte[] bytes = new byte[(order.getBitLength() + 64 + 7) / 8];
        BigNum2 c = new BigNum2();
        BigNum2 nMinus1 = new BigNum2();
        BigNum2 d = new BigNum2();
        try {
            random.nextBytes(bytes);
            c.setBytes(bytes, 0, bytes.length);
            nMinus1.copyFrom(order);
            nMinus1.subtractInt(1);
            // c mod (n - 1) lies in [0, n - 2], and adding one moves d into [1, n - 1], so d is
            // never zero or n.
            c.mod(nMinus1, d);
            d.addInt(1);
        } finally {
            Zeroizer.wipeBytes(bytes);
            c.clearSensitiveData();
            nMinus1.clearSensitiveData();
        }
        EcPoint q = CurveFactory.createOps(curve).multiply(curve.getBasePoint(), d);
        KeyPair pair = new cz("EC", new ECPrivateKeyImpl2(module, d, params),
                new ECPublicKeyImpl2(module, new GroupElement(q), params));
        if (!skipCheck) {
            SelfTestHooks.checkKeyPair(pair, random);
        }
        return pair;
    }

    @Override
    public void clearSensitiveData() {
        params = null;
        random = null;
    }
}

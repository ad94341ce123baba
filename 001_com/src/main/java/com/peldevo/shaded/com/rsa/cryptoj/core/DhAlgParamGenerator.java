/*
 * Supplies Diffie-Hellman domain parameters to the key pair generator base class. It either
 * converts a caller's DHParameterSpec or X9.42 spec into module parameters, or produces parameters
 * for a requested prime size. For a size, a fixed standard group is tried first. Only if none
 * matches does a module parameter generator run with the caller's random source.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.jsafe.provider.X942DHParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman key pair generation support. Converts a DHParameterSpec to module parameters, or
 * generates parameters for a given number of prime bits. A non-positive prime size defaults to 1024 bits.
 */
public class DhAlgParamGenerator extends AbstractKeyPairGenerator {
    public DhAlgParamGenerator(final FipsContext config, final List<Device> types) {
        super("DH", config, types, null);
    }

    @Override
    String algorithmName() {
        return "DH";
    }

    @Override
    AlgorithmParams generateParams(final AlgorithmParameterSpec subjectSpec)
            throws InvalidAlgorithmParameterException {

        // Any spec that is not a DHParameterSpec, including null, is rejected before the subtype
        // tests.
        if (!(subjectSpec instanceof DHParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Parameters not valid for key generation algorithm.");
        }

        // The X9.42 test must come before the plain cast. An X942DHParameterSpec also passes the
        // DHParameterSpec check and would otherwise lose Q, J, seed and counter.
        if (subjectSpec instanceof X942DHParameterSpec) {
            final X942DHParameterSpec spec = (X942DHParameterSpec) subjectSpec;
            return module
                    .getKeyBuilder()
                    .newDHParams(
                                 BigIntegerConverter.toBytes(spec.getP()),
                                 BigIntegerConverter.toBytes(spec.getG()),
                                 BigIntegerConverter.toBytes(spec.getQ()),
                                 spec.getJ() == null ? null : BigIntegerConverter.toBytes(spec.getJ()),
                                 spec.getSeed(),
                                 spec.getPGenCounter() == null ? 0 : spec.getPGenCounter().intValue());
        } else {
            final DHParameterSpec spec = (DHParameterSpec) subjectSpec;
            // An L of 0 takes its length from getQBits; for example, a 2048-bit P gives 264.
            return module
                    .getKeyBuilder()
                    .newDHParams(BigIntegerConverter.toBytes(spec.getP()), BigIntegerConverter.toBytes(spec.getG()),
                                 null, spec.getL() == 0 ? getQBits(spec.getP().bitLength()) : spec.getL());
        }
    }

    @Override
    AlgorithmParams generateParams(int primeBits, final SecureRandom random) {
        // Zero or negative sizes fall back to 1024 bits.
        if (primeBits <= 0) {
            primeBits = 1024;
        }

        final DHParams dhGeneratedParams = StandardDHParams.forPrimeSize(module.getKeyBuilder(), primeBits);

        // A standard group for this size is returned directly and no generation runs.
        if (dhGeneratedParams != null) {
            return dhGeneratedParams;
        }

        final AlgParamGenerator pqgGenerator;
        try {
            // Sizes above 1024 that are multiples of 256, such as 1536 or 3072, use the "DH"
            // generator. Other sizes, including 1024 itself and 1100, use "PQG".
            final String name = ((primeBits > 1024) && (primeBits % 256 == 0)) ? "DH" : "PQG";
            pqgGenerator = module.newAlgParamGenerator(name);
            final AlgInputParams genParams = module.newAlgInputParams();

            genParams.set("primeLen", primeBits);

            pqgGenerator.initGen(genParams, random);

            return pqgGenerator.generate();
        }
        catch (final CryptoException e) {
            // The module message is appended with no separator. The unchecked exception lets it
            // pass through callers that have no throws clause.
            throw new InvalidParameterException("Could not generate parameters for key generation." + e.getMessage());
        }

    }

    /**
     * Returns the default private value length for the number of bits in the prime value.
     *
     * @param pLength length of p
     * @return the length used when the spec gives none
     */
    private int getQBits(final int pLength) {
        // Only 1024 and 2048 have set lengths. Any other size gives pLength - 1; for example, 3072
        // gives 3071.
        switch (pLength) {
        case 1024:
            return 168;
        case 2048:
            return 264;
        default:
            return pLength - 1;
        }
    }

}

/*
 * Base for generators built on a digest prototype. Each copy or restore gets its own clone of that
 * prototype through the subclass factory create.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public abstract class DrbgBase extends AbstractDrbg
{
    final BlockDigest digestProto;

    DrbgBase(CryptoContext2 module, int modeParam, BlockDigest digestProto)
    {
        super(module, modeParam);
        this.digestProto = digestProto;
    }

    @Override
    SecureRandom copyInstance()
    {
        AbstractDrbg newDrbg = create(module, securityStrength, (BlockDigest)digestProto.clone());
        newDrbg.predictionResistance = this.predictionResistance;
        // The copy is seeded with 20 bytes drawn from this generator instead of sharing its state,
        // so this call also advances this instance.
        byte[] seed = new byte[20];
        this.nextBytes(seed, 0, seed.length);
        newDrbg.setSeed(seed);
        return newDrbg;
    }

    @Override
    Object restoreInstance()
    {
        AbstractDrbg corrected = create(module, securityStrength, (BlockDigest)digestProto.clone());
        corrected.predictionResistance = predictionResistance;
        corrected.nonce = Cloner.copyBytes(nonce);
        corrected.key = Cloner.copyBytes(key);
        corrected.state = Cloner.copyBytes(state);
        corrected.reseedCounter = reseedCounter;
        // State is copied field by field before autoseed runs on the restored instance.
        corrected.autoseed();
        return corrected;
    }

    abstract AbstractDrbg create(CryptoContext2 module, int modeParam, BlockDigest digestProto);
}

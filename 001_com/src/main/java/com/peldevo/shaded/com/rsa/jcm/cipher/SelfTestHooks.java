package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SelfTestEventListener;

import java.io.File;

/**
 * Every hook is a no-op unless FeatureFlags.isEnabled(), so callers can invoke them
 * unconditionally.
 */
public class SelfTestHooks {
    
    /**
     * Runs the power-up self test. Does nothing if the feature is not
     * enabled.
     * 
     * @param file
     *          - the file passed on to the power-up self test.
     * @param listener
     *          - an event listener registered to receive events about the
     *          self test.
     */
    public synchronized static void runSelfTest(File file, SelfTestEventListener listener) {
        if (!FeatureFlags.isEnabled()) {
            return;
        }
        PowerUpSelfTest.runPowerUpTest(file, listener);
    }

    /**
     * Hands the new bytes and the previous output to RandomOutputCheck.continuousCheck. It does
     * nothing if the feature is not enabled.
     */
    public static void checkBytes(byte[] bytes, int offset, byte[] lastData,
            int lastOffset, int hashSize) {
        if (!FeatureFlags.isEnabled()) {
            return;
        }
        RandomOutputCheck.continuousCheck(bytes, offset, lastData, lastOffset, hashSize);
    }

    /**
     * Checks a key pair. Does nothing if the feature is not enabled.
     */
    public static void checkKeyPair(KeyPair pair, SecureRandom rand) {
        if (!FeatureFlags.isEnabled()) {
            return;
        }
        KeyPairChecker.check(pair, rand);
    }
    
    /**
     * Determines whether a self test is needed.
     *
     * @return
     *      false if the feature is not enabled; otherwise true unless
     *      the pin store is ready or the module is in self test
     */
    public static boolean needsSelfTest() {
        if (!FeatureFlags.isEnabled()) {
            return false;
        }
        
        return ! (PinStore.isReady() || ModuleState.isSelfTest());
    }
}

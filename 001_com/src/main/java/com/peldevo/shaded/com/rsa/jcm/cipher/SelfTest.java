package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Base for self tests. run() calls test(0) through test(count - 1) and tracks the outcome in a
 * SelfTestState.
 */
abstract public class SelfTest {
    /**
     * module must stay declared before random. Static fields initialize in textual order, and
     * createSeededRandom reads module.
     */
    final static CryptoModule module = new KeyData();
    final static SecureRandom random = createSeededRandom();

    private static SecureRandom createSeededRandom() {
        SecureRandom rand = module.newSecureRandom("FIPS186Random");
        byte[] seed = new byte[20];
        rand.setSeed(seed);
        return rand;
    }

    private final int count;
    private SelfTestState state = SelfTestState.UNINITIALIZED;
    
    /**
     * Every state change goes through transitionTo, which decides the resulting state.
     */
    private void setState(SelfTestState newState) {
        state = state.transitionTo(newState);
    }

    /**
     * Constructs a new self test.
     * 
     * @param count
     *            - the number of test invocations.
     */
    protected SelfTest(int count) {
        this.count = count;
    }

    /**
     * Gets the number of test invocations for this self test.
     * 
     * @return the number of test invocations.
     */
    public final int getCount() {
        return this.count;
    }

    public SelfTestState getState() {
        return state;
    }

    /**
     * Returns the display name for this self test.
     * 
     * @return the name.
     */
    abstract public String getName();

    /**
     * Performs the self test.
     * 
     * @param i
     *            the test number
     * @return true if the self test passed; false otherwise.
     * @throws Exception
     *             if the test could not be completed.
     */
    protected abstract boolean test(int i) throws Exception;

    /**
     * Runs the self test.
     * 
     * @return True if the self test passed; false otherwise.
     */
    public final synchronized boolean run() {
        // A nested call while running returns true without rerunning, since the lock is reentrant.
        // A failed test stays failed and is never rerun. An operational test runs again.
        if (state == SelfTestState.RUNNING) {
            return true;
        }
        else if (state == SelfTestState.FAILED) {
            return false;
        }
        else if (state == SelfTestState.UNINITIALIZED) {
            setState(SelfTestState.RUNNING);
        }
        boolean result = true;

        for (int i = 0; i < this.getCount(); i++) {
            String name = this.getName();
            boolean success = false;
            SelfTestResult testResult = new SelfTestResult(i, name);

            SelfTestNotifier.notifyStarted(testResult);
            try {
                success = this.test(i);
                if (success) {
                    SelfTestNotifier.notifyPassed(testResult);
                }
                else {
                    SelfTestNotifier.notifyFailed(testResult);
                }
            }
            catch (Throwable e) {
                success = false;
                SelfTestNotifier.notifyFailed(testResult);
            }

            // Iterations continue after a failure. The result is true only if all of them pass.
            result &= success;
            SelfTestNotifier.notifyFinished(testResult);
        }
        
        if (!result) {
            setState(SelfTestState.FAILED);
        }
        else if (state != SelfTestState.OPERATIONAL) {
            setState(SelfTestState.OPERATIONAL);
        }
        return result;
    }
}

package com.peldevo.shaded.com.rsa.crypto;

/**
 * This interface represents a self-test that is running in the
 * cryptographic module.
 * These events can be viewed using the {@link SelfTestEventListener} interface.
 */
public interface SelfTestEvent {
    /**
     * Returns the test ID of this self-test.
     *
     * @return the test ID
     */
    int getTestId();

    /**
     * Returns the name of this self-test.
     *
     * @return the name of the test
     */
    String getTestName();
}

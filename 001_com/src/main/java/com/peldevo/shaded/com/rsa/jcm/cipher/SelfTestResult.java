package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SelfTestEvent;

/**
 * This implements the SelfTestEvent interface for the self tests.
 * It holds the test ID and name.
 *
 * @see SelfTestEvent
 */
public class SelfTestResult implements SelfTestEvent {

    private final int testId;
    private final String testName;

    /**
     * Constructor
     *
     * @param id Id of the test
     * @param nm Name of the test
     */
    public SelfTestResult (int id, String nm) {
        testId = id;
        testName = nm;
    }

    public int getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    /**
     * An id of -1 prints only the name. Otherwise the name and id are joined by a space.
     */
    public String toString () {
        if (testId == -1)
            return testName;
        return testName + " " + testId;
    }

}

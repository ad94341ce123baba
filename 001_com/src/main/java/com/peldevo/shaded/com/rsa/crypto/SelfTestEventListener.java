package com.peldevo.shaded.com.rsa.crypto;

/**
 * Listener that is signalled when a self-test starts, finishes, passes or
 * fails.
 */
public interface SelfTestEventListener {
    /**
     * This method signals that a self-test has started.
     *
     * @param selfTestEvent
     *            this Object represents the self-test that is starting
     */
    void started(SelfTestEvent selfTestEvent);

    /**
     * This method signals that a self-test has finished.
     *
     * @param selfTestEvent
     *            this Object represents the self-test that finished
     */
    void finished(SelfTestEvent selfTestEvent);

    /**
     * This method signals that a self-test has passed.
     *
     * @param selfTestEvent
     *            this Object represents the self-test that passed
     */
    void passed(SelfTestEvent selfTestEvent);

    /**
     * This method signals that a self-test has failed.
     *
     * @param selfTestEvent
     *            this Object represents the self-test that failed
     */
    void failed(SelfTestEvent selfTestEvent);
}

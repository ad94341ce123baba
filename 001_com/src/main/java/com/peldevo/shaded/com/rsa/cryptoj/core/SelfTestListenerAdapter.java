/*
 * Forwards each module self-test callback (started, finished, passed, failed) to a JSAFE API
 * listener, creating a new JSAFE event for every call. Only the test id and test name are carried
 * over; everything else on the module event is dropped.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.SelfTestEvent;
import com.peldevo.shaded.com.rsa.crypto.SelfTestEventListener;

/**
 * Forwards each self-test event of the module to a listener of the JSAFE API
 * (com.peldevo.shaded.com.rsa.jsafe.SelfTestEventListener) as a new event that carries the test id
 * and name; the counterpart of {@link SelfTestEventAdapter} for the jsafe.crypto listener.
 */
public class SelfTestListenerAdapter implements SelfTestEventListener {
    /**
     * The listener is stored without a null check, so a null delegate fails on the first event.
     */
    private final com.peldevo.shaded.com.rsa.jsafe.SelfTestEventListener delegate;

    public SelfTestListenerAdapter(com.peldevo.shaded.com.rsa.jsafe.SelfTestEventListener l) {
        this.delegate = l;
    }

    public void started(SelfTestEvent e) {
        delegate.started(new com.peldevo.shaded.com.rsa.jsafe.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

    public void finished(SelfTestEvent e) {
        delegate.finished(new com.peldevo.shaded.com.rsa.jsafe.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

    public void passed(SelfTestEvent e) {
        delegate.passed(new com.peldevo.shaded.com.rsa.jsafe.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

    public void failed(SelfTestEvent e) {
        delegate.failed(new com.peldevo.shaded.com.rsa.jsafe.SelfTestEvent(e.getTestId(), e.getTestName()));
    }
}

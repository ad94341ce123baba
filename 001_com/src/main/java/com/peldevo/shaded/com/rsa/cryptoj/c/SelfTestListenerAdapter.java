/*
 * Forwards crypto self-test events to a jsafe listener. Each event is rebuilt from its test id and
 * name, and the delegate method of the same name is called. started, finished, passed and failed
 * all use this one conversion.
 */
package com.peldevo.shaded.com.rsa.cryptoj.c;

import com.peldevo.shaded.com.rsa.crypto.SelfTestEvent;
import com.peldevo.shaded.com.rsa.crypto.SelfTestEventListener;

/**
 * Adapts a jsafe self-test listener to the crypto self-test listener interface.
 */
public class SelfTestListenerAdapter implements SelfTestEventListener {
    private com.peldevo.shaded.com.rsa.jsafe.SelfTestEventListener delegate;

    /**
     * @param delegate the jsafe listener to delegate calls to.
     */
    public SelfTestListenerAdapter(com.peldevo.shaded.com.rsa.jsafe.SelfTestEventListener delegate) {
        // The delegate is stored as given, so a null delegate is only noticed as a
        // NullPointerException when the first event arrives.
        this.delegate = delegate;
    }

    @Override
    public void started(SelfTestEvent e) {
        // Only the test id and name are carried over; a fresh jsafe event is built for every call,
        // and nothing else from the incoming event reaches the delegate.
        delegate.started(
                new com.peldevo.shaded.com.rsa.jsafe.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

    @Override
    public void finished(SelfTestEvent e) {
        // Each callback builds its own event, so the delegate never receives the same object
        // twice.
        delegate.finished(
                new com.peldevo.shaded.com.rsa.jsafe.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

    @Override
    public void passed(SelfTestEvent e) {
        delegate.passed(
                new com.peldevo.shaded.com.rsa.jsafe.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

    @Override
    public void failed(SelfTestEvent e) {
        delegate.failed(
                new com.peldevo.shaded.com.rsa.jsafe.SelfTestEvent(e.getTestId(), e.getTestName()));
    }
}

package com.peldevo.shaded.com.rsa.cryptoj.c;

import com.peldevo.shaded.com.rsa.crypto.SelfTestEvent;
import com.peldevo.shaded.com.rsa.crypto.SelfTestEventListener;

/**
 * Adapts a jsafe self-test listener to the crypto self-test listener interface.
 */
public class SelfTestListenerAdapter implements SelfTestEventListener {
    private com.peldevo.shaded.com.rsa.jsafe.SelfTestEventListener a;

    /**
     * @param delegate the jsafe listener to delegate calls to.
     */
    public SelfTestListenerAdapter(com.peldevo.shaded.com.rsa.jsafe.SelfTestEventListener delegate) {
        this.a = delegate;
    }

    @Override
    public void started(SelfTestEvent e) {
        // Only the test id and name are carried over; a fresh jsafe event is built for every call,
        // and nothing else from the incoming event reaches the delegate.
        a.started(
                new com.peldevo.shaded.com.rsa.jsafe.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

    @Override
    public void finished(SelfTestEvent e) {
        a.finished(
                new com.peldevo.shaded.com.rsa.jsafe.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

    @Override
    public void passed(SelfTestEvent e) {
        a.passed(
                new com.peldevo.shaded.com.rsa.jsafe.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

    @Override
    public void failed(SelfTestEvent e) {
        a.failed(
                new com.peldevo.shaded.com.rsa.jsafe.SelfTestEvent(e.getTestId(), e.getTestName()));
    }
}

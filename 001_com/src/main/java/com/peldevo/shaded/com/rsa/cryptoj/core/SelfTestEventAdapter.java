/*
 * Passes self-test notifications from one listener interface to another. Each of the four
 * callbacks builds a new event in the other package with the same test id and name, and passes it
 * to the matching method of the wrapped listener.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.SelfTestEvent;
import com.peldevo.shaded.com.rsa.crypto.SelfTestEventListener;

public class SelfTestEventAdapter implements SelfTestEventListener {
    /**
     * Not null-checked, so a null listener fails at the first event.
     */
    private com.peldevo.shaded.com.rsa.jsafe.crypto.SelfTestEventListener delegate;

    public SelfTestEventAdapter(com.peldevo.shaded.com.rsa.jsafe.crypto.SelfTestEventListener l) {
        this.delegate = l;
    }

    public void started(SelfTestEvent e) {
        delegate.started(new com.peldevo.shaded.com.rsa.jsafe.crypto.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

    public void finished(SelfTestEvent e) {
        delegate.finished(new com.peldevo.shaded.com.rsa.jsafe.crypto.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

    public void passed(SelfTestEvent e) {
        delegate.passed(new com.peldevo.shaded.com.rsa.jsafe.crypto.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

    public void failed(SelfTestEvent e) {
        delegate.failed(new com.peldevo.shaded.com.rsa.jsafe.crypto.SelfTestEvent(e.getTestId(), e.getTestName()));
    }

}

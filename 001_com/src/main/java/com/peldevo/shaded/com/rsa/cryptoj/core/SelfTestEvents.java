package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.SelfTestEvent;
import com.peldevo.shaded.com.rsa.crypto.SelfTestEventListener;

/**
 * This class is used for configuring the JCM with a SelfTestEventListener and to obtain
 * the one that is currently configured.
 *
 */
public class SelfTestEvents {
    /**
     * One listener at a time; each setter replaces the previous one, and clearListener drops it.
     */
    private static SelfTestEventListener listener;

    /**
     * This call is used to create an adapter which wraps the JSAFE SelfTestListener and registers as a JCM
     * SelfTestEventListener.
     * 
     * @param jsafeListener the JSAFE listener
     */
    public static void setJsafeListener(com.peldevo.shaded.com.rsa.jsafe.SelfTestEventListener jsafeListener) {
        listener = new SelfTestListenerAdapter(jsafeListener);
    }

    /**
     * Clears the configured listener.
     */
    public static void clearListener() {
        listener = null;
    }

    /**
     * This call is used to create an adapter which wraps the JSAFE crypto listener and registers as a JCM
     * SelfTestEventListener.
     *
     * @param cryptoListener the JSAFE crypto listener
     */
    public static void setCryptoListener(com.peldevo.shaded.com.rsa.jsafe.crypto.SelfTestEventListener cryptoListener) {
        listener = new SelfTestEventAdapter(cryptoListener);
    }

    /**
     * Returns the configured listener, or a no-op listener if none is configured.
     *
     * @return the currently configured jcm self test listener.
     */
    public static SelfTestEventListener getListener() {
        // The loader and installer calls run on every call, before the null check below.
        com.peldevo.shaded.com.rsa.jsafe.SelfTestListenerLoader.loadListener();
        com.peldevo.shaded.com.rsa.jsafe.crypto.SelfTestListenerInstaller.installConfiguredListener();
        if (listener == null) {
            // A new no-op instance is returned each time, so callers never receive null.
            return new NoOpSelfTestListener();
        }
        return listener;
    }

    /**
     * Default no-op test event listener.
     */
    static class NoOpSelfTestListener implements SelfTestEventListener {
        public void started(SelfTestEvent event) {
        }

        public void finished(SelfTestEvent event) {
        }

        public void passed(SelfTestEvent event) {
        }

        public void failed(SelfTestEvent event) {
        }
    }
}

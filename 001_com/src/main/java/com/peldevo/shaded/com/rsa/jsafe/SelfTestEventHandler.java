package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.cryptoj.core.SelfTestEvents;

/**
 * A static class providing add and remove methods for adding event handlers
 * for CryptoJ FIPS module self-test events.
 *
 */
public final class SelfTestEventHandler {

    /**
     * The private constructor keeps this class from being instantiated; it only offers static
     * methods.
     */
    private SelfTestEventHandler() {
    }

    /**
       Registers a self test event listener.

       @param l The listener to add.
    */
    public static void addSelfTestEventListener(SelfTestEventListener l) {
        SelfTestEvents.setJsafeListener(l);
    }

    /**
       Removes an existing self test event listener.
    */
    public static void removeSelfTestEventListener() {
        // Takes no listener argument, so the caller cannot choose which listener is removed; it
        // delegates to the no-argument SelfTestEvents.clearListener().
        SelfTestEvents.clearListener();
    }
}

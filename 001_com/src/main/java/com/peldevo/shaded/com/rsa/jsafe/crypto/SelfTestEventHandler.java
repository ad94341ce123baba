package com.peldevo.shaded.com.rsa.jsafe.crypto;

import com.peldevo.shaded.com.rsa.cryptoj.core.SelfTestEvents;

/**
 * <code>SelfTestEventHandler</code> provides a static interface for controlling events that notify of self test
 * progress. Users may add or remove a <code>SelfTestEventListener</code> to receive self test notifications.
 * 
 * 
 * @see SelfTestEventListener
 */
public final class SelfTestEventHandler
{
    /* Do not allow instantiation */
    private SelfTestEventHandler()
    {
    }

    /**
     * Subscribes the <code>SelfTestEventListener</code> to receive notifications of toolkit self test events.
     * 
     * @param listener the listener to receive self test events.
     * @see DefaultSelfTestEventListener
     * @see SelfTestEvent
     */
    public static void addSelfTestEventListener( final SelfTestEventListener listener )
    {
        // The listener is handed straight to the core self-test event handling.
        SelfTestEvents.setCryptoListener( listener );
    }

    /**
     * Removes the <code>SelfTestEventListener</code> from receiving self test event notifications.
     * 
     */
    public static void removeSelfTestEventListener()
    {
        // Takes no listener argument, so it does not matter which listener was added before.
        SelfTestEvents.clearListener();
    }
}

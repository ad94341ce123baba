package com.peldevo.shaded.com.rsa.jsafe.crypto;

import java.util.EventListener;

/**
 * The <code>SelfTestEventListener</code> interface listens for and provides information about the FIPS 140-2 module
 * self test events.
 * 
 * <pre>
 * 
 * SelfTestEventListener myCustomListener = new SelfTestEventAdaptor();
 * 
 * </pre>
 * 
 * @see SelfTestEvent
 * @see SelfTestEventHandler
 * @see SelfTestEventAdaptor
 * @see DefaultSelfTestEventListener
 * 
 * 
 */
public interface SelfTestEventListener
    extends EventListener
{
    /**
     * Invoked when a self test is starting.
     * 
     * @param e the self test event
     * 
     */
    void started( SelfTestEvent e );

    /**
     * Invoked when a self test has completed.
     * 
     * @param e the self test event
     * 
     */
    void finished( SelfTestEvent e );

    /**
     * Invoked when a self test has passed.
     * 
     * @param e the self test event
     * 
     */
    void passed( SelfTestEvent e );

    /**
     * Invoked when a self test has failed.
     * 
     * @param e the self test event
     * 
     */
    void failed( SelfTestEvent e );

    /**
     * Invoked when a self test has been forced to fail.
     * 
     * @param e the self test event
     * 
     */
    void forcedToFail( SelfTestEvent e );
}

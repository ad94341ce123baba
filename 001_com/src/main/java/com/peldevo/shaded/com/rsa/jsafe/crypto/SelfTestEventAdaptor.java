package com.peldevo.shaded.com.rsa.jsafe.crypto;

/**
 * The SelfTestEventAdaptor class is an adapter class for receiving self test events. The methods in this class
 * are empty; this class is provided as a convenience for easily creating listeners by extending this class and
 * overriding only the methods of interest. To provide a default implementation, see
 * <code>DefaultSelfTestEventListener</code>.
 * 
 * 
 */
public class SelfTestEventAdaptor
    implements SelfTestEventListener
{
    /**
     * Invoked when a self test is starting.
     */
    @Override
    public void started( final SelfTestEvent e )
    {
    }

    /**
     * Invoked when a self test has completed.
     */
    @Override
    public void finished( final SelfTestEvent e )
    {
    }

    /**
     * Invoked when a self test has passed.
     */
    @Override
    public void passed( final SelfTestEvent e )
    {
    }

    /**
     * Invoked when a self test has failed.
     */
    @Override
    public void failed( final SelfTestEvent e )
    {
    }

    /**
     * Invoked when a self test has been forced to fail.
     */
    @Override
    public void forcedToFail( final SelfTestEvent e )
    {
    }

}

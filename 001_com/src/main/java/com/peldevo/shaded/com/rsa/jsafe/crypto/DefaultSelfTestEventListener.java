/*
 * Prints one line to standard output for each self-test event it receives: start, finish, pass,
 * failure and forced failure, each naming the test and its id. SelfTestListenerInstaller creates
 * one when the configured event handler is "default", and one can also be registered through
 * SelfTestEventHandler.
 */
package com.peldevo.shaded.com.rsa.jsafe.crypto;

/**
 * This default implementation of the SelfTestEventListener interface listens for self test events and prints basic
 * information
 * 
 * 
 */
public class DefaultSelfTestEventListener extends SelfTestEventAdaptor
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void started( final SelfTestEvent e )
    {
        // For a test named T with id 3, this prints "Self-test T (id =3) has started."; the other
        // four messages use the same format with a different ending.
        System.out.println( "Self-test " + e.getTestName() + " (id =" + e.getTestId() + ") has started." );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finished( final SelfTestEvent e )
    {
        System.out.println( "Self-test " + e.getTestName() + " (id =" + e.getTestId() + ") has finished." );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void passed( final SelfTestEvent e )
    {
        System.out.println( "Self-test " + e.getTestName() + " (id =" + e.getTestId() + ") has PASSED." );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void failed( final SelfTestEvent e )
    {
        System.out.println( "Self-test " + e.getTestName() + " (id =" + e.getTestId() + ") has FAILED." );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void forcedToFail( final SelfTestEvent e )
    {
        System.out.println( "Self-test " + e.getTestName() + " (id =" + e.getTestId() + ") was forced to FAIL." );
    }
}

package com.peldevo.shaded.com.rsa.jsafe;

/**
 * An adaptor class for receiving SelfTestEvents.
 *
 * The methods in this class are empty.
 *
 * @see SelfTestEventHandler
 * @see SelfTestEvent
 * @see SelfTestEventListener
 *
 */
public class SelfTestEventAdaptor implements SelfTestEventListener {

    /**
       Called when the FIPS module begins running a self test.

       @param event The event that occurred.
    */
    @Override
    public void started(SelfTestEvent event) {}

    /**
       Called when the FIPS module finishes running a self test.

       @param event The event that occurred.
    */
    @Override
    public void finished(SelfTestEvent event) {}


    /**
       Called when the FIPS module determines that a self test has passed.

       @param event The event that occurred.
    */
    @Override
    public void passed(SelfTestEvent event) {}

    /**
       Called when the FIPS module determines that a self test has failed.

       @param event The event that occurred.
    */
    @Override
    public void failed(SelfTestEvent event) {}

    /**
       Called when the FIPS module has been forced to intentionally fail
       a self test.

       @param event The event that occurred.
    */
    @Override
    public void forcedToFail(SelfTestEvent event) {}
}

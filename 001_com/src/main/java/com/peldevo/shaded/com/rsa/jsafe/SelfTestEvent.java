/*
 * Carries a self test's numeric ID and name to listeners, with the name doubling as the
 * EventObject source, so getSource and getTestName return the same string.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import java.util.EventObject;

/**
 * An instance of the <code>SelfTestEvent</code> class is passed as the argument to a
 * <code>SelfTestEventListener</code>'s methods to provide information about a self test event.
 * 
 * 
 */
public class SelfTestEvent
    extends EventObject
{

    /**
     * Construct a <code>SelfTestEvent</code>
     * 
     * @param id the ID that identifies the self test associated with this event.
     * @param name the name string describing the test; also used as the event source.
     */
    public SelfTestEvent( final int id, final String name )
    {
        // The name is the event source. EventObject rejects a null source with
        // IllegalArgumentException, so null names cannot be used.
        super( name );
        this.testId = id;
        this.testName = name;
    }

    /**
     * @return the <code>id</code> identifying the self test associated with this event.
     */
    public int getTestId()
    {
        return this.testId;
    }

    /**
     * @return the <code>name</code> of the test.
     */
    public String getTestName()
    {
        return this.testName;
    }

    /**
     * Both fields are final and set once in the constructor, so an event never changes after it is
     * built.
     */
    private final int testId;

    private final String testName;
}

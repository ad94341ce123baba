package com.peldevo.shaded.com.rsa.jsafe.crypto;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;
import com.peldevo.shaded.com.rsa.cryptoj.core.SelfTestEvents;

/**
 * This class checks the environment to see if a self test listener has been specified. If a listener
 * has been specified, then this utility code will instantiate the listener and register it with the toolkit.
 * 
 * 
 */
public final class SelfTestListenerInstaller
{
    /**
     * Installs the configured (if any) listener; failures are ignored.
     */
    public static void installConfiguredListener()
    {
        try
        {

            // A null value means no listener is configured, and nothing is installed.
            final String systemsModuleEventHandler = FipsEnvironment.getEventHandler();
            Object objects;

            if ( systemsModuleEventHandler != null )
            {
                // The value "default" selects DefaultSelfTestEventListener. Any other value is
                // loaded as a class name and created with its no-argument constructor.
                objects = ( systemsModuleEventHandler.equals( "default" ) ) ? new DefaultSelfTestEventListener()
                                    : Class.forName( systemsModuleEventHandler ).newInstance();

                // An object that does not implement SelfTestEventListener is dropped without
                // notice.
                if ( objects instanceof SelfTestEventListener )
                {

                    // Any exception from lookup, loading or construction is swallowed, so a bad
                    // configuration never stops the caller.
                    SelfTestEvents.setCryptoListener( (SelfTestEventListener) objects );
                }
            }
        }
        catch ( final Exception e )
        {
        }
    }
}

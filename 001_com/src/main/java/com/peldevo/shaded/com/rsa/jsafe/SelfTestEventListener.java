package com.peldevo.shaded.com.rsa.jsafe;

import java.util.EventListener;

/**
 * A receiver for Java Security self test events.
 *
 * @see SelfTestEventHandler
 *
 */

public interface SelfTestEventListener extends EventListener {

   /**
      Receives notification that the FIPS module has begun running a self test.

      @param event The event that occurred.
   */
   public void started(SelfTestEvent event);

   /**
      Receives notification that the FIPS module has finished running a self
      test.

      @param event The event that occurred.
   */
   public void finished(SelfTestEvent event);


   /**
      Receives notification that the FIPS module has passed a self test.

      @param event The event that occurred.
   */
   public void passed(SelfTestEvent event);

   /**
      Receives notification that the FIPS module has failed a self test.

      @param event The event that occurred.
   */
   public void failed(SelfTestEvent event);

   /**
      Receives notification that the FIPS module has been forced to
      intentionally fail a self test.

      @param event The event that occurred.
   */
   public void forcedToFail(SelfTestEvent event);

}

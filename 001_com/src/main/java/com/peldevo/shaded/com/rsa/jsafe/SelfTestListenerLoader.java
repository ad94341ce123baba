/*
 * Reads the configured handler name from FipsEnvironment and registers the resulting listener with
 * SelfTestEvents: "default" builds a DefaultSelfTestEventListener, and any other name is loaded as
 * a class by reflection.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.cryptoj.core.SelfTestEvents;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;

/**
 * Registers the configured self test event listener, if any.
 */
public final class SelfTestListenerLoader {
    @SuppressWarnings("deprecation")
    public static void loadListener() {
        try {
            String handler = FipsEnvironment.getEventHandler();
            if (null != handler) {
                Object o = null;
                if (handler.equals("default")) {
                    o = new DefaultSelfTestEventListener();
                } else {
                    // The named class needs an accessible no-argument constructor; any failure
                    // falls into the empty catch, and no listener is set.
                    Class<?> c = Class.forName(handler);
                    o = c.newInstance();
                }
                // Objects that are not a SelfTestEventListener are dropped without error.
                if (o instanceof SelfTestEventListener) {
                    SelfTestEvents.setJsafeListener((SelfTestEventListener) o);
                }
            }
        } catch (Exception e) {
        }
    }

}

package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.cryptoj.core.cn;
import com.peldevo.shaded.com.rsa.cryptoj.core.co;

/**
 * Registers the configured self test event listener, if any.
 */
public final class SelfTestListenerLoader {
    @SuppressWarnings("deprecation")
    public static void loadListener() {
        try {
            String handler = co.k();
            // No configured handler means nothing is registered.
            if (null != handler) {
                Object o = null;
                // The value "default" selects the built-in listener; any other value is taken as a
                // class name.
                if (handler.equals("default")) {
                    o = new DefaultSelfTestEventListener();
                } else {
                    Class<?> c = Class.forName(handler);
                    o = c.newInstance();
                }
                // An object that is not a SelfTestEventListener is silently ignored.
                if (o instanceof SelfTestEventListener) {
                    cn.a((SelfTestEventListener) o);
                }
            }
        } catch (Exception e) {
        }
    }

}

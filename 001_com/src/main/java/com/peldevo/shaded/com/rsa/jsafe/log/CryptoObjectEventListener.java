/*
 * Single-method listener for crypto object creation events.
 */
package com.peldevo.shaded.com.rsa.jsafe.log;

import java.util.EventListener;

public interface CryptoObjectEventListener extends EventListener {

    void objectCreated(CryptoObjectEvent event);
}

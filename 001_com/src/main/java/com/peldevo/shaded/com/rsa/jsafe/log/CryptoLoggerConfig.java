/*
 * Registers a crypto object event listener by handing it to CryptoEventListenerHolder.setListener.
 */
package com.peldevo.shaded.com.rsa.jsafe.log;

import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;

public class CryptoLoggerConfig {

    public static void addListener(CryptoObjectEventListener listener) {
        CryptoEventListenerHolder.setListener(listener);
    }
}

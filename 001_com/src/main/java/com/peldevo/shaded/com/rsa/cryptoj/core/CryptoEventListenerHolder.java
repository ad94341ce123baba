package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.log.CryptoObjectEventListener;
import com.peldevo.shaded.com.rsa.jsafe.log.DefaultCryptoObjectEventListener;

/*
  Holds a single CryptoObjectEventListener shared by the crypto objects that
  produce events.

  Event producers should use this class as follows:

  if (CryptoEventListenerHolder.hasListener()) {
      CryptoEventListenerHolder.getListener().someEvent(data);
  }

  On first use the configured logger name is read. The value "default"
  installs a DefaultCryptoObjectEventListener; any other value is loaded as
  a class name and installed if it implements CryptoObjectEventListener.
  Any failure leaves no listener installed.
 */
public class CryptoEventListenerHolder {
    /**
     * Stays null when no listener is configured or loading failed; hasListener then reports false.
     */
    private static CryptoObjectEventListener listener;
    /**
     * Set once the lazy lookup has run or setListener was called, so the configured logger is read
     * at most once.
     */
    private static boolean initialized = false;

    /**
     * Also marks the holder initialized, so setListener(null) turns off the configured logger for
     * good.
     */
    public static synchronized void setListener(CryptoObjectEventListener l){
        listener = l;
        initialized = true;
    }

    public static boolean hasListener(){
        return getListener() != null;
    }

    public static synchronized CryptoObjectEventListener getListener(){
        if (listener != null) {
            return listener;
        } else if (!initialized){
            // Set before the attempt, so a failed load is never retried.
            initialized = true;

            try {
                String loggerClass = FipsEnvironment.getLoggerName();

                if (loggerClass != null) {
                    if (loggerClass.equals("default")) {
                        listener = new DefaultCryptoObjectEventListener();
                    } else {
                        Object o = Class.forName(loggerClass).newInstance();
                        if (o instanceof CryptoObjectEventListener){
                            listener = (CryptoObjectEventListener)o;
                        }
                    }
                }
            } catch (Throwable e) {
                // ignore
            }
        }

        return listener;
    }
}

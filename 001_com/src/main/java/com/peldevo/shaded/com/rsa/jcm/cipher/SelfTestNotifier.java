/*
 * Static relay from self-test code to one optional SelfTestEventListener. setListener replaces any
 * earlier listener, and passing null turns the relay off; each notify method forwards its event to
 * the matching listener call, or does nothing when no listener is set.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SelfTestEventListener;

public final class SelfTestNotifier
{
    private static SelfTestEventListener listener;

    public static void setListener(SelfTestEventListener listener)
    {
        SelfTestNotifier.listener = listener;
    }

    public static void notifyStarted(SelfTestResult event)
    {
        if (listener != null)
        {
            listener.started(event);
        }
    }

    public static void notifyFinished(SelfTestResult event)
    {
        if (listener != null)
        {
            listener.finished(event);
        }
    }

    public static void notifyPassed(SelfTestResult event)
    {
        if (listener != null)
        {
            listener.passed(event);
        }
    }

    public static void notifyFailed(SelfTestResult event)
    {
        if (listener != null)
        {
            listener.failed(event);
        }
    }
}

/*
 * Relays the JVM's heap usage-threshold notifications to the listeners registered on each tracker.
 * The first tracker constructed adds one notification listener to the platform memory bean and
 * applies the stored threshold to the heap pools. Every tracker adds itself to a weak static set.
 * On each threshold-exceeded notification the set is copied, and each tracker calls all its
 * listeners with the pool's used and maximum bytes.
 */
package com.adobe.pdfjt.services.javascript;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

/**
 * Watches the heap while scripts run. When a heap pool goes over the usage
 * threshold (a fraction of its maximum), every registered listener is told the
 * memory in use and the maximum, so it can stop its script.
 * The threshold is shared by all trackers of the JVM.
 */
public class GibsonMemoryTracking
{
    /**
     * Told when the heap goes over the usage threshold.
     */
    public interface Listener
    {
        /**
         * @param allocated the bytes in use in the pool that went over the threshold
         * @param max the maximum bytes of that pool
         */
        void trackMemoryUsage(long allocated, long max) throws Exception;
    }

    /**
     * Fraction of each heap pool's maximum at which a notification fires;
     * setPercentageUsageThreshold changes it for all pools.
     */
    private static double percentageUsageThreshold = 0.90D;

    /** Every live tracker, so the one JVM-wide notification reaches all of them. */
    private static final Set<GibsonMemoryTracking> trackers =
        Collections.newSetFromMap(new WeakHashMap<GibsonMemoryTracking, Boolean>());

    /**
     * Guarded by the trackers lock, so the memory bean gets a single ThresholdListener however
     * many trackers exist.
     */
    private static boolean emitterListening = false;

    /**
     * Copy-on-write, so listeners may be added or removed while a notification is iterating over
     * them.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public GibsonMemoryTracking()
    {
        // The flag is checked and set under the same lock, so two trackers built at once cannot
        // both register a listener.
        synchronized (trackers)
        {
            trackers.add(this);
            if (!emitterListening)
            {
                ((NotificationEmitter) ManagementFactory.getMemoryMXBean())
                    .addNotificationListener(new ThresholdListener(), null, null);
                emitterListening = true;
                // Applies the stored fraction, the default or one set earlier, to the pools once
                // the listener is in place.
                setPercentageUsageThreshold(percentageUsageThreshold);
            }
        }
    }

    public void addListener(Listener listener)
    {
        // Adding the same listener twice has no effect; sameness is decided by equals.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Sets the usage threshold, as a fraction of the maximum, on every heap pool that
     * supports one.
     */
    public static synchronized void setPercentageUsageThreshold(double percentage)
    {
        percentageUsageThreshold = percentage;
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans())
        {
            if (pool.getType() == MemoryType.HEAP && pool.isUsageThresholdSupported())
            {
                // getMax is -1 when a pool has no defined maximum, so such pools get no threshold.
                // Example: a max of 1,000,000,000 bytes at 0.90 sets 900,000,000.
                long max = pool.getUsage().getMax();
                if (max > 0)
                {
                    pool.setUsageThreshold((long) (max * percentage));
                }
            }
        }
    }

    /**
     * Calls every listener even when an earlier one throws, then rethrows the first failure.
     */
    private void notifyListeners(long allocated, long max) throws Exception
    {
        Exception failure = null;
        for (Listener listener : listeners)
        {
            try
            {
                listener.trackMemoryUsage(allocated, max);
            }
            catch (Exception e)
            {
                if (failure == null)
                {
                    failure = e;
                }
            }
        }
        if (failure != null)
        {
            throw failure;
        }
    }

    private static final class ThresholdListener implements NotificationListener
    {
        public void handleNotification(Notification notification, Object handback)
        {
            if (!MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED.equals(notification.getType()))
            {
                return;
            }
            MemoryNotificationInfo info =
                MemoryNotificationInfo.from((CompositeData) notification.getUserData());
            MemoryUsage usage = info.getUsage();
            List<GibsonMemoryTracking> current;
            synchronized (trackers)
            {
                // The set is copied under the lock and iterated outside it, so listener calls
                // never run while holding the trackers lock.
                current = new ArrayList<GibsonMemoryTracking>(trackers);
            }
            for (GibsonMemoryTracking tracker : current)
            {
                try
                {
                    tracker.notifyListeners(usage.getUsed(), usage.getMax());
                }
                catch (Exception e)
                {
                    // A listener failure must not stop the others from being told.
                }
            }
        }
    }
}

/*
 * Runs scheduled tasks on threads that use the given priority as both thread priority and network
 * traffic tag; background pools allow 128 core threads that exit after a minute idle.
 */
package com.g5e;

import android.net.TrafficStats;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class KDDispatchExecutor extends ScheduledThreadPoolExecutor {

    /**
     * Twice the processor count, for example 8 core threads on a 4-core device.
     */
    private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2;

    private static final RejectedExecutionHandler HANDLER = new ThreadPoolExecutor.CallerRunsPolicy();

    public KDDispatchExecutor(final int priority, final boolean background) {
        super(CORE_POOL_SIZE, r -> {
            Thread t = new Thread(() -> {
                TrafficStats.setThreadStatsTag(priority);
                r.run();
            }, "KDDispatchQueue[" + priority + "]");
            // The priority must lie within Thread's 1 to 10 range, or setPriority throws.
            t.setPriority(priority);
            return t;
        }, HANDLER);
        if (background) {
            setCorePoolSize(128);
            setKeepAliveTime(1, TimeUnit.MINUTES);
            allowCoreThreadTimeOut(true);
        }
    }

}

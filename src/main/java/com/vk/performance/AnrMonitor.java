/*
 * Connects app lifecycle changes to ANR watchdogs, and ANR reports to tracking. start fills the
 * shared static watchdog list and subscribes to ActivityTracker, so going to the foreground stops
 * the AnrDetector and going to the background starts it. Each event is also passed to every
 * watchdog. The detector calls back onAnr on the singleton, which logs the stall and reports it to
 * VkTracker.
 */
package com.vk.performance;

import android.app.Activity;
import android.content.Context;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.lifecycle.ActivityTracker;
import com.vk.performance.anr.AnrDetector;
import com.renrero.next.utils.L;

import java.util.ArrayList;

public final class AnrMonitor implements AnrDetector.AnrListener {
    
    public static final AnrMonitor INSTANCE = new AnrMonitor();
    private AnrMonitor() {
    
    }
    
    private static final ArrayList<MonitorBase> listeners = new ArrayList<>();
    /**
     * This is built during static initialization with INSTANCE as its listener; INSTANCE is
     * declared above, so it is already set here.
     */
    private static AnrDetector anrWatchdog = new AnrDetector(INSTANCE);
    
    public static void start(Context context) {
        // The emptiness check stops repeated start calls from adding a second set of watchdogs.
        if (listeners.isEmpty()) {
            listeners.addAll(anrWatchdog.createWatchdogs(context));
        }
        ActivityTracker tracker = ActivityTracker.INSTANCE;
        ActivityTracker.addListener(new ActivityTracker.LifecycleListener() {
            @Override
            public void onForeground(Activity activity) {
                AnrMonitor.onForeground(INSTANCE);
            }
            
            @Override
            public void onBackground() {
                AnrMonitor.onBackground(INSTANCE);
            }
            
            @Override
            public void onAllDestroyed() {
            }
        });
    }
    
    public static void onForeground(AnrMonitor monitor) {
        anrWatchdog.stop();
        for (MonitorBase monitorBase : listeners) {
            monitorBase.onForeground();
        }
    }
    
    public static void onBackground(AnrMonitor monitor) {
        anrWatchdog.start();
        for (MonitorBase monitorBase : listeners) {
            monitorBase.onBackground();
        }
    }
    
    @Override
    public void onAnr(long ms, Throwable e) {
        L.e("ERROR: <<<==== ANR ====>>> on main thread " + "with ms=" + ms);
        // Only exact durations of 400 or 5000 ms reach VkTracker, and 5000 also sets the session
        // key; any other value is only logged.
        if(ms == 400) {
            VkTracker.INSTANCE.logException(e);
        } else if(ms == 5000) {
            VkTracker.INSTANCE.logException(e);
            VkTracker.INSTANCE.setSessionKey("PERF.APP.ANR");
        }
    }
    
}

/*
 * Turns raw sensor angles into activity orientation requests, with a manual lock to one
 * orientation and landscape or portrait locks that still allow the flipped side.
 * onOrientationChanged maps each reading to a quadrant and picks a target from the lock flags and
 * the system auto-rotate setting. It posts both the request and the listener notification to the
 * UI thread 150 ms later, replacing any pending post. The lock methods only set the flags that
 * later readings consult.
 */
package com.renrero.next.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.renrero.next.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class OrientationLocker extends OrientationEventListener {
    /**
     * The activity is held weakly, so each method and posted task skips its work once the activity
     * is gone instead of keeping it alive.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * A copy-on-write set lets listeners be added or removed while notifyTask iterates, and adding
     * the same listener twice has no effect.
     */
    private final Set<OrientationListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Requested orientation captured when a lock starts, -1 when none; while manualLock is set, a
     * reading equal to it keeps the lock.
     */
    private int savedOrientation = -1;

    private int targetOrientation = -1;
    private long lastSettingCheck = 0L;
    private boolean autoRotateCached;
    // true when the device's default orientation is landscape
    private final boolean reverseLandscapeAllowed;
    private boolean manualLock;

    private int currentOrientation;
    /**
     * Updated by each sensor reading so lockOrientation turns a landscape request into reverse
     * landscape while the device is held that way.
     */
    private boolean reverseLandscape;
    private boolean portraitLock;
    private boolean landscapeLock;

    private final Runnable applyOrientationTask = new Runnable() {
        @Override
        public final void run() {
            Activity a = activityRef.get();
            if (a != null) {
                a.setRequestedOrientation(targetOrientation);
            }
        }
    };

    private final Runnable notifyTask = new Runnable() {
        @Override
        public final void run() {
            for (OrientationListener l : listeners) {
                l.onOrientationUpdated(currentOrientation);
            }
        }
    };

    public OrientationLocker(Activity activity) {
        super(activity);
        activityRef = new WeakReference<>(activity);
        reverseLandscapeAllowed = ViewUtils.getDeviceDefaultOrientation(activity) == 2;
        currentOrientation = activity.getResources().getConfiguration().orientation;
    }

    /**
     * Only a changed target cancels the pending apply and posts a new one, so identical readings
     * never push the request back, while a burst of different readings applies only the last.
     */
    private void scheduleOrientation(int orientation, int delay) {
        if (targetOrientation != orientation) {
            targetOrientation = orientation;
            ViewUtils.removeUiCallbacks(applyOrientationTask);
            ViewUtils.postUiDelayed(applyOrientationTask, delay);
        }
    }

    private boolean isAutoRotateOff(Activity activity) {
        // The system setting is re-read at most once per second; a missing setting defaults to 1
        // and so counts as auto-rotate on.
        if (SystemClock.elapsedRealtime() - lastSettingCheck > 1000L) {
            autoRotateCached = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
            lastSettingCheck = SystemClock.elapsedRealtime();
        }
        return autoRotateCached;
    }

    public final void lockOrientation(int orientation) {
        Activity activity = activityRef.get();
        if (activity != null) {
            // manualLock holds until onOrientationChanged sees a reading that differs from
            // savedOrientation while auto-rotate is on.
            savedOrientation = activity.getRequestedOrientation();
            manualLock = true;
            landscapeLock = portraitLock = false;
            activity.setRequestedOrientation(reverseLandscape && orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : orientation);
        }
    }

    public final void addListener(OrientationListener l) {
        listeners.add(l);
    }

    public final boolean isLandscapeLocked() {
        return landscapeLock;
    }

    public final int getCurrentOrientation() {
        return currentOrientation;
    }

    public final void removeListener(OrientationListener l) {
        listeners.remove(l);
    }

    public final void lockLandscape() {
        Activity activity = activityRef.get();
        if (activity != null) {
            savedOrientation = activity.getRequestedOrientation();
            // lockOrientation sets manualLock, which is cleared right after so later readings may
            // switch between landscape and reverse landscape.
            lockOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            manualLock = portraitLock = false;
            landscapeLock = true;
        }
    }

    public final void lockPortrait() {
        Activity activity = activityRef.get();
        if (activity != null) {
            savedOrientation = activity.getRequestedOrientation();
            lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            manualLock = landscapeLock = false;
            portraitLock = true;
        }
    }

    /**
     * Only clears flags and the target; the requested orientation changes on the next sensor event.
     */
    public final void unlockOrientation() {
        manualLock = portraitLock = landscapeLock = false;
        // Resetting the target to -1 makes the next reading schedule a request even if it matches
        // the previous target.
        targetOrientation = -1;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
        // shift by 45 degrees so that each quadrant matches one screen orientation
        double angle = Math.toRadians(orientation - 45);
        // Example: a reading of 100 degrees gives an angle of 55 degrees, x ≈ 0.82 and y ≈ 0.57,
        // so quadrant 3; Q4 lies near 0, Q3 near 90, Q2 near 180 and Q1 near 270.
        double x = Math.sin(angle);
        double y = Math.cos(angle);

        boolean isQ1 = x < 0 && y < 0;
        boolean isQ2 = x > 0 && y < 0;
        boolean isQ3 = x > 0 && y > 0;
        boolean isQ4 = x < 0 && y > 0;

        // A reading on a boundary such as exactly 45, where x is 0, falls in no quadrant and
        // leaves this value unchanged.
        int newEvent = ORIENTATION_UNKNOWN;

        if (reverseLandscapeAllowed) {
            if (isQ4) {
                newEvent = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                reverseLandscape = false;
            } else if (isQ3) {
                newEvent = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                reverseLandscape = false;
            } else if (isQ2) {
                newEvent = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                reverseLandscape = true;
            } else if (isQ1) {
                newEvent = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                reverseLandscape = true;
            }
        } else {
            if (isQ4) {
                newEvent = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                reverseLandscape = false;
            } else if (isQ3) {
                newEvent = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                reverseLandscape = true;
            } else if (isQ2) {
                // On devices whose default is portrait the quadrant near 180 degrees is ignored:
                // nothing is scheduled and listeners are not told.
                reverseLandscape = false;
                return;
            } else if (isQ1) {
                newEvent = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                reverseLandscape = false;
            }
        }

        Activity activity = activityRef.get();
        if (activity != null) {
            if (landscapeLock) {
                if (newEvent == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || newEvent == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    scheduleOrientation(newEvent, 150);
                }
            } else if (portraitLock) {
                if (newEvent == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || newEvent == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    scheduleOrientation(newEvent, 150);
                }
            } else {
                boolean autoRotateOff = isAutoRotateOff(activity);
                // A reading that differs from the saved one releases a manual lock only while
                // auto-rotate is on; with it off the lock stays.
                if (newEvent != savedOrientation && !autoRotateOff) {
                    manualLock = false;
                }
                if (!manualLock) {
                    savedOrientation = -1;
                    if (autoRotateOff) {
                        // With auto-rotate off the sensor reading is ignored and the orientation
                        // value from the current configuration is scheduled instead.
                        scheduleOrientation(activity.getResources().getConfiguration().orientation, 150);
                    } else {
                        scheduleOrientation(newEvent, 150);
                    }
                }
            }
            // Runs under every lock mode; listeners get the new value 150 ms later, replacing any
            // pending notification, and nothing is reported while auto-rotate is off.
            if (currentOrientation != newEvent && !isAutoRotateOff(activity)) {
                currentOrientation = newEvent;
                ViewUtils.removeUiCallbacks(notifyTask);
                ViewUtils.postUiDelayed(notifyTask, 150);
            }
        }
    }

    public interface OrientationListener {
        void onOrientationUpdated(int orientation);
    }
}

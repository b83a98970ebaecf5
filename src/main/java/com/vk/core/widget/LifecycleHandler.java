package com.vk.core.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment without a view, added once to an activity, that hands the activity's start, resume,
 * pause, stop, destruction, configuration changes and activity results on to its listeners.
 */
public final class LifecycleHandler extends Fragment {
    private static final String TAG = "LifecycleHandler";

    private final List<BaseViewHolder> listeners = new ArrayList<>();
    // The key of the listener that started each pending request
    private final SparseArray<String> requests = new SparseArray<>();

    /**
     * The activity's handler; the first call adds it to the activity.
     */
    @NonNull
    public static LifecycleHandler install(@NonNull Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        LifecycleHandler handler = (LifecycleHandler) fm.findFragmentByTag(TAG);
        if (handler == null) {
            handler = new LifecycleHandler();
            fm.beginTransaction().add(handler, TAG).commitNowAllowingStateLoss();
        }
        return handler;
    }

    public void addListener(@NonNull BaseViewHolder listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(@NonNull BaseViewHolder listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the activity; its result goes to the listener with the given key.
     */
    public void startActivityForResult(@NonNull String key, @NonNull Intent intent, int requestCode) {
        requests.put(requestCode, key);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Sends the result of a request started elsewhere to the listener with the given key.
     */
    public void registerRequestCode(@NonNull String key, int requestCode) {
        requests.put(requestCode, key);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String key = requests.get(requestCode);
        if (key == null) {
            return;
        }
        requests.remove(requestCode);
        for (BaseViewHolder listener : new ArrayList<>(listeners)) {
            if (key.equals(listener.getKey())) {
                listener.onActivityResult(key, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (BaseViewHolder listener : new ArrayList<>(listeners)) {
            listener.onActivityStarted(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (BaseViewHolder listener : new ArrayList<>(listeners)) {
            listener.onActivityStopped(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BaseViewHolder listener : new ArrayList<>(listeners)) {
            listener.onActivityDestroyed(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (BaseViewHolder listener : new ArrayList<>(listeners)) {
            listener.onActivityResumed(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (BaseViewHolder listener : new ArrayList<>(listeners)) {
            listener.onActivityPaused(getActivity());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (BaseViewHolder listener : new ArrayList<>(listeners)) {
            listener.onConfigurationChanged(newConfig);
        }
    }
}

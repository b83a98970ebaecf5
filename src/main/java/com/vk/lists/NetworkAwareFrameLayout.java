/*
 * A frame that calls its retry listener when network connectivity comes back while it is visible.
 * A connectivity broadcast receiver is registered when the view attaches while visible or becomes
 * visible, and unregistered when it detaches while visible or stops being visible. When a change
 * reports connectivity, retry runs on the main thread one second later and calls onRetryClick on
 * the listener, but only if a listener is set and ViewExtKt.isClickLocked returns false.
 */
package com.vk.lists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vk.extensions.ViewExtKt;

public class NetworkAwareFrameLayout extends FrameLayout {
    // Retries shortly after the connection comes back.
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered at registration only reports the current state, so it
            // is ignored; otherwise each registration while connected would trigger a retry.
            if (!isInitialStickyBroadcast()) {
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                    // A missing extra reads as false, which counts as connected.
                    boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
                    if (!noConnectivity) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public final void run() {
                                NetworkAwareFrameLayout.this.retry();
                            }
                        }, 1000);
                    }
                }
            }
        }
    };
    private LoadMoreListener retryListener;

    public NetworkAwareFrameLayout(Context context) {
        super(context);
    }

    public NetworkAwareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkAwareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void retry() {
        if (getRetryClickListener() != null) {
            if (!ViewExtKt.isClickLocked()) {
                LoadMoreListener retryClickListener = getRetryClickListener();
                retryClickListener.onRetryClick();
            }
        }
    }

    public LoadMoreListener getRetryClickListener() {
        return this.retryListener;
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 0 is View.VISIBLE; a hidden view registers later through setVisibility instead.
        if (getVisibility() == 0) {
            getContext().registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getVisibility() == 0) {
            // unregisterReceiver throws when the receiver is not registered, for example if it
            // never was; that exception is swallowed.
            try {
                getContext().unregisterReceiver(this.connectivityReceiver);
            } catch (Exception e) {
            }
        }
    }

    public void setRetryClickListener(LoadMoreListener retryClickListener) {
        this.retryListener = retryClickListener;
    }

    public void setVisibility(int visibility) {
        int oldVis = getVisibility();
        super.setVisibility(visibility);
        // Only visibility transitions register or unregister, so repeated calls with the same
        // visibility do not register the receiver twice.
        if (visibility == 0 && oldVis != 0) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getContext().registerReceiver(this.connectivityReceiver, intentFilter);
        } else if (visibility != 0 && oldVis == 0) {
            try {
                getContext().unregisterReceiver(this.connectivityReceiver);
            } catch (Exception e) {
            }
        }
    }
}

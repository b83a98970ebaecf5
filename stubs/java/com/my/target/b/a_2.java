/*
 * Stand-in for the myTarget ad SDK (not served by a registry; the ad service is not rebuilt): an audio
 * ad slot. It has no ads to give: every load is answered "no ad" on the main thread, as the engine
 * answers an empty slot, and so the content plays on.
 */
package com.my.target.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class a_2 {
    private final int slotId;
    private final com.my.target.common.b params = new com.my.target.common.b();
    private c listener;
    private com.my.target.b.b player;

    public a_2(int slotId, Context context) {
        this.slotId = slotId;
    }

    public com.my.target.common.b a() {
        return params;
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void a(com.my.target.b.b player) {
        this.player = player;
    }

    /** The midroll points of the loaded ads, in seconds: none. */
    public float[] c() {
        return new float[0];
    }

    /** Loads the slot's ads. */
    public void d() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a("No ad", this);
            }
        });
    }

    /** Starts the preroll; with nothing loaded, none plays. */
    public void i() {
    }

    /** Starts the midroll at this second. */
    public void a(int at) {
    }

    /** Starts the postroll. */
    public void j() {
    }

    /** pause */
    public void e() {
    }

    /** resume */
    public void f() {
    }

    /** stop */
    public void g() {
    }

    /** destroy */
    public void h() {
        listener = null;
        player = null;
    }

    /** The events of an ad slot. */
    public interface c {
        /** loaded */
        void a(a_2 ad);

        /** no ad */
        void a(String reason, a_2 ad);

        /** a banner started */
        void a(a_2 ad, b banner);

        /** a banner's time left changed */
        void a(float left, float duration, a_2 ad);

        /** all the ads of a start completed */
        void b(a_2 ad);

        /** a banner completed */
        void b(a_2 ad, b banner);

        /** failed */
        void b(String reason, a_2 ad);
    }

    /** A banner: its duration in seconds. */
    public static final class b {
        public float a;
    }
}

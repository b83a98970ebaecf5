/*
 * Stand-in for the myTarget ad SDK (not served by a registry; the ad service is not rebuilt): the
 * player an audio ad is played through, and the callbacks by which that player reports to the ad.
 */
package com.my.target.b;

import android.content.Context;
import android.net.Uri;

public interface b {
    /** pause */
    void S_();

    /** stop */
    void T_();

    /** duration, in seconds */
    float a();

    void a(float volume);

    /** play the ad at this address */
    void a(Uri src);

    void a(a_2 callback);

    /** position, in seconds */
    float b();

    Context c();

    /** resume */
    void e();

    /** destroy */
    void g();

    interface a_2 {
        /** started */
        void a();

        /** paused */
        void b();

        /** resumed */
        void c();

        /** stopped */
        void d();

        /** completed */
        void e();

        void a(float volume);

        /** failed, with the reason */
        void a(String reason);
    }
}

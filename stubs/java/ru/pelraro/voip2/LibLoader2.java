/* Stand-in for the calls engine's native library (its Java side; no native library exists here, so it never loads and create() fails with LoadLibrary). */
package ru.pelraro.voip2;

import android.content.Context;

final class LibLoader2 {
    private LibLoader2() {
    }

    /** Loads the named native library; throws UnsatisfiedLinkError where it does not exist. */
    static boolean LoadLibrary(String name, Context context) {
        System.loadLibrary(name);
        return true;
    }
}

package com.vk.sharing;

import android.content.Context;

/**
 * SharingBuilder2 under the name the im bridge gives it: Sharing.from(context)...share().
 */
public final class Sharing extends SharingBuilder2 {

    private Sharing(Context context) {
        super(context);
    }

    public static Sharing from(Context context) {
        return new Sharing(context);
    }
}

package com.renrero.next.api;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * The callback of a request whose answer only says that it was done.
 */
public abstract class CompletionCallback extends ApiCallback<Object> {

    public CompletionCallback(Fragment fragment) {
        super(fragment);
    }

    public CompletionCallback(Context context) {
        super(context);
    }

    public abstract void onSuccess();

    @Override
    public final void onSuccess(Object result) {
        onSuccess();
    }
}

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

    /** What is done once the request is done: onComplete, unless a subclass does it here. */
    public void onSuccess() {
        onComplete();
    }

    public void onComplete() {
    }

    @Override
    public final void onSuccess(Object result) {
        onSuccess();
    }
}

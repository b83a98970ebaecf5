package com.vk.core.fragments;

import android.os.Handler;
import android.os.Looper;

public class BaseFragment extends BaseFragment2 {
    private final io.reactivex.disposables.a_2 destroyDisposables = new io.reactivex.disposables.a_2();
    /**
     * Bound to the main looper, so posted functions run on the main thread whatever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final io.reactivex.disposables.a_2 pauseDisposables = new io.reactivex.disposables.a_2();

    public final void postDelayed(kotlin.jvm.a.a_2<kotlin.i> runnableFunction, long delayed) {
        this.mainHandler.postDelayed(new FunctionRunnable(runnableFunction), delayed);
    }

    public final void post2(kotlin.jvm.a.a_2<kotlin.i> runnableFunction) {
        this.mainHandler.post(new FunctionRunnable(runnableFunction));
    }

    /**
     * Returns its argument so the call can be chained where the disposable is created.
     */
    public final io.reactivex.disposables.b addOnDestroy(io.reactivex.disposables.b $receiver) {
        this.destroyDisposables.a($receiver);
        return $receiver;
    }

    public final io.reactivex.disposables.b addOnPause(io.reactivex.disposables.b $receiver) {
        this.pauseDisposables.a($receiver);
        return $receiver;
    }

    @Override
    public boolean onBackPressed() {
        // False means the back press was not handled here.
        return false;
    }

    @Override
    public void onDestroy() {
        // The destroy group is handled before super.onDestroy runs.
        this.destroyDisposables.d();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The pause group is handled before super.onPause runs.
        this.pauseDisposables.d();
        super.onPause();
    }
}

/*
 * Fragment base that ties Rx subscriptions and main-thread callbacks to the lifecycle. Disposables
 * registered through addOnPause are disposed in onPause and those through addOnDestroy in
 * onDestroy, each before the superclass call; clear() keeps each composite usable, so
 * registrations after a resume still work. postDelayed and post2 wrap a Kotlin function in
 * FunctionRunnable and queue it on a handler bound to the main looper.
 */
package com.vk.core.fragments;

import android.os.Handler;
import android.os.Looper;

public class BaseFragment extends BaseFragment2 {
    private final io.reactivex.disposables.CompositeDisposable destroyDisposables = new io.reactivex.disposables.CompositeDisposable();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final io.reactivex.disposables.CompositeDisposable pauseDisposables = new io.reactivex.disposables.CompositeDisposable();

    public final void postDelayed(kotlin.jvm.functions.Function0<kotlin.Unit> runnableFunction, long delayed) {
        this.mainHandler.postDelayed(new FunctionRunnable(runnableFunction), delayed);
    }

    public final void post2(kotlin.jvm.functions.Function0<kotlin.Unit> runnableFunction) {
        this.mainHandler.post(new FunctionRunnable(runnableFunction));
    }

    /**
     * Returns its argument so a subscribe expression can be wrapped inline.
     */
    public final io.reactivex.disposables.Disposable addOnDestroy(io.reactivex.disposables.Disposable $receiver) {
        this.destroyDisposables.add($receiver);
        return $receiver;
    }

    public final io.reactivex.disposables.Disposable addOnPause(io.reactivex.disposables.Disposable $receiver) {
        this.pauseDisposables.add($receiver);
        return $receiver;
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are not consumed here; subclasses return true to consume one.
        return false;
    }

    @Override
    public void onDestroy() {
        this.destroyDisposables.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        this.pauseDisposables.clear();
        super.onPause();
    }
}

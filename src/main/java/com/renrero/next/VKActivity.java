package com.renrero.next;

import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's activities: the work an activity starts and binds here ends with it.
 */
public class VKActivity extends AppCompatActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public final void bindDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}

/*
 * For each like event that passes a throttle, loads a bitmap on an I/O thread and passes it to the
 * view on the main thread. Only likes from the current user are throttled. Resource likes and URL
 * likes keep separate windows.
 */
package com.renrero.next.live.views.f;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.vk.imageloader.ImageLoader;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.utils.L;

import java.util.ArrayList;

/**
 * Turns like events into bitmaps for the view. Each load stays in subscriptions until it ends, so
 * onDetach can dispose those still running.
 */
public final class LikePresenterImpl implements LikeContract.LikePresenter {
    /**
     * Time of the last forced own like for resource likes; lastStringLikeTime does the same for
     * URL likes, so one kind does not hold back the other.
     */
    private long lastLikeTime;
    private long lastStringLikeTime;
    private final ArrayList<io.reactivex.observers.DisposableObserver<Object>> subscriptions = new ArrayList<>();
    private final UserProfile userProfile;
    private final LikeContract.LikeView view;
    public LikePresenterImpl(UserProfile userProfile, LikeContract.LikeView view) {
        this.userProfile = userProfile;
        this.view = view;
    }
    @Override
    public void onLikeEvent(int fromId, long timestamp, boolean force) {
        boolean doNext = true;
        // own likes that are not forced are shown at most once per 3 seconds
        if (this.userProfile.uid == fromId) {
            if (force) {
                this.lastLikeTime = timestamp;
            }
            else {
                // Only forced likes move the window. With a forced like at 10000, an unforced one
                // at 12500 is dropped (2500 is not over 3000) and one at 13001 shows.
                doNext = timestamp - this.lastLikeTime > 3000L;
            }
        }
        if (doNext) {
            // A res-scheme Uri whose path is the drawable id; own likes use a different drawable
            // from likes by others.
            Uri imageUri = new Uri.Builder().scheme("res").path(String.valueOf(this.userProfile.uid == fromId ? R.drawable.ic_stream_fly_like2 : R.drawable.ic_stream_flying_like)).build();
            // Loading runs on the I/O scheduler and every callback on the main thread. The
            // observer leaves subscriptions on complete or error, not after onNext.
            subscriptions.add(ImageLoader.loadBitmap(imageUri).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<Object>()
            {
                @Override
                public void onComplete() {
                    subscriptions.remove(this);
                }

                @Override
                public void onError(Throwable e) {
                    L.d(e, new Object[0]);
                    subscriptions.remove(this);
                }

                @Override
                public void onNext(Object value) {
                    // Values from the loader are cast to Bitmap, so it must emit only bitmaps.
                    Bitmap bmp = (Bitmap) value;
                    if (view != null) {
                        view.showLike(bmp);
                    }

                }
            }));
        }
    }

    @Override
    public void onLikeUrlEvent(int fromId, String imageUrl, long timestamp, boolean force) {
        boolean doNext = true;
        // own likes that are not forced are shown at most once per 3 seconds
        if (this.userProfile.uid == fromId) {
            if (force) {
                this.lastStringLikeTime = timestamp;
            }
            else {
                doNext = timestamp - this.lastStringLikeTime > 3000L;
            }
        }
        // Empty or null URLs load nothing, though a forced one has already reset the window above.
        if (doNext && !TextUtils.isEmpty(imageUrl)) {
            subscriptions.add(ImageLoader.loadBitmap(Uri.parse(imageUrl)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<Object>()
            {
                @Override
                public void onComplete() {
                    subscriptions.remove(this);
                }

                @Override
                public void onError(Throwable e) {
                    L.d(e, new Object[0]);
                    subscriptions.remove(this);
                }
                @Override
                public void onNext(Object value) {
                    Bitmap bmp = (Bitmap) value;
                    if (view != null) {
                        view.showLike(bmp);
                    }
                }
            }));
        }

    }
    @Override
    public void onAttach() {

    }
    @Override
    public void onDetach() {
        // Disposed observers get no onComplete and so never remove themselves; clear empties the
        // list instead.
        for (io.reactivex.observers.DisposableObserver<Object> disposable : subscriptions) {
            disposable.dispose();
        }
        subscriptions.clear();
    }
    @Override
    public void onStart() {

    }
    @Override
    public void onStop() {

    }

}

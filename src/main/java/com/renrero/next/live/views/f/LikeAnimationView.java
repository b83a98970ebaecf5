/*
 * Shows flying heart images over its whole area. Each like bitmap goes to an idle ImageView, which
 * plays a prebuilt, randomized rise-and-fade animation from the bottom center. Hearts are created
 * in batches of five and reused. A heart counts as idle when its view has no animation attached,
 * and finished or cancelled hearts are parked far below the view. Lifecycle calls go to the
 * presenter, which feeds showLike.
 */
package com.renrero.next.live.views.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vk.core.util.Screen;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LikeAnimationView extends FrameLayout implements LikeContract.LikeView {
    private final int heartSize;
    /**
     * Copy-on-write list: loops over the hearts see a snapshot, so adding a batch while a loop
     * runs cannot throw a concurrent-modification error.
     */
    private final List<HeartHolder> heartHolders = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private LikeContract.LikePresenter presenter;
    public LikeAnimationView(Context context) {
        this(context, null);
    }
    private LikeAnimationView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    private LikeAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        heartSize = Screen.dp(64.0f);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Each heart's path is fixed at creation from the view's width and height at that moment;
     * later size changes do not alter existing hearts.
     */
    private void addHeartViews() {
        ImageView imageView;
        FrameLayout.LayoutParams layoutParams;
        AnimationSet animationSet;

        for (int i = 0; i < 5; i++) {
            imageView = new ImageView(getContext());
            layoutParams = new FrameLayout.LayoutParams(this.heartSize, this.heartSize);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(imageView);
            // parked off screen until an animation uses it
            imageView.setTranslationY(2000.0f);
            animationSet = new AnimationSet(true);
            animationSet.setInterpolator(new DecelerateInterpolator(0.8f));
            int direction = this.random.nextBoolean() ? -1 : 1;
            float randVal = this.random.nextFloat();
            // Horizontal drift: with width 1000, heartSize 192 and randVal 0.5 it is (500 - 192) /
            // 2 = 154 pixels, negated when direction is -1, so hearts lean left or right.
            int directionOffsetX = ((((int) (randVal * ((float) getWidth())) - this.heartSize) / 2) * direction);
            // Rise height reuses randVal: with height 2000 it is (0.75 × 2000) − 192 = 1308. A
            // heart therefore travels between half and all of the height, minus its size, and the
            // value is negated below because up is negative Y.
            int directionOffsetY = (int) (((0.5f + (randVal / 2.0f)) * ((float) getHeight())) - ((float) this.heartSize));
            int duration = 2500 + this.random.nextInt(1000);
            TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, (float) directionOffsetX, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, (float) (-directionOffsetY));
            translateAnimation1.setFillAfter(false);
            translateAnimation1.setDuration((long) duration);
            animationSet.addAnimation(translateAnimation1);
            // Grows from zero over the first 10% of the duration, pivoting on the heart's bottom
            // center so it appears to rise out of its start point.
            ScaleAnimation scaleAnimation1 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 1, 0.5f, 1, 1.0f);
            scaleAnimation1.setFillAfter(false);
            scaleAnimation1.setDuration((long) (((float) duration) * 0.1f));
            animationSet.addAnimation(scaleAnimation1);
            // Shrinks to zero around its own center, starting at 95% of the duration and lasting
            // 10%, so the set runs to 105%; with duration 3000 that is 2850 to 3150 ms.
            ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 1, 0.5f, 1, 0.5f);
            scaleAnimation2.setFillAfter(false);
            scaleAnimation2.setStartOffset((long) (((float) duration) * 0.95f));
            scaleAnimation2.setDuration((long) (((float) duration) * 0.1f));
            animationSet.addAnimation(scaleAnimation2);
            TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, (float) directionOffsetX, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, (float) (-directionOffsetY));
            translateAnimation2.setFillAfter(false);
            translateAnimation2.setStartOffset((long) (((float) duration) * 0.95f));
            translateAnimation2.setDuration((long) (((float) duration) * 0.1f));
            animationSet.addAnimation(translateAnimation2);
            HeartHolder heartHolder = new HeartHolder();
            heartHolder.heartView = imageView;
            heartHolder.heartAnimation = animationSet;
            this.heartHolders.add(heartHolder);
        }
    }
    @Override
    public void showLike(Bitmap bitmap) {
        // use the first idle heart; add more (up to 30) while none is idle
        while (true) {
            // Hearts are created on the first like rather than in the constructor.
            if (this.heartHolders.size() == 0) {
                addHeartViews();
            }
            boolean hasSpaceLeft = false;
            for (final HeartHolder holder : this.heartHolders) {
                // Android clears a view's animation when one without fill-after ends, and
                // onDetachedFromWindow clears it too, so null means the heart is free.
                if (holder.heartView.getAnimation() == null) {
                    hasSpaceLeft = true;
                    holder.heartView.setTranslationY(0.0f);
                    holder.heartView.setImageBitmap(bitmap);
                    holder.heartView.startAnimation(holder.heartAnimation);
                    holder.heartAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Parks the heart again and resets the shared AnimationSet so the same
                            // set can restart on the next like.
                            holder.heartView.setTranslationY(2000.0f);
                            animation.reset();
                        }

                    });
                    break;
                }
            }
            // Worked case: with 10 hearts all busy, one batch makes 15 and the next pass uses a
            // new heart. Once 30 exist and all are busy, the like is dropped.
            if (hasSpaceLeft || this.heartHolders.size() >= 30) {
                return;
            }
            addHeartViews();
        }

    }
    @Override
    public void release() {
        if (this.presenter != null) {
            this.presenter.onDetach();
        }
    }
    @Override
    public void onStart() {
        if (this.presenter != null) {
            this.presenter.onStart();
        }
    }
    @Override
    public void onStop() {
        if (this.presenter != null) {
            this.presenter.onStop();
        }
    }
    @Override
    public void onDetachedFromWindow() {
        // Cancels and clears every running animation so that, if the view is attached again, all
        // hearts read as idle and sit parked.
        for (HeartHolder holderview : heartHolders) {
            if (holderview.heartView.getAnimation() != null) {
                holderview.heartView.getAnimation().cancel();
                holderview.heartView.clearAnimation();
                holderview.heartView.setAnimation(null);
            }
            holderview.heartView.setTranslationY(2000.0f);
        }
        super.onDetachedFromWindow();
    }
    public final class HeartHolder {
        AnimationSet heartAnimation;
        ImageView heartView;
    }

    @Override
    public LikeContract.LikePresenter getPresenter() {
        return this.presenter;
    }
    @Override
    public void setPresenter(LikeContract.LikePresenter presenter) {
        this.presenter = presenter;
    }

}

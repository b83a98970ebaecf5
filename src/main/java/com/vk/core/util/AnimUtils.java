/*
 * Static animation helpers: shared interpolators with with* wrappers that attach one to an
 * Animator, builders for framework animators and support-library springs, small interpolation
 * arithmetic, and batch show/hide of views. Each with* wrapper sets the curve on the given
 * animator and returns that same object, so calls can be chained wherever an Animator is expected.
 * The only shared state is the interpolator constants, which animators read without changing.
 */
package com.vk.core.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.animation.DynamicAnimation;
import android.support.animation.FloatPropertyCompat;
import android.support.animation.SpringAnimation;
import android.support.animation.SpringForce;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.Property;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public final class AnimUtils {
    /**
     * Interpolators keep no per-animation state, so one instance of each serves every animator
     * configured below.
     */
    public static final AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    /**
     * Factor 2 doubles the curve's exponent: at half time the plain decelerate curve gives
     * 1-(1-0.5)^2 = 0.75 and this one 1-(1-0.5)^4 = 0.9375, while the strong accelerate curve
     * gives 0.5^4 = 0.0625 against the plain 0.25.
     */
    public static final DecelerateInterpolator decelerateStrongInterpolator = new DecelerateInterpolator(2.0F);
    public static final AccelerateInterpolator accelerateStrongInterpolator = new AccelerateInterpolator(2.0F);
    public static final FastOutSlowInInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    public static final LinearOutSlowInInterpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
    public static final FastOutLinearInInterpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
    /** The curve of the app's sliding panels and dialogs. */
    public static final FastOutSlowInInterpolator DEFAULT_INTERPOLATOR = fastOutSlowInInterpolator;

    /**
     * Linear from 1 at k = 0 to the value of to at k = 1; k = 0.5 with to = 2 gives 0.5 * 1 + 1 =
     * 1.5.
     */
    public static float calculateScale(float k, float from, float to)
    {
        return k * (to - 1.0F) + 1.0F;
    }

    // Fades from opaque white towards a fixed red; the colour arguments are not used.
    public static int fadeColor(float k, int colorBase, int colorTarget)
    {
        // Green and blue share one value: at k = 0 every channel is 255, and at k = 1 the result
        // is alpha 255, red 231, green and blue 67; k is meant to stay within 0..1, since outside
        // it a channel can leave 0..255 and its bits spill into the other channels.
        int channel = (int) (k * -188.0F) + 255;
        return channel | ((int) (0.0F * k) + 255 << 24 | (int) (-24.0F * k) + 255 << 16 | channel << 8);
    }

    public static Animator withDecelerate(Animator animator)
    {
        animator.setInterpolator(decelerateInterpolator);
        return animator;
    }

    public static Animator withOvershoot(Animator animator, float tension)
    {
        // Unlike the other wrappers this allocates an interpolator per call because the tension
        // varies; a higher tension overshoots the end value further before settling.
        animator.setInterpolator(new OvershootInterpolator(tension));
        return animator;
    }

    public static Animator playAfterFade(Animator animator, int fadeTime)
    {
        // This animator has no target or update listener, so it changes nothing and only fills
        // fadeTime milliseconds; playSequentially therefore starts animator after that pause, and
        // the caller must start the returned set, not animator.
        ValueAnimator fade = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
        fade.setDuration((long)fadeTime);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(new Animator[]{fade, animator});
        return animatorSet;
    }

    public static <T> ObjectAnimator createArgbAnimator(T target, Property<T, Integer> property, int... values)
    {
        // ofInt alone would interpolate the packed ARGB integer as one number, mixing bits across
        // channels, so the evaluator from ColorEvaluator.getInstance() replaces the default
        // integer evaluation.
        ObjectAnimator animator = ObjectAnimator.ofInt(target, property, values);
        animator.setEvaluator(ColorEvaluator.getInstance());
        return animator;
    }
    public static ValueAnimator animateStatusBarColor(Window window, int... colors)
    {
        // Window has no status bar colour setter below API 21, so older devices get an int
        // animator with no target, which runs but changes nothing.
        if (Build.VERSION.SDK_INT < 21)
        {
            return ValueAnimator.ofInt(colors);
        }
        else
        {
            return createArgbAnimator(new StatusBarHolder(window), StatusBarHolder.colorProperty, colors);
        }
    }

    @TargetApi(21)
    private static final class StatusBarHolder
    {
        public StatusBarHolder(Window window)
        {
            this.window = window;
            // setStatusBarColor only takes effect while the window draws system bar backgrounds,
            // so the flag is set when the holder is created, before any frame is animated.
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        public int getStatusBarColor()
        {
            return window.getStatusBarColor();
        }

        public void setStatusBarColor(int color)
        {
            window.setStatusBarColor(color);
        }

        private final Window window;
        /**
         * When only one colour is passed, ObjectAnimator reads the start colour through get; on
         * every frame it calls set with the evaluated colour.
         */
        public static final Property<StatusBarHolder, Integer> colorProperty = new Property(Integer.class, "color") {

            @Override
            public Object get(Object obj)
            {
                return Integer.valueOf(((StatusBarHolder)obj).getStatusBarColor());
            }

            @Override
            public void set(Object obj, Object value)
            {
                ((StatusBarHolder)obj).setStatusBarColor(((Integer)value).intValue());
            }
        };



    }

    public static SpringAnimation springFade(Object object, float x0, float y0, float x1)
    {
        // Springs alpha toward a final value of 0 with damping ratio 1 and stiffness 300, starting
        // from the property's current value.
        SpringAnimation anim = createSpring(object, DynamicAnimation.ALPHA, 0.0F, 1.0F, 300.0F);
        anim.setMinValue(0.0F);
        anim.setMaxValue(255F);
        return anim;
    }

    public static SpringAnimation springFadeDamped(Object object, float x0, float y0, float x1, float y1)
    {
        // Starts at 0 and springs toward 1 with damping ratio 1 and stiffness 1500.
        SpringAnimation anim = createSpringWithStart(object, DynamicAnimation.ALPHA, 0.0F, 1.0F, 1.0F, 1500F);
        anim.setMinValue(0.0F);
        anim.setMaxValue(1.0F);
        return anim;
    }

    public static SpringAnimation createSpring(Object object, FloatPropertyCompat floatPropertyCompat, float finalPos, float dampingRatio, float stiffness)
    {
        // This constructor creates a SpringForce already aimed at finalPos; getSpring returns that
        // force, so damping and stiffness are tuned on the spring the animation will use.
        SpringAnimation animation = new SpringAnimation(object, floatPropertyCompat, finalPos);
        SpringForce spring = animation.getSpring();
        spring.setDampingRatio(dampingRatio);
        spring.setStiffness(stiffness);
        return animation;
    }

    public static SpringAnimation createSpringWithStart(Object object, FloatPropertyCompat floatPropertyCompat, float startValue, float finalPos, float dampingRatio, float stiffness)
    {
        SpringAnimation animation = new SpringAnimation(object, floatPropertyCompat, finalPos);
        // Without a start value the animation reads the property's current value when started;
        // setting it makes every run begin at startValue.
        animation.setStartValue(startValue);
        SpringForce spring = animation.getSpring();
        spring.setDampingRatio(dampingRatio);
        spring.setStiffness(stiffness);
        return animation;
    }

    public static void startAll(DynamicAnimation... animations)
    {
        for (int i=0, s=animations.length; i<s; ++i)
        {
            animations[i].start();
        }
    }


    /**
     * Maps k from 0..1 onto 0.4..1.0: k = 0 gives 0.4, k = 0.5 gives 0.7 and k = 1 gives 1.0.
     */
    public static float easeFraction(float k, float mint, float maxt)
    {
        return 0.4f + k * (1.0f - 0.4f);
    }

    public static int lerpInt(float k, int minv, int maxv)
    {
        // The cast truncates toward zero: k = 0.5 from 10 to 15 gives 10 + (int) 2.5 = 12, and
        // when maxv is below minv the step is rounded toward minv.
        return minv + (int) (k * (maxv - minv));
    }

    public static void showViews(View... views)
    {
        for (int i=0, s=views.length; i<s; ++i)
        {
            if (views[i] != null)
            {
                // Alpha is zeroed before the view becomes visible, so the view takes part in
                // layout but stays unseen until its alpha is raised; null entries are skipped.
                views[i].setAlpha(0);
                views[i].setVisibility(View.VISIBLE);
            }
        }
    }

    public static Animator withAccelerate(Animator animator)
    {
        animator.setInterpolator(accelerateInterpolator);
        return animator;
    }

    public static void hideViews(View... views)
    {
        for (int i=0, s=views.length; i<s; ++i)
        {
            // GONE also removes the view from layout; alpha is left unchanged here, and showViews
            // resets it to 0 on the next show.
            if (views[i] != null)
                views[i].setVisibility(View.GONE);
        }
    }

    public static Animator withStrongDecelerate(Animator animator)
    {
        animator.setInterpolator(decelerateStrongInterpolator);
        return animator;
    }

    public static Animator withAccelerateDecelerate(Animator animator)
    {
        animator.setInterpolator(accelerateDecelerateInterpolator);
        return animator;
    }

    public static Animator withFastOutSlowIn(Animator animator)
    {
        animator.setInterpolator(fastOutSlowInInterpolator);
        return animator;
    }

    public static Animator withLinearOutSlowIn(Animator animator)
    {
        animator.setInterpolator(linearOutSlowInInterpolator);
        return animator;
    }

    public static Animator withOvershootDefault(Animator animator)
    {
        return withOvershoot(animator, 2.0F);
    }
}

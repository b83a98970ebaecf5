/*
 * Shows a content view in a PopupWindow in one of two modes fixed at construction. In keyboard
 * mode the popup sits where the soft keyboard would be, sized to a keyboard height and the host
 * width, and the host view may get bottom padding so its content stays above it; an open keyboard
 * taller than this controller's height is hidden first, and the popup appears once it closes. In
 * drop-down mode a fixed-size bubble with an arrow opens under an anchor view. A static per-host
 * counter is shared by every controller, and host layout and detach events re-position or hide the
 * popup.
 */
package com.vk.stickers.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.vk.core.util.DefaultWeakMap;
import com.vk.core.util.InputUtils;
import com.vk.core.util.Screen;
import com.vk.core.keyboard.KeyboardHeightProvider;
import com.vk.emoji.EmojiManager;
import com.vk.extensions.ViewExtKt;
import com.vk.stickers.StickerResources;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class KeyboardPopupController {

    /**
     * Fixed size of the drop-down bubble; keyboard mode sizes the popup from a keyboard height and
     * the host width instead.
     */
    public static final int POPUP_WIDTH = Screen.dp(350);
    public static final int POPUP_HEIGHT = Screen.dp(260);
    /**
     * Counts keyboard-mode popups shown per host view across all controllers, defaulting to 0,
     * with weak keys; hide uses it to decide when to reset the host padding.
     */
    private static final DefaultWeakMap<View, Integer> openCounts = new DefaultWeakMap<View, Integer>(0);
    /**
     * Used by the convenience constructors; reports the global keyboard height.
     */
    private static final KeyboardPopupController.HeightProvider defaultHeightProvider = new KeyboardPopupController.HeightProvider() {
        @Override
        public int getKeyboardHeight(){
            return KeyboardHeightProvider.INSTANCE.getKeyboardHeight();
        }
    };
    private final Activity activity;
    final View contentView;
    private final boolean asDropDown;
    private final InputMethodManager inputMethodManager;
    @NonNull
    private final HeightProvider heightProvider;
    /**
     * Main-thread handler for the delayed padding update; its whole queue is cleared before each
     * post, so it must hold nothing else.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    private final View hostView;
    private Window window;
    @Nullable
    private ViewTreeObserver viewTreeObserver;
    private DismissListener dismissListener;
    private PopupStateListener stateListener;
    private boolean adjustPadding = true;
    private PopupWindow popupWindow;
    private final Rect visibleFrame = new Rect();
    /**
     * Orientation and keyboard visibility recorded at show time; updatePosition hides the popup
     * when either differs.
     */
    private boolean lastOrientation = false;
    private boolean lastLandscape = false;
    /**
     * Animation for the next keyboard-mode show; showInstant sets it to 0 and showPopup restores
     * the default after use.
     */
    private int animationStyle = StickerResources.Anim.keyboard_pop_up_animation;
    private boolean outsideTouchable = true;

    /**
     * Scratch arrays for getLocationOnScreen, used to aim the bubble arrow at the anchor centre.
     */
    final int[] anchorLocation = new int[] {0, 0};
    final int[] decorLocation = new int[] {0, 0};
    View anchorView;
    private int bubbleColor;
    /**
     * Built while bubbleColor is still 0; show sets the real colour on its paint before each
     * drop-down show.
     */
    final ArrowBubbleDrawable background = new ArrowBubbleDrawable(bubbleColor);
    /**
     * True while preDrawListener is registered, so scheduleHideAnimation never registers it twice.
     */
    private boolean pendingPreDraw = false;
    /**
     * Listener waiting for the keyboard to close before showPopup; at most one is registered, and
     * hide removes it, cancelling that deferred show.
     */
    @Nullable
    private KeyboardHeightProvider.KeyboardListener pendingKeyboardListener;
    // Skips drawing until the delayed padding update has run
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            return false;
        }
    };
    /**
     * Re-positions the popup only when the host's left or bottom edge moved; other layout changes
     * are ignored.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (left != oldLeft || bottom != oldBottom) {
                updatePosition();
            }
        }
    };
    /**
     * Hides the popup once the host leaves its window, which also unregisters these listeners.
     */
    private final View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v){
        }

        @Override
        public void onViewDetachedFromWindow(View v){
            hide();
        }
    };

    /**
     * Uses drop-down mode when Screen.isTablet reports a tablet, keyboard mode otherwise.
     */
    public KeyboardPopupController(@NonNull Activity activity, @NonNull View hostView, @NonNull View contentView) {
        this(activity, hostView, contentView, Screen.isTablet(activity), defaultHeightProvider);
    }

    /**
     * As above, but a non-null window's decor view becomes the popup parent instead of the
     * activity's.
     */
    public KeyboardPopupController(@NonNull Activity activity, @NonNull View hostView, @NonNull View contentView, @Nullable Window window) {
        this(activity, hostView, contentView, window, Screen.isTablet(activity), defaultHeightProvider);
    }

    /**
     * Reached from every public constructor; a null window falls back to the activity's window,
     * whose decor view is the popup parent and the tree observer source.
     */
    private KeyboardPopupController(@NonNull Activity activity, @NonNull View hostView, @NonNull View contentView,
                                    @Nullable Window window, boolean isGlobalAutoKill, @NonNull HeightProvider heightProvider) {
        this.activity = activity;
        this.contentView = contentView;
        this.hostView = hostView;
        if (window == null)
            this.window = activity.getWindow();
        else
            this.window = window;
        inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        asDropDown = isGlobalAutoKill;
        this.heightProvider = heightProvider;
    }

    /**
     * adjustPadding is set after delegation; false leaves the host padding untouched and, before
     * Lollipop, puts the popup one keyboard height above the screen bottom when the keyboard is
     * visible.
     */
    public KeyboardPopupController(@NonNull Activity activity, @NonNull View hostView, @NonNull View contentView, boolean shouldAdjustPadding) {
        this(activity, hostView, contentView, Screen.isTablet(activity), defaultHeightProvider);
        this.adjustPadding = shouldAdjustPadding;
    }

    public KeyboardPopupController(@NonNull Activity activity, @NonNull View hostView, @NonNull View contentView,
                                   boolean asDropDown, @NonNull HeightProvider heightProvider) {
        this(activity, hostView, contentView, null, asDropDown, heightProvider);
    }

    /**
     * After delay milliseconds, sets the host bottom padding and clears the popup animation. With
     * delay 0 drawing is blocked first; the posted runnable still runs on a later loop pass and
     * lifts the block. Earlier pending runs are cancelled, so only the latest padding applies, and
     * popupWindow must already exist.
     */
    private void scheduleHideAnimation(final int padding, int delay) {
        if (delay == 0) {
            if (!pendingPreDraw) {
                pendingPreDraw = true;
                getTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getTreeObserver().removeOnPreDrawListener(preDrawListener);

                pendingPreDraw = false;
                if (adjustPadding) {
                    hostView.setPadding(0, 0, 0, padding);
                }
                // Clearing the style keeps later update calls, such as those from updatePosition,
                // from animating; hide restores it before dismissing.
                popupWindow.setAnimationStyle(0);
                popupWindow.update();
            }
        }, delay);
    }

    /**
     * Releases through EmojiManager each content view recorded by showPopup on this activity's
     * decor view, returning early when any link is null. The set has weak keys, so collected views
     * drop out.
     */
    public static void clearPopupTags(@Nullable Activity activity) {
        if (activity == null)
            return;
        Window window = activity.getWindow();
        if (window == null)
            return;
        View decorView = window.getDecorView();
        if (decorView == null)
            return;
        Set<View> tag = (Set<View>) decorView.getTag(StickerResources.Id.keyboard_popup_tag);
        if (tag == null)
            return;
        for (View v : tag) {
            EmojiManager.release(v);
        }
    }

    /**
     * Keyboard-mode show, reached from show directly or after the keyboard closes; show creates
     * popupWindow before either path.
     */
    private void showPopup(){
        if (popupWindow == null)
            throw new IllegalStateException();

        openCounts.put(hostView, openCounts.get(hostView) + 1);
        View decorView = window.getDecorView();
        // Records contentView in a weak set tagged on the decor view, created on first use, for
        // clearPopupTags.
        Set<View> tag = (Set<View>) decorView.getTag(StickerResources.Id.keyboard_popup_tag);
        if (tag == null)
            tag = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
        tag.add(contentView);
        decorView.setTag(StickerResources.Id.keyboard_popup_tag, tag);

        int keyboardHeight = heightProvider.getKeyboardHeight();
        // With the keyboard still open the popup appears unanimated with padding 0, applied at
        // once; otherwise it animates and a padding of one keyboard height follows after 160 ms,
        // e.g. height 700 gives padding 700 at 160 ms. showInstant also gives delay 0 but keeps
        // that padding.
        boolean isEmojiStub = KeyboardHeightProvider.INSTANCE.isKeyboardVisible();
        int animStyle = isEmojiStub ? 0 : animationStyle;
        int showDelay = animStyle == 0 ? 0 : 160;
        int padding = isEmojiStub ? 0 : keyboardHeight;

        popupWindow.setHeight(View.MeasureSpec.makeMeasureSpec(keyboardHeight, View.MeasureSpec.EXACTLY));
        popupWindow.setWidth(View.MeasureSpec.makeMeasureSpec(hostView.getWidth(), View.MeasureSpec.EXACTLY));

        View popupParent = window.getDecorView();
        popupWindow.setAnimationStyle(animStyle);
        // Placed at the parent's left edge with its top at calculateYOffset.
        popupWindow.showAtLocation(popupParent, Gravity.TOP | Gravity.START, 0, calculateYOffset());
        // Restored so the 0 from showInstant affects only this show.
        animationStyle = StickerResources.Anim.keyboard_pop_up_animation;

        // Keyboard visibility at show, compared later in updatePosition.
        lastLandscape = isEmojiStub;
        scheduleHideAnimation(padding, showDelay);

        if (stateListener != null)
            stateListener.onStateChanged(isEmojiStub, this);
    }

    /**
     * Top of the keyboard-mode popup. From Lollipop it uses the host's visible frame: with the
     * keyboard showing, the frame bottom itself; otherwise bottom minus this controller's height,
     * e.g. 1800 and 700 give 1100. Earlier versions start from the screen height, and with the
     * keyboard showing subtract the height only when adjustPadding is false.
     */
    private int calculateYOffset(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hostView.getWindowVisibleDisplayFrame(visibleFrame);
            return KeyboardHeightProvider.INSTANCE.isKeyboardVisible() ?
                    visibleFrame.bottom :
                    visibleFrame.bottom - heightProvider.getKeyboardHeight();
        } else {
            return KeyboardHeightProvider.INSTANCE.isKeyboardVisible() ?
                    Screen.height() - (adjustPadding ? 0 : heightProvider.getKeyboardHeight()) :
                    Screen.height() - heightProvider.getKeyboardHeight();
        }
    }

    /**
     * An observer dies when the hierarchy changes, so the cached one is reused only while alive
     * and is otherwise fetched again from the decor view.
     */
    private ViewTreeObserver getTreeObserver() {
        if (viewTreeObserver != null && viewTreeObserver.isAlive())
            return viewTreeObserver;
        viewTreeObserver = window.getDecorView().getViewTreeObserver();
        return viewTreeObserver;
    }

    public final void toggle() {
        if (isShowing())
            hide();
        else
            show();
    }

    /**
     * Used only in drop-down mode, where show dereferences the anchor, so set it before show; the
     * colour reaches the bubble at the next show.
     */
    public final void setAnchor(@Nullable View anchor, int bubbleColor) {
        this.anchorView = anchor;
        this.bubbleColor = bubbleColor;
    }

    public final void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public final void setStateListener(PopupStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Takes effect at the next drop-down show.
     */
    public final void disableOutsideTouch(boolean disable) {
        this.outsideTouchable = !disable;
    }

    /**
     * Skips the show animation once; with the keyboard closed this also makes the padding update
     * immediate.
     */
    public final void showInstant() {
        this.animationStyle = 0;
        show();
    }

    public final void show() {
        if (isShowing())
            return;
        handler.removeCallbacks(null);

        View attachedView = window.getDecorView();

        // Before the decor view is attached, show is deferred and retried once on attachment.
        if (!attachedView.isAttachedToWindow()) {
            ViewExtKt.onAttachedOnce(attachedView, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    show();
                    return Unit.INSTANCE;
                }
            });
            return;
        }
        // Created once per controller and reused; its dismiss listener reads dismissListener at
        // dismissal time, so later setDismissListener calls still apply.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (dismissListener != null)
                        dismissListener.onDismiss();
                }
            });
        }
        // Recorded for updatePosition, together with host layout and detach listeners that hide
        // removes.
        lastOrientation = Screen.isLandscape(activity);
        hostView.addOnLayoutChangeListener(layoutChangeListener);
        hostView.addOnAttachStateChangeListener(attachStateListener);

        if (asDropDown) {
            if (popupWindow == null)
                throw new IllegalStateException();
            popupWindow.setAnimationStyle(-1);
            popupWindow.setWidth(POPUP_WIDTH);
            popupWindow.setHeight(POPUP_HEIGHT);
            background.paint.setColor(bubbleColor);
            popupWindow.setBackgroundDrawable(background);
            popupWindow.setOutsideTouchable(this.outsideTouchable);

            // Centres the bubble under the anchor: a 350 dp popup under a 50 dp anchor gets x
            // offset -(175 - 25) = -150 dp.
            popupWindow.showAsDropDown(anchorView, -(popupWindow.getWidth() / 2 - anchorView.getWidth() / 2), 0);

            anchorView.getLocationOnScreen(anchorLocation);
            window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            if (popupWindow.getHeight() > visibleFrame.height()) {
                // Not enough visible space for the popup: hide the soft keyboard
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }

            // After the first layout, aims the arrow at the anchor centre in the popup root's
            // coordinates, shifted left by 3 dp; setArrowPosition then adds the bubble padding.
            ViewExtKt.onPreDrawOnce(contentView, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    anchorView.getLocationOnScreen(anchorLocation);
                    contentView.getRootView().getLocationOnScreen(decorLocation);
                    background.setArrowPosition(anchorLocation[0] - decorLocation[0] + anchorView.getWidth() / 2 - Screen.dp(3));
                    hostView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    return Unit.INSTANCE;
                }
            });

            return;
        }

        // The keyboard is hidden first only when it is open and this controller's height is below
        // the global one, e.g. global 800 and 700 here waits for the close; equal heights show at
        // once.
        int keyboardHeight = KeyboardHeightProvider.INSTANCE.getKeyboardHeight();
        boolean hidingKeyboard = KeyboardHeightProvider.INSTANCE.isKeyboardVisible() &&
                heightProvider.getKeyboardHeight() < keyboardHeight;
        if (hidingKeyboard) {
            InputUtils.hideKeyboard((Context) activity);
            // Replaces any earlier waiting listener so one keyboard close triggers a single
            // showPopup.
            if (pendingKeyboardListener != null)
                KeyboardHeightProvider.INSTANCE.removeListener(pendingKeyboardListener);
            pendingKeyboardListener = new KeyboardHeightProvider.KeyboardListener() {
                @Override
                public void onKeyboardShown() {
                }

                @Override
                public void onKeyboardHidden() {
                    // Removes itself so later keyboard closes don't show the popup again.
                    KeyboardHeightProvider.INSTANCE.removeListener(this);
                    pendingKeyboardListener = null;
                    showPopup();
                }
            };
            KeyboardHeightProvider.INSTANCE.addListener(pendingKeyboardListener);
        } else {
            showPopup();
        }
    }

    /**
     * In keyboard mode only: if orientation or keyboard visibility changed since show, the popup
     * is hidden; otherwise it is resized to the screen width and current height at a new y offset,
     * and the padding is re-applied with drawing blocked until it lands.
     */
    public final void updatePosition() {
        if (asDropDown)
            return;

        if (!isShowing())
            return;

        boolean landscapeNow = KeyboardHeightProvider.INSTANCE.isKeyboardVisible();
        int keyboardHeight = heightProvider.getKeyboardHeight();
        boolean orientationChanged = lastOrientation != Screen.isLandscape(activity);
        boolean keyboardModeChanged = lastLandscape != landscapeNow;
        if (keyboardModeChanged || orientationChanged) {
            hide();
        } else {
            popupWindow.update(0, calculateYOffset(), Screen.width(), keyboardHeight);
            scheduleHideAnimation(landscapeNow ? 0 : keyboardHeight, 0);
            lastOrientation = Screen.isLandscape(activity);
        }
    }

    public final boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public final void hide() {
        // Runs even when nothing is showing, so a show still waiting for the keyboard to close is
        // cancelled.
        if (pendingKeyboardListener != null) {
            KeyboardHeightProvider.INSTANCE.removeListener(pendingKeyboardListener);
            pendingKeyboardListener = null;
        }
        if (!isShowing())
            return;

        // The draw block may sit on the cached observer or the host's, so both are cleared along
        // with the queued padding update.
        getTreeObserver().removeOnPreDrawListener(preDrawListener);

        pendingPreDraw = false;
        handler.removeCallbacksAndMessages(null);
        hostView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        hostView.removeOnLayoutChangeListener(layoutChangeListener);
        hostView.removeOnAttachStateChangeListener(attachStateListener);

        // Restores the animation that scheduleHideAnimation cleared, so the dismissal animates.
        popupWindow.setAnimationStyle(StickerResources.Anim.keyboard_pop_up_animation);
        popupWindow.update();

        popupWindow.dismiss();
        // Makes getTreeObserver fetch a fresh observer next time.
        viewTreeObserver = null;
        // Drop-down popups take no part in the host count, padding reset or state callbacks.
        if (asDropDown)
            return;
        // Decrements this host's shared count; the padding reset to 0, with its draw block, runs
        // only when put returns 1.
        boolean keyboardWillBeShown = openCounts.put(hostView, openCounts.get(hostView) - 1) == 1;
        if (keyboardWillBeShown) {
            scheduleHideAnimation(0, 0);
        }

        if (stateListener != null)
            stateListener.onHidden(this);
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Supplies the height that sets the keyboard-mode popup size and padding and, compared with
     * the global height, decides whether show hides the keyboard first.
     */
    public interface HeightProvider {
        int getKeyboardHeight();
    }

    /**
     * onStateChanged gets, after each keyboard-mode show, whether the keyboard was open; onHidden
     * follows each keyboard-mode hide.
     */
    public interface PopupStateListener {
        void onStateChanged(boolean showing, KeyboardPopupController controller);
        void onHidden(KeyboardPopupController controller);
    }

    /**
     * Bubble background with a downward arrow on its bottom edge. The body and arrow are drawn
     * with a shadowed paint into a bitmap cache, rebuilt when the bounds size changes or the arrow
     * moves, and draw copies that cache to the canvas in four edge strips.
     */
    static final class ArrowBubbleDrawable extends Drawable {
        private static final int PADDING = Screen.dp(5);
        private static final int ARROW_HEIGHT = Screen.dp(7);
        private Bitmap cache = null;
        private int arrowX = 200;
        private final Rect bounds = new Rect();
        private Paint paint = new Paint();

        public ArrowBubbleDrawable(int color) {
            super();
            paint.setColor(color);
            paint.setShadowLayer(Screen.dp(4), 0f, Screen.dp(1), 0x55000000);
            paint.setAntiAlias(true);
        }

        /**
         * arrowX is measured from the drawable's left edge; PADDING is added and the cache dropped
         * so the next draw rebuilds it.
         */
        public final void setArrowPosition(int arrowX) {
            this.arrowX = arrowX + PADDING;

            cache = null;
        }

        @Override
        public void draw(Canvas canvas) {
            copyBounds(bounds);

            if (cache == null || bounds.width() != cache.getWidth() || bounds.height() != cache.getHeight()) {
                cache = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                Canvas tmpCanvas = new Canvas(cache);

                Rect tmp = new Rect(bounds);
                tmp.offsetTo(0, 0);

                // Leaves a PADDING margin on every side and an extra ARROW_HEIGHT band below; with
                // 10 px and 14 px, bounds 700 by 520 give a body from x 10 to 690 and y 10 to 496.
                tmp.inset(PADDING, PADDING);
                tmp.bottom -= ARROW_HEIGHT;

                Path path = new Path();
                path.addRect(new RectF(tmp), Path.Direction.CW);

                // Triangle centred on arrowX, 2 × ARROW_HEIGHT wide at its base on the body's
                // bottom edge, tip ARROW_HEIGHT lower.
                path.moveTo(arrowX - ARROW_HEIGHT, tmp.bottom);
                path.lineTo(arrowX, tmp.bottom + ARROW_HEIGHT);
                path.lineTo(arrowX + ARROW_HEIGHT, tmp.bottom);
                path.close();

                tmpCanvas.drawPath(path, paint);
            }
            // Top
            canvas.drawBitmap(cache, new Rect(0, 0, bounds.width(), PADDING),
                    new Rect(bounds.left, bounds.top, bounds.right, bounds.top + PADDING), paint);
            // Bottom
            canvas.drawBitmap(cache, new Rect(0, bounds.height() - PADDING - ARROW_HEIGHT, bounds.width(), bounds.height()),
                    new Rect(bounds.left, bounds.bottom - PADDING - ARROW_HEIGHT, bounds.right, bounds.bottom), paint);
            // Left
            canvas.drawBitmap(cache, new Rect(0, PADDING, PADDING, bounds.bottom - PADDING - ARROW_HEIGHT),
                    new Rect(bounds.left, bounds.top + PADDING, bounds.left + PADDING, bounds.bottom - PADDING - ARROW_HEIGHT), paint);
            // Right
            canvas.drawBitmap(cache, new Rect(bounds.width() - PADDING, PADDING, bounds.width(), bounds.bottom - PADDING - ARROW_HEIGHT),
                    new Rect(bounds.right - PADDING, bounds.top + PADDING, bounds.right, bounds.bottom - PADDING - ARROW_HEIGHT), paint);
        }

        @Override
        public void setAlpha(int alpha) {
            /* Do nothing */
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            /* Do nothing */
        }

        @Override
        public int getOpacity() {
            return -3/*PixelFormat.TRANSLUCENT*/;
        }

        @Override
        public boolean getPadding(Rect padding) {
            // Insets popup content by PADDING on each side plus ARROW_HEIGHT at the bottom so it
            // stays off the arrow; 10 px and 14 px give a bottom inset of 24 px.
            padding.set(PADDING, PADDING, PADDING, PADDING + ARROW_HEIGHT);
            return true;
        }
    }
}

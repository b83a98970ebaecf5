/*
 * Lays out a full-screen media viewer in which the child with id drag can be dragged vertically to
 * dismiss it. As the child leaves the center, the black background, the scrims, the toolbar and
 * the bottom panel fade with it. The drag helper handles touches, and its callback decides on
 * release whether to dismiss, settle off-screen or return to center. computeScroll runs the settle
 * animation and records the final offset, which onLayout reapplies so a relayout keeps the dragged
 * position. Window insets become margins on the toolbar and bottom panel.
 */
package com.renrero.next.gifs;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.renrero.next.R;
import com.renrero.next.ui.widget.ViewDragHelper2;

import me.brasavel.appkit.c.ViewHelper;

public final class GifRootLayout extends FrameLayout {
	/**
	 * Limits dragging to dragView, moving vertically only, and turns release speed and position
	 * into a dismiss or a settle.
	 */
	final ViewDragHelper2.ViewDragHelperCallback dragCallback = new  ViewDragHelper2.ViewDragHelperCallback() {

		// True from capture until release, so onDismiss cannot fire while a finger still holds the
		// view.
		boolean capturedDragView;

		@Override
		public final boolean canCaptureView(View child, int pointerId) {
			return capturedDragView = child == dragView;
		}

		@Override
		public final void onViewReleased(View releasedChild, float xvel, float yvel) {
			// The view's vertical center as a fraction of layout height. With height 1000, top 600
			// and view height 400, the center is 800, giving 0.8, which is over 0.75, so this is a
			// downward dismiss.
			float percentage=(releasedChild.getTop()+(releasedChild.getHeight()>>1))/(float)getHeight();
			capturedDragView = false;
			// A downward fling, or a still release below three quarters.
			if (yvel > 0 || (yvel == 0 && percentage > 0.75f)) {
				if(navigationProvider != null && navigationProvider.isEnabled()) {
					dispatchBackPress();
				} else {
					// Sets the top at the layout height, so the view ends fully below the screen.
					dragHelper.settleCapturedViewAt(releasedChild.getLeft(), getHeight());
				}
			} else if (yvel < 0 || (yvel == 0 && percentage < 0.25f)) {
				if(navigationProvider != null && navigationProvider.isEnabled()) {
					dispatchBackPress();
				} else {
					// A negative top equal to the view height places it fully above the screen.
					dragHelper.settleCapturedViewAt(releasedChild.getLeft(), -releasedChild.getHeight());
				}
			} else {
				// Centers the view: with layout 1000 and view 400, the top goes to (1000 - 400) >>
				// 1 = 300.
				dragHelper.settleCapturedViewAt(releasedChild.getLeft(), (getHeight() - releasedChild.getHeight()) >> 1);
			}
			invalidate();
		}

		@Override
		public final int clampHorizontal(View child, int left) {
			return child.getLeft();
		}

		@Override
		public final int clampVertical(View child, int top) {
			// The top is kept between getPaddingTop() - height and getHeight(), so the view can
			// just leave either edge.
			return Math.min(Math.max(top, getPaddingTop() - child.getHeight()), getHeight());
		}

		@Override
		public final int getHorizontalDragRange() {
			return getWidth();
		}

		@Override
		public final void onViewPositionChanged(View changedView, int left, int top, int dx ) {
			// Alpha is 1 when the view is centered and 0 when it is fully off either edge. With
			// layout 1000 and view 400, top 300 gives 700 / 1400 = 0.5 and alpha 1, while top 1000
			// gives 1400 / 1400 = 1 and alpha 0.
			float alpha = 1.0f-Math.abs(0.5f-((float)top+changedView.getHeight())/(getHeight()+changedView.getHeight()))*2.0f;
			setBackgroundAlpha((int)(alpha*255));
			// Fires only once the view has settled fully off-screen after release, not during a
			// finger drag.
			if (alpha == 0.0f && !capturedDragView && navigationProvider != null)
				navigationProvider.onDismiss();
			invalidate();
		}
	};
	final ViewDragHelper2 dragHelper;
	final Paint paint = new Paint();
	/**
	 * Reused by draw for getLocationOnScreen, so no array is allocated each frame.
	 */
	final int[] location = new int[2];
	final Drawable topScrim;
	final Drawable bottomScrim;
	View dragView;
	View toolbarView;
	View bottomPanel;
	GifNavigationHandler navigationProvider;
	View.OnKeyListener keyListener;
	/**
	 * Last settled position of dragView, which onLayout reapplies after the normal layout pass.
	 */
	int dragOffsetX;
	int dragOffsetY;
	/**
	 * Fetched from the handler on the first enabled draw and kept while it stays non-null.
	 */
	@Nullable
	Rect clipBounds;

	public GifRootLayout(Context context) {
		super(context);
		dragHelper = ViewDragHelper2.create(this, 5000, dragCallback);
		dragHelper.setMinVelocity((float) ViewHelper.dp(400.0F));
		setWillNotDraw(true);
		topScrim = getResources().getDrawable(R.drawable.scrim_top);
		bottomScrim = getResources().getDrawable(R.drawable.scrim_bottom);
		paint.setColor(0xffffffff);
		// On API 20 and newer, the layout extends behind the system bars, and the insets arrive
		// through dispatchApplyWindowInsets.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			setFitsSystemWindows(true);
			setClipChildren(false);
			setClipToPadding(false);
			setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	public GifRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper2.create(this, 5000, dragCallback);
		dragHelper.setMinVelocity((float) ViewHelper.dp(400.0F));
		setWillNotDraw(true);
		topScrim = getResources().getDrawable(R.drawable.scrim_top);
		bottomScrim = getResources().getDrawable(R.drawable.scrim_bottom);
		paint.setColor(0xffffffff);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			setFitsSystemWindows(true);
			setClipChildren(false);
			setClipToPadding(false);
			setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	public GifRootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dragHelper = ViewDragHelper2.create(this, 5000, dragCallback);
		dragHelper.setMinVelocity((float) ViewHelper.dp(400.0F));
		setWillNotDraw(true);
		topScrim = getResources().getDrawable(R.drawable.scrim_top);
		bottomScrim = getResources().getDrawable(R.drawable.scrim_bottom);
		paint.setColor(0xffffffff);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			setFitsSystemWindows(true);
			setClipChildren(false);
			setClipToPadding(false);
			setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GifRootLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		dragHelper = ViewDragHelper2.create(this, 5000, dragCallback);
		dragHelper.setMinVelocity((float) ViewHelper.dp(400.0F));
		setWillNotDraw(true);
		topScrim = getResources().getDrawable(R.drawable.scrim_top);
		bottomScrim = getResources().getDrawable(R.drawable.scrim_bottom);
		paint.setColor(0xffffffff);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			setFitsSystemWindows(true);
			setClipChildren(false);
			setClipToPadding(false);
			setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	final void dispatchBackPress() {
		// Goes through this view's dispatchKeyEvent, so the key listener sees the back key first.
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		dragHelper.processTouchEvent(ev);
		// Always claims the event, so the helper keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public final void computeScroll() {
		// Each frame advances the settle animation. Once it ends, the resting position is saved
		// for onLayout.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			dragOffsetX = dragView.getLeft();
			dragOffsetY = dragView.getTop();
		}
	}

	@Override
	public final void setOnKeyListener(View.OnKeyListener l) {
		super.setOnKeyListener(l);
		this.keyListener = l;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// The listener can consume the event. Otherwise normal dispatch runs.
		return (keyListener != null && keyListener.onKey(this, event.getKeyCode(), event)) || super.dispatchKeyEvent(event);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public final WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
		((ViewGroup.MarginLayoutParams) toolbarView.getLayoutParams()).topMargin = insets.getSystemWindowInsetTop();
		((ViewGroup.MarginLayoutParams) bottomPanel.getLayoutParams()).bottomMargin = insets.getSystemWindowInsetBottom();
		return insets;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
		// Consumes the insets, so no view handles them again after this.
		return insets.consumeSystemWindowInsets();
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// These views are looked up on attach, and layout, drawing and the drag code dereference
		// them later.
		dragView = findViewById(R.id.drag);
		toolbarView = findViewById(R.id.toolbar);
		bottomPanel = findViewById(R.id.photo_viewer_bottom_panel);
		// Gives the layout a background drawable whose alpha setBackgroundAlpha can change.
		setBackgroundColor(0xff000000);
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		dragView.offsetLeftAndRight(dragOffsetX);
		dragView.offsetTopAndBottom(dragOffsetY);
	}

	@Override
	public final void draw(Canvas canvas) {
		if(navigationProvider != null && navigationProvider.isEnabled()){
			if(clipBounds == null){
				clipBounds = navigationProvider.getClipRect();
				int[] padding = navigationProvider.getInsetPadding();
				if(clipBounds != null && padding != null){
					clipBounds.top += padding[0];
					clipBounds.bottom -= padding[1];
				}
			}

			getLocationOnScreen(location);

			canvas.save();
			// Moving the canvas up by the view's screen y lets clip bounds given in screen
			// coordinates draw at the right place. The clip keeps the white rectangle within the
			// padded area.
			canvas.translate(0, -location[1]);
			canvas.clipRect(0, getPaddingTop(), canvas.getWidth(), canvas.getHeight()-getPaddingBottom());
			if(clipBounds != null)
				canvas.drawRect(clipBounds, paint);
			canvas.restore();
		}
		super.draw(canvas);
	}

	@Override
	protected final boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == toolbarView) {
			// Each scrim is drawn just before its child, so it sits behind the toolbar or panel
			// and reaches the screen edge.
			topScrim.setBounds(0, 0, getWidth(), toolbarView.getBottom());
			topScrim.draw(canvas);
		}
		if (child == bottomPanel) {
			bottomScrim.setBounds(0, bottomPanel.getTop(), getWidth(), getHeight());
			bottomScrim.draw(canvas);
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	public final int getBackgroundAlpha() {
		Drawable br = getBackground();
		// Returns 0 when there is no background.
		return br != null ? br.getAlpha() : 0;
	}

	public final void setBackgroundAlpha(int alpha) {
		Drawable br = getBackground();
		// Without a background nothing fades, including the scrims and bars.
		if(br != null){
			br.setAlpha(alpha);
			topScrim.setAlpha(alpha);
			bottomScrim.setAlpha(alpha);
			bottomPanel.setAlpha(alpha / 255.0f);
			toolbarView.setAlpha(alpha / 255.0f);
		}
	}

	public final void setNavigationProvider(@Nullable GifNavigationHandler navigationProvider){
		this.navigationProvider = navigationProvider;
	}

	/**
	 * Tells the layout whether to use the handler's back-press and clip-rectangle paths. It
	 * supplies the clip rectangle and, as two values, the top and bottom insets trimmed from it,
	 * and it hears onDismiss.
	 */
	public interface GifNavigationHandler {
		boolean isEnabled();
		void onDismiss();
		@Nullable
		Rect getClipRect();
		@Size(2)
		@Nullable
		int[] getInsetPadding();
	}
}

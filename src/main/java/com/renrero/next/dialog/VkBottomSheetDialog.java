/*
 * AppCompatDialog that wraps its content in an inflated CoordinatorLayout containing a bottom
 * sheet driven by VkBottomSheetBehavior. Every setContentView variant goes through
 * createContentView. That method builds the layout, adds the content and any stored header and
 * footer, and wires up touch-outside and accessibility dismissal. The sheet callback fades the
 * toolbar in and the header out near full expansion, keeps the footer on the visible bottom edge,
 * and cancels the dialog when the sheet reaches the hide state. The setters store their values and
 * apply them to the views once those exist. The sheet state is saved in onStop and restored in
 * onStart.
 */
package com.renrero.next.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import com.vk.core.ui.VkBottomSheetBehavior;
import com.vk.core.util.Screen;
import com.renrero.next.R;

/**
 * Dialog styled as a bottom sheet.
 */
public final class VkBottomSheetDialog extends AppCompatDialog {
    /**
     * Mirrors the Dialog cancelable flag. It also controls whether the sheet is hideable, whether
     * a tap outside cancels, and whether an accessibility dismiss action is offered.
     */
    boolean cancelable = true;
    private ViewGroup bottomSheetView;
    private VkBottomSheetBehavior<ViewGroup> behavior;
    private boolean canceledOnTouchOutside = true;
    /**
     * Once true, canceledOnTouchOutside is no longer read from the theme.
     */
    private boolean touchOutsideLoaded;
    private View headerView;
    private String title = "";
    private Toolbar toolbar;
    private int maxWidth;
    /**
     * -1 means unset. Only positive values reach the behavior, with the action bar height added.
     */
    private int peekHeight = -1;
    private View footerView;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout contentContainer;
    private View headerShadow;
    private View headerBackground;
    /**
     * State passed to the behavior in onStart. It is replaced with the behavior's current state in
     * onStop, so a reshown dialog opens the way it was left.
     */
    private int sheetState = 4;
    /**
     * Any value of zero or below makes onStateChanged use 5 as the hide state.
     */
    private int hideState = -1;

    public VkBottomSheetDialog(@NonNull Context context) {
        this(context, 0);
    }

    public VkBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, resolveThemeResId(context, theme));
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * An explicit theme wins. For 0, the theme's bottomSheetDialogTheme attribute is used if it
     * resolves, and the design library's light bottom sheet style otherwise.
     */
    private static int resolveThemeResId(Context context, int themeId) {
        if (themeId == 0) {
            TypedValue outValue = new TypedValue();

            if (context.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, outValue, true)) {
                return outValue.resourceId;
            } else {
                return R.style.Theme_Design_Light_BottomSheetDialog;
            }
        } else {
            return themeId;
        }
    }

    /**
     * Uses layoutResId only when no view was passed. One of the two must therefore yield a view,
     * because contentView is dereferenced below.
     */
    private View createContentView(int layoutResId, View contentView, ViewGroup.LayoutParams params) {
        coordinatorLayout = (CoordinatorLayout) View.inflate(getContext(), R.layout.dialog_bottom_sheet, null);
        toolbar = (Toolbar) coordinatorLayout.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_cancel_20)));
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(toolbar.getContext(), R.color.picker_dark_icon), PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationOnClickListener(new BottomSheetCloseListener(this));
        toolbar.setTitle(title);
        // The toolbar starts hidden and only onSlide makes it visible.
        toolbar.setVisibility(View.INVISIBLE);

        if (layoutResId != 0 && contentView == null) {
            contentView = getLayoutInflater().inflate(layoutResId, coordinatorLayout, false);
        }

        bottomSheetView = (ViewGroup) coordinatorLayout.findViewById(R.id.design_bottom_sheet);
        headerBackground = bottomSheetView.findViewById(R.id.header_background);
        headerShadow = bottomSheetView.findViewById(R.id.header_shadow);
        contentContainer = (FrameLayout) coordinatorLayout.findViewById(R.id.fl_container);

        // A white container backs the content only when the content has no background of its own.
        if (contentView.getBackground() == null) {
            contentContainer.setBackgroundColor(ContextCompat.getColor(contentView.getContext(), R.color.white));
        }
        // A footer or header still attached to a previous layout is moved into this one.
        if (footerView != null) {
            removeFromParent(footerView);
            coordinatorLayout.addView(footerView);
        }
        if (headerView != null) {
            removeFromParent(headerView);
            addHeaderView(headerView);
        }
        // The behavior is created fresh for each content view; stored peek height and max width
        // are applied now that the views exist.
        behavior = VkBottomSheetBehavior.from(bottomSheetView);
        behavior.setCallback(sheetCallback);
        behavior.setHideable(cancelable);
        updatePeekHeight();
        updateWidth();
        if (params == null) {
            // Index 0 places the content beneath any other children of the container.
            contentContainer.addView(contentView, 0);
        } else {
            contentContainer.addView(contentView, 0, params);
        }

        coordinatorLayout.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // A tap on the outside area cancels only while the dialog is cancelable and
                // showing and close-on-touch-outside is on. That last setting is read from the
                // theme lazily.
                if (cancelable
                    && VkBottomSheetDialog.this.isShowing()
                    && VkBottomSheetDialog.this.loadCanceledOnTouchOutside()) {
                        cancel();
                }

            }
        });
        ViewCompat.setAccessibilityDelegate(bottomSheetView, new AccessibilityDelegateCompat() {
            public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // A dismiss action is offered to accessibility services only while the dialog is
                // cancelable; otherwise the request goes to the default handling.
                if (cancelable) {
                    info.addAction(AccessibilityNodeInfo.ACTION_DISMISS);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }

            }

            public final boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == AccessibilityNodeInfo.ACTION_DISMISS) {
                    if (cancelable) {
                        VkBottomSheetDialog.this.cancel();
                        return true;
                    }
                }

                return super.performAccessibilityAction(host, action, args);
            }
        });
        return coordinatorLayout;
    }

    /**
     * Example: peekHeight 300 with a 168 px action bar sets a peek of 468 px. Does nothing before
     * the behavior exists or while peekHeight is not positive.
     */
    private void updatePeekHeight() {
        if (behavior != null) {
            if (peekHeight > 0) {
                int actionBarHeight = getActionBarHeight();
                behavior.setPeekHeight(peekHeight + actionBarHeight);
            }
        }
    }

    private VkBottomSheetBehavior.BottomSheetCallback sheetCallback = new VkBottomSheetBehavior.BottomSheetCallback() {
        public final void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Below an offset of 0.8, or with an empty title, the toolbar stays hidden and the
            // header fully visible. Above 0.8, ratio maps 0.8–1.0 onto 0–1: an offset of 0.9 gives
            // about 0.5, so the toolbar and header are each half transparent.
            if (slideOffset < 0.8F || title.isEmpty()) {
                toolbar.setAlpha(0);
                toolbar.setVisibility(View.INVISIBLE);

                if (headerView != null) {
                    headerView.setAlpha(1);
                    headerView.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        headerShadow.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                float ratio = (slideOffset - 0.8F) / 0.19999999F;
                toolbar.setAlpha(ratio);
                toolbar.setVisibility(View.VISIBLE);

                if (headerView != null) {
                    headerView.setAlpha(1 - ratio);
                    // The header is hidden once ratio reaches 1 at full expansion. The
                    // pre-Lollipop shadow is shown only while ratio is above 0.
                    headerView.setVisibility(ratio >= 1 ? View.INVISIBLE : View.VISIBLE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        headerShadow.setVisibility(ratio == 0 ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            }

            if (footerView != null) {
                // How far the footer's bottom would fall below the coordinator, given the sheet's
                // top. Example: coordinator 1000, footer 100, sheet top 950 gives 50, so the
                // footer moves down 50 px with the sheet. A top of 500 gives a negative value, so
                // the offset is reset to 0.
                int marginBottom = bottomSheet.getTop() + footerView.getHeight() - coordinatorLayout.getHeight();

                if (marginBottom > 0) {
                    footerView.setTranslationY(marginBottom);
                } else {
                    footerView.setTranslationY(0);
                }
            }

        }

        public final void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Uses the configured hide state when it is positive, and 5 otherwise. Reaching that
            // state cancels the dialog.
            int hideStateReal = hideState > 0 ? hideState : 5;

            if (newState == hideStateReal) {
                cancel();
            }

        }
    };

    /**
     * Reads windowCloseOnTouchOutside from the theme once, defaulting to true. A call to
     * setCanceledOnTouchOutside overrides it and skips the read.
     */
    private boolean loadCanceledOnTouchOutside() {
        if (!touchOutsideLoaded) {
            TypedArray obtainStyledAttributes = getContext()
                .obtainStyledAttributes(new int[] {android.R.attr.windowCloseOnTouchOutside});
            canceledOnTouchOutside = obtainStyledAttributes.getBoolean(0, true);
            obtainStyledAttributes.recycle();

            touchOutsideLoaded = true;
        }

        return canceledOnTouchOutside;
    }

    /**
     * Resolves the theme's actionBarSize to pixels, or returns 0 if the attribute is missing.
     */
    private int getActionBarHeight() {
        int actionBarSizeTV = 0;

        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarSizeTV = TypedValue.complexToDimensionPixelSize(tv.data, getContext().getResources().getDisplayMetrics());
        }
        return actionBarSizeTV;
    }

    private void updateWidth() {
        // Applies only when maxWidth is positive and the screen is at least that wide. On narrower
        // screens the existing widths are left unchanged.
        if (maxWidth > 0 && Screen.width() >= maxWidth) {
            if (bottomSheetView != null) {
                bottomSheetView.getLayoutParams().width = maxWidth;
            }
            if (footerView != null) {
                footerView.getLayoutParams().width = maxWidth;
            }
        }
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * The content container's top margin becomes the action bar height. The header background is
     * shown, and the shadow is shown only before Lollipop.
     */
    private void addHeaderView(@NonNull View header) {
        bottomSheetView.addView(header);
        headerBackground.setVisibility(View.VISIBLE);
        headerShadow.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.GONE : View.VISIBLE);

        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        ((ViewGroup.MarginLayoutParams) params).topMargin = getActionBarHeight();
    }

    public final void setPeekHeight(int peekHeight) {

        this.peekHeight = peekHeight;

        updatePeekHeight();
    }

    public final void setFooterView(@NonNull View footer) {
        // Converts any existing params to CoordinatorLayout params, keeping their size, and pins
        // the footer to the bottom center. With no params it fills the width and wraps its height.
        ViewGroup.LayoutParams currentParams = footer.getLayoutParams();
        CoordinatorLayout.LayoutParams params;

        if (currentParams == null) {
            params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new CoordinatorLayout.LayoutParams(currentParams);
        }
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        footer.setLayoutParams(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            footer.setElevation(100);
        }

        // The old footer is detached. The new one is added now only if the layout is already
        // built; otherwise createContentView adds it.
        removeFromParent(footerView);
        footerView = footer;
        if (coordinatorLayout != null) {
            coordinatorLayout.addView(footerView);
        }

        updateWidth();
    }

    public final void setTitle(String title) {

        // Null is stored as an empty string, and onSlide keeps the toolbar hidden while the title
        // is empty.
        this.title = title == null ? "" : title;
        if (toolbar != null) {
            toolbar.setTitle(this.title);
        }
    }

    public final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        updateWidth();
    }

    public final void setHeaderView(@NonNull View headerView) {
        this.headerView = headerView;
        // Before the content is built, only the reference is stored, and createContentView adds
        // the header later.
        if (bottomSheetView != null) {
            addHeaderView(headerView);
        }
    }

    public final void setInitialState(int behaviorStateCollapsed) {
        sheetState = behaviorStateCollapsed;
    }

    public final void setHideState(int behaviorStateHidden) {
        hideState = behaviorStateHidden;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT in both directions, so the window fills the screen and the sheet
            // positions itself inside it.
            window.setLayout(-1, -1);
            window.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (behavior != null) {
            behavior.setState(sheetState);
        }
    }

    @Override
    protected final void onStop() {
        if (behavior != null) {
            sheetState = behavior.getState();
        }
        super.onStop();
    }

    @Override
    public final void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // The behavior's hideable flag is updated only when the value actually changes.
        if (cancelable != flag) {
            cancelable = flag;
            if (behavior != null) {
                behavior.setHideable(flag);
            }
        }
    }

    @Override
    public final void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Enabling cancel on touch outside also makes the dialog cancelable. The explicit value
        // replaces the theme lookup.
        if (cancel && !cancelable) {
            cancelable = true;
        }
        canceledOnTouchOutside = cancel;
        touchOutsideLoaded = true;
    }

    @Override
    public final void setContentView(@LayoutRes int layoutResId) {
        // All three setContentView variants pass the wrapped coordinator layout to the superclass,
        // never the raw content.
        super.setContentView(createContentView(layoutResId, null, null));
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(createContentView(0, view, null));
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(createContentView(0, view, params));
    }

}

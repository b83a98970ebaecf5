package com.renrero.next.live.views.write;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vk.core.keyboard.KeyboardHeightProvider;
import com.vk.core.util.Screen;
import com.renrero.next.R;

/**
 * The write bar at the bottom of a live screen: its mask button, and the keyboard opened over the
 * wrapper view.
 */
public final class WriteView extends FrameLayout implements WriteContract.WriteScreen {
    private final ImageView maskButton;
    private WriteContract.WritePresenter presenter;
    private View popupWrapper;
    private Window window;

    public WriteView(Context context) {
        super(context);
        maskButton = new ImageView(context);
        maskButton.setImageResource(R.drawable.ic_mask_off_48);
        addView(maskButton, new LayoutParams(Screen.dp(48.0f), Screen.dp(48.0f), Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    /** The window the keyboard opens in, when the bar is not in the activity's own. */
    public void setWindow(Window window) {
        this.window = window;
    }

    /** The keyboard is open for the bar. */
    public boolean isInputActive() {
        return KeyboardHeightProvider.INSTANCE.isKeyboardVisible();
    }

    public void setWrapperForKeyboardPopup(View wrapper) {
        popupWrapper = wrapper;
    }

    /**
     * Hides the keyboard; true when it was shown.
     */
    public boolean closePopup() {
        if (!KeyboardHeightProvider.INSTANCE.isKeyboardVisible()) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(popupWrapper != null ? popupWrapper.getWindowToken()
                : window != null ? window.getDecorView().getWindowToken() : getWindowToken(), 0);
        return true;
    }

    /**
     * The screen was resized: once the keyboard has gone, the bar gives up its focus.
     */
    public void onParentSizeChanged() {
        if (!KeyboardHeightProvider.INSTANCE.isKeyboardVisible()) {
            clearFocus();
        }
    }

    @Override
    public void clear() {
        closePopup();
    }

    @Override
    public void onCameraTouched() {
        closePopup();
    }

    @Override
    public void setMaskButtonState(boolean active) {
        maskButton.setImageResource(active ? R.drawable.ic_mask_on_48 : R.drawable.ic_mask_off_48);
    }

    @Override
    public void setPresenter(WriteContract.WritePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public WriteContract.WritePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void stop() {
        closePopup();
        if (presenter != null) {
            presenter.stop();
        }
    }
}

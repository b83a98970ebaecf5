package com.renrero.next.live.views.write;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.core.keyboard.KeyboardHeightProvider;
import com.vk.core.util.Screen;
import com.renrero.next.R;

/**
 * The write bar at the bottom of a live screen: the comment's text field with its send button (or the keyboard's send
 * action), its gift button (the gift sheet), its mask button, and the keyboard opened over the wrapper view.
 */
public final class WriteView extends FrameLayout implements WriteContract.WriteScreen {
    private final EditText textField;
    private final ImageView maskButton;
    private WriteContract.WritePresenter presenter;
    private View popupWrapper;
    private Window window;

    public WriteView(Context context) {
        super(context);
        maskButton = new ImageView(context);
        maskButton.setImageResource(R.drawable.ic_mask_off_48);
        addView(maskButton, new LayoutParams(Screen.dp(48.0f), Screen.dp(48.0f), Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        textField = new EditText(context);
        textField.setHint(R.string.comment);
        textField.setSingleLine(true);
        textField.setImeOptions(EditorInfo.IME_ACTION_SEND);
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                send();
                return true;
            }
        });
        LayoutParams fieldParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        fieldParams.leftMargin = Screen.dp(8.0f);
        fieldParams.rightMargin = Screen.dp(144.0f);
        addView(textField, fieldParams);
        addButton(R.drawable.ic_send_24, R.string.send, 48.0f, new OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        addButton(R.drawable.ic_gift_24, R.string.send_gift, 96.0f, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.openGifts();
                }
            }
        });
    }

    /** A 48 dp icon button at the bar's right, rightMargin dp from its edge. */
    private void addButton(int icon, int description, float rightMargin, OnClickListener listener) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setContentDescription(getContext().getString(description));
        button.setOnClickListener(listener);
        LayoutParams params = new LayoutParams(Screen.dp(48.0f), Screen.dp(48.0f), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        params.rightMargin = Screen.dp(rightMargin);
        addView(button, params);
    }

    /** Hands the written comment to the presenter, and empties the field. */
    private void send() {
        if (presenter != null) {
            presenter.sendComment(textField.getText().toString());
        }
        textField.setText("");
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
        textField.setText("");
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

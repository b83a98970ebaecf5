/*
 * A dialog view with OK and Cancel buttons that forwards each tap to one CloseDialogListener: OK
 * goes to onConfirm, Cancel to onCancel, and a tap on the root outside the buttons to onRootClick.
 * Every handler checks the listener for null, so taps made while none is set are ignored.
 */
package com.renrero.next.live.views.endbroadcast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renrero.next.R;

public final class CloseDialogView extends FrameLayout {
    private Button cancelButton;
    /**
     * Optional receiver of the three actions. setListener may replace or clear it at any time, and
     * the next tap uses whatever is set then.
     */
    private CloseDialogListener listener;
    private Button okButton;

    public interface CloseDialogListener {
        void onCancel();

        void onConfirm();

        void onRootClick();
    }

    public CloseDialogView(Context context) {
        this(context, null);
    }

    private CloseDialogView(Context context, AttributeSet attributeSet) {
        this(context, null, 0);
    }

    private CloseDialogView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, 0);
        View inflate = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_close_dialog, this, true);
        this.okButton = (Button) inflate.findViewById(R.id.end_broadcast_alert_view_ok);
        this.cancelButton = (Button) inflate.findViewById(R.id.end_broadcast_alert_view_cancel);
        this.okButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                if (CloseDialogView.this.listener != null) {
                    CloseDialogView.this.listener.onConfirm();
                }
            }
        });
        this.cancelButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                if (CloseDialogView.this.listener != null) {
                    CloseDialogView.this.listener.onCancel();
                }
            }
        });
        // The buttons consume their own clicks, so this handler fires only for taps on the root
        // area around them.
        setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                if (CloseDialogView.this.listener != null) {
                    CloseDialogView.this.listener.onRootClick();
                }
            }
        });
    }

    public final void setListener(CloseDialogListener closeDialogListener) {
        this.listener = closeDialogListener;
    }

    public final CloseDialogListener getListener() {
        return this.listener;
    }
}

/*
 * Shows one SimpleScreenContent in a full-screen dialog with a black background. setContent
 * attaches the content with a callback that dismisses the dialog, so the content's finish closes
 * it. The back key goes to the content first; if the content doesn't handle it, the content is
 * finished, or the dialog is simply dismissed when no content was set.
 */
package com.vk.core.simplescreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A full-screen dialog over an activity that shows one SimpleScreenContent; the content's back key
 * and its finish close the dialog.
 */
public class SimpleScreenDialog extends Dialog {
    private final Activity activity;
    private SimpleScreenContent content;

    public SimpleScreenDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
    }

    public void setContent(SimpleScreenContent content) {
        this.content = content;
        // attach comes before onCreateView, so getActivity is already set while the content builds
        // its view.
        content.attach(activity, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        setContentView(content.onCreateView(getLayoutInflater()));
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onBackPressed() {
        if (content == null || !content.onBackPressed()) {
            if (content != null) {
                content.finish();
            } else {
                dismiss();
            }
        }
    }
}

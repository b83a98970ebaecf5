package com.renrero.next.ui;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.vk.api.base.ApiErrors;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.R;

/**
 * A screen's error view (an "error_text" and an "error_retry" button): shows an API error's
 * message and hands the retry button's click on.
 */
public final class ErrorViewHelper {
    private final View view;

    public ErrorViewHelper(@NonNull View view) {
        this.view = view;
    }

    @NonNull
    public View getView() {
        return view;
    }

    public void showError(@NonNull VKApiExecutionException error) {
        ((TextView) view.findViewById(R.id.error_text)).setText(ApiErrors.getErrorMessage(view.getContext(), error));
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        view.findViewById(R.id.error_retry).setOnClickListener(listener);
    }
}

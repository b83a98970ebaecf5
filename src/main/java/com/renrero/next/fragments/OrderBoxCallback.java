/*
 * Completes an order-box request for the game page. On both error and success it dismisses the
 * progress dialog it was given. It then reports "success" or "fail" to the fragment through
 * sendOrderResult.
 */
package com.renrero.next.fragments;

import android.app.ProgressDialog;

import com.vk.api.base.ApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.ViewUtils;
import com.renrero.next.api.GameActionResponse;
import com.renrero.next.utils.L;

final class OrderBoxCallback implements ApiCallback {
    final ProgressDialog progressDialog;
    final HtmlGameFragment fragment;

    OrderBoxCallback(HtmlGameFragment fragment, ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onError(VKApiExecutionException error) {
        // Errors are logged with their text before the dialog is dismissed and "fail" is reported.
        L.e(HtmlGameFragment.TAG, "processShowOrderBox failed: " + error.toString());
        ViewUtils.dismissDialog(this.progressDialog);
        this.fragment.sendOrderResult("fail");
    }

    @Override
    public final void onSuccess(Object result) {
        GameActionResponse resp = (GameActionResponse) result;
        ViewUtils.dismissDialog(this.progressDialog);
        // Only a response status equal to "charged" reports "success"; a null status or any other
        // value, such as "cancelled", reports "fail".
        this.fragment.sendOrderResult((resp.status != null && resp.status.equals("charged") ? 1 : null) != null ? "success" : "fail");
    }
}

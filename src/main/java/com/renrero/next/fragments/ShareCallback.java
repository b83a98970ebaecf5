/*
 * Receives the photos uploaded for a share and routes them by target. "wall" posts all photos with
 * the message to the given id, and "im" sends the first photo to the dialog with that id. An API
 * error or an unknown target reports "fail" through sendShareResult.
 */
package com.renrero.next.fragments;

import com.vk.dto.photo.Photo;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.utils.L;

import java.util.ArrayList;

final class ShareCallback extends ApiCallback {
    final String id;
    final String message;
    final String shareTarget;
    final HtmlGameFragment fragment;

    ShareCallback(HtmlGameFragment fragment, String shareTarget, String id, String message) {
        this.fragment = fragment;
        this.shareTarget = shareTarget;
        this.id = id;
        this.message = message;
    }

    @Override
    public final void onError(VKApiExecutionException error) {
        // The base handler runs before the page receives the failure result.
        super.onError(error);
        this.fragment.sendShareResult("fail");
    }

    @Override
    public final void onSuccess(Object obj) {
        ArrayList<Photo> result = (ArrayList) obj;
        // If the fragment is detached, the method returns without posting and without reporting
        // any result to the page.
        if (this.fragment.getActivity() != null) {
            switch (this.shareTarget) {
                case "wall":
                    this.fragment.postToWall(this.id, result, this.message);
                    return;
                case "im":
                    // Only the first photo is sent, so the list must hold at least one element.
                    this.fragment.sendToDialog(this.id, (Photo) result.get(0));
                    return;
                default:
                    L.d("vk", "Unknown share target " + this.shareTarget);
                    this.fragment.sendShareResult("fail");
                    return;
            }
        }
    }
}

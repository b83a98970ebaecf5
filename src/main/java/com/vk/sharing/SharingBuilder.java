package com.vk.sharing;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Intent;

/**
 * Opens the sharing sheet (SharingActivity) for what a request names: its type (1: an owner's page, a community's
 * when the owner id is negative), the owner, and the community the community choice must hold; with
 * setSkipTargets the sheet does not load the communities before they are asked for. The sheet answers RESULT_OK
 * once something was sent, published or copied.
 */
public final class SharingBuilder {
    private SharingBuilder() {
    }

    public static final class SharingRequest {
        private final Activity activity;
        private final Intent intent;

        public SharingRequest(Activity activity) {
            this.activity = activity;
            this.intent = new Intent(activity, SharingActivity.class);
        }

        public SharingRequest setType(int type) {
            intent.putExtra(SharingActivity.TYPE, type);
            return this;
        }

        public SharingRequest setOwnerId(int ownerId) {
            intent.putExtra(SharingActivity.OWNER_ID, ownerId);
            return this;
        }

        public SharingRequest setGroupId(int groupId) {
            intent.putExtra(SharingActivity.GROUP_ID, groupId);
            return this;
        }

        public SharingRequest setSkipTargets() {
            intent.putExtra(SharingActivity.SKIP_TARGETS, true);
            return this;
        }

        public void startForResult(Fragment fragment, int requestCode) {
            fragment.startActivityForResult(intent, requestCode);
        }

        /** Opens the sheet, its answer left unread. */
        public void start() {
            activity.startActivity(intent);
        }
    }
}

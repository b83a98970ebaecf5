/*
 * Shows its dialog as a plain AlertDialog on the host's activity with no rationale message, which
 * the library's dialog also carries.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the EasyPermissions library's dialog that sends the user to the app's system settings (the
 * library is not served by Maven Central): the texts the app sets, and its positive button opens the app's page of
 * the system settings for a result under the request code.
 */
public final class AppSettingsDialog {

    private final Builder builder;

    private AppSettingsDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Context context = builder.host instanceof Activity ? (Activity) builder.host
                : builder.host instanceof Fragment ? ((Fragment) builder.host).getActivity()
                : ((android.app.Fragment) builder.host).getActivity();
        new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setPositiveButton(builder.positiveButton, (dialog, which) -> openSettings(context))
                .setNegativeButton(builder.negativeButton, null)
                .show();
    }

    private void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (builder.host instanceof Activity) {
            ((Activity) builder.host).startActivityForResult(intent, builder.requestCode);
        } else if (builder.host instanceof Fragment) {
            ((Fragment) builder.host).startActivityForResult(intent, builder.requestCode);
        } else {
            ((android.app.Fragment) builder.host).startActivityForResult(intent, builder.requestCode);
        }
    }

    public static final class Builder {
        private final Object host;
        /**
         * Any of these that is never set stays 0 in this stub, unlike the library, which supplies
         * defaults. A title or button of 0 makes show throw, since no text resource has that id.
         */
        private int title;
        private int positiveButton;
        private int negativeButton;
        private int requestCode;

        public Builder(Activity activity) {
            host = activity;
        }

        public Builder(android.app.Fragment fragment) {
            host = fragment;
        }

        public Builder(Fragment fragment) {
            host = fragment;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public Builder setNegativeButton(int negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}

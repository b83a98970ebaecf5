package pub.devrel.easypermissions;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the EasyPermissions library's dialog that sends the user to the app's system settings (the
 * library is not served by Maven Central): the builder with the texts the app sets.
 */
public final class AppSettingsDialog {

    public static final class Builder {
        private final Object host;
        private int title;
        private int positiveButton;
        private int negativeButton;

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
    }
}

package pub.devrel.easypermissions;

import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * Stand-in for the EasyPermissions library (not served by Maven Central): the runtime-permission
 * helper the app calls, with the members it uses.
 */
public final class EasyPermissions {

    private EasyPermissions() {
    }

    /**
     * Told which of the requested permissions were granted and which denied.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }
}

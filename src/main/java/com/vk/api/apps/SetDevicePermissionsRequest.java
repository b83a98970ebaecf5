package com.vk.api.apps;

import com.vk.api.base.ApiConfig;
import com.renrero.next.api.ApiRequest;

/**
 * Every request carries the device id current at construction time.
 */
public final class SetDevicePermissionsRequest extends ApiRequest {
    private SetDevicePermissionsRequest(int appId, String name, boolean allow) {
        super("apps.setDevicePermissions");
        putParam("app_id", appId);
        // This is read from ApiConfig when the request is built. Before initialize it is the
        // default "".
        putParam("device_id", ApiConfig.deviceId);
        putParam("name", name);
        // The flag is sent as the literal text "true" or "false".
        putParam("value", allow ? "true" : "false");
    }

    // Bit 4 of the mask leaves allow at its default, which grants the permission.
    public SetDevicePermissionsRequest(int appId, String name, boolean allow, int mask) {
        this(appId, name, allow || (mask & 4) != 0);
    }
}

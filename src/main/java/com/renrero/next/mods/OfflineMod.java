package com.renrero.next.mods;

import com.vk.api.base.ApiRequest;

/**
 * The offline switch of the mod settings: while it is on, the account is set offline again after
 * each API request, since a request marks it online.
 */
public class OfflineMod {

    public static boolean isEnabled() {
        return SOVA.prefs().getBoolean("offline", false);
    }

    public static void injectAfterRequest(ApiRequest<?> request) {
        if (isEnabled() && !"account.setOffline".equals(request.getMethodName())) {
            new ApiRequest<Object>("account.setOffline").subscribeQuietly();
        }
    }
}

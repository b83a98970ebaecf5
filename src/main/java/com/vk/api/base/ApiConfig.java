/*
 * Holds process-wide API state in static fields and builds the shared ApiCallContext when
 * initialize is called. initialize first stores the token, device id, flags and settings. It then
 * builds a configuration with five threads, the network request timeout and a one-minute poll
 * timeout, and wires the handler, action tracker, data source and syncer into the new context.
 * Last, it pushes the app id and access token into that context and configures DtoEnvironment.
 * updateParams does nothing while imApi is still null, so calls made before initialize are
 * dropped.
 */
package com.vk.api.base;

import android.content.Context;
import android.support.annotation.Nullable;

import com.vk.core.network.Network;
import com.vk.dto.DtoEnvironment;
import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ImApiConfiguration;
import com.vk.im.api.ImApiDataSource;
import com.vk.im.api.ImApiHandler;
import com.vk.im.api.ImApiSyncer;
import com.vk.im.api.LongPollCallbacks;
import com.vk.im.api.TrackActionsModel;
import com.vk.im.api.VoipCallView;
import com.vk.im.api.log.ImApiLogger;
import com.renrero.next.data.purchases.PurchaseItem;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ApiConfig {
    public static String accessToken;
    @Nullable
    public static ApiCallContext imApi = null;
    public static boolean logEnabled;
    public static boolean secureMode;
    public static ApiSettings settings;
    /**
     * Stays an empty string until initialize replaces it.
     */
    public static String deviceId = "";

    public interface ApiSettings extends DtoEnvironment.Host {
        String getAccessToken();

        String getLanguage();

        boolean isDebug();

        boolean isSecure();

        boolean isTestMode();

        boolean isInAppPurchaseAvailable();

        void storeProfiles(Map<String, PurchaseItem> map);
    }

    public static void initialize( Context context,  String appId,  String accessToken, final String token,  ApiSettings settings,  String deviceId,  boolean secure, boolean logEnabled,  LongPollCallbacks longPollCallbacks,  ImApiHandler imApiHandler,  TrackActionsModel trackActionsModel,  ImApiDataSource imApiDataSource,  ImApiSyncer imApiSyncer,  ImApiLogger imApiLogger) {
        ApiConfig.accessToken = token;
        ApiConfig.deviceId = deviceId;
        ApiConfig.secureMode = secure;
        ApiConfig.logEnabled = logEnabled;
        ApiConfig.settings = settings;
        ImApiConfiguration.Listener listener = new ImApiConfiguration.Listener() {

        };
        // ApiConfig.settings is read here, so it must be assigned first; a null settings argument
        // throws at this point.
        ImApiConfiguration build = new ImApiConfiguration.Builder().withContext(context).withThreadCount(5).withAccessToken(token).withDeviceId(deviceId).withUserToken(ApiConfig.settings.getAccessToken()).withListener(listener).withSecure(true).withLongPollCallbacks(longPollCallbacks).withRequestTimeout(Network.TIMEOUT, TimeUnit.MILLISECONDS).withPollTimeout(TimeUnit.MINUTES.toMillis(1)).withLogger(imApiLogger).build();
        ApiCallContext imApi2 = new ApiCallContext(build);
        ApiConfig.imApi = imApi2;
        imApi2.setHandler(imApiHandler);
        imApi2.setTrackActions(trackActionsModel);
        imApi2.setDataSource(imApiDataSource);
        imApi2.setSyncer(imApiSyncer);
        // Runs only after imApi is assigned, since updateParams skips the update while imApi is
        // null.
        updateParams(appId, accessToken);
        DtoEnvironment.configure(ApiConfig.settings, secure);
        VoipCallView.init(ApiConfig.settings.getContext());
    }

    public static void updateParams( String appId,  String accessToken) {
        if (imApi != null) {
            // A null app id is passed on as an empty string.
            if (appId == null) {
                appId = "";
            }
            imApi.updateParams(appId, accessToken);
        }
    }
}

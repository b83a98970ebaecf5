/*
 * Sets the silence mode for one peer on one device through account.setSilenceMode and reports
 * whether the server answered 1. Callers fill a Builder, whose build passes it to the private
 * constructor; that constructor rejects any field never set, a null or empty device id and a zero
 * peer id, then copies the values into final fields. execute turns those fields into request
 * parameters and parses the integer reply.
 */
package com.vk.im.engine.internal.api_commands.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.ApiResponseParser;
import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.api.exceptions.VKApiIllegalResponseException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetSilenceModeCommand extends ApiRequest<Boolean> {

  private final String deviceId;
  private final int peerId;
  private final long disableUntil;
  private final boolean useSound;

  private final boolean awaitNetwork;

  private SetSilenceModeCommand(@NonNull Builder builder) {
    // Each Set flag records that its setter was called, so a field set explicitly to its default,
    // such as useSound false, still passes, while an untouched field throws.
    if (!builder.deviceIdSet) {
      throw new IllegalArgumentException("deviceId is not defined");
    }

    // setDeviceId accepts null, so presence and content are checked separately: a device id set to
    // null or "" still fails here.
    if (builder.deviceId == null || builder.deviceId.length() == 0) {
      throw new IllegalArgumentException("Illegal deviceId value: " + builder.deviceId);
    }

    if (!builder.peerIdSet) {
      throw new IllegalArgumentException("peerId is not defined");
    }

    if (builder.peerId == 0) {
      throw new IllegalArgumentException("Illegal peerId value: " + builder.peerId);
    }

    if (!builder.disableUntilSet) {
      throw new IllegalArgumentException("disableUntil is not defined");
    }

    if (!builder.useSoundSet) {
      throw new IllegalArgumentException("useSound is not defined");
    }

    if (!builder.awaitNetworkSet) {
      throw new IllegalArgumentException("awaitNetwork is not defined");
    }

    this.deviceId = builder.deviceId;
    this.peerId = builder.peerId;
    this.disableUntil = builder.disableUntil;
    this.useSound = builder.useSound;
    this.awaitNetwork = builder.awaitNetwork;
  }

  @NonNull
  @Override
  protected Boolean execute(@NonNull ApiCallContext context) throws InterruptedException, IOException, VKApiException {

    final ApiExtendedRequest request = new ApiExtendedRequest.Builder()
        .method("account.setSilenceMode")
        .param("device_id", deviceId)
        .param("peer_id", peerId)
        .param("time", disableUntil)
        .param("sound", (useSound ? "1" : "0"))
        .awaitNetwork(awaitNetwork)
        .version("5.84")
        .build();

    // Unboxing is safe because the parser never returns null: a missing or non-numeric "response"
    // throws instead.
    final int result = context.execute(request, new IntResponseParser());

    // Any reply other than 1, such as 0, maps to false rather than to an exception.
    return (result == 1);
  }

  private final static class IntResponseParser implements ApiResponseParser<Integer> {

    @Override
    @NonNull
    public Integer parseResponse(@NonNull String response) throws VKApiException {
      return parse(response);
    }

    @NonNull
    private static Integer parse(@NonNull String response) throws VKApiException {
      try {
        JSONObject jResponse = new JSONObject(response);
        // For a reply {"response":1} this returns 1; getInt throws JSONException when the key is
        // absent or its value cannot be read as a number.
        return jResponse.getInt("response");

      } catch (JSONException ex) {
        throw new VKApiIllegalResponseException(ex);
      }
    }

  }

  /**
   * Mutable, unsynchronized holder; each setter returns the same builder for chaining, and build
   * can be called repeatedly, validating the current values each time.
   */
  public static final class Builder {
    private String deviceId = null;
    private int peerId = 0;
    private long disableUntil = 0L;
    private boolean useSound = false;

    private boolean awaitNetwork = false;

    private boolean deviceIdSet = false;
    private boolean peerIdSet = false;
    private boolean disableUntilSet = false;
    private boolean useSoundSet = false;
    private boolean awaitNetworkSet = false;

    @NonNull
    public Builder setDeviceId(@Nullable String deviceId) {
      this.deviceId = deviceId;
      this.deviceIdSet = true;
      return this;
    }

    @NonNull
    public Builder setPeerId(int peerId) {
      this.peerId = peerId;
      this.peerIdSet = true;
      return this;
    }

    @NonNull
    public Builder setDisableUntil(long disableUntil) {
      this.disableUntil = disableUntil;
      this.disableUntilSet = true;
      return this;
    }

    @NonNull
    public Builder setAwaitNetwork(boolean value) {
      this.awaitNetwork = value;
      this.awaitNetworkSet = true;
      return this;
    }

    @NonNull
    public Builder setUseSound(boolean useSound) {
      this.useSound = useSound;
      this.useSoundSet = true;
      return this;
    }

    @NonNull
    public SetSilenceModeCommand build() {
      return new SetSilenceModeCommand(this);
    }
  }
}

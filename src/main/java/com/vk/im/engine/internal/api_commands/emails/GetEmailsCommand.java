/*
 * Fetches Email models for a collection of ids and returns them keyed by id in a SparseArray.
 * execute splits the ids with IntCollections.partition using a size of 900, sends one users.get
 * request per batch with the ids joined by commas, and merges each parsed batch into a single
 * result. The parser reads the "response" array and converts each element with EmailParser.
 */
package com.vk.im.engine.internal.api_commands.emails;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.ApiResponseParser;
import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.api.exceptions.VKApiIllegalResponseException;
import com.vk.im.engine.internal.emails.EmailParser;
import com.vk.im.engine.models.emails.Email;
import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.engine.utils.collection.IntCollections;
import com.vk.im.engine.utils.collection.SparseArrayUtils;
import com.vk.im.engine.utils.JoinUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetEmailsCommand extends ApiRequest<SparseArray<Email>> {

  private final IntCollection emailIds;
  private final boolean skipDeleted;

  public GetEmailsCommand(@NonNull IntCollection emailIds, boolean skipDeleted) {
    this.emailIds = emailIds;
    this.skipDeleted = skipDeleted;
  }

  private GetEmailsCommand(@NonNull Builder builder) {
    if (builder.emailIds == null) {
      throw new IllegalArgumentException("emailIds is not defined");
    }
    emailIds = builder.emailIds;
    skipDeleted = builder.skipDeleted;
  }

  @NonNull
  @Override
  protected SparseArray<Email> execute(@NonNull ApiCallContext context) throws InterruptedException,
      IOException,
      VKApiException {
    // An empty collection returns an empty map without any network request.
    if (emailIds.isEmpty()) {
      return new SparseArray<>(0);
    }

    SparseArray<Email> result = new SparseArray<>();
    // Each batch returned by partition produces one request, and the loop sends them one after
    // another.
    List<IntArrayList> batches = IntCollections.partition(emailIds, 900);
    // A single parser instance is reused for every batch, since it keeps no state between calls.
    EmailsParser parser = new EmailsParser();
    for (IntArrayList batch : batches) {
      ApiExtendedRequest request = new ApiExtendedRequest.Builder()
          .method("users.get")
          .param("user_ids", JoinUtils.join(batch, ","))
          .awaitNetwork(skipDeleted)
          .version("5.84")
          .build();
      SparseArray<Email> response = context.execute(request, parser);
      // A failure on any batch propagates out of execute, and the emails gathered so far are
      // discarded.
      SparseArrayUtils.putAll(result, response);
    }

    return result;
  }

  private final class EmailsParser implements ApiResponseParser<SparseArray<Email>> {

    @Override
    @NonNull
    public SparseArray<Email> parseResponse(@NonNull String response) throws VKApiException {
      return parseEmails(response);
    }

    @NonNull
    private SparseArray<Email> parseEmails(@NonNull String response) throws VKApiException {
      try {
        JSONArray array = new JSONObject(response).getJSONArray("response");
        // The array length serves only as the initial capacity; an id repeated within one reply
        // keeps only its last Email because put replaces.
        SparseArray<Email> result = new SparseArray<>(array.length());

        for (int i = 0; i < array.length(); i++) {
          Email email = EmailParser.parse(array.getJSONObject(i));
          result.put(email.getId(), email);
        }

        return result;

      } catch (JSONException ex) {
        // Malformed JSON, a missing "response" array or a non-object element becomes
        // VKApiIllegalResponseException.
        throw new VKApiIllegalResponseException(ex);
      }
    }

  }

  /**
   * An alternative to the public constructor; build throws IllegalArgumentException if setEmailIds
   * was never called or was given null.
   */
  public static final class Builder {
    private IntCollection emailIds = null;
    private boolean skipDeleted = false;

    @NonNull
    public Builder setEmailIds(@Nullable IntCollection emailIds) {
      this.emailIds = emailIds;
      return this;
    }

    @NonNull
    public Builder setSkipDeleted(boolean skipDeleted) {
      this.skipDeleted = skipDeleted;
      return this;
    }

    @NonNull
    public GetEmailsCommand build() {
      return new GetEmailsCommand(this);
    }
  }

}

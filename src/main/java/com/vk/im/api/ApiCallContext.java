/*
 * ApiCallContext sends calls through execute (call is the same method) and uploads through upload.
 * Both make up to retryCount + 1 attempts, retrying only on an IOException and checking for
 * interruption before each attempt. Both then pass the answer to the shared parse, which throws on
 * an "error" object. The HTTP client comes from the config's provider or is built once and kept,
 * and a per-request timeout makes a derived copy of it. The token comes from the config's AuthApi
 * when there is one, otherwise from the accessToken field.
 */
package com.vk.im.api;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.im.api.exceptions.VKApiIllegalResponseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Calls API methods over HTTP: POST https://HOST/method/NAME with the request's params, the
 * version, the user's access token, the language and the device id. A host with a port (a server
 * on this machine) is called over plain http. An error answer is thrown; any other answer goes
 * whole to the request's parser.
 */
public final class ApiCallContext {

    @NonNull
    private final ApiConfig config;
    /**
     * This client is built lazily by client() and used only when the config has no client
     * provider.
     */
    private OkHttpClient ownClient;
    /**
     * The token of the calls when the config has no AuthApi: the one the app's API layer gave at
     * start, then each one that updateParams gives.
     */
    private volatile String accessToken;
    private ImApiHandler handler;
    private TrackActionsModel trackActions;
    private ImApiDataSource dataSource;
    private ImApiSyncer syncer;

    public ApiCallContext(@NonNull ApiConfig config) {
        this.config = config;
    }

    public ApiCallContext(@NonNull ImApiConfiguration configuration) {
        this(configuration.config);
        // The token from the configuration becomes the starting value that calls use when there is
        // no AuthApi.
        this.accessToken = configuration.token;
    }

    public void setHandler(ImApiHandler handler) {
        this.handler = handler;
    }

    public void setTrackActions(TrackActionsModel trackActions) {
        this.trackActions = trackActions;
    }

    public void setDataSource(ImApiDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setSyncer(ImApiSyncer syncer) {
        this.syncer = syncer;
    }

    /**
     * The app id is not sent with a call; the access token is sent with each later one.
     */
    public void updateParams(String appId, String accessToken) {
        this.accessToken = accessToken;
    }

    @NonNull
    public ApiConfig getConfig() {
        return config;
    }

    public <T> T call(@NonNull ApiBaseRequest request, @NonNull ApiResponseParser<T> parser)
            throws InterruptedException, IOException, VKApiException {
        return execute(request, parser);
    }

    public <T> T execute(@NonNull ApiBaseRequest request, @NonNull ApiResponseParser<T> parser)
            throws InterruptedException, IOException, VKApiException {
        // The request's own host wins; otherwise the config's apiHost is used. A host with a
        // colon, such as name:8080, is called over http.
        final String host = request.getHost() != null ? request.getHost() : config.getApiHost();
        final String url = (host.contains(":") ? "http://" : "https://") + host + "/method/" + request.getMethod();
        final FormBody.Builder form = new FormBody.Builder();
        // The request's params go first, in their insertion order, so the defaults below can check
        // for them.
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        if (request.getVersion() != null) form.add("v", request.getVersion());
        final String token = config.getAuthApi() == null ? accessToken : config.getAuthApi().getAccessToken();
        // A token, language or device id the request already carries is not sent a second time.
        // Version, captcha and test mode are always added when set.
        if (token != null && !request.getParams().containsKey("access_token")) form.add("access_token", token);
        if (config.getLanguage() != null && !request.getParams().containsKey("lang")) form.add("lang", config.getLanguage());
        if (config.getDeviceId() != null && !request.getParams().containsKey("device_id")) form.add("device_id", config.getDeviceId());
        if (request.getCaptchaSid() != null) form.add("captcha_sid", request.getCaptchaSid());
        if (request.getCaptchaKey() != null) form.add("captcha_key", request.getCaptchaKey());
        if (request.isTestMode()) form.add("test_mode", "1");
        final Request httpRequest = new Request.Builder().url(url).post(form.build()).build();

        OkHttpClient client = client();
        // newBuilder derives a client that shares the base client's connections, with only the
        // read timeout changed. For example, timeout(10) waits 10 s for an answer.
        if (request.getTimeout() > 0) {
            client = client.newBuilder().readTimeout(request.getTimeout(), TimeUnit.SECONDS).build();
        }
        IOException failure = null;
        // The loop makes retryCount + 1 attempts. With a count of 2 there are up to three, and the
        // last IOException is thrown once all have failed.
        for (int attempt = 0; attempt <= request.getRetryCount(); attempt++) {
            // Thread.interrupted clears the flag while testing it. An interrupt is therefore seen
            // at most once per check, before an attempt, not in the middle of one.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            // try-with-resources closes each response so its connection is released before the
            // next attempt. A missing body is parsed as "", which fails as an illegal response.
            try (Response response = client.newCall(httpRequest).execute()) {
                final ResponseBody body = response.body();
                return parse(request, body == null ? "" : body.string(), parser);
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * Posts the request's files and fields to its upload_url, telling progress of the bytes sent; the upload
     * server's answer (no "response" part) goes whole to the parser
     */
    public <T> T upload(@NonNull ApiRequestBase request, @Nullable ProgressAware progress, @NonNull ApiResponseParser<T> parser)
            throws InterruptedException, IOException, VKApiException {
        final MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            form.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, Uri> file : request.getFiles().entrySet()) {
            // The file is read from the Uri's path and sent under the field name. Its part name is
            // the override from getFileName, or else the file's own name.
            final File f = new File(file.getValue().getPath());
            final String name = request.getFileName(file.getKey());
            form.addFormDataPart(file.getKey(), name != null ? name : f.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), f));
        }
        // The progress wrapper lies outside the multipart body, so progress counts all bytes,
        // including part headers.
        final RequestBody body = new ProgressBody(form.build(), progress);
        final Request httpRequest = new Request.Builder().url(request.getUrl()).post(body).build();
        OkHttpClient client = request.getSettings() != null ? request.getSettings().getClient() : client();
        if (request.getTimeoutMs() > 0) {
            // Here the timeout is in ms and covers both sending and waiting for the answer, unlike
            // execute, which sets only the read timeout.
            client = client.newBuilder().writeTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS)
                    .readTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS).build();
        }
        IOException failure = null;
        for (int attempt = 0; attempt <= request.getRetryCount(); attempt++) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            try (Response response = client.newCall(httpRequest).execute()) {
                final ResponseBody answer = response.body();
                // With method "upload", no ids and no required "response", an upload error is
                // still thrown, but any other JSON goes to the parser.
                return parse("upload", null, false, answer == null ? "" : answer.string(), parser);
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    private static <T> T parse(ApiBaseRequest request, String body, ApiResponseParser<T> parser) throws VKApiException {
        return parse(request.getMethod(), request.getIds(), true, body, parser);
    }

    private static <T> T parse(String method, int[] ids, boolean hasResponse, String body, ApiResponseParser<T> parser) throws VKApiException {
        final JSONObject json;
        try {
            // Text that is not a JSON object, including an empty body, becomes a
            // VKApiIllegalResponseException.
            json = new JSONObject(body);
        } catch (JSONException e) {
            throw new VKApiIllegalResponseException(e);
        }
        final JSONObject error = json.optJSONObject("error");
        if (error != null) {
            // A missing error_code reads as 0.
            final int code = error.optInt("error_code");
            boolean handled = false;
            // The error counts as handled when its code is one of the request's ids, and !handled
            // is passed on. For example, with ids {14}, code 14 passes false.
            if (ids != null) {
                for (int id : ids) {
                    handled |= id == code;
                }
            }
            // error_text is preferred over error_msg, and the last argument records whether it was
            // present.
            final String userText = error.optString("error_text", null);
            throw new VKApiExecutionException(code, method, !handled,
                    userText != null ? userText : error.optString("error_msg"), null, userText != null);
        }
        if (hasResponse && !json.has("response")) {
            throw new VKApiIllegalResponseException("No response in " + body);
        }
        // The parser gets the whole body text, not just the "response" part.
        return parser.parseResponse(body);
    }

    /**
     * Synchronized, so concurrent first calls build only one own client. A configured provider is
     * asked on every call and takes precedence over the own client.
     */
    private synchronized OkHttpClient client() {
        if (config.getClientProvider() != null) {
            return config.getClientProvider().getClient();
        }
        if (ownClient == null) {
            // A config timeout of 0 or less falls back to 30 s (30000 ms) for both connect and
            // read.
            final long timeout = config.getTimeoutMs() > 0 ? config.getTimeoutMs() : TimeUnit.SECONDS.toMillis(30);
            ownClient = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return ownClient;
    }

    /**
     * A request body that tells how many of its bytes have been written
     */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final ProgressAware progress;

        ProgressBody(RequestBody body, ProgressAware progress) {
            this.body = body;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // contentLength may be -1 when the length is unknown, and that value is passed on as
            // the total.
            final long total = contentLength();
            final BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                // A new sink, and so a new count, is made on each writeTo, so a retried upload
                // reports progress from 0 again.
                private long done;

                @Override
                public void write(Buffer source, long count) throws IOException {
                    super.write(source, count);
                    done += count;
                    // Progress is reported once per chunk the buffer hands down, not once per
                    // byte.
                    if (progress != null) progress.onProgress((int) done, (int) total);
                }
            });
            body.writeTo(counting);
            // Okio.buffer holds bytes back, so without this flush the last chunk would not be
            // written or counted.
            counting.flush();
        }
    }
}

package com.vk.im.api;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file upload: a multipart POST of files and fields to the upload_url that a *.getUploadServer call gave
 */
public abstract class ApiRequestBase {

    private final String url;
    private final Map<String, String> params;
    private final Map<String, Uri> files;
    private final Map<String, String> fileNames;
    private final int retryCount;
    private final long timeoutMs;
    private final ApiClientProvider settings;

    protected ApiRequestBase(Builder b) {
        url = b.url;
        params = Collections.unmodifiableMap(new LinkedHashMap<>(b.params));
        files = Collections.unmodifiableMap(new LinkedHashMap<>(b.files));
        fileNames = Collections.unmodifiableMap(new LinkedHashMap<>(b.fileNames));
        retryCount = b.retryCount;
        timeoutMs = b.timeoutMs;
        settings = b.settings;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * The files by their field name
     */
    public Map<String, Uri> getFiles() {
        return files;
    }

    /**
     * The file name a field's file is sent under; null for the file's own name
     */
    public String getFileName(String field) {
        return fileNames.get(field);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * The HTTP client uploads go through; null for the API client's own
     */
    public ApiClientProvider getSettings() {
        return settings;
    }

    public abstract static class Builder {
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, Uri> files = new LinkedHashMap<>();
        private final Map<String, String> fileNames = new LinkedHashMap<>();
        private int retryCount;
        private long timeoutMs;
        private ApiClientProvider settings;

        /**
         * How many times an upload that fails on the network is made again
         */
        public Builder param(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * How long, in ms, the upload may take to send and answer
         */
        public Builder param(long timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        /**
         * The upload_url to post to
         */
        public Builder param(String url) {
            this.url = url;
            return this;
        }

        public Builder param(String field, Uri file) {
            files.put(field, file);
            return this;
        }

        public Builder param(String field, Uri file, String fileName) {
            fileNames.put(field, fileName);
            return param(field, file);
        }

        public Builder param(String key, String value) {
            if (value != null) params.put(key, value);
            return this;
        }

        public Builder url(String url) {
            return param(url);
        }

        public Builder file(String field, Uri file) {
            return param(field, file);
        }

        public Builder file(String field, Uri file, String fileName) {
            return param(field, file, fileName);
        }

        public Builder allowRetry(boolean allow) {
            return param(allow ? Math.max(retryCount, 1) : 0);
        }

        public Builder timeout(int seconds) {
            return param(seconds * 1000L);
        }

        public Builder settings(ApiClientProvider settings) {
            this.settings = settings;
            return this;
        }

        public abstract ApiRequestBase build();
    }
}

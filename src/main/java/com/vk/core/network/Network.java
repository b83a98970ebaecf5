package com.vk.core.network;

import java.util.EnumMap;
import java.util.concurrent.TimeUnit;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP clients, one for each kind of traffic, made on first use.
 */
public final class Network {

    public static final long DEFAULT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);
    /**
     * The API requests' timeout, in milliseconds.
     */
    public static final long TIMEOUT = DEFAULT_TIMEOUT_MS;

    public enum ClientType {
        CLIENT_DEFAULT, CLIENT_IM, CLIENT_IMAGE_LOADER, CLIENT_PLAYER
    }

    private static final Network instance = new Network();

    private final EnumMap<ClientType, OkHttpClient> clients = new EnumMap<>(ClientType.class);

    private Network() {
    }

    public static Network getInstance() {
        return instance;
    }

    public synchronized OkHttpClient getClient(ClientType type) {
        OkHttpClient client = clients.get(type);
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .build();
            clients.put(type, client);
        }
        return client;
    }

    /** The client of that type if one was made, else null. */
    public synchronized OkHttpClient peekClient(ClientType type) {
        return clients.get(type);
    }

    public synchronized void setClient(ClientType type, OkHttpClient client) {
        clients.put(type, client);
    }

    /** The default client, for plain downloads. */
    public static OkHttpClient getClient() {
        return instance.getClient(ClientType.CLIENT_DEFAULT);
    }

    /**
     * Connects to the url ahead of its use: the page is fetched in the background and dropped.
     */
    public void prefetch(String url) {
        getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    public UserAgent getUserAgent() {
        return userAgent;
    }

    private final UserAgent userAgent = new UserAgent();

    private final Config config = new Config();

    private final Proxy proxy = new Proxy();

    /** The network proxy's setting. */
    public Proxy proxy() {
        return proxy;
    }

    /** No proxy is set up here: it is off. */
    public static final class Proxy {
        public boolean isEnabled() {
            return false;
        }
    }

    public Config getConfig() {
        return config;
    }

    /** Settings of the app's traffic: no CDN host is configured, so media goes to the hosts it names. */
    public static final class Config {
        public boolean isCdnEnabled() {
            return false;
        }

        public String getCdnHost() {
            return null;
        }
    }

    /** What the app sends as User-Agent: the platform's HTTP agent. */
    public static final class UserAgent {
        public String getValue() {
            String agent = System.getProperty("http.agent");
            return agent == null || agent.isEmpty() ? "Android" : agent;
        }
    }
}

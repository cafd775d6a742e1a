package com.gallevio.baselib.sns.api;

import com.gallevio.baselib.sns.data.response.CameraStickerResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A blocking GET of one of the app's API answers, parsed by Gson into its response class. The
 * host is the setting "resource.server" (a system property), as for the app's resource hosts.
 */
public class ApiRequest<T> {
    public static final String DEFAULT_SERVER = "https://api.stickers.example";
    private static final Map<Class<?>, String> PATHS = new HashMap<>();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    static {
        PATHS.put(CameraStickerResponse.class, "/v1/camera/stickers");
    }

    private final Class<T> responseClass;

    public ApiRequest(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    /** The parsed answer, or null when the server can't be reached or answers an error. */
    public T execute() {
        String url = System.getProperty("resource.server", DEFAULT_SERVER) + PATHS.get(responseClass);
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return new Gson().fromJson(response.body().charStream(), responseClass);
        } catch (IOException e) {
            return null;
        }
    }
}

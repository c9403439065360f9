/*
 * Builds the single Retrofit client the app uses to reach the server. Every request passes through
 * one OkHttp interceptor that adds client and device headers, plus the auth header when the user
 * is logged in. Gson turns responses into objects and is set to an RFC 3339 date format. The
 * retrofit and apiService fields are created at class load from Global.serverUrl, and
 * rebuildApiService replaces both together.
 */
package net.zenlevo.tuition24.helpers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.zenlevo.tuition24.Global;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.GsonBuilder;

import unnamed.DateFormats;

public class ApiClient {
    public static Retrofit retrofit = null;

    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Request.Builder builder = request.newBuilder();

                    builder.header("User-Agent", "EduClient");
                    builder.method(request.method(), request.body());
                    if (Global.isLoggedIn()) {
                        builder.header("x-access-token", Global.getAuthKey());
                    }

                    // The device header is always sent; a null session token becomes the literal
                    // value Unknown.
                    builder.header("x-access-deviceid", Global.getSessionToken() == null ? "Unknown" : Global.getSessionToken());
                    builder.header("x-app-version", "1.0-alpha");

                    return chain.proceed(builder.build());
                }
            })
            .retryOnConnectionFailure(true)
            .connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private static final GsonBuilder gsonBuilder = new GsonBuilder();

    static {
        // Static initializers run in textual order, so this format is set before the apiService
        // field below calls gsonBuilder.create().
        gsonBuilder.setDateFormat(DateFormats.rfc3339);
    }

    public static ApiService apiService = (retrofit = new Retrofit.Builder().baseUrl(Global.serverUrl)
            .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
            .client(httpClient)
            .build())
            .create(ApiService.class);

    /**
     * Global.serverUrl is read only here and at class load, so a changed URL takes effect only
     * after this call; the shared OkHttp client and its headers are reused.
     */
    public static void rebuildApiService() {
        apiService = (retrofit = new Retrofit.Builder().baseUrl(Global.serverUrl)
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .client(httpClient)
                .build())
                .create(ApiService.class);
    }

}

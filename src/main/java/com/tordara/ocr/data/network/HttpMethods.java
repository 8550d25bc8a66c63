/*
 * Builds a single OkHttp client and Retrofit instance for the server on first request and hands
 * out the WebApi made from them. Replies are decoded by Gson, and calls may return RxJava 2 types.
 */
package com.tordara.ocr.data.network;

import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.ui.utils.CacheGet;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the app's server. The base URL is the string resource server_url. Every
 * request carries the cached device id ("uniqid") and login session ("CookieKey") as headers,
 * read at the time of the request.
 */
public class HttpMethods {
    private static HttpMethods instance;
    private WebApi ppApi;

    /**
     * Runs once, from getInstance. It reads MyApp.getAppContext(), so MyApp.onCreate must already
     * have run.
     */
    private HttpMethods() {
        // A connect may take up to 30 seconds and each read up to 60 before OkHttp fails the call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The cache is read again for every request, so a new stored value is sent
                        // from the next call on without rebuilding the client. header() replaces
                        // any header of the same name that the request already has.
                        CacheGet cacheG = new CacheGet();
                        Request request = chain.request().newBuilder()
                                .header("uniqid", cacheG.getCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", "uniqid"))
                                .header("CookieKey", cacheG.getCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", "CookieKey"))
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MyApp.getAppContext().getString(R.string.server_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ppApi = retrofit.create(WebApi.class);
    }

    /**
     * synchronized so that two threads calling at the same moment still build only one client.
     */
    public static synchronized HttpMethods getInstance() {
        if (instance == null) {
            instance = new HttpMethods();
        }
        return instance;
    }

    public WebApi getPpApi() {
        return ppApi;
    }
}

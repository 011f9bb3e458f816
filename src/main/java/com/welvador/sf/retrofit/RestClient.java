package com.welvador.sf.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Tag;
import retrofit2.http.Url;

/**
 * Retrofit client for the app's server. Every call takes a full URL; the headers added through
 * {@link #addHeaders(Map)} are sent with the requests of the next {@link #getService()}.
 */
public class RestClient {

    /**
     * Base URL of the server, set by UrlConfigs.loadURLS. It is read each time a service is built.
     */
    public static String hostUrl;

    private static final int TIMEOUT_SECONDS = 30;

    private final Map<String, String> headers = new HashMap<>();
    private final OkHttpClient okHttpClient;

    /**
     * Callbacks of enqueued calls run on the main thread, as Retrofit does on a device.
     */
    private final Executor mainThreadExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public RestClient() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    public synchronized void clearHeaders() {
        headers.clear();
    }

    public synchronized void addHeaders(Map<String, String> newHeaders) {
        headers.putAll(newHeaders);
    }

    /**
     * Builds a service whose requests carry a copy of the headers as they are now, so a call that
     * is enqueued and sent later keeps the headers it was made with.
     */
    public synchronized ApiService getService() {
        final Map<String, String> requestHeaders = new HashMap<>(headers);
        OkHttpClient client = okHttpClient.newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                            builder.header(header.getKey(), header.getValue());
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(hostUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThreadExecutor)
                .build();
        return retrofit.create(ApiService.class);
    }

    public interface ApiService {

        @GET
        Call<ResponseBody> get(@Url String url);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String url, @FieldMap HashMap<String, String> fields);

        @POST
        Call<ResponseBody> post(@Url String url, @Body Object body);

        /**
         * The multipart body sends its own Content-Type with the boundary. A Content-Type header
         * parameter would make Retrofit replace it by the bare type, without the boundary, so
         * the given type only travels as the request's tag.
         */
        @Multipart
        @POST
        Call<ResponseBody> uploadFile(@Url String url, @Tag String contentType, @Part MultipartBody.Part file);
    }
}

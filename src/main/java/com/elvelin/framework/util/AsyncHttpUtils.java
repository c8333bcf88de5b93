/*
 * Sends signed JSON POST requests through an OkHttp client owned by each object, delivering
 * results on the main thread. request3 calls sendRequest, which adds headers from stored
 * preferences and an MD5 Sign and then enqueues the call. The callback logs the result, starts the
 * connectivity check on an empty body and posts to the listener. An exception raised before
 * enqueue is reported to the listener as status 408.
 */
package com.elvelin.framework.util;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.elvelin.framework.service.CheckConnectivityService;
import com.elvelin.vip.MaisidiApplication;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AsyncHttpUtils {
    private OkHttpClient client;
    private String tag = getClass().getSimpleName();

    /**
     * Each object builds its own client with 30-second connect, read and write timeouts, so
     * objects share no connection pool.
     */
    public AsyncHttpUtils() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        this.client = builder.build();
    }

    /**
     * 消息异步返回
     *
     * @param body             请求体
     * @param givenMethodValue method
     * @param url              请求地址
     * @param listener         监听器
     */
    public void request3(
            final String body,
            final String givenMethodValue,
            final String url,
            final OnResponseListener listener) {
        try {
            // Any exception here comes before the call is enqueued, for example from a null body
            // or a malformed url.
            sendRequest(body, givenMethodValue, url, listener);
        } catch (final Exception e) {
            e.printStackTrace();
            new Handler(MaisidiApplication.getInstance().getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onResponse(408, null, e);
                }
            });
        }
    }

    public void sendRequest(
            final String body,
            final String givenMethodValue,
            final String url,
            final OnResponseListener listener) throws Exception {
        final long startTime = System.currentTimeMillis();
        final String tag = this.tag;
        final String method = givenMethodValue;
        LogUtil.log(tag, method + " request(" + startTime + ")(size:" + body.length() + "): " + body);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        long timeSpan = System.currentTimeMillis();
        builder.addHeader("timespan", String.valueOf(timeSpan));

        // nonce 随机数 范围 100000 - 999998

        SecureRandom random = new SecureRandom();
        // Gives a six-digit nonce from 100000 to 999998, since nextInt(899999) returns 0 to
        // 899998.
        int nonce = 100000 + random.nextInt(899999);
        builder.addHeader("Nonce", String.valueOf(nonce));
        builder.addHeader("Source", PreferenceHelper.getInstance().getPreferences().getString("Source_Login", ""));
        builder.addHeader("Method", method);
        builder.addHeader("Version", String.valueOf(AppVersionUtils.getVersionCode()));
        builder.addHeader("Token", PreferenceHelper.getInstance().getPreferences().getString("Token_Login", ""));
        builder.addHeader("Account", URLEncoder.encode(PreferenceHelper.getInstance().getPreferences().getString("Account_Login", ""), "UTF-8"));

        // Hashes timespan, nonce, body and a fixed suffix in that order, reusing the header values
        // above; with timespan 1000, nonce 123456 and body {}, the input starts 1000123456{}.
        String sign = CommonUtils.md5(String.valueOf(timeSpan) + String.valueOf(nonce) + body + "YOUR_HTTP_SIGN_SALT").toUpperCase();
        builder.addHeader("Sign", sign);

        String deviceId = CommonUtils.getDeviceId2();

        // Uses the installation id when the device id is null or empty.
        builder.addHeader("App_Imei", TextUtils.isEmpty(deviceId) ? CommonUtils.getInstallationId(MaisidiApplication.getInstance()) : deviceId);
        builder.post(requestBody);
        Request request = builder.build();
        Call call = this.client.newCall(request);
        call.enqueue(new Callback() {
            // Bound to the main looper so the listener never runs on OkHttp's worker thread.
            Handler handler = new Handler(MaisidiApplication.getInstance().getMainLooper());

            public void onFailure(Call call, final IOException error) {
                // No response exists on failure, so 408 and a null body stand in.
                handleResult(408, null, error);
            }

            public void onResponse(Call call, final Response response) throws IOException {
                // Error status codes also land here, with a null error and whatever body the
                // server sent.
                handleResult(response.code(), response.body().string(), null);
            }

            private void handleResult(final int statusCode, final String responseBody, final Throwable error) {
                long endTime = System.currentTimeMillis();
                LogUtil.log(AsyncHttpUtils.this.tag, method + " response(" + startTime + ")[" + (endTime - startTime) + "]: " + responseBody);

                // An empty or null body, including every failure, starts CheckConnectivityService.
                if (TextUtils.isEmpty(responseBody)) {
                    MaisidiApplication.getInstance().startService(new Intent(MaisidiApplication.getInstance(), CheckConnectivityService.class));
                }

                this.handler.post(new Runnable() {
                    public void run() {
                        listener.onResponse(statusCode, responseBody, error);
                    }
                });
            }
        });
    }

    /**
     * Called on the main thread with the status code, the body or null, and the error or null.
     */
    public static interface OnResponseListener {
        void onResponse(int statusCode, String responseBody, Throwable error);
    }
}

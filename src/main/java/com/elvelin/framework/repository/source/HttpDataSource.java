/*
 * Turns each DataSource call into an HttpRequest that serializes the request with one shared Gson,
 * sends it through AsyncHttpSingletonUtils.request2, and parses the reply into the expected class.
 * The callback sees onStart first, then onCall and onEnd on success, onError on a transport or
 * parse failure, or onEnd alone when no content comes back. A reply that does not match the
 * expected class is re-read as BaseResponse, so a server failure message can be reported.
 */
package com.elvelin.framework.repository.source;

import com.elvelin.framework.base.ICallback;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.repository.bean.request.AdviceRequest;
import com.elvelin.framework.repository.bean.request.UploadPicRequest;
import com.elvelin.framework.repository.bean.response.BooleanResponse;
import com.elvelin.framework.repository.bean.response.UploadPicRes;
import com.elvelin.framework.util.AsyncHttpSingletonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class HttpDataSource extends EmptyDataSource {

    private static HttpDataSource instance;

    protected Gson gson = new Gson();

    /**
     * Created on the first call; later calls return the same object.
     */
    public static HttpDataSource getInstance() {
        if (instance == null) {
            instance = new HttpDataSource();
        }
        return instance;
    }

    protected HttpDataSource() { // singleton
    }

    @Override
    public void uploadImg(UploadPicRequest request, ICallback<UploadPicRes> callback) {
        // The method name and the request body go to ApiConstants.SERVICE_URL, and the reply is
        // parsed as UploadPicRes.
        new HttpRequest<>(ApiConstants.SERVICE_URL,"AddReBackImgs", request, callback, UploadPicRes.class).execute();
    }

    @Override
    public void advice(AdviceRequest request, ICallback<BooleanResponse> callback) {
        // Same path as uploadImg, with the reply parsed as BooleanResponse.
        new HttpRequest<>(ApiConstants.SERVICE_URL,"AddReBackInfo", request, callback, BooleanResponse.class).execute();
    }

    /**
     * Inner class so it can reach the outer Gson.
     */
    public class HttpRequest<T> {
        String baseUrl;
        String methodName;
        Object body;
        ICallback<T> callback;
        Class<T> responseType;

        public HttpRequest(String baseUrl, String methodName, Object body, ICallback<T> callback, Class<T> responseType) {
            this.baseUrl = baseUrl;
            this.methodName = methodName;
            this.body = body;
            this.callback = callback;
            this.responseType = responseType;
        }

        public void execute() {
            // onStart fires before the body is serialized or sent.
            callback.onStart();

            String content = gson.toJson(body);

            AsyncHttpSingletonUtils.request2(content, methodName, baseUrl, new AsyncHttpSingletonUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String content, Throwable error) {
                    // A transport error wins over any content and ends with onError alone, without
                    // onEnd.
                    if (error != null) {
                        callback.onError(error);
                    } else if (content != null) {
                        try {
                            // onEnd follows only a successful parse; the failure branches call
                            // onError instead.
                            callback.onCall(gson.fromJson(content, responseType));
                            callback.onEnd();
                        } catch (JsonSyntaxException e) {

                            try {
                                // Fallback parse to read the server's success flag and Message.
                                final BaseResponse baseResponse = gson.fromJson(content, BaseResponse.class);

                                // If the server reported success, the reply shape was unexpected,
                                // so the original parse error goes to the callback; otherwise the
                                // server's Message becomes the error.
                                if (baseResponse.isSuccess()) {
                                    callback.onError(e);
                                } else {
                                    callback.onError(new RuntimeException(baseResponse.Message));
                                }
                            } catch (JsonSyntaxException e1) {

                                // Neither shape parsed, so the first parse error is reported.
                                callback.onError(e);
                            }

                        }
                    } else {
                        // nothing returned
                        callback.onEnd();
                    }
                }
            });
        }
    }

}

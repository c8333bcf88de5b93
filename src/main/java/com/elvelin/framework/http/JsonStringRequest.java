/*
 * Volley string request that merges its success and error listeners into one callback. A response
 * arrives as (data, null) and a failure as (null, error), so callers tell the two cases apart by
 * which argument is null.
 */
package com.elvelin.framework.http;

import com.elvelin.framework.util.LogUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class JsonStringRequest extends StringRequest {
    private static String TAG = JsonStringRequest.class.getSimpleName();

    public interface onResponseListener {
        public void onResponse(String data, VolleyError error);
    }

    public JsonStringRequest(int method, String url, final onResponseListener listener) {
        super(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                // With a null listener both outcomes are dropped, and the response body is not
                // logged either.
                if (listener != null) {
                    LogUtil.e(TAG, data);
                    listener.onResponse(data, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onResponse(null, error);
                }
            }
        });
    }

}

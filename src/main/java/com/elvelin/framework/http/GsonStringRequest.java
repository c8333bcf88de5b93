/*
 * Protected, bare subclass that passes Volley method 0 (GET), a null URL and no listener to
 * JsonStringRequest.
 */
package com.elvelin.framework.http;

import com.android.volley.VolleyError;

public class GsonStringRequest<T> extends JsonStringRequest {
    private static String TAG = GsonStringRequest.class.getSimpleName();
    public interface onResponseListener<T> {
        public void onResponse(T response, VolleyError error);
    }

    protected GsonStringRequest() {
        super(0, null, null);
    }
}

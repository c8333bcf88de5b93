package cn.org.bjca.livecheckplugin;

import org.json.JSONObject;

/**
 * The result of a live check: errcode "0" and data, the best face as base64 JPEG; any other
 * errcode with errmsg.
 */
public interface LiveResultCallBack {
    void onLiveResult(JSONObject result);
}

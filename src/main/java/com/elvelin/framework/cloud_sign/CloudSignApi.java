/*
 * Wraps cloud-sign, authorization, registration and order-check server calls as static methods.
 * Each builds a JSON body, sends it with AsyncHttpSingletonUtils.request2 to
 * ApiConstants.SERVICE_URL under an operation name, and passes the reply to an ActivityCallback.
 * Most methods call showProgress before sending and call hideProgress first in the reply handler.
 * After that they deliver a value, call run, or show a message. Replies share an envelope: Code
 * "0000" marks success, Message carries the server text, and Data usually holds result and msg
 * fields. uploadImages sends one request per pending image and reports them all to a shared
 * RequestTracker, and checkActivated chains isWhiteListed into getUseState.
 */
package com.elvelin.framework.cloud_sign;

import android.text.TextUtils;

import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.base.RequestTracker;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.cloud_sign.Bean.CloudSignActiveInfoRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignActiveInfoRes2;
import com.elvelin.framework.cloud_sign.Bean.CloudSignApplyInfoRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignAuthListRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignAuthTypesRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignBankRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignFaceRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignFaceResData;
import com.elvelin.framework.cloud_sign.Bean.CloudSignGetEpInfoRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignGetMsspIdRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignGetTokenRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignRegProtocalRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignRes;
import com.elvelin.framework.cloud_sign.Bean.ProvinceCitiedRes;
import com.elvelin.framework.cloud_sign.Bean.UploadImageBean;
import com.elvelin.framework.cloud_sign.Bean.UserApplicationInfo;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.myshop.order.management.ui.OrderDenyActivity;
import com.elvelin.framework.util.AsyncHttpSingletonUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.vip.logistics.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls are independent and each keeps its state in the
 * anonymous listener it creates.
 */
public class CloudSignApi {

    /**
     * Sends the company application held in info, mapping each field to a server key, for example
     * name to corname, enterpriseName to companyname and bankProvince to crtpvc. On a 0000 reply
     * whose Data.result is true it calls callback.run, which carries no value. Other replies show
     * the server text, except an unparsable body, which only prints a stack trace.
     */
    public static void submitCompanyInfo(UserApplicationInfo info, final ActivityCallback callback) {
        try {
            // Progress starts before the body is built. The matching hideProgress is the first
            // step of handleResponse, so it runs for every reply that reaches the listener,
            // including empty ones.
            callback.showProgress();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("corname", info.name);
            jsonObject.put("companyname", info.enterpriseName);
            jsonObject.put("orgcode", info.orgCode);
            jsonObject.put("corcart", info.id);
            jsonObject.put("corphone", info.phone);
            jsonObject.put("corbankno", info.bankCard);
            jsonObject.put("corbankname", info.bank);
            jsonObject.put("crtpvc", info.bankProvince);
            jsonObject.put("crtcty", info.bankCity);

            // request2 takes the JSON text, the operation name and the endpoint. The listener
            // never reads statusCode or error, so a failed call shows up only as empty or
            // unparsable data.
            AsyncHttpSingletonUtils.request2(jsonObject.toString(), "Yqz_AddClientInfo", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    // The wrapper stops an exception thrown by handleResponse or by the callback
                    // methods from propagating out of onResponse; the exception is only printed.
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Parses the raw envelope by hand rather than through JsonUtils. getString throws
                // JSONException when Code or Message is missing, so such a reply is dropped after
                // hideProgress with no message. Example:
                // {"Code":"0000","Message":"ok","Data":{"result":false,"msg":"bad card"}} shows
                // "bad card", while the same reply with Code "1001" shows "ok".
                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject j = new JSONObject(data);
                            String code = j.getString("Code");
                            String message = j.getString("Message");
                            if ("0000".equals(code)) {
                                // optJSONObject returns null when Data is absent or is not an
                                // object. In that case the envelope Message is shown even though
                                // Code was 0000.
                                JSONObject o = j.optJSONObject("Data");
                                if (o != null) {
                                    // optBoolean treats a missing result as false, so a Data
                                    // object without it goes to the msg branch, and optString
                                    // turns an absent msg into an empty string.
                                    if (o.optBoolean("result")) {
                                        callback.run();
                                    } else {
                                        callback.showToast3(o.optString("msg"));
                                    }
                                } else {
                                    callback.showToast3(message);
                                }
                            } else {
                                callback.showToast3(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty or null body shows the fixed dataerr string resource through
                        // showToast2, which is given a resource id here, while showToast3 is given
                        // text.
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one upload for each image whose uploadSuccess flag is still false, so calling this
     * again after a partial failure resends only the images that failed. Each started upload is
     * registered with the shared RequestTracker through addPending and reports back through
     * onComplete. runOrWait is called once, after all uploads have been started. If the array is
     * empty, or every image is already uploaded, no request is sent and runOrWait is reached with
     * nothing added.
     */
    public static void uploadImages(boolean isClient, UploadImageBean[] images, ActivityCallback callback) {
        RequestTracker tracker = new RequestTracker(callback);
        for (UploadImageBean image : images) {
            if (!image.uploadSuccess) {
                // addPending must come before uploadImage, because uploadImage can call
                // onComplete(false) synchronously from its catch block when building the body or
                // starting the request throws.
                tracker.addPending();
                uploadImage(isClient, image, tracker);
            }
        }
        // Reached only after the loop has registered every upload, so the tracker already holds
        // the full pending count when runOrWait is called.
        tracker.runOrWait();
    }

    /**
     * Builds the body from the image file encoded as Base64 plus its type and style. The
     * non-client path also adds AuthPhone and switches the operation from Yqz_AddClientCart to
     * FJ_AddAuthInfoCart. The outcome goes to the tracker rather than straight to an
     * ActivityCallback.
     */
    private static void uploadImage(boolean isClient, final UploadImageBean image, final RequestTracker tracker) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ImgBase64", CommonUtils.fileToBase64(image.path));
            jsonObject.put("type", image.type);
            jsonObject.put("style", image.style);
            // The client path leaves image.phone out of the body entirely rather than sending it
            // empty.
            if (!isClient) {
                jsonObject.put("AuthPhone", image.phone);
            }

            AsyncHttpSingletonUtils.request2(jsonObject.toString(), isClient ? "Yqz_AddClientCart" : "FJ_AddAuthInfoCart", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        // parseResponse runs first, so any message it reports through the tracker
                        // is issued before onComplete receives the boolean.
                        tracker.onComplete(parseResponse(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Returns true only when Code is 0000 and Data.result is true; every other case
                // returns false. A false return comes with a message from Message, Data.msg or the
                // dataerr resource, except for an unparsable body, which returns false with no
                // message. On success it also sets image.uploadSuccess, which uploadImages reads
                // to skip the image next time.
                private boolean parseResponse(String data) {
                    boolean succ = false;
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject j = new JSONObject(data);
                            String code = j.getString("Code");
                            String message = j.getString("Message");
                            if ("0000".equals(code)) {
                                JSONObject o = j.optJSONObject("Data");
                                if (o == null) {
                                    tracker.showToast(message);
                                } else {
                                    succ = o.optBoolean("result");
                                    if (succ) {
                                        // The flag is only ever set to true here, never cleared.
                                        // An image that uploaded once is therefore skipped by
                                        // later uploadImages calls that pass the same bean.
                                        image.uploadSuccess = succ;
                                    } else {
                                        tracker.showToast(o.optString("msg"));
                                    }
                                }
                            } else {
                                tracker.showToast(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        tracker.showToast(R.string.dataerr);
                    }
                    return succ;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Counts as a failed upload when building the body or starting the request threw. This
            // matches the addPending that uploadImages made for this image.
            tracker.onComplete(false);
        }
    }

    /**
     * Requests the application record with an empty body and passes the Data part of the parsed
     * CloudSignApplyInfoRes to deliver. If JsonUtils.fromJson returns null, the handler hides
     * progress and then neither delivers nor shows a message.
     */
    public static void getApplyInfo(final ActivityCallback<CloudSignApplyInfoRes.Data> callback) {
        try {
            callback.showProgress();

            // An empty string is passed as the body; no parameters are added for this operation.
            AsyncHttpSingletonUtils.request2("", "Yqz_ClientInfo_SQ", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignApplyInfoRes tmp = JsonUtils.fromJson(data, CloudSignApplyInfoRes.class);
                        if (tmp != null) {
                            // Needs both isSuccess and a non-null Data. A successful envelope
                            // without Data shows the envelope Message and delivers nothing.
                            if (tmp.isSuccess() && tmp.Data != null) {
                                callback.deliver(tmp.Data);
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getApplyInfo, but for Yqz_ClientInfo_JH, delivering
     * CloudSignActiveInfoRes.Data. No field inside Data is checked before delivery.
     */
    public static void getActiveInfo(final ActivityCallback<CloudSignActiveInfoRes.Data> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", "Yqz_ClientInfo_JH", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignActiveInfoRes tmp = JsonUtils.fromJson(data, CloudSignActiveInfoRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                callback.deliver(tmp.Data);
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the authorization record for one phone number, sending AuthPhone with a fixed Type
     * of 1. CloudSignActiveInfoRes2.Data is delivered as returned, without checking any field
     * inside it.
     */
    public static void getAuthInfo(String  phone,final ActivityCallback<CloudSignActiveInfoRes2.Data> callback) {
        try {
            callback.showProgress();
            JSONObject json = new JSONObject();
            json.put("AuthPhone", phone);
            json.put("Type", 1);
            AsyncHttpSingletonUtils.request2(json.toString(),"FJ_GetAuthInfo", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignActiveInfoRes2 tmp = JsonUtils.fromJson(data, CloudSignActiveInfoRes2.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                callback.deliver(tmp.Data);
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a face image that is already Base64-encoded. The client path adds Type and uses
     * Yqz_AddClientRLSB; the other path leaves type out and uses FJ_AddAuthInfoRLSB. Data is
     * delivered only when its result is true. A false result shows Data.msg and delivers nothing.
     */
    public static void submitFaceCheck(boolean isClient, String base64Image, int type, final ActivityCallback<CloudSignFaceResData> callback) {
        try {
            callback.showProgress();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ImgBase64", base64Image);
            // type is read only on the client path; for the other path any value the caller passes
            // has no effect.
            if (isClient) {
                jsonObject.put("Type", type);
            }
            AsyncHttpSingletonUtils.request2(jsonObject.toString(), isClient ? "Yqz_AddClientRLSB" : "FJ_AddAuthInfoRLSB", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignFaceRes tmp = JsonUtils.fromJson(data, CloudSignFaceRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                // Checked before delivery, so this method's callback only receives
                                // face data whose result is true.
                                if (!tmp.Data.result) {
                                    callback.showToast3(tmp.Data.msg);
                                } else {
                                    callback.deliver(tmp.Data);
                                }
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks a face image against Yqz_CheckClientRLSB, sending both ImgBase64 and Type on every
     * call. Reply handling matches submitFaceCheck: CloudSignFaceResData is delivered only when
     * its result is true, otherwise Data.msg is shown.
     */
    public static void checkFace(String base64Image, int type, final ActivityCallback<CloudSignFaceResData> callback) {
        try {
            callback.showProgress();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ImgBase64", base64Image);
            jsonObject.put("Type", type);
            AsyncHttpSingletonUtils.request2(jsonObject.toString(), "Yqz_CheckClientRLSB", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignFaceRes tmp = JsonUtils.fromJson(data, CloudSignFaceRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                if (!tmp.Data.result) {
                                    callback.showToast3(tmp.Data.msg);
                                } else {
                                    callback.deliver(tmp.Data);
                                }
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server to send a verification code, passing the requested Type and an empty Code
     * field. Unlike the face calls, it delivers Data.result whether it is true or false, and shows
     * Data.msg first when it is false. The caller can therefore react to a refusal as well as to
     * success.
     */
    public static void sendMobileCode(int type, final ActivityCallback<Boolean> callback) {
        try {
            callback.showProgress();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Type", type);
            // Code is sent as an empty string here; checkBankMoney fills the same key with the
            // code the user entered.
            jsonObject.put("Code", "");

            AsyncHttpSingletonUtils.request2(jsonObject.toString(), "Yqz_SendMobileMsg", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignRes tmp = JsonUtils.fromJson(data, CloudSignRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                // On a false result the message is shown before deliver, and
                                // deliver runs on both outcomes. For example, Data
                                // {"result":false,"msg":"too frequent"} shows that text and then
                                // delivers false.
                                if (!tmp.Data.result) {
                                    callback.showToast3(tmp.Data.msg);
                                }
                                callback.deliver(tmp.Data.result);
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits the amount and the verification code for the bank check. money is passed through as
     * a string without any formatting. A null mcode becomes an empty string so that the Mcode key
     * is present. A null money or verifyCode leaves its key out, because JSONObject.put removes
     * the mapping when the value is null.
     */
    public static void checkBankMoney(String mcode, String money, String verifyCode, final ActivityCallback<Boolean> callback) {
        try {
            callback.showProgress();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Money", money);
            jsonObject.put("Mcode", mcode == null ? "" : mcode);
            jsonObject.put("Code", verifyCode);

            AsyncHttpSingletonUtils.request2(jsonObject.toString(), "Yqz_ClientBankCheckMoney", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignRes tmp = JsonUtils.fromJson(data, CloudSignRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                if (!tmp.Data.result) {
                                    callback.showToast3(tmp.Data.msg);
                                }
                                // As in sendMobileCode, the result is delivered on both outcomes,
                                // so a false reaches the caller after Data.msg has been shown.
                                callback.deliver(tmp.Data.result);
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers an authorized person from info: name, id, phone, type and typeName map to
     * AuthName, AuthCart, AuthPhone, Type and TypeName. isClient chooses between Yqz_AddAuthInfo
     * and FJ_AddAuthInfo. The reply is parsed by hand, exactly as in submitCompanyInfo, and
     * success calls callback.run with no value.
     */
    public static void addAuthInfo(boolean isClient, UserApplicationInfo info, final ActivityCallback callback) {
        try {
            callback.showProgress();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AuthName", info.name);
            jsonObject.put("AuthCart", info.id);
            jsonObject.put("AuthPhone", info.phone);
            jsonObject.put("Type", info.type);
            jsonObject.put("TypeName", info.typeName);

            AsyncHttpSingletonUtils.request2(jsonObject.toString(), isClient ? "Yqz_AddAuthInfo" : "FJ_AddAuthInfo", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject j = new JSONObject(data);
                            String code = j.getString("Code");
                            String message = j.getString("Message");
                            // Only the exact string "0000" counts as success; a numeric Code 0
                            // would become "0" through getString and fail this test.
                            if ("0000".equals(code)) {
                                JSONObject o = j.optJSONObject("Data");
                                if (o != null) {
                                    if (o.optBoolean("result")) {
                                        callback.run();
                                    } else {
                                        callback.showToast3(o.optString("msg"));
                                    }
                                } else {
                                    callback.showToast3(message);
                                }
                            } else {
                                callback.showToast3(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests activation with an empty body under Yqz_ClientActive or FJ_ClientActive and
     * delivers the whole CloudSignResData. Neither result nor msg is checked here, so the caller
     * must read them itself.
     */
    public static void activeClient(boolean isClient, final ActivityCallback<CloudSignRes.CloudSignResData> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", isClient ? "Yqz_ClientActive" : "FJ_ClientActive", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignRes tmp = JsonUtils.fromJson(data, CloudSignRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                callback.deliver(tmp.Data);
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the bank list from Yqz_BankList and delivers tmp.Data directly as the list. A
     * successful reply with no list shows Message instead of delivering null.
     */
    public static void getBankList(final ActivityCallback<List<CloudSignBankRes.Bank>> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", "Yqz_BankList", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignBankRes tmp = JsonUtils.fromJson(data, CloudSignBankRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                callback.deliver(tmp.Data);
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches provinces through GetCrtPC and delivers Data.provinces. Only Data is null-checked,
     * so a Data object without provinces delivers null to the callback.
     */
    public static void getProvinces(final ActivityCallback<List<ProvinceCitiedRes.Province>> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", "GetCrtPC", ApiConstants.SERVICE_URL	, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        ProvinceCitiedRes tmp = JsonUtils.fromJson(data, ProvinceCitiedRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                callback.deliver(tmp.Data.provinces);
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers Data.TypeList from FJ_GetAuthType. As in getProvinces, only Data is null-checked,
     * so the delivered list itself may be null.
     */
    public static void getAuthTypes(final ActivityCallback<List<CloudSignAuthTypesRes.AuthType>> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", "FJ_GetAuthType", ApiConstants.SERVICE_URL	, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignAuthTypesRes tmp = JsonUtils.fromJson(data, CloudSignAuthTypesRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                callback.deliver(tmp.Data.TypeList);
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a plain boolean in Data rather than an object. Only a 0000 reply reaches deliver. Any
     * other code, an empty body or an unparsable body ends after hideProgress with no delivery and
     * no message.
     */
    public static void canActivate(final ActivityCallback<Boolean> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", "Yqz_ClientCanJH", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            String code = json.getString("Code");
                            // The value is not kept, but getString still throws when Message is
                            // missing, so such a reply goes to the catch block and nothing is
                            // delivered.
                            json.getString("Message");
                            boolean result;
                            if ("0000".equals(code)) {
                                // optBoolean yields false when Data is missing or is not a
                                // boolean, so a 0000 reply always delivers a non-null value.
                                result = json.optBoolean("Data");
                                callback.deliver(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply like canActivate, but for IsYqz_Client_White, and a non-0000 Code shows the
     * server Message. checkActivated uses the delivered flag to decide whether to request the use
     * state at all.
     */
    public static void isWhiteListed(final ActivityCallback<Boolean> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", "IsYqz_Client_White", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            String code = json.getString("Code");
                            String message = json.getString("Message");
                            boolean result;
                            if ("0000".equals(code)) {
                                // A missing or non-boolean Data delivers false, so every 0000
                                // reply gives the caller a non-null Boolean.
                                result = json.optBoolean("Data");
                                callback.deliver(result);
                            } else {
                                callback.showToast3(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an integer state from Data. optInt falls back to -1 when Data is missing or not a
     * number. checkActivated treats -1 as a failed lookup and 2 as the state that lets it proceed.
     */
    public static void getUseState(final ActivityCallback<Integer> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", "Yqz_ClientUseState", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            String code = json.getString("Code");
                            String message = json.getString("Message");
                            int result;
                            if ("0000".equals(code)) {
                                // Example: {"Code":"0000","Message":"","Data":2} delivers 2, and
                                // the same reply without Data delivers -1.
                                result = json.optInt("Data", -1);
                                callback.deliver(result);
                            } else {
                                callback.showToast3(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an integer from Data like getUseState, but for FJ_GetAuthInfoState and with -2 as the
     * fallback. For example, a 0000 reply with Data null delivers -2, and one with Data 3 delivers
     * 3.
     */
    public static void getAuthInfoState(final ActivityCallback<Integer> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", "FJ_GetAuthInfoState", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            String code = json.getString("Code");
                            String message = json.getString("Message");
                            int result;
                            if ("0000".equals(code)) {
                                result = json.optInt("Data", -2);
                                callback.deliver(result);
                            } else {
                                callback.showToast3(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a sign id from Yqz_GetSingData and delivers it only when Data.result is true and
     * singid is non-empty. Every other outcome ends by calling callback.finishActivity. An empty
     * body shows no dataerr message here, unlike the other methods, and goes straight to
     * finishActivity.
     */
    public static void getSignData(final ActivityCallback<String> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", "Yqz_GetSingData", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    // finish starts true and is cleared only on the delivery path. Every failure
                    // branch, including those that show no message, therefore falls through to
                    // finishActivity.
                    boolean finish = true;
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignGetTokenRes tmp = JsonUtils.fromJson(data, CloudSignGetTokenRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                // Both checks are needed: a true result with a blank singid counts
                                // as failure and shows Data.msg, which may itself be empty.
                                if (tmp.Data.result && !TextUtils.isEmpty(tmp.Data.singid)) {
                                    callback.deliver(tmp.Data.singid);
                                    finish = false;
                                } else {
                                    callback.showToast3(tmp.Data.msg);
                                }
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    }
                    if (finish) {
                        callback.finishActivity();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends OrderID and Type to LogiCheck. Data.msg is shown on both outcomes; a true result is
     * delivered just before that message, and a false result only shows the message.
     */
    public static void checkLogistics(String orderId, int type, final ActivityCallback<Boolean> callback) {
        try {
            callback.showProgress();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OrderID", orderId);
            jsonObject.put("Type", type);
            AsyncHttpSingletonUtils.request2(jsonObject.toString(), "LogiCheck", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignRes tmp = JsonUtils.fromJson(data, CloudSignRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                // The message call after this block is not in an else, so a
                                // successful check delivers true and then also shows Data.msg.
                                if (tmp.Data.result) {
                                    callback.deliver(tmp.Data.result);
                                }
                                callback.showToast3(tmp.Data.msg);
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers to the callback only when both checks pass. First the whitelist flag must be true, then
     * the use state must equal 2. Every other outcome ends in a toast from the inner callbacks,
     * and the callback is never run.
     */
    public static void checkActivated(final SuperActivity activity, final String tip, final ActivityCallback<Void> callback) {
        // Each nested ActivityCallback is built with the activity and tip, so both requests report
        // through the activity that started the check.
        CloudSignApi.isWhiteListed(new ActivityCallback<Boolean>(activity,tip) {

            @Override
            public void handleResult(Boolean aBoolean) {
                // aBoolean comes from isWhiteListed, which delivers the result of optBoolean, so
                // it is not null when unboxed here.
                if (aBoolean) {
                    // getActivity() is taken from the outer callback, so the second request is
                    // tied to the same activity that was passed in.
                    CloudSignApi.getUseState(new ActivityCallback<Integer>(getActivity(), tip) {

                        @Override
                        protected void handleResult(Integer r) {
                            // -1 is getUseState's fallback for a missing or non-numeric Data. Any
                            // value other than -1 and 2, such as 0 or 1, takes the last branch.
                            if (r == -1) {
                                showToast3("状态获取失败");
                            } else if (r == 2) {
                                // The callback's type is Void, so null is the only possible value;
                                // the deliver call itself signals that both checks passed.
                                callback.deliver(null);
                            } else {
                                showToast3("请先激活云签章");
                            }
                        }
                    });
                } else {
                    showToast3("请联系管理员开通签章权限");
                }
            }
        });
    }

    /**
     * Delivers Data.AuthList from FJ_GetAuthInfoList. Only Data is null-checked, so the delivered
     * list may be null when the server leaves it out.
     */
    public static void getAuthList(final ActivityCallback<List<CloudSignAuthListRes.Auth>> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", "FJ_GetAuthInfoList", ApiConstants.SERVICE_URL	, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignAuthListRes tmp = JsonUtils.fromJson(data, CloudSignAuthListRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                callback.deliver(tmp.Data.AuthList);
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the authorization for authPhone through FJ_DelAuthInfo. Unlike sendMobileCode, it
     * delivers only a true result: a false result shows Data.msg and delivers nothing, so the
     * delivered Boolean is always true.
     */
    public static void deleteAuthInfo(String authPhone, final ActivityCallback<Boolean> callback) {
        try {
            callback.showProgress();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AuthPhone", authPhone);

            AsyncHttpSingletonUtils.request2(jsonObject.toString(), "FJ_DelAuthInfo", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignRes tmp = JsonUtils.fromJson(data, CloudSignRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                if (!tmp.Data.result) {
                                    callback.showToast3(tmp.Data.msg);
                                } else {
                                    callback.deliver(tmp.Data.result);
                                }
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * isClient chooses between Yqz_GetClientMSSPID and FJ_GetAuthInfoMSSPID. The id is delivered
     * only when result is true and msspid is non-empty. Otherwise Data.msg is shown, and it can be
     * empty when result was true but the id was blank.
     */
    public static void getMsspId(boolean isClient, final ActivityCallback<String> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", isClient ? "Yqz_GetClientMSSPID" : "FJ_GetAuthInfoMSSPID", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignGetMsspIdRes tmp = JsonUtils.fromJson(data, CloudSignGetMsspIdRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                if (tmp.Data.result && !TextUtils.isEmpty(tmp.Data.msspid)) {
                                    callback.deliver(tmp.Data.msspid);
                                } else {
                                    callback.showToast3(tmp.Data.msg);
                                }
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests Yqz_GetClientCer with Type sent as the string "2", not a number. Data is delivered
     * only when result is true and name, idCardNumber and enterpriseorg are all non-empty. If any
     * of the three is missing, Data.msg is shown even though result was true.
     */
    public static void getEnterpriseInfo(final ActivityCallback<CloudSignGetEpInfoRes.Data> callback) {
        try {
            callback.showProgress();
            // put returns the same JSONObject, so the object is created and filled in one
            // expression.
            JSONObject jsonObject = new JSONObject().put("Type", "2");

            AsyncHttpSingletonUtils.request2(jsonObject.toString(), "Yqz_GetClientCer", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignGetEpInfoRes tmp = JsonUtils.fromJson(data, CloudSignGetEpInfoRes.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                if (tmp.Data.result && !TextUtils.isEmpty(tmp.Data.name)
                                        && !TextUtils.isEmpty(tmp.Data.idCardNumber)
                                        && !TextUtils.isEmpty(tmp.Data.enterpriseorg)) {
                                    callback.deliver(tmp.Data);
                                } else {
                                    callback.showToast3(tmp.Data.msg);
                                }
                            } else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches data from YQZ_GetRegister and delivers CloudSignRegProtocalRes.Data without checking
     * any field inside it. The envelope checks are the same as in getApplyInfo.
     */
    public static void getRegisterProtocol(final ActivityCallback<CloudSignRegProtocalRes.Data> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", "YQZ_GetRegister", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignRegProtocalRes res = JsonUtils.fromJson(data, CloudSignRegProtocalRes.class);
                        if (res != null) {
                            if (res.isSuccess() && res.Data != null) {
                                callback.deliver(res.Data);
                            } else {
                                callback.showToast3(res.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to YQZ_AddRegister with an empty body. As in sendMobileCode, it delivers Data.result
     * on both outcomes and shows Data.msg first when the result is false.
     */
    public static void addRegister(final ActivityCallback<Boolean> callback) {
        try {
            callback.showProgress();

            AsyncHttpSingletonUtils.request2("", "YQZ_AddRegister", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        CloudSignRes res = JsonUtils.fromJson(data, CloudSignRes.class);
                        if (res != null) {
                            if (res.isSuccess() && res.Data != null) {
                                if (!res.Data.result) {
                                    callback.showToast3(res.Data.msg);
                                }
                                callback.deliver(res.Data.result);
                            } else {
                                callback.showToast3(res.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends OrderID and, when denyInfos is non-null, a Goods array with one object per entry
     * holding GoodsID, Qty and Rfmng, in list order. A null list leaves out the Goods key
     * entirely, while an empty list sends an empty array. On a true result the contenturl string
     * is delivered; on a false one Data.msg is shown.
     */
    public static void rejectOrder(final String orderID, List<OrderDenyActivity.DenyInfo> denyInfos, final ActivityCallback<String> callback) {
        try {
            callback.showProgress();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OrderID", orderID);
            if (denyInfos != null) {
                JSONArray jsonArray = new JSONArray();
                // Two entries in the list produce two array elements; entries are neither merged
                // nor checked for duplicate GoodsID.
                for (OrderDenyActivity.DenyInfo denyInfo : denyInfos) {
                    JSONObject json = new JSONObject();
                    json.put("GoodsID", denyInfo.GoodsID);
                    json.put("Qty", denyInfo.Qty);
                    json.put("Rfmng", denyInfo.Rfmng);
                    jsonArray.put(json);
                }
                jsonObject.put("Goods", jsonArray);
            }
            AsyncHttpSingletonUtils.request2(jsonObject.toString(), "RejectLogiCheck", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String data, Throwable error) {
                    try {
                        handleResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String data) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(data)) {
                        // The reply is parsed into OrderDenyActivity.DenyOrderResponse rather than
                        // a cloud-sign bean, because its Data carries contenturl besides result
                        // and msg.
                        OrderDenyActivity.DenyOrderResponse tmp = JsonUtils.fromJson(data, OrderDenyActivity.DenyOrderResponse.class);
                        if (tmp != null) {
                            if (tmp.isSuccess() && tmp.Data != null) {
                                if (tmp.Data.result) {
                                    callback.deliver(tmp.Data.contenturl);
                                }
                                else {
                                    callback.showToast3(tmp.Data.msg);
                                }
                            }
                            else {
                                callback.showToast3(tmp.Message);
                            }
                        }
                    } else {
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the name of a called method to Yqz_AddSdkApiLog. It shows no progress, gives the
     * caller no result, and its listener does not read the reply. The body is JSON text with a
     * single MethodName key.
     */
    public static void logApiCall(String methodName) {
        AsyncHttpSingletonUtils.request2("{\"MethodName\":\"" + methodName + "\"}", "Yqz_AddSdkApiLog", ApiConstants.SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {
            @Override
            public void onResponse(int statusCode, String data, Throwable error) {
            }
        });
    }
}

package com.elvelin.framework.util;

import com.elvelin.framework.config.ApiConstants;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Await;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The app's two transports against the stand-in server: JSON over OkHttp with the signed headers,
 * SOAP with the security header.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @Test
    public void jsonRequestCarriesSignedHeadersAndDeliversTheReplyOnTheMainThread() throws Exception {
        PreferenceHelper.getInstance().put("Account_Login", "采购 01");
        PreferenceHelper.getInstance().put("Token_Login", "T-1");
        final Object[] reply = new Object[2];
        new AsyncHttpUtils().request3("{\"Account\":\"buyer01\",\"Password\":\"E10ADC3949BA59ABBE56E057F20F883E\"}",
                "LoginLogi", ApiConstants.LOGIN_SERVICE_URL, new AsyncHttpUtils.OnResponseListener() {
                    @Override
                    public void onResponse(int statusCode, String responseBody, Throwable error) {
                        reply[0] = statusCode;
                        reply[1] = responseBody;
                    }
                });
        Await.until(() -> reply[0] != null);

        assertEquals(200, reply[0]);
        JSONObject json = new JSONObject((String) reply[1]);
        assertEquals("0000", json.getString("Code"));
        assertEquals(1, json.getJSONObject("Data").getInt("State"));
        StubServer.Call call = server.lastCall("LoginLogi");
        assertEquals("T-1", call.header("Token"));
        assertEquals("%E9%87%87%E8%B4%AD+01", call.header("Account"));
        assertEquals("1", call.header("Version"));
    }

    @Test
    public void jsonRequestToAnUnreachableServerReports408() throws Exception {
        final Object[] reply = new Object[3];
        new AsyncHttpUtils().request3("", "GetVersion", "http://127.0.0.1:1/Other.ashx",
                new AsyncHttpUtils.OnResponseListener() {
                    @Override
                    public void onResponse(int statusCode, String responseBody, Throwable error) {
                        reply[0] = statusCode;
                        reply[1] = responseBody;
                        reply[2] = error;
                    }
                });
        Await.until(() -> reply[0] != null);

        assertEquals(408, reply[0]);
        assertNull(reply[1]);
        assertNotNull(reply[2]);
    }

    @Test
    public void soapCallSendsTheSecurityHeaderAndReturnsTheResultText() throws Exception {
        PreferenceHelper.getInstance().put("euserName", "buyer01");
        String result = new SoapService().callSoap("{\"mobile\":\"13800000001\",\"checkexist\":\"1\"}",
                ApiConstants.CHECK_MOBILE_METHOD, ApiConstants.SOAP_SERVICE_URL);

        assertEquals("0000", new JSONObject(result).getString("Code"));
        StubServer.Call call = server.lastCall(ApiConstants.CHECK_MOBILE_METHOD);
        assertEquals("buyer01", StubServer.xmlText(call.body, "username"));
        assertEquals("0", StubServer.xmlText(call.body, "usertype"));
    }

    @Test
    public void soapFaultGivesNull() {
        assertNull(new SoapService().callSoap("{}", "NoSuchMethod", ApiConstants.SOAP_SERVICE_URL));
    }
}

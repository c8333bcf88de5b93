/*
 * Calls a SOAP web service synchronously and returns the first property of the response object as
 * a string, or null. Before sending, it builds a SecurityHeader in the tempuri.org namespace
 * holding username, password, user type, a version key, a timestamp and a signature, filled from
 * stored preferences. After the call it runs DialogUtil.dismiss(), logs the elapsed time and, when
 * the result is null or empty, starts CheckConnectivityService.
 */
package com.elvelin.framework.util;

import android.content.Intent;
import android.text.TextUtils;

import com.elvelin.framework.service.CheckConnectivityService;
import com.elvelin.vip.MaisidiApplication;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;

public class SoapService {


    /// <summary>
    /// 构造函数
    /// </summary>
    public SoapService() {
        soapVersion = 1;
        soapType = 2;
    }


    private final int soapVersion;
    private final int soapType;
    private String tag = getClass().getSimpleName();

    /// <summary>
    /// 调用webservice并返回字符串
    /// </summary>
    /// <param name="param">参数</param>
    /// <param name="methodname">WebService方法名称</param>
    /// <param name="Url">客户端Url（WebService路径）</param>
    /// <returns></returns>
    public String callSoap(final String param, String methodname, String Url) {

        // startTime appears in both the request and response log lines, so the two can be matched
        // and the elapsed time read.
        final long startTime = System.currentTimeMillis();
        LogUtil.log(tag, "param(" + startTime + "): " + param);

        final String NAMESPACE = "http://tempuri.org/";
        // The action is the namespace followed by the method name.
        final String SOAP_ACTION = NAMESPACE + methodname;

        // 创建请求对象
        SoapObject rpc = new SoapObject(NAMESPACE, methodname);
        // 关联命名空间和方法名，并设置参数属性
        rpc.b("jsonStr", param);

        Element[] eHeader = new Element[1];
        Element headPart = new Element();
        // One SecurityHeader element collects the child elements added below in this order:
        // username, Pwd, usertype, key, Timestamp, then Sign.
        eHeader[0] = headPart.createElement(NAMESPACE, "SecurityHeader");

        String userName = PreferenceHelper.getInstance().getPreferences().getString("euserName", null);
        String pwd = PreferenceHelper.getInstance().getPreferences().getString("epwd", null);
        String type = PreferenceHelper.getInstance().getPreferences().getString("usertype", null);

        // With version code 25, the key text is versionCode=25;clienttype=android;.
        String key = "versionCode=" + AppVersionUtils.getVersionCode() + ";clienttype=android;";

        // Missing or empty stored values become empty strings, and a missing user type becomes 0.
        userName = TextUtils.isEmpty(userName) ? "" : userName;
        pwd = TextUtils.isEmpty(pwd) ? "" : pwd;
        String userType = TextUtils.isEmpty(type) ? "0" : type;
        //添加用户名
        Element e = new Element().createElement(NAMESPACE, "username");
        e.addChild(Node.TEXT, userName);
        eHeader[0].addChild(Element.ELEMENT, e);
        //添加密码
        e = new Element().createElement(NAMESPACE, "Pwd");
        e.addChild(Node.TEXT, pwd);
        eHeader[0].addChild(Element.ELEMENT, e);
        //用户类型
        e = new Element().createElement(NAMESPACE, "usertype");
        e.addChild(Node.TEXT, userType);
        eHeader[0].addChild(Element.ELEMENT, e);
        //版本号
        e = new Element().createElement(NAMESPACE, "key");
        e.addChild(Node.TEXT, key);
        eHeader[0].addChild(Element.ELEMENT, e);
        // 时间戳
        long timestamp = System.currentTimeMillis();
        // The Timestamp element and the Sign input take this one value, so both must use the same
        // timestamp.
        e = new Element().createElement(NAMESPACE, "Timestamp");
        e.addChild(Node.TEXT, timestamp + "");
        eHeader[0].addChild(Element.ELEMENT, e);
        // 签名
        String sign = com.sina.weibo.sdk.utils.d.a(param + timestamp + "YOUR_SOAP_SIGN_SALT");
        // The sign input is the raw param, then the timestamp, then a fixed suffix, concatenated
        // in that order.
        e = new Element().createElement(NAMESPACE, "Sign");
        e.addChild(Node.TEXT, sign);
        eHeader[0].addChild(Element.ELEMENT, e);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
        envelope.d = eHeader;
        envelope.bodyOut = rpc;
        envelope.p = true;

        envelope.a(rpc);
        org.repackage.ksoap2.transport.a httpTransportSE = new org.repackage.ksoap2.transport.a(Url);
        // Stays null when the call throws or no response object comes back.
        String result = null;
        try {
            httpTransportSE.a(SOAP_ACTION, envelope);
            //获取返回的数据
            SoapObject soapObject = (SoapObject) envelope.a;
            if (null != soapObject) {
                //获取返回的结果
                result = soapObject.getProperty(0).toString();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Runs after both success and failure, before the result is checked.
        DialogUtil.dismiss();

        long endTime = System.currentTimeMillis();
        LogUtil.log(tag, "response(" + startTime + ")[" + (endTime - startTime) + "]: " + result);
        // A null or empty result starts CheckConnectivityService, and the caller still receives
        // that null or empty value.
        if (TextUtils.isEmpty(result)) {
            MaisidiApplication.getInstance().startService(new Intent(MaisidiApplication.getInstance(), CheckConnectivityService.class));
        }
        return result;
    }
}

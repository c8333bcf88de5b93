/*
 * Holds two process-wide string tables: error codes mapped to messages, and config keys mapped to
 * local page URLs, server path fragments, callback names and the service URL. init fills both
 * tables with built-in values. It then reads signet_config.json from the app assets to set the
 * service URL, installs a trust certificate into HttpUtils, and reports whether that last step
 * worked. The lookup methods return the mapped value, or the key itself when there is none, so any
 * non-null key gives a non-null string. Lookups that need SERVICE_URL depend on init having run.
 */
package cn.org.bjca.signet;

import android.content.Context;
import android.content.res.AssetManager;

import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.sdk.SignetConfigBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SignetConfig{
    
    /**
     * Keys for configMap; each constant's value is the same as its own name.
     */
    public static final String MSSP_OLDUSER_URL              = "MSSP_OLDUSER_URL";
    public static final String MSSP_ACTIVE_PAGE_PIN          = "MSSP_ACTIVE_PAGE_PIN";
    public static final String MSSP_ACTIVE_PAGE_NO_PIN       = "MSSP_ACTIVE_PAGE_NO_PIN";
    public static final String MSSP_ENTERPRISE_URL           = "MSSP_ENTERPRISE_URL";
    public static final String MSSP_ACTIVE_PAGE              = "MSSP_ACTIVE_PAGE";
    public static final String MSSP_SIGN_SETTING_PAGE        = "MSSP_SIGN_SETTING_PAGE";
    public static final String MSSP_INPUT_PHONE_PAGE         = "MSSP_INPUT_PHONE_PAGE";
    public static final String MSSP_CONFIRM_ID_PAGE          = "MSSP_CONFIRM_ID_PAGE";
    public static final String MSSP_ACTIVE_URL               = "MSSP_ACTIVE_URL";
    public static final String MSSP_ENTERPRISE_SEAL          = "MSSP_ENTERPRISE_SEAL";
    public static final String MSSP_ENTERPRISE_SEAL_IMAGE    = "MSSP_ENTERPRISE_SEAL_IMAGE";
    public static final String SERVICE_URL                   = "SERVICE_URL";
    
    /**
     * Filled by initErrCode during init; final, so one map instance lasts for the process.
     */
    public final static Map<String,String> errorMap = new HashMap<String,String>();
    /**
     * Public and not final, so callers may replace or edit it; the lookup checks it for null
     * before use.
     */
    public static Map<String,String> configMap = new HashMap<>();

    /**
     * Returns the mapped value, or the key unchanged when it is absent or mapped to null; e.g.
     * "USERREG" gives "m/userreg", while "SERVICE_URL" before init gives back "SERVICE_URL".
     */
    public static String getSignetConfigInfo(String errcode){
        if(configMap != null){
            String errValue = configMap.get(errcode);
            errcode = errValue != null ? errValue : errcode;
        }
        return errcode;
    }

    /**
     * Same fallback as getSignetConfigInfo: "2003" yields its message, while an unknown code such
     * as "9999" comes back as "9999".
     */
    public static String getSignetErrorInfo(String errcode){
        if(errorMap != null){
            String errValue = errorMap.get(errcode);
            errcode = errValue != null ? errValue : errcode;
        }
        return errcode;
    }

    public static boolean init(Context context){
        // Built-in entries go in first, so the SERVICE_URL put below lands on top of them; calling
        // init again rewrites the same keys.
        initErrCode(errorMap);
        initConfigMap(configMap);

        BufferedReader reader = null;
        StringBuilder configBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // The whole asset is read line by line and the lines are joined without their breaks,
            // which JSON allows between tokens.
            reader = new BufferedReader(new InputStreamReader(assetManager.open("signet_config.json")));
            String line = "";
            while ((line = reader.readLine()) != null){
                configBuilder.append(line);
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and parsing goes on with whatever text
            // was read.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // config may be null; the fallback below then stores null for SERVICE_URL unless the
        // system property is set, and getSignetConfigInfo("SERVICE_URL") returns the key itself.
        SignetConfigBean config = JsonUtils.fromJson(configBuilder.toString(), SignetConfigBean.class);
        // Written after initConfigMap, so the value from the asset file is what lookups return,
        // unless the JVM setting signet.signetServUrl names another server.
        configMap.put(SERVICE_URL, System.getProperty("signet.signetServUrl", config != null ? config.getSignetServUrl() : null));
        
        boolean flag = true;
        try {
            // Any exception while fetching or installing the trust certificate makes init return
            // false; both maps are already filled either way.
            String cert = AndroidUtils.getTrustCert(context);
            HttpUtils.setTrustCert(cert);
        } catch (Exception e) {
            flag = false;
        }
        if(!flag){
            return false;
        }
        
        return true;
    }

    private static void initConfigMap(Map<String, String> configMap){

        configMap.put(MSSP_OLDUSER_URL,"file:///android_asset/MsspClient/olduser.html");
        configMap.put("MSSP_INDEX_URL","file:///android_asset/MsspClient/index.html#/");
        configMap.put(MSSP_ENTERPRISE_URL,"file:///android_asset/MsspClient/olduseren.html");
        configMap.put(MSSP_ACTIVE_PAGE_PIN,"file:///android_asset/MsspClient/active_pin.html");
        configMap.put(MSSP_ACTIVE_PAGE_NO_PIN,"file:///android_asset/MsspClient/active_nopin.html");
        configMap.put(MSSP_INPUT_PHONE_PAGE,"file:///android_asset/MsspClient/inputPhoneNum.html");
        configMap.put(MSSP_SIGN_SETTING_PAGE,"file:///android_asset/MsspClient/signSetting.html");
        configMap.put(MSSP_CONFIRM_ID_PAGE,"file:///android_asset/MsspClient/confirmID.html");
        configMap.put("USERREG","m/userreg");
        configMap.put("USERACTIVE","m/useractive");
        configMap.put("USERREQCERT","m/reqcert");
        configMap.put("USERREACTIVE","m/reactive");
        configMap.put("GETDOCULIST","m/getdoculist");
        configMap.put("GETDEVICELIST","m/getdevicelist");
        configMap.put("GETDOCUNUMBER","m/welcome");
        configMap.put("INITMETHOD","initMethod");
        configMap.put("REGIESTCALLBACK","userRegiestCallBack");
        configMap.put("ACTIVECALLBACK","userActiveCallBack");
        configMap.put("REQCERTCALLBACK","userRequestCertCallBack");
        configMap.put("REACTIVECALLBACK","userReActiveCallBack");
        configMap.put("GETDEVICELISTCALLBACK","userGetDeviceListCallBack");
        configMap.put("GETUSERBASEINFOCALLBACK","getUserBaseInfoCallBack");
        configMap.put("GETUSERDEVINFOCALLBACK","getUserDevInfoCallBack");
        configMap.put("SCANACTIVECALLBACK","scanActiveCallBack");
        configMap.put("REVERTSCREENCALLBACK","revertScreenCallBack");
        configMap.put("USERENCPINCALLBACK","userEncPinCallBack");
    }

    /**
     * Codes 2001 to 2010 each map to a message that getSignetErrorInfo returns.
     */
    private static void initErrCode(Map<String,String> errorMap){
        errorMap.put("2001","实例化异常");
        errorMap.put("2002","客户端计算错误");
        errorMap.put("2003","参数错误");
        errorMap.put("2004","获取设备信息错误");
        errorMap.put("2005","证书错误");
        errorMap.put("2006","页面JS调用原生库异常");
        errorMap.put("2007","用户激活错误");
        errorMap.put("2008","证书申请错误");
        errorMap.put("2009","读取证书错误");
        errorMap.put("2010","证书解析错误");
    }
}

/*
 * Declares five lifecycle callbacks (start, stop, pause, resume and destroy) together with shared
 * constants: short type codes, prefixes, relative request paths, certificate and usage type names,
 * algorithm names, error codes and resource ids. Fields in an interface are implicitly public,
 * static and final, so implementing classes and callers read them directly. String and literal int
 * constants are inlined by the compiler into the code that uses them, so any code that uses a
 * changed value has to be recompiled.
 */
package cn.org.bjca.ocr.config;

import com.elvelin.vip.logistics.R;

/**
 * OcrController
 * OCR识别接口
 *
 */
public interface OcrController {
    /** 生命周期 回调 开始 */
    public void onStart();
    /** 停止 */
    public void onStop();
    /** 暂停 */
    public void onPause();
    /** 恢复 */
    public void onResume();
    /** 回收 */
    public void onDestroy();

    /**
     * Two-letter codes, each equal to the letters at the start of its constant's name; HK_TYPE
     * through JL_TYPE at the end follow the same form.
     */
    public static final String SB_TYPE = "SB" ;
    public static final String SF_TYPE = "SF" ;
    public static final String SG_TYPE = "SG" ;
    public static final String WZ_TYPE = "WZ" ;
    /**
     * Camel-case values; they are matched as exact strings, so case matters.
     */
    public static final String ACTIVE_USER_TYPE = "ActiveUser" ;
    public static final String ACTIVE_ENTERPRISE_OPERATOR_TYPE = "ActiveEnterpriseOperator" ;
    public static final String ACTIVE_ANONY_USER_TYPE = "ActiveAnonyUser" ;
    /**
     * Each value ends in an underscore, so any text joined after it follows that underscore
     * directly.
     */
    public static final String ENDOCG_PREFIX = "ENDOCG_" ;
    public static final String DOCU_PREFIX = "DOCU_" ;
    public static final String ENA_PREFIX = "ENA_" ;
    public static final String SD_PREFIX = "SD_" ;
    public static final String SDG_PREFIX = "SDG_" ;
    /**
     * Data URI header for a base64-encoded PNG; it ends with the comma, so the base64 text is
     * appended with no separator.
     */
    public static final String PNG_BASE64_PREFIX = "data:image/png;base64," ;
    /**
     * ZERO_TEXT and ZERO_CODE below hold the same one-character string.
     */
    public static final String ZERO_TEXT = "0" ;
    /**
     * Relative paths with no leading slash, under either "m2/" or "m/". Some endings appear under
     * both, as SIGN_DATA_FINISH_PATH and SIGN_DATA_FINISH_ALT_PATH show, so the prefix must be
     * kept exactly.
     */
    public static final String SELF_REG_PATH = "m2/selfreg" ;
    public static final String ACTIVATE_DEVICE_PATH = "m2/activedevice" ;
    public static final String USER_ACTIVE_PATH = "m2/useractive" ;
    public static final String REQ_CERT_PATH = "m2/reqcert" ;
    public static final String USER_LOGIN_PATH = "m2/userlogin" ;
    public static final String PRECHECK_PATH = "m2/precheck" ;
    public static final String REG_WITH_AUTH_CODE_PATH = "m2/regwithauthcode" ;
    public static final String CHECK_PIN_PATH = "m/checkpin" ;
    public static final String UPDATE_PERSONAL_SEAL_PATH = "m/updatepersonalseal" ;
    public static final String GET_USER_KEY_STATE_PATH = "m2/getuserkeystate" ;
    public static final String REG_WITH_USER_ACCOUNT_PATH = "m2/regwithuseraccount" ;
    public static final String REACTIVE_PATH = "m/reactive" ;
    public static final String SIGNET_NAME = "signet" ;
    public static final String ENTERPRISE_TYPE = "ENTERPRISE" ;
    /**
     * XML resource ids read from the generated R class, so they follow that class on each build.
     */
    public static final int FILE_PATHS_XML_ID = R.xml.filepaths ;
    public static final int PROVIDER_PATHS_XML_ID = R.xml.provider_paths ;
    /**
     * Plain integer literals, unlike the R references above, so the compiler does not check them
     * against the generated R class.
     */
    public static final int RES_ID_1 = 2131165187 ;
    public static final int RES_ID_2 = 2131165188 ;
    public static final int RES_ID_3 = 2131165191 ;
    public static final int RES_ID_4 = 2131165192 ;
    public static final int RES_ID_5 = 2131165193 ;
    public static final int RES_ID_6 = 2131165194 ;
    public static final String GET_ENTERPRISE_SEAL_PATH = "m2/getenterpriseseal" ;
    public static final String GET_ENTERPRISE_SEAL_IMAGE_PATH = "m2/getenterprisesealimage" ;
    public static final String REQ_CHALLENGE_SIGN_PATH = "m2/reqchallengesign" ;
    public static final String GET_APP_POLICY_PATH = "m2/getapppolicy" ;
    public static final String REQ_LOCAL_CERT_PATH = "m2/reqlocalcert" ;
    public static final String RECORD_LOCAL_SIGN_DATA_PATH = "m2/recordlocalsigndata" ;
    public static final String SIGN_DOCU_INIT_PATH = "m2/signdocuinit" ;
    public static final String SIGN_DOCU_FINISH_PATH = "m2/signdocufinish" ;
    public static final String ADD_SIGN_DATA_JOB_PATH = "m2/addsigndatajob" ;
    public static final String GET_SIGN_DATA_PATH = "m/getsigndata" ;
    public static final String SIGN_INIT_PATH = "m2/signinit" ;
    public static final String SIGN_DATA_PATH = "m/signdata" ;
    public static final String SIGN_DATA_FINISH_PATH = "m2/signdatafinish" ;
    public static final String SIGN_DATA_FINISH_ALT_PATH = "m/signdatafinish" ;
    public static final String GET_SIGN_LOCATION_PATH = "m2/getsignlocation" ;
    public static final String UPLOAD_ID_CARD_IMAGE_PATH = "m2/uploadidcardimage" ;
    public static final String UPLOAD_LIVE_IMAGE_PATH = "m2/uploadliveimage" ;
    public static final String GET_APP_CONFIG_PATH = "m2/getappconfig" ;
    /**
     * Upper-case type names whose values equal their constant names apart from the _TYPE suffix.
     */
    public static final String TMP_AUTHCODE_RESPONSE_TYPE = "TMP_AUTHCODE_RESPONSE" ;
    public static final String MOBILE_CHANGED_TYPE = "MOBILE_CHANGED" ;
    public static final String NEW_USER_TYPE = "NEW_USER" ;
    public static final String USER_GEN_KEY_TYPE = "USER_GEN_KEY" ;
    public static final String OLD_DEVICE_TYPE = "OLD_DEVICE" ;
    public static final String ADD_DEVICE_TYPE = "ADD_DEVICE" ;
    public static final String REPLACE_DEVICE_TYPE = "REPLACE_DEVICE" ;
    public static final String PERSONAL_TYPE = "PERSONAL" ;
    public static final String ZERO_CODE = "0" ;
    /**
     * The values equal their constant names exactly.
     */
    public static final String CERT_POLICY_COUNT_KEY = "CERT_POLICY_COUNT" ;
    public static final String CERT_POLICY_KEY = "CERT_POLICY" ;
    public static final String USE_PIN_TYPE = "USE_PIN" ;
    public static final String NO_PIN_TYPE = "NO_PIN" ;
    /**
     * Algorithm names; the four CERT_OFFLINE constants below pair SIGN or LOGIN with each of these
     * two.
     */
    public static final String RSA_ALGORITHM = "RSA" ;
    public static final String SM2_ALGORITHM = "SM2" ;
    public static final String SIGN_TYPE = "SIGN" ;
    public static final String AUTH_TYPE = "AUTH" ;
    public static final String COORDINATION_TYPE = "COORDINATION" ;
    public static final String SOFT_CERT_TYPE = "SOFT_CERT" ;
    public static final String AUTHORIZE_TYPE = "AUTHORIZE" ;
    public static final String CERT_OFFLINE_SIGN_RSA_TYPE = "CERT_OFFLINE_SIGN_RSA" ;
    public static final String CERT_OFFLINE_LOGIN_RSA_TYPE = "CERT_OFFLINE_LOGIN_RSA" ;
    public static final String CERT_OFFLINE_SIGN_SM2_TYPE = "CERT_OFFLINE_SIGN_SM2" ;
    public static final String CERT_OFFLINE_LOGIN_SM2_TYPE = "CERT_OFFLINE_LOGIN_SM2" ;
    /**
     * Error codes 2001 to 2003 and 2998; each constant's name carries its own value.
     */
    public static final int ERROR_CODE_2001 = 2001 ;
    public static final int ERROR_CODE_2002 = 2002 ;
    public static final int ERROR_CODE_2003 = 2003 ;
    public static final int ERROR_CODE_2998 = 2998 ;
    public static final String HK_TYPE = "HK" ;
    public static final String HZ_TYPE = "HZ" ;
    public static final String JG_TYPE = "JG" ;
    public static final String JI_TYPE = "JI" ;
    public static final String JL_TYPE = "JL" ;
}

/*
 * Reads and writes string values in the app's default SharedPreferences, either as plain text or
 * encrypted with Sm4Cipher and stored as Base64. Per-user entries use a fixed key prefix followed
 * by the user id. The clearing methods blank one user's certificates, token, phone and name by
 * writing empty strings instead of deleting the keys. hasCoordinationCerts checks the encrypted
 * certificates against the stored APP_POLICY, and hasOfflineCerts checks the plain offline ones.
 * Writes use commit, which is synchronous.
 */
package cn.org.bjca.signet;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.org.bjca.signet.crypto.Sm4Cipher;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;

public final class SignetPrefs {

	public static String getPref(Context context, String prefKey) {
		SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
		// A missing key reads as an empty string, never null.
		return pref.getString(prefKey, new String());
	}

	public static void putPref(Context context, String prefKey, String prefValue) {
		SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
		editor.putString(prefKey, prefValue);
		// commit writes synchronously, so a read right after sees the new value.
		editor.commit();
	}

	public static void clearOfflineCerts(String userId,Context context) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		// These blanked entries read back as empty, so hasOfflineCerts then reports no offline
		// certificate for this user.
		editor.putString("CERT_OFFLINE_LOGIN_RSA" + userId, "");
		editor.putString("CERT_OFFLINE_SIGN_RSA" + userId, "");
		editor.putString("CERT_OFFLINE_LOGIN_SM2" + userId, "");
		editor.putString("CERT_OFFLINE_SIGN_SM2" + userId, "");
		editor.commit();
	}
	
	public static String getSecurePref(Context context, String prefKey) {
		Sm4Cipher cipher = new Sm4Cipher(context);
		SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
		// The stored form is Base64 of the SM4 ciphertext, as written by putSecurePref.
		String encryptValue = pref.getString(prefKey, new String());
		String result = "";
		if (!StringUtils.isEmpty(encryptValue)) {
			byte[] encryptDataEn = StringUtils.base64Decode(encryptValue);
			try {
				byte[] decryptData = cipher.decrypt(encryptDataEn);
				// Decrypted bytes become a string in the platform default charset, matching
				// getBytes() in putSecurePref.
				result = new String(decryptData);
			} catch (Exception e) {
				// A decryption failure is only logged, and the method returns "" as it does for a
				// missing key.
				e.printStackTrace();
			}
		}
		return result;
	}

	public static void putSecurePref(Context context, String prefKey, String prefValue) {
		SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
		Sm4Cipher cipher = new Sm4Cipher(context);
		// Both branches store an encrypted value: a null or empty input is written as the
		// ciphertext of an empty byte array, not as a blank string.
		if (!StringUtils.isEmpty(prefValue)) {
			byte[] encryptData = null;
			try {
				encryptData = cipher.encrypt(prefValue.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.putString(prefKey, StringUtils.base64Encode(encryptData));
			editor.commit();
		} else {
			byte[] encryptData = null;
			try {
				encryptData = cipher.encrypt("".getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.putString(prefKey, StringUtils.base64Encode(encryptData));
			editor.commit();
		}
	}

	/**
	 * Blanks one user's plain and encrypted entries and removes the user from KEY_USER_LIST. A
	 * plain "" written to a key that normally holds ciphertext still reads back as "" through
	 * getSecurePref, because decryption is skipped for a blank value. KEY_NO_CERT_FLAG has no user
	 * suffix, so it is cleared for every user.
	 */
	public static void removeUserInfo(String userId,Context context){
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("CERT_OFFLINE_LOGIN_RSA" + userId, "");
		editor.putString("CERT_OFFLINE_SIGN_RSA" + userId, "");
		editor.putString("CERT_OFFLINE_LOGIN_SM2" + userId, "");
		editor.putString("CERT_OFFLINE_SIGN_SM2" + userId, "");
		editor.putString("KEY_NO_CERT_FLAG", "");
		editor.putString("RSA_LOGIN_CERT" + userId, "");
		editor.putString("RSA_SIGN_CERT" + userId, "");
		editor.putString("SM2_LOGIN_CERT" + userId, "");
		editor.putString("SM2_SIGN_CERT" + userId, "");
		editor.putString("KEY_ACCESS_TOKEN" + userId, "");
        editor.putString("KEY_USER_MOBILE" + userId, "");
        editor.putString("KEY_USER_NAME" + userId, "");
		// The list is one encrypted string of entries, each preceded by "&&", e.g.
		// "&&{..a..}&&{..b..}".
		String userList = getSecurePref(context,"KEY_USER_LIST");
		if (!"".equals(userList)){
			// Cutting from the first "{" drops the leading separator so the split yields no empty
			// first element; removing user b from the example leaves "&&{..a..}".
			userList = userList.substring(userList.indexOf("{"),userList.length());
			String[] userLists = null;
			if (userList.contains("&&")){
				userLists = userList.split("&&");
			}else {
				userLists=new String[]{userList};

			}
			for(int i = 0;i < userLists.length;i++){
				// An entry is dropped when it holds userId as a quoted JSON value, the test
				// UserActivateTask uses before adding one.
				if (userLists[i].contains("\"" + userId + "\"")){
					userLists[i] = "";
				}
			}
			// Rebuilt with "&&" before each kept entry, restoring the stored format; if every
			// entry was removed, list stays empty.
			String list = "";
			for(int i = 0;i < userLists.length;i++){
				if (!StringUtils.isEmpty(userLists[i])){
					list+= "&&"+userLists[i];
				}
			}
			// putSecurePref commits through its own editor before this method's editor commits at
			// the end; the two write different keys.
			putSecurePref(context,"KEY_USER_LIST",list);
		}
		editor.commit();
	}

	/**
	 * 判断是否已有协同证书
	 */
	public static boolean hasCoordinationCerts(String userId,Context context){
		// Starts true, so a policy with no COORDINATION entries, or only algorithms or sign types
		// other than RSA/SM2 and SIGN/AUTH, counts as having every certificate.
		boolean flag = true;
		String appPolicyJsonStr = getSecurePref(context,"APP_POLICY");
        if(!StringUtils.isEmpty(appPolicyJsonStr)) {
            // Each COORDINATION policy requires one encrypted certificate: SIGN maps to the
            // *_SIGN_CERT key and AUTH to the *_LOGIN_CERT key, plus userId; the first one found
            // empty ends the loop with false.
            AppPolicy appPolicy = JsonUtils.fromJson(getSecurePref(context,"APP_POLICY"), AppPolicy.class);
            for (CertPolicy certPolicy : appPolicy.getCertPolicys()) {
                if (certPolicy.getCertGenType().equalsIgnoreCase("COORDINATION")) {
                    if (certPolicy.getAlgoPolicy().equalsIgnoreCase("RSA")) {
                        if (certPolicy.getSignType().equalsIgnoreCase("SIGN")) {
                            String rsaSignCert = getSecurePref(context, "RSA_SIGN_CERT" + userId);

                            if (StringUtils.isEmpty(rsaSignCert)) {
                                flag = false;
                                break;
                            }
                        } else if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
                            String rsaLoginCert = getSecurePref(context, "RSA_LOGIN_CERT" + userId);
                            if (StringUtils.isEmpty(rsaLoginCert)) {
                                flag = false;
                                break;
                            }
                        }
                    } else if (certPolicy.getAlgoPolicy().equalsIgnoreCase("SM2")) {
                        if (certPolicy.getSignType().equalsIgnoreCase("SIGN")) {
                            String sm2SignCert = getSecurePref(context, "SM2_SIGN_CERT" + userId);

                            if (StringUtils.isEmpty(sm2SignCert)) {
                                flag = false;
                                break;
                            }
                        } else if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
                            String sm2LoginCert = getSecurePref(context, "SM2_LOGIN_CERT" + userId);

                            if (StringUtils.isEmpty(sm2LoginCert)) {
                                flag = false;
                                break;
                            }
                        }
                    }
                }
            }
        }else{
            // With no stored APP_POLICY there is nothing to check against, and the answer is
            // false.
            return false;
		}
		return flag;
	}

	/**
	 * 用来提示是否有离线证书
	 */
	public static boolean hasOfflineCerts(String userId,Context context){
		// Offline certificates are read as plain prefs, unlike the encrypted certificates read in
		// hasCoordinationCerts.
		String rsaSignCert = getPref(context, "CERT_OFFLINE_SIGN_RSA" + userId);

		String sm2SignCert = getPref(context, "CERT_OFFLINE_SIGN_SM2" + userId);

		String rsaLoginCert = getPref(context, "CERT_OFFLINE_LOGIN_RSA" + userId);

		String sm2LoginCert = getPref(context, "CERT_OFFLINE_LOGIN_SM2" + userId);

		// Any one of the four being non-empty is enough for true.
		if((!StringUtils.isEmpty(rsaSignCert)) || (!StringUtils.isEmpty(sm2SignCert)) || (!StringUtils.isEmpty(rsaLoginCert)) || (!StringUtils.isEmpty(sm2LoginCert))){
			return true;
		}
		return false;
	}
}

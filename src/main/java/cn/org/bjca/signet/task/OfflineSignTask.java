/*
 * Signs text offline with a locally stored key, verifies the signature against the stored signing
 * certificate, writes a JSON record of the result to external storage and returns the outcome to
 * the calling activity. The constructor takes every input. doInBackground runs signOffline, which
 * fills the shared fields keyName, signCert, hashData, signature and errMsg, and onPostExecute
 * reads them to build the result intent. onPreExecute shows a progress dialog that onPostExecute
 * dismisses before finishing the activity with result code 1051, carrying "0000" on success or
 * "E0001" with errMsg on failure. The context must be an Activity.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import cn.org.bjca.mssp.clientalg.util.ByteArrayUtil;
import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.EncodeUtil;
import cn.org.bjca.mssp.clientalg.util.SEMSM2Util;
import cn.org.bjca.mssp.msspjce.jcajce.provider.asymmetric.util.SM2Util;
import cn.org.bjca.signet.SdkConfig;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.OfflineSignStoreBean;
import cn.org.bjca.signet.helper.utils.CertHelper;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

public final class OfflineSignTask extends AsyncTask{

	private ProgressDialog progressDialog;
	private Context context;
	private String certId;
	private String keyName;
	private String signCert;
	private String usage;
	private String algorithm;
	private String text;
	private String hashPolicy;
	private String authParam;
	/**
	 * Holds a Base64 digest of the text, or the text itself when dataType is "HASH". It is used
	 * for verification and saved in the record.
	 */
	private String hashData;
	private String dataType;
	private String signature;
	/**
	 * Set by whichever step fails and sent back as the intent's errMsg.
	 */
	private String errMsg;

	private OfflineSignTask() {
		super();
	}

	public OfflineSignTask(Context context, String certId, String algorithm, String hashPolicy, String usage,
			String dataType, String text,String authParam) {
		this.context = context;
		this.certId = certId;
		this.algorithm = algorithm;
		this.usage = usage;
		this.dataType = dataType;
		this.text = text;
		this.hashPolicy = hashPolicy;
		this.authParam = authParam;
	}


	private Boolean signOffline(){

		// The key name comes from algorithm and usage. Any algorithm other than "RSA"
		// (case-insensitive) is treated as SM2, and usage "AUTH" selects LOGIN over SIGN. For
		// example, RSA with usage "SIGN" and certId "abc" gives "KEY_OFFLINE_SIGN_RSAabc".
		if (this.algorithm.equalsIgnoreCase("RSA")) {
			if (this.usage.equalsIgnoreCase("AUTH"))
				this.keyName = "KEY_OFFLINE_LOGIN_RSA" + this.certId;
			else
				this.keyName = "KEY_OFFLINE_SIGN_RSA" + this.certId;
		} else if (this.usage.equalsIgnoreCase("AUTH"))
			this.keyName = "KEY_OFFLINE_LOGIN_SM2" + this.certId;
		else
			this.keyName = "KEY_OFFLINE_SIGN_SM2" + this.certId;

		//只传签名证书
		this.signCert = SignetPrefs.getSecurePref(context, this.keyName.replace("KEY_OFFLINE", "CERT_OFFLINE"));

		// The certificate pref key is the key name with "KEY_OFFLINE" changed to "CERT_OFFLINE",
		// e.g. "CERT_OFFLINE_SIGN_RSAabc". Its value is Base64 and is decoded before parsing.
		Certificate certificate = null;

		try {
			// Parsed with the "MSSP" provider. A parse error or a missing provider ends the task
			// with the exception message.
			certificate = CertificateFactory.getInstance("X509",
					"MSSP").generateCertificate(
							new ByteArrayInputStream(StringUtils.base64Decode(this.signCert)));
		} catch (CertificateException e) {
			e.printStackTrace();
			this.errMsg = e.getMessage();
			return false;
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			this.errMsg = e.getMessage();
			return false;
		}

		// With dataType "HASH" the text must already be a Base64 digest, because hashData is
		// Base64-decoded for verification below.
		if(this.dataType.equalsIgnoreCase("HASH")){
			this.hashData = this.text;
		}else
		{
			try {
				// For SM3 the digest also takes the certificate's public key point as input, so it
				// depends on the signer's key. Other policies are plain digests through
				// CipherUtil.
				if(this.hashPolicy.equalsIgnoreCase("SM3"))
					this.hashData = StringUtils.base64Encode(
							SM2Util.SM3ForSignature(this.text.getBytes("utf-8"),
									SEMSM2Util.getPoint(certificate.getPublicKey())));
				else
					this.hashData = StringUtils.base64Encode(CipherUtil.hash(this.hashPolicy,this.text.getBytes("utf-8")));
			} catch (Exception e) {
				e.printStackTrace();
				this.errMsg = e.getMessage();
				return false;
			}
		}

		try{
			// Signing uses the original text and hash policy. hashData is only used to check the
			// returned signature.
			this.signature = CertHelper.signWithStoredKey(context, this.text,this.algorithm, this.hashPolicy, this.authParam, this.keyName);

			//验证签名
			if(this.keyName.contains("SM2")){
				// The SM2 check runs the certificate's public key over the decoded signature and
				// digest. A mismatch ends the task with "verify error".
				if(!SEMSM2Util.verify(certificate.getPublicKey(),StringUtils.base64Decode(this.signature),(StringUtils.base64Decode(this.hashData)))){
					this.errMsg = "verify error";
					return false;
				}
			}else if(this.keyName.contains("RSA")){
				RSAPublicKey rsaPublicFromCa = ((RSAPublicKey)certificate.getPublicKey());
				BigInteger	modulus = rsaPublicFromCa.getModulus();
				// recover the padded block with the public exponent and compare it with the expected PKCS#1 block
				BigInteger x = EncodeUtil.byteArray2BigInteger(StringUtils.base64Decode(this.signature));
				BigInteger y = x.modPow(rsaPublicFromCa.getPublicExponent(), modulus);
				// Rounds the modulus bit length up to whole bytes. A 2048-bit modulus gives 256.
				int byteLength = (modulus.bitLength() + 7) / 8;
				byte[] bSign = EncodeUtil.bigInteger2ByteArray(y, byteLength);
				// The expected block is the digest with its fixed prefix, then padded to the key
				// size.
				byte[] hashToBeSign = this.prependDigestInfo(this.hashPolicy,StringUtils.base64Decode(this.hashData));
				byte[] bHashToBeSigin = this.pkcs1Pad(hashToBeSign, modulus.bitLength());
				if(!ByteArrayUtil.equalValue(bSign,bHashToBeSigin)){
					this.errMsg = "verify error";
					return false;
				}
			}

		}catch (Exception e) {
			// Any exception from signing, decoding, prefixing or padding clears the signature and
			// ends the task with the exception's message.
			this.signature = "";
			e.printStackTrace();
			this.errMsg = e.getMessage();
			return false;
		}


		OfflineSignStoreBean bean = new OfflineSignStoreBean();
		bean.setAlgoPolicy(algorithm);
		bean.setHash(this.hashData);
		bean.setHashPolicy(this.hashPolicy);
		bean.setSignatrue(this.signature);
		bean.setSignCert(this.signCert);
		// The sign time in milliseconds since the epoch, which also names the output file.
		bean.setSignDate((new Date()).getTime());
		String applicationId = SignetPrefs.getSecurePref(context, "KEY_APP_ID");
		String signBeanStr = JsonUtils.toJson(bean);
		// The path is the external storage root, STORAGE_PATH, the stored app id, the first 9
		// characters of certId and then "<signDate>.txt". certId must have at least 9 characters
		// or substring throws.
		String fileName = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ SdkConfig.STORAGE_PATH + "/" + applicationId + "/" + this.certId.substring(0, 9) + "/"
				+ bean.getSignDate() + ".txt";
		File file = new File(fileName);
		try {
			// createNewFile does not create missing directories. An IOException here or while
			// writing ends the task with its message.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(signBeanStr.getBytes("utf-8"));
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			this.errMsg = e.getMessage();
			return false;
		}

		return true;
	}

	private void showResult(Boolean result){

		DialogUtils.dismissProgressDialog(this.progressDialog);

		if(result){

			Intent intent = new Intent();
			intent.putExtra("OFFLINE_USER_CERT",this.signCert);
			intent.putExtra("OFFLINE_HASH_POLICY",this.hashPolicy);
			intent.putExtra("OFFLINE_HASH_DATA",this.hashData);
			intent.putExtra("OFFLINE_SIGNATURE",this.signature);
			intent.putExtra("OFFLINE_TEXT",this.text);
			intent.putExtra("resultCode","0000");
			intent.putExtra("errMsg","操作成功");
			intent.putExtra("requestCode", 1051);

			((Activity)context).setResult(1051, intent);
			((Activity)context).finish();
		}else
		{
			Intent intent = new Intent();
			intent.putExtra("resultCode","E0001");
			intent.putExtra("errMsg",this.errMsg);
			intent.putExtra("requestCode", 1051);

			((Activity)context).setResult(1051, intent);
			((Activity)context).finish();
		}
		super.onPostExecute(result);
	}

	/**
	 * For "sha1", a 20-byte hash gets a fixed 15-byte prefix, giving 35 bytes. For "sha256", a
	 * 32-byte hash gets a fixed 19-byte prefix, giving 51 bytes. Input already at 35 or 51 bytes
	 * is returned unchanged. Other lengths or algorithms, including "SM3", throw a
	 * RuntimeException, which signOffline catches.
	 */
	private static byte[] prependDigestInfo(String hashAlg,
			byte[] data) {

		if (hashAlg.equalsIgnoreCase("sha1")) {
			if (data.length == 20) {
				// hashed
				byte[] messageDigestBeSign = EncodeUtil
						.bigInteger2ByteArray(new BigInteger(
								"3021300906052b0e03021a05000414",
								16));
				byte[] tempData = data;
				data = new byte[35];
				System.arraycopy(messageDigestBeSign, 0, data, 0,
						15);
				System.arraycopy(tempData, 0, data, 15, 20);
			} else if (data.length == 35) {
				// do nothing,padding
			} else {
				throw new RuntimeException(
						"hash length error,length=" + data.length);
			}

		} else if (hashAlg.equalsIgnoreCase("sha256")) {
			if (data.length == 32) {
				// hashed
				byte[] messageDigestBeSign = EncodeUtil
						.bigInteger2ByteArray(new BigInteger(
								"3031300d060960864801650304020105000420",
								16));
				byte[] tempData = data;
				data = new byte[51];
				System.arraycopy(messageDigestBeSign, 0, data, 0,
						19);
				System.arraycopy(tempData, 0, data, 19, 32);
			} else if (data.length == 51) {
				// do nothing,padding
			} else {
				throw new RuntimeException(
						"hash length error,length=" + data.length);
			}

		} else {
			throw new RuntimeException("hash alg not support");
		}
		return data;
	}

	/**
	 * Builds a block of pl = (keySize + 7) / 8 - 1 bytes: 0x01, then 0xFF filler, then a 0x00
	 * separator, then h. For a 2048-bit key and 51-byte input, pl is 255. Indices 1 to 202 hold
	 * 0xFF, index 203 holds 0x00 and indices 204 to 254 hold h.
	 */
	private static byte[] pkcs1Pad(byte[] h, int keySize) {
		int len = h.length;
		// add padding

		int pl = (keySize+7) / 8 - 1;

		// Input must be shorter than pl, or no room is left for the leading and separator bytes.
		if (len >= pl) {
			throw new RuntimeException(
					"input data to padding too long,keysize="
							+ pl + " , datalen=" + len);
		}

		byte[] temp = new byte[pl];
		temp[0] = 0x01;
		for (int i = 1; i != temp.length - len - 1; i++) {
			temp[i] = (byte) 0xff;
		}
		temp[temp.length - len - 1] = 0x00;
		System.arraycopy(h, 0, temp, temp.length - len,
				len);
		h = temp;

		return h;
	}




	@Override
	protected final Object doInBackground(Object... params) {
		return signOffline();
	}

	@Override
	protected final void onPostExecute(Object result) {

		DialogUtils.dismissProgressDialog(this.progressDialog);

		// Every extra is read from fields that signOffline set on the background thread.
		if((Boolean)result){

			Intent intent = new Intent();
			intent.putExtra("OFFLINE_USER_CERT",this.signCert);
			intent.putExtra("OFFLINE_HASH_POLICY",this.hashPolicy);
			intent.putExtra("OFFLINE_HASH_DATA",this.hashData);
			intent.putExtra("OFFLINE_SIGNATURE",this.signature);
			intent.putExtra("OFFLINE_TEXT",this.text);
			intent.putExtra("resultCode","0000");
			intent.putExtra("errMsg","操作成功");
			intent.putExtra("requestCode", 1051);

			((Activity)context).setResult(1051, intent);
			((Activity)context).finish();
		}else
		{
			Intent intent = new Intent();
			intent.putExtra("resultCode","E0001");
			intent.putExtra("errMsg",this.errMsg);
			intent.putExtra("requestCode", 1051);

			((Activity)context).setResult(1051, intent);
			((Activity)context).finish();
		}
		super.onPostExecute((Boolean)result);
	}

	@Override
	protected final void onPreExecute() {

		super.onPreExecute();
		// The dialog is shown on the UI thread before doInBackground starts, and onPostExecute
		// dismisses it.
		this.progressDialog = DialogUtils.showProgressDialog(this.context, "请稍候...");
	}

}

/*
 * Downloads the image of each enterprise seal in a given list and returns the images, with the
 * company name, to the calling screen through SignetCallBack. It makes no login of its own: the
 * access token, the seal list and the company name come from the constructor, as
 * EnterpriseSealFetchTask supplies them. doInBackground fills resultInfo off the UI thread, and
 * onPostExecute hands it on with request code 1038, or shows a toast when the service check
 * failed. No progress dialog is shown.
 */
package cn.org.bjca.signet.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.core.SealImageLoader;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.helper.bean.EnterPriseImage;
import cn.org.bjca.signet.helper.bean.EnterpriseResultInfo;
import cn.org.bjca.signet.helper.bean.EnterpriseSeal;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载企业印章图片列表,做异步操作及 访问网络通信使用
 * 
 */
public final class EnterpriseSealImagesTask extends AsyncTask<Object, Void, Boolean>
{
	private String errMsg;
	/**
	 * Holds the caller's list itself rather than a copy; its order fixes the order of the images.
	 */
	private List<EnterpriseSeal> enterpriseSeals = new ArrayList<EnterpriseSeal>();

	private EnterpriseResultInfo resultInfo;
	/**
	 * Gets one entry per seal, filled in doInBackground and handed over inside resultInfo.
	 */
	private List<EnterPriseImage> images = new ArrayList<EnterPriseImage>();
	private String accessToken = "";

	private Context context = null;
	private String companyName = "";

	public EnterpriseSealImagesTask(Context context, String accessToken, List<EnterpriseSeal> seals, String companyName)
	{
		this.errMsg = "";
		this.context = context;
		this.accessToken = accessToken;
		this.enterpriseSeals = seals;
		this.companyName = companyName;
		resultInfo = new EnterpriseResultInfo();
		images = new ArrayList<EnterPriseImage>();
	}

	private Boolean loadSealImages()
	{
		if(HttpUtils.isServiceAvailable(SignetConfig.getSignetConfigInfo("SERVICE_URL").replace("/MSSPServer/m/", ""))){
			resultInfo.setGongsiname(companyName);
			new SealImageLoader();
			for(int count = 0; count < enterpriseSeals.size(); count++){
				String singleImage = "data:image/png;base64,"+SealImageLoader.loadImage(accessToken, enterpriseSeals.get(count).getImageID());
				EnterPriseImage image = new EnterPriseImage();
				image.setName(enterpriseSeals.get(count).getName());
				image.setImgurl(singleImage);
				images.add(image);
			}
			resultInfo.setValue(images);
			return true;
		}
		return false;
	}

	private void showResult(Boolean result)
	{
		if (result)
		{
			ResultEntity resultEntity = new ResultEntity();

			resultEntity.setEnterPriseResultInfo(resultInfo);
			resultEntity.setMsg("SUCCESS");
			resultEntity.setRequestCode(1038);
			resultEntity.setStatus("0000");

			((SignetCallBack) context).enterPriseSealCallBack(resultEntity);
		}
		else
		{
			boolean noErrMsg = "".equals(errMsg);
			if(noErrMsg){
				Toast.makeText(context, "当前网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			}
		}

		super.onPostExecute(result);
	}

	@Override
	protected final Boolean doInBackground(Object... params)
	{
		Boolean checkResult = false;
		Boolean isServiceEnable = false;
		// If the service is unreachable, nothing is loaded and false is returned with errMsg still
		// empty, so the user sees the network-unavailable toast.
		isServiceEnable = HttpUtils.isServiceAvailable(SignetConfig.getSignetConfigInfo("SERVICE_URL").replace("/MSSPServer/m/", ""));
		if(isServiceEnable){
			resultInfo.setGongsiname(companyName);
			SealImageLoader sealImageLoader = new SealImageLoader();
			// Each seal's image is fetched by its ImageID with the shared token and prefixed as a
			// PNG data URI; an empty seal list still returns true with an empty value list.
			for(int count = 0; count < enterpriseSeals.size(); count++){
				String singleImage = "data:image/png;base64,"+SealImageLoader.loadImage(accessToken, enterpriseSeals.get(count).getImageID());
				EnterPriseImage image = new EnterPriseImage();
				image.setName(enterpriseSeals.get(count).getName());
				image.setImgurl(singleImage);
				images.add(image);
			}
			resultInfo.setValue(images);
			// True whenever the service check passed.
			checkResult = true;
		}

		return checkResult;
	}

	@Override
	protected final void onPostExecute(Boolean result)
	{

		if (result)
		{
			ResultEntity resultEntity = new ResultEntity();

			resultEntity.setEnterPriseResultInfo(resultInfo);
			resultEntity.setMsg("SUCCESS");
			resultEntity.setRequestCode(1038);
			resultEntity.setStatus("0000");

			((SignetCallBack) context).enterPriseSealCallBack(resultEntity);
		}
		else
		{

			// errMsg is only ever set to empty in this class, so any failure shows the generic
			// network-unavailable toast.
			boolean noErrMsg = "".equals(errMsg);
			if(noErrMsg){
				Toast.makeText(context, "当前网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			}

		}

		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();

		// Initializes config on the UI thread before doInBackground reads SERVICE_URL.
		SignetConfig.init(context);

		SignDataBuilder.init(context);
	}

}

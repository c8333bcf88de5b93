/*
 * Shows the self-pickup addresses for the stored user's organisation. onCreate sets a custom
 * toolbar title with a back button that finishes the activity. initView then binds the list, loads
 * the user from UserSessionStore, shows a progress dialog and starts LoadSinceAddressTask with the
 * user's OrganID. The task posts a get_takeself request with the stored cloudId to the address
 * service. getMainAddressTaskData then hides the dialog and fills the adapter from the parsed
 * SubmitSinceResponse.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.adapter.SubmitSinceAdapter;
import com.elvelin.framework.pickshopping.response.SubmitSinceResponse;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapService;
import com.elvelin.framework.util.UserSessionStore;
import com.elvelin.vip.logistics.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitSinceActivity extends SuperActivity implements View.OnClickListener{
	private ListView mListview;
	private SubmitSinceAdapter adapter;
	private LinearLayout makemonery_popupWindow;
	/**
	 * Placeholder until initView replaces it with the user from UserSessionStore, before the task
	 * reads OrganID.
	 */
	UserEntity userEntity = new UserEntity();
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.show();
		android.support.v7.app.ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mTitleView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(mTitleView, layoutParams);
		// Only DISPLAY_SHOW_CUSTOM is set, so the default title and home icon are hidden and the
		// inflated view fills the bar.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.dispatching_myself_takegoods_title);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		
		initView();
	}


	private void initView() {
		makemonery_popupWindow = (LinearLayout) findViewById(R.id.popupWindow_pop_layout);
		
		adapter = new SubmitSinceAdapter(this);
		mListview = (ListView) findViewById(R.id.submit_list);
		mListview.setAdapter(adapter);
		
		userEntity = UserSessionStore.loadUser();
		
		// getMainAddressTaskData hides this dialog for every result, including a null or unusable
		// one.
		showProgressDialog(R.string.loading);
		// OrganID becomes params[0] in fetchTakeSelfAddresses.
		new LoadSinceAddressTask().execute(userEntity.OrganID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		}
		
	}
	
	public class LoadSinceAddressTask extends AsyncTask<String,Object,String>{

		@Override
		protected String doInBackground(String... params) {
			return fetchTakeSelfAddresses(params);
		}
		
		@Override
		protected void onPostExecute(String e) {
			deliverResult(e);
		}
		
		/**
		 * Runs on the main thread via onPostExecute, where touching the adapter and dialog is
		 * allowed.
		 */
		protected void deliverResult(String result) {
			getMainAddressTaskData(result);
		}
		
		protected String fetchTakeSelfAddresses(String... params) {
			JSONObject jo = null;
			try {
				jo = new JSONObject();
				jo.put("addressAction", "get_takeself");
				// An empty string is sent when no cloudId has been stored.
				jo.put("clientid", PreferenceHelper.getInstance().getPreferences().getString("cloudId", ""));
				jo.put("OrganID", params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The object exists before any put, so jo is not null here even if a put threw; the
			// request then carries only the fields added so far.
			String json = jo.toString();
			SoapService soap = new SoapService();
			return soap.callSoap(json,ApiConstants.ADDRESS_SERVICE_METHOD,ApiConstants.ADDRESS_SERVICE_URL);
		}
	}
	
	private void getMainAddressTaskData(String result) {
		hideProgressDialog();
		SubmitSinceResponse response = JsonUtils.fromJson(result, SubmitSinceResponse.class);
		// Rows are replaced only when Data has at least one entry; otherwise the previous rows
		// stay and the notify below just redraws them.
		if(response!=null && response.Data!= null 
				&& response.Data.size()!=0){
			adapter.getList().clear();
			adapter.getList().addAll(response.Data);
		}
		adapter.notifyDataSetChanged();
	}
}

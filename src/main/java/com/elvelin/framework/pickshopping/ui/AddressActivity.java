/*
 * Lists the user's shipping addresses, fetched from the address API into the adapter's list, and
 * lets the caller pick one. Tapping a row returns that entry as the result. The add button opens
 * an editor under request code 2, and the adapter's edit callback opens one under request code 1.
 * When an editor sends back an entity, it is forwarded upward; otherwise the list is reloaded. A
 * broadcast receiver, registered during setup and unregistered in onDestroy, drops addresses
 * deleted elsewhere by ID, and system back returns the whole current list instead of a single
 * entry.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.myshop.dialog.ProgressDialogHelper;
import com.elvelin.framework.pickshopping.adapter.AddressAdapter;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.vip.logistics.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the adapter's operation listener lets row edit actions call back into edit().
 */
public class AddressActivity extends SuperActivity implements View.OnClickListener, AddressAdapter.OnOperationListener {

	Button addAddressBtn, no_addressBtn;
	LinearLayout no_address_ll, address_rl;
	ListView listView;
	AddressAdapter addressAdapter;
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressee_list_activity);
		Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		// The inflated actionbar_view fills the action bar and replaces its default title; its
		// back, option and title views are then found through findViewById.
		ActionBar.LayoutParams para = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER); 
		View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(v, para);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.option_text).setVisibility(View.GONE);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.pickshopping_order_user_address);
		// initView must run before addlistener, because the listener setup uses the button and
		// list view that initView assigns.
		initView();
		addlistener();
	}

	private void initView() {
		addAddressBtn = (Button) findViewById(R.id.addressee_list_activity_button);
		no_address_ll = (LinearLayout) findViewById(R.id.addressee_list_activity_no_addressee_ll);
		no_addressBtn = (Button) findViewById(R.id.addressee_list_activity_no_addresseeBtn);
		address_rl = (LinearLayout) findViewById(R.id.addressee_list_activity_rl);
		listView = (ListView) findViewById(R.id.addressee_list_activity_listView);
		addressAdapter = new AddressAdapter(getApplicationContext());
		addressAdapter.setOperationListener(this);
		listView.setAdapter(addressAdapter);
		
		// Registered during onCreate, so the unregister in onDestroy has a matching registration.
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvelin.vip.logistics.ACTION_ADDRESS_DELET");
        registerReceiver(receiver, filter);
		
        // The first load starts only after the adapter is attached, so the response callback can
        // fill and refresh it.
        getAdress();
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
	/**
	 * Handles deletion notices: the intent carries the deleted address ID as a serializable String
	 * extra named id, and the matching entry is taken out of the adapter's list.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_ADDRESS_DELET")) {
                String id = null;
                if (intent.hasExtra("id"))
                    id = (String) intent.getSerializableExtra("id");
                
                // Without an id extra nothing is removed.
                if(id!=null){
                	//删除收货地址
                	  for (int i = 0; i < addressAdapter.getList().size(); i++) {
				          AddressEntity temp= addressAdapter.getList().get(i);
	                	  // Matching is by ID string; for example, id "7" removes the entry whose
	                	  // getID() is "7" and redraws the list at once.
	                	  if(id.equals(temp.getID())){
	                		  addressAdapter.getList().remove(temp);
	                		  addressAdapter.notifyDataSetChanged();
	                	  }
                	}
                }
            }
        }
    };
	private void addlistener() {
		addAddressBtn.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// arg2 is the tapped row position, used directly as an index into the adapter's
				// list that backs this list view.
				AddressEntity entity=(AddressEntity) addressAdapter.getList().get(arg2);
				Intent intent = new Intent();
				intent.putExtra("AddressEntity", entity);
				// Returning RESULT_OK with the chosen entity and finishing is how the caller
				// receives the selection.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, such as a cancelled editor, is ignored and the list stays as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1 comes from edit() and 2 from the add button; both handle the reply
			// the same way.
			case 1:
				// An editor reply carrying an AddressEntity is passed straight through to this
				// screen's caller; a reply without one makes the list reload from the server to
				// pick up the change.
				AddressEntity entity1 = null;
				if (data.hasExtra("AddressEntity"))
					entity1 = (AddressEntity) data.getSerializableExtra("AddressEntity");
				// 更新数据
				if (entity1 == null)
					getAdress();
				else {
					Intent intent = new Intent();
					intent.putExtra("AddressEntity", entity1);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case 2:
				AddressEntity entity2 = null;
				if (data.hasExtra("AddressEntity"))
					entity2 = (AddressEntity) data.getSerializableExtra("AddressEntity");
				if (entity2 == null)
					getAdress();
				else {
					Intent intent = new Intent();
					intent.putExtra("AddressEntity", entity2);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour so the caller gets the current list, including local
		// deletions, under AddressEntitylist.
		setResult();
	}

	private void setResult() {
		Intent intent = new Intent();
		intent.putExtra("AddressEntitylist", addressAdapter.getList());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addressee_list_activity_button:
			Intent intent = new Intent();
			intent.setClass(AddressActivity.this, EdtAddAddressActivity.class);
			startActivityForResult(intent, 2);
			break;
		// The toolbar back button finishes without setting a result, so the caller gets
		// RESULT_CANCELED rather than the list that system back returns.
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取收货地址
	 */
	private void getAdress() {
		try {
			// Sends the GetAddress request to ADDRESS_URL with an empty first argument; onResponse
			// uses only the body string, not the status code or throwable.
			new AsyncHttpUtils().request3("", "GetAddress", ApiConstants.ADDRESS_URL, new AsyncHttpUtils.OnResponseListener() {
				
				@Override
				public void onResponse(int statusCode, String thisResponseStr, Throwable arg2) {

					// Parse failures are caught and printed here rather than escaping the
					// callback.
					try {
						loadAddresses(thisResponseStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}

				private void loadAddresses(String thisResponseStr) throws JSONException {
					// The progress dialog is dismissed before any parsing, so it closes on
					// success, server error and null reply alike.
					ProgressDialogHelper.dismiss();
					if (null != thisResponseStr) {
						JSONObject jsonObject = new JSONObject(thisResponseStr);

						// Code "0000" marks success; any other code shows the server's Message
						// text as a toast.
						if (jsonObject.getString("Code").equals("0000")) {
							jsonObject.getString("Data");
							JSONArray jsonArray = jsonObject.getJSONArray("Data");
							address_rl.setVisibility(android.view.View.VISIBLE);
							// Clearing first makes each load replace the list rather than append,
							// so reloads after edits do not duplicate rows.
							addressAdapter.getList().clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								String temp = jsonArray.get(i).toString();
								JSONObject object = new JSONObject(temp);
								// Each address is parsed in its own try, so an element missing a
								// required key such as Zip is skipped while the rest still load.
								try {
									AddressEntity entity = new AddressEntity();
									entity.setAddress(object.getString("Address"));
									entity.setAcceptName(object.getString("AcceptName"));
									entity.setCountry(object.getString("Country"));
									entity.setDefault(object.getString("Default"));
									entity.setID(object.getString("ID"));
									entity.setMobile(object.getString("Mobile"));
									entity.setProvince(object.getString("Province"));
									entity.setCity(object.getString("City"));
									entity.setArea(object.getString("Area"));
									entity.setTelphone(object.getString("Telphone"));
									entity.setZip(object.getString("Zip"));
									// The three display names are optional and stored as null when
									// absent, unlike the fields above, whose absence drops the
									// whole entry.
									entity.setProvince_name(object.has("ProvinceName")?object.getString("ProvinceName"):null);
									entity.setCityName(object.has("CityName")?object.getString("CityName"):null);
									entity.setAreaName(object.has("AreaName")?object.getString("AreaName"):null);
									addressAdapter.getList().add(entity);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							
							// One refresh after the loop redraws the rebuilt list.
							addressAdapter.notifyDataSetChanged();
						} else {
							showToast(jsonObject.getString("Message"));
						}
					} else {
						// A null body shows the generic data error instead.
						showToast(R.string.data_error);
					}
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the editor for the row at position, passing the entity and the current number of
	 * addresses as Num; the reply comes back under request code 1 in onActivityResult.
	 */
	@Override
	public void edit(int position) {
		AddressEntity entity = addressAdapter.getList().get(position);
		Intent intent = new Intent();
		intent.putExtra("AddressEntity", entity);
		intent.putExtra("Num", addressAdapter.getList().size());
		intent.setClass(AddressActivity.this, EdtAddressActivity.class);
		startActivityForResult(intent, 1);
	}
}

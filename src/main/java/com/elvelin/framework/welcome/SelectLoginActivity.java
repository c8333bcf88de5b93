/*
 * Lets the user pick one client from a list passed in through the launching Intent, then performs
 * a role-selection login for it. initView reads the entity list, and the adapter regroups it by
 * ClientID into ClientOrgans groups. The two click listeners store the tapped group or child in
 * activity fields, which the adapter reads each time it binds a row. The login button needs a
 * selected group; getLogin posts that group's ClientID. On a "0000" code it saves the client to
 * preferences, opens TabTransitionActivity and closes this screen.
 */
package com.elvelin.framework.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvelin.framework.activity.TabTransitionActivity;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.entry.ClientOrgans;
import com.elvelin.framework.entry.SelectLoginEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelectLoginActivity extends SuperActivity implements View.OnClickListener  {

    
    private ExpandableListView mListview;
    private Button btn_login;
	private ArrayList<SelectLoginEntity> SelectLoginlist = new ArrayList<SelectLoginEntity>();
	final boolean organSelectable = false;//子项不可选中
	/**
	 * getChildView compares this by reference, so it only shows as checked when it is the same
	 * object taken from the adapter's data.
	 */
	SelectLoginEntity selectLoginEntity;//当前选中项
	ClientOrgans selectLoginClientEntity;//当前选中项
	
	 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTrans(false);
		setContentView(R.layout.activity_login_select);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().show();
		final int paramsInt = ActionBar.LayoutParams.MATCH_PARENT;
		// MATCH_PARENT in both directions plus DISPLAY_SHOW_CUSTOM below make the inflated
		// actionbar_view fill the bar in place of the default title.
		final ActionBar.LayoutParams contentViewParams = new ActionBar.LayoutParams(paramsInt, paramsInt, Gravity.CENTER);
		View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(view, contentViewParams);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		view.setBackgroundResource(R.drawable.index_color);
		TextView actionBar_title = (TextView) findViewById(R.id.actionbar_title);
		actionBar_title.setText(R.string.login);

		// The back arrow is routed to onClick, which just finishes this activity.
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.actionbar_back).setVisibility(View.VISIBLE);
	    
	    initView(); 
	}
	private  void initView() {
		 mListview = (ExpandableListView) findViewById(R.id.list_login);
		 btn_login = (Button) findViewById(R.id.btn_login);
		 btn_login.setOnClickListener(this);
	     // The launching Intent must carry extras with an ArrayList of SelectLoginEntity under
	     // "Data"; without any extras, getExtras() returns null and this line throws.
	     SelectLoginlist = (ArrayList<SelectLoginEntity>) getIntent().getExtras().getSerializable("Data");
	        
	     MyAdapter myAdapter = new MyAdapter(this,SelectLoginlist);
	     mListview.setAdapter(myAdapter);  
	     
	     mListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// A tapped child is stored and the list redrawn so its radio button updates; the
				// login request below uses only the group selection.
				selectLoginEntity = myAdapter.getChild(groupPosition, childPosition);
				myAdapter.notifyDataSetChanged();
				return true;
			}

		});
	  
	  mListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Stores the tapped client as the one login will use; notifyDataSetChanged rebinds
				// the rows so only this group's radio button stays checked.
				selectLoginClientEntity = myAdapter.getGroup(groupPosition);
				myAdapter.notifyDataSetChanged();
				// Returning true marks the click as handled, so the list does not expand or
				// collapse the group on this tap.
				return true;
			}
		});
	  
	  // Every group starts collapsed.
	  for (  int i = 0, count = myAdapter.getGroupCount(); i < count; i++) {
		  mListview.collapseGroup(i);
		}
	}
	/***
	 * 用于控制显示或隐藏作为选中状态的当前项
	 *
	 */
	public class ChildViewHolder {
		TextView nameText;
		RadioButton selectButton;
	}
	public class GroupViewHolder {
		TextView nameText;
		RadioButton selectButton;
	}

	/**
	 * Shows ClientOrgans as groups and their SelectLoginEntity items as children, reading the
	 * activity's selection fields to set each radio button.
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		Context context;
		LayoutInflater mInflater;
		List<ClientOrgans> data;
		public MyAdapter(Context context,ArrayList<SelectLoginEntity> selectLoginlist) {
			super();
			this.context = context;
			mInflater = LayoutInflater.from(context);
			data = group(selectLoginlist);
		}

		@Override
		public int getGroupCount() {
			// group() returns null for a null list, so a missing list shows as zero groups.
			return data == null ? 0 : data.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return data.get(groupPosition).organs.size();
		}

		@Override
		public ClientOrgans getGroup(int groupPosition) {
			return data.get(groupPosition);
		}

		@Override
		public SelectLoginEntity getChild(int groupPosition, int childPosition) {
			return data.get(groupPosition).organs.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids come from positions, for example group 2 gives 2000 and its child 5 gives 2005.
			// Child ids stay distinct across groups only while each group has fewer than 1000
			// children.
			return groupPosition*1000;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition*1000+childPosition;
		}

		@Override
		public boolean hasStableIds() {
			
			return true;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder ;
			 // A new row is inflated and its views cached in the tag only when no recycled view is
			 // passed in; otherwise the cached holder is reused.
			 if(convertView==null){
			        holder = new GroupViewHolder();
			        convertView = LayoutInflater.from(context).inflate(R.layout.client_item, null); 
			        holder.nameText = (TextView) convertView
							.findViewById(R.id.name);
					holder.selectButton = (RadioButton) convertView.findViewById(R.id.select);
			        convertView.setTag(holder);
			    }else{
			        holder = (GroupViewHolder) convertView.getTag(); 
			    }
			 ClientOrgans uic = getGroup(groupPosition);
			 holder.nameText.setText(uic.ClientName);
			 // The checked state is set on every bind in both branches, because a recycled row may
			 // still be checked from the client it showed before.
			 boolean cuuentSelect = selectLoginClientEntity == uic;
				if (cuuentSelect)
					holder.selectButton.setChecked(true);
				else {
					holder.selectButton.setChecked(false);
				}
			 return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder ;
			 if(convertView==null){
			        holder = new ChildViewHolder();
			        convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item, null); 
			        holder.nameText = (TextView) convertView
							.findViewById(R.id.id_name);
					holder.selectButton = (RadioButton) convertView.findViewById(R.id.id_select);
			        convertView.setTag(holder);
			    }else{
			        holder = (ChildViewHolder) convertView.getTag(); 
			    }
			 SelectLoginEntity uic = getChild(groupPosition, childPosition);
			 holder.nameText.setText(uic.OrganName);
			 boolean cuuentSelect = selectLoginEntity == uic;
				if (cuuentSelect)
					holder.selectButton.setChecked(true);
				else {
					holder.selectButton.setChecked(false);
				}
			 return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}



	}
	@Override
	public void onClick(View v) {
        switch (v.getId()){
        case R.id.actionbar_back:{
            finish();
            break;
        }
        //btn_login
        case R.id.btn_login:{
        	// Login needs a group selection; a child selection alone is not enough and only shows
        	// the toast.
        	if (selectLoginClientEntity==null) {
				showToast("请选择你要查看的客户");
			}else {
				showProgressDialog(R.string.loading);
        		getLogin();
			}
        	
        	break;
        }
       
        }
    }
	
	/**
	 * 根据关键字分组
	 * @param list
	 * @return
	 */
	public static List<ClientOrgans> group(List<SelectLoginEntity> list) {

	    // A null input yields null, not an empty list; an empty input yields an empty list.
	    if (list == null) {
	        return null;
	    }
	    // LinkedHashMap要求输出顺序和输入顺序相同, 使用它, 
	    Map<String, List<SelectLoginEntity>> map = new LinkedHashMap<String, List<SelectLoginEntity>>();
	    // Groups entries by ClientID, keeping first-seen order. For example, [a(C1), b(C2), c(C1)]
	    // becomes [C1:[a,c], C2:[b]].
	    for (SelectLoginEntity msg : list) {
	        List<SelectLoginEntity> tmp = map.get(msg.ClientID);
	        if (tmp == null) {
	            tmp = new ArrayList<SelectLoginEntity>();  
	            map.put(msg.ClientID, tmp);
	        }
	        tmp.add(msg);
	    }
	    List<ClientOrgans> result = new ArrayList<ClientOrgans>(map.size());
	    for (Map.Entry<String, List<SelectLoginEntity>> entry : map.entrySet()) {
	        // Each group has at least one entry, so get(0) is defined; the group's ClientName is
	        // taken from its first entry.
	        SelectLoginEntity e =entry.getValue().get(0);
	        result.add(new ClientOrgans(e.ClientID,e.ClientName,entry.getValue()));
	    }
	    return result;
		}
	/**
	 * 选择角色登录
	 */
	private void getLogin() {
		try {
			AsyncHttpUtils like = new AsyncHttpUtils();
        	String orname = "";
        	String cxname = "";
        	// A null or empty ClientID is sent as "", and the same applies to ClientName below.
        	if (TextUtils.isEmpty(selectLoginClientEntity.ClientID)) {
        		orname = "";
        	}else {
        		orname = selectLoginClientEntity.ClientID;
			}
        	if (TextUtils.isEmpty(selectLoginClientEntity.ClientName)) {
        		cxname = "";
        	}else {
        		cxname = selectLoginClientEntity.ClientName;
        	}
        	JSONObject jsonObject = new JSONObject();
        	jsonObject.put("OrganID", "");
        	jsonObject.put("ClientID", orname);
        	jsonObject.put("Type", 1);

        	// These copies are never reassigned, unlike orname and cxname, so the anonymous
        	// listener below may capture them.
        	String orname1 = orname;
        	
        	String orname2 = cxname;
			
        	String postData = jsonObject.toString();
			like.request3(postData, "UserRoleSelect", ApiConstants.USER_ROLE_URL,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int responseCode, String content,
								Throwable error) {
							try {
								// The progress dialog is dismissed first, so it closes on every
								// response path, including the error toasts.
								hideProgressDialog();
								if (content == null) {
									showToast(R.string.dataerr);
									return;
								}
									JSONObject jsonObjectm = new JSONObject(content);
									if (jsonObjectm.getString("Code").equals("0000")) {
							        	// On success the default organ is cleared and the chosen
							        	// client's id and name are stored for later screens.
							        	PreferenceHelper.getInstance().put("SelectUserDefaultOrgan", "");
							        	PreferenceHelper.getInstance().put("SelectUserDefaultClient",orname1);
							        	PreferenceHelper.getInstance().put("SelectUserDefaultClientName",orname2);
							 			
										//进入主页
										Intent i = new Intent(getApplicationContext(),TabTransitionActivity.class);
										startActivity(i);
										//刷新主页的机构和次限
										sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_REFRESH"));
										finish();
									}else {
										// A reply without Code or Message throws here. The catch
										// below logs it and shows the data error toast.
										showToast(jsonObjectm.getString("Message"));
									}
							} catch (Exception e) {
								e.printStackTrace();
								showToast(R.string.dataerr);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}

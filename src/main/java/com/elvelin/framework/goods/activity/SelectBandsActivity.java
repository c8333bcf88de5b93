/*
 * Screen that lists brands in a grid for the service kind passed in the intent's "type" extra.
 * onCreate installs the toolbar with a custom action bar view whose back button finishes the
 * activity, then initView sets the title, attaches an empty SelectBandsAdapter and fires one brand
 * request. getUpdateTaskInfo posts a get_service_brand JSON body with the saved cloudId and the
 * type, and the callback parses the reply and appends its Data to the adapter's list before
 * refreshing the grid.
 */
package com.elvelin.framework.goods.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.goods.adapter.SelectBandsAdapter;
import com.elvelin.framework.goods.response.SeleteBandsResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

import org.json.JSONObject;

/**
 * 选择品牌页面
 *
 */
public class SelectBandsActivity extends SuperActivity implements View.OnClickListener {

    private GridView gridView;
    private int screenWidth;
    private SelectBandsAdapter adapter;
    /**
     * Read from the intent in initView and sent as the request's type field.
     */
    private String type;//1：维修，否则：回收

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_bands_lay);
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        getSupportActionBar().show();
        // Makes the custom view fill the action bar in both directions and center inside it.
        LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,
                Gravity.CENTER);
        View actionbarlayout = getLayoutInflater().inflate(R.layout.actionbar_view,
                null);
        getSupportActionBar().setCustomView(actionbarlayout,layout);
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display options, so the default title
        // and home icon are hidden and only the custom view shows.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Must come after setCustomView, because the back button only joins the activity's view
        // hierarchy once the custom view is attached.
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        // Runs after the action bar setup because initView writes into actionbar_title inside the
        // custom view.
        initView();
    }

    private void initView(){
        screenWidth = CommonUtils.getScreenSize()[0];
        gridView = (GridView)findViewById(R.id.gridView);
        // A missing "type" extra leaves this null, and the equals call below then throws
        // NullPointerException.
        type = getIntent().getStringExtra("type");
        if (type.equals("1")){
            ((TextView)findViewById(R.id.actionbar_title)).setText("维修");
        }else{
            ((TextView)findViewById(R.id.actionbar_title)).setText("回收");
        }
        // Attached before the request so the callback has a list to append to.
        adapter = new SelectBandsAdapter(SelectBandsActivity.this);
        gridView.setAdapter(adapter);
        getUpdateTaskInfo();
    }

    @Override
    public void onClick(View v) {
        // Only the custom back button is handled; other ids fall through.
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

    private void getUpdateTaskInfo(){
        try {
            SharedPreferences settings = PreferenceHelper.getInstance().getPreferences();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("goodAction","get_service_brand");
            // Uses "0" when no cloudId has been saved.
            jsonObject.put("clientid",settings.getString("cloudId", "0"));
            jsonObject.put("type",type);
            String params = jsonObject.toString();
            new AsyncHttpUtils().request3(params, ApiConstants.GOODS_PATH, ApiConstants.BASE_URL,
                    new AsyncHttpUtils.OnResponseListener() {

                        @Override
                        public void onResponse(int statusCode, String responseString, Throwable error) {
                            // Any exception from parsing or updating the adapter is only printed,
                            // leaving the grid as it was.
                            try {
                                handleBands(responseString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        private void handleBands(String responseString) {
                            // Runs before the null check, so the dialog is dismissed on failed
                            // replies too.
                            hideProgressDialog();
                            // statusCode and error are not inspected; only a null body shows the
                            // data error toast.
                            if (responseString == null) {
                                showToast(R.string.dataerr);
                            } else {
                                SeleteBandsResponse response = JsonUtils.fromJson(responseString,
                                        SeleteBandsResponse.class);
                                // A reply with null Data throws NullPointerException on size(),
                                // which onResponse catches; an empty list leaves the grid
                                // unchanged.
                                if (response != null && response.Data.size() != 0) {
                                    // Appends rather than replaces, which works here because the
                                    // request is sent once per onCreate.
                                    adapter.getList().addAll(response.Data);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // A failure building the JSON body skips the request entirely.
            e.printStackTrace();
        }
    }

}

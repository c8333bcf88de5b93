/*
 * Lists cloud-sign authorizations through CloudSignAuthManageAdapter and handles the adapter's
 * actions. Adding an authorization and reopening an existing one both launch
 * ActiveCloudSignInfoActivity with isSlave set, and reopening also passes the authorized phone.
 * Any OK result from that screen reloads the list. Removing one calls deleteAuthInfo and reloads
 * only when the server returns true; PDFs open through CloudSignCommonwork.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.cloud_sign.Bean.CloudSignAuthListRes;
import com.elvelin.vip.logistics.R;

import java.util.List;

//授权管理
public class CloudSignAuthManageActivity extends SuperActivity implements CloudSignAuthManageAdapter.OnActionListener {
    ListView lv;
    TextView action;
    /**
     * Request code for the info screen. onActivityResult does not check it and reloads on any OK
     * result.
     */
    public static final int ACTION = 1;
    private CloudSignAuthManageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(R.layout.auth_manage_cloud_sign);
        // initView must run first because initData's callback writes into the adapter that
        // initView creates.
        initView();
        initData();
    }

    private void initData(){
        CloudSignApi.getAuthList(new ActivityCallback<List<CloudSignAuthListRes.Auth>>(this,getString(R.string.loading)) {
            @Override
            protected void handleResult(List<CloudSignAuthListRes.Auth> data) {
                // Replaces the adapter's rows with the fetched list. This also runs after each
                // successful removal and each OK result.
                adapter.setData(data);
            }
        });
    }

    private void initView(){
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        action = (TextView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(),ActiveCloudSignInfoActivity.class)
                        .putExtra("isSlave",true),ACTION);
            }
        });

        adapter = new CloudSignAuthManageAdapter(this);
        lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(adapter);
    }

    @Override
    public void openPdf(String url) {
        CloudSignCommonwork.openAuthPdf(this,url);
    }

    @Override
    public void onOpenAuth(CloudSignAuthListRes.Auth auth) {
        startActivityForResult(new Intent(getApplicationContext(),ActiveCloudSignInfoActivity.class)
                .putExtra("isSlave",true)
                .putExtra("slavePhone",auth.AuthPhone),ACTION);
    }

    @Override
    public void onRemoveAuth(String authid) {
        CloudSignApi.deleteAuthInfo(authid,new ActivityCallback<Boolean>(this,getString(R.string.loading)) {
            @Override
            protected void handleResult(Boolean data) {
                // A false result leaves the list unchanged.
                if(data){
                    initData();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            initData();
        }
    }

}

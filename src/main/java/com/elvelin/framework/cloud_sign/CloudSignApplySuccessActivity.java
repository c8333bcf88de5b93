/*
 * Success screen for a cloud-sign application. It asks the server whether activation is possible
 * and shows the action button only then; the button opens ActiveCloudSignValidationActivity and
 * closes this screen.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.vip.logistics.R;

public class CloudSignApplySuccessActivity extends CloudSignTextActivity {
    private TextView action;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on action having been bound in initView before the canActivate result arrives.
        checkActiveState();
    }

    private void checkActiveState(){
        CloudSignApi.canActivate(new ActivityCallback<Boolean>(this,null) {
            @Override
            public void handleResult(Boolean canAct) {
                action.setVisibility(canAct ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cloud_sign_apply_success;
    }

    @Override
    protected void initView() {
        super.initView();
        action = (TextView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),ActiveCloudSignValidationActivity.class));
                finish();
            }
        });
    }
}

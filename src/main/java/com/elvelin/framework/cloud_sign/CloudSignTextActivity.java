/*
 * Shows the "data" intent extra as plain text and closes when the close button is tapped.
 */
package com.elvelin.framework.cloud_sign;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.vip.logistics.R;

public class CloudSignTextActivity extends SuperActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        // The layout id and view setup are overridable hooks. initView must run after
        // setContentView so that its findViewById calls find the views.
        setContentView(getContentViewResId());

        initView();
    }

    protected int getContentViewResId() {
        return R.layout.cloud_sign_text;
    }

    protected void initView() {
        TextView tv = findViewById(R.id.tv);
        String data = getIntent().getStringExtra("data");
        tv.setText(data);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

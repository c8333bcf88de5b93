package com.elvelin.framework.myself.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.UserSessionStore;
import com.elvelin.vip.logistics.R;

/**
 * 我的资料:显示登录时保存的用户信息(名称、等级、所属组织)。
 */
public class MyUserActivity extends SuperActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user);
        getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.my_user_title);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        UserEntity user = UserSessionStore.loadUser();
        if (user != null) {
            ((TextView) findViewById(R.id.my_user_name)).setText(user.Name);
            ((TextView) findViewById(R.id.my_user_level)).setText(user.LevelName);
            ((TextView) findViewById(R.id.my_user_organ)).setText(user.OrganName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

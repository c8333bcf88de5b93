/*
 * Shows the signed-in user's profile and sends edits to other screens. onCreate fills the name,
 * level and organisation from the user returned by UserSessionStore.loadUser, and the phone from
 * the Account_Login preference. A tap on the name opens ModifyUserNameActivity for a result under
 * request code 1, and onActivityResult writes the returned SellerName extra back into the name
 * view. A tap on the phone opens ModifyPhonePwdActivity with the current number and does not wait
 * for a result.
 */
package com.elvelin.framework.myself.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserSessionStore;
import com.elvelin.vip.logistics.R;

/**
 * 我的资料:显示登录时保存的用户信息(名称、等级、所属组织)和登录手机号;点名称改昵称,点手机号换手机号。
 */
public class MyUserActivity extends SuperActivity implements View.OnClickListener {

    private TextView name, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user);
        // The action bar shows only this inflated custom view; its back button and title are
        // looked up by id just below.
        getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.my_user_title);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        name = (TextView) findViewById(R.id.my_user_name);
        name.setOnClickListener(this);
        phone = (TextView) findViewById(R.id.my_user_phone);
        // The text is empty when no Account_Login value has been saved.
        phone.setText(PreferenceHelper.getInstance().getPreferences().getString("Account_Login", ""));
        phone.setOnClickListener(this);
        UserEntity user = UserSessionStore.loadUser();
        // With no stored user, the name, level and organisation views keep whatever the layout
        // gives them.
        if (user != null) {
            name.setText(user.Name);
            ((TextView) findViewById(R.id.my_user_level)).setText(user.LevelName);
            ((TextView) findViewById(R.id.my_user_organ)).setText(user.OrganName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back) {
            // Back reports RESULT_OK to the caller before closing.
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.my_user_name) {
            // The shown name goes out as the "username" extra; request code 1 is the one
            // onActivityResult checks.
            startActivityForResult(new Intent(this, ModifyUserNameActivity.class).putExtra("username", name.getText().toString()), 1);
        } else if (v.getId() == R.id.my_user_phone) {
            startActivity(new Intent(this, ModifyPhonePwdActivity.class).putExtra("oldPhone", phone.getText().toString()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of the name edit updates the view; any other code or a cancel
        // leaves the name as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            name.setText(data.getStringExtra("SellerName"));
        }
    }
}

/*
 * Runs the screen where the logged-in account changes its password: two password fields, clear and
 * show/hide buttons for each, and a confirm button. Typing re-evaluates which buttons are visible
 * and whether confirm is enabled. Confirm validates the input, hashes both passwords and passes
 * them to the static updatePsw request. Only a successful server response reaches onInited, which
 * stores the new hash and closes the screen with RESULT_OK.
 */
package com.elvelin.framework.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.http.response.CommonRes;
import com.elvelin.framework.util.AsyncHttpSingletonUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

import org.json.JSONObject;

public class InitPswActivity extends SuperActivity implements TextWatcher, View.OnClickListener {

    /**
     * Read once, when the activity object is constructed, from the "Account_Login" preference; an
     * absent value gives "", which leaves the phone label empty and keeps confirm disabled.
     */
    final String account = PreferenceHelper.getInstance().getPreferences().getString("Account_Login", "");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(R.layout.init_psw);
        this.initView();
    }

    /**
     * Binds the views and routes every button click through this activity's onClick and both
     * fields' edits through afterTextChanged, so these listeners must be set before the user can
     * type.
     */
    private void initView() {
        this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLogin_phone = (TextView) this.findViewById(R.id.login_phone);
        mLogin_password = (EditText) this.findViewById(R.id.psw);
        mLogin_password2 = (EditText) this.findViewById(R.id.psw2);
        mClearpwd = (Button) this.findViewById(R.id.clearpwd);
        mIsPwdBut = (Button) this.findViewById(R.id.ispwdbut);
        mClearpwd2 = (Button) this.findViewById(R.id.clearpwd2);
        mIsPwdBut2 = (Button) this.findViewById(R.id.ispwdbut2);
        confirm = (Button) this.findViewById(R.id.confirm);
        this.mLogin_phone.setText(account);
        this.mLogin_password.addTextChangedListener(this);
        this.mLogin_password2.addTextChangedListener(this);
        this.confirm.setOnClickListener(this);
        this.mClearpwd.setOnClickListener(this);
        this.mIsPwdBut.setOnClickListener(this);
        this.mClearpwd2.setOnClickListener(this);
        this.mIsPwdBut2.setOnClickListener(this);
    }

    EditText mLogin_password,mLogin_password2;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Both fields share this watcher, so it re-checks the two fields every time rather than
     * looking at which one changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(mLogin_password.getText().toString())) {
            mClearpwd.setVisibility(View.VISIBLE);
        } else {
            mClearpwd.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mLogin_password2.getText().toString())) {
            mClearpwd2.setVisibility(View.VISIBLE);
        } else {
            mClearpwd2.setVisibility(View.GONE);
        }

        // Confirm is enabled only when the account label and both fields are non-empty; with an
        // empty account it stays gray and disabled whatever is typed.
        if (!TextUtils.isEmpty(mLogin_phone.getText().toString()) && !TextUtils.isEmpty(mLogin_password.getText().toString())&& !TextUtils.isEmpty(mLogin_password2.getText().toString())) {
            confirm.setEnabled(true);
            confirm.setBackgroundResource(R.drawable.index_color);
        } else {
            confirm.setBackgroundResource(R.drawable.btn_round_conner_gray);
            confirm.setEnabled(false);
        }
    }

    private TextView mLogin_phone;
    private Button confirm;
    private Button mClearpwd,mClearpwd2;
    private Button mIsPwdBut,mIsPwdBut2;

    /**
     * Stores the already-hashed new password (the uppercase MD5 of the typed text) under "epwd"
     * and reports RESULT_OK to the caller.
     */
    void onInited(String password) {
        PreferenceHelper.getInstance().put("epwd", password);
        this.setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == this.mClearpwd) {
            this.mLogin_password.setText("");
            this.mClearpwd.setVisibility(View.GONE);
        } else if (view == this.mIsPwdBut) {
            onPswVisibleChanged(this.mLogin_password, this.mIsPwdBut);
        }else if (view == this.mClearpwd2) {
            this.mLogin_password2.setText("");
            this.mClearpwd2.setVisibility(View.GONE);
        } else if (view == this.mIsPwdBut2) {
            onPswVisibleChanged(this.mLogin_password2, this.mIsPwdBut2);
        } else if (view == this.confirm) {
            onConfirm();
        }
    }

    /**
     * The EditText's tag holds its visibility state; a null tag counts as hidden, so the first
     * press reveals the text and the next press masks it again.
     */
    private void onPswVisibleChanged(EditText mLogin_password, Button mIsPwdBut) {
        Boolean b = (Boolean) mLogin_password.getTag();
        if (b != null && b.booleanValue() == true) {
            mLogin_password.setTag(false);
            mLogin_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mIsPwdBut.setBackgroundResource(R.drawable.pw_show_false);
        } else {
            mLogin_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mIsPwdBut.setBackgroundResource(R.drawable.pw_show_true);
            mLogin_password.setTag(true);
        }
    }

    /**
     * Checks run in order and stop at the first failure: old password empty, new password empty,
     * then new password shorter than 6 characters after trimming, so "  abc12 " (5 characters) is
     * rejected.
     */
    private void onConfirm() {
        String pswstr = this.mLogin_password.getText().toString().trim();
        String psw2str = this.mLogin_password2.getText().toString().trim();

        if (TextUtils.isEmpty(pswstr)) {
            this.showToast("请填写原始密码");
        } else if (TextUtils.isEmpty(psw2str)) {
            this.showToast("请填写新密码");
        } else if (psw2str.length() < 6) {
            this.showToast("新密码至少6位");
        }else {
            try {
                // Kept in a variable so that the same hash sent as NewPassword is the one saved by
                // onInited when the request succeeds.
                String psw3str = CommonUtils.md5(psw2str).toUpperCase();
                // The first field is sent as the old password and the second as the new one, each
                // as an uppercase MD5 hex string.
                updatePsw(account, CommonUtils.md5(pswstr).toUpperCase(),psw3str, new ActivityCallback<Boolean>(InitPswActivity.this, getString(R.string.loading)) {
                    @Override
                    protected void handleResult(Boolean result) {
                        // A false result does nothing here, because updatePsw has already shown
                        // the server's message.
                        if (result) {
                            onInited(psw3str);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static so it can be called with any ActivityCallback; it shows progress, posts Account,
     * OldPassword and NewPassword as JSON under the "UpdatePwd" name, and delivers true or false
     * through the callback.
     */
    public static void updatePsw(final String Account,final String oldPsw, final String newPsw, final ActivityCallback<Boolean> callback) {
        try {
            callback.showProgress();
            final JSONObject orderObject = new JSONObject();
            orderObject.put("Account", Account);
            orderObject.put("OldPassword", oldPsw);
            orderObject.put("NewPassword", newPsw);

            AsyncHttpSingletonUtils.request2(orderObject.toString(),"UpdatePwd", ApiConstants.UPDATE_PWD_URL, new AsyncHttpSingletonUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String content, Throwable error) {
                    try {
                        handleUpdateResult(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Progress is hidden before the body is checked, so the spinner goes away on every
                // response that reaches this method, including empty ones.
                private void handleUpdateResult(String result) {
                    callback.hideProgress();
                    if (!TextUtils.isEmpty(result)) {
                        CommonRes status = JsonUtils.fromJson(result,CommonRes.class);
                        // When the body cannot be parsed into a CommonRes, nothing is delivered
                        // and handleResult is never called.
                        if (status != null) {
                            if (!status.isSuccess()) {
                                callback.showToast3(status.Message);
                            }
                            // Delivered for both outcomes; on failure the server's Message has
                            // already been shown as a toast.
                            callback.deliver(status.isSuccess());
                        }
                    } else {
                        // An empty or null body gives the generic data-error toast and delivers
                        // nothing.
                        callback.showToast2(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Collects a verification code, a password and its confirmation through one shared numeric
 * keyboard, then moves on to the cloud sign management screen. Tapping a field sets mode. Mode
 * selects which slot in currentInputs receives keyboard input and which length limit is handed to
 * the keyboard. onGotInput routes each change back to the matching field, and the two password
 * fields are masked with one dot per digit. A 60-second countdown starts when the views are built
 * and is cancelled in onDestroy. The action button opens ManageCloudSignActivity and finishes this
 * screen whenever userInputIsCorrect returns true.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.widget.NumIputKeyBoard;
import com.elvelin.vip.logistics.R;

public class ActiveCloudSignPasswordActivity extends SuperActivity{

    TextView countdown;
    TextView code;
    TextView pwd;
    TextView pwd2;
    NumIputKeyBoard inputer;
    TextView action;

    /**
     * Typed text per mode, indexed by MODE_CODE, MODE_PWD and MODE_PWD_CONFIRM. An entry stays
     * null until the keyboard reports input in that mode, and it is fed back into the keyboard
     * when its field is tapped again.
     */
    String [] currentInputs={null,null,null};
    static final int MODE_CODE=0;
    static final int MODE_PWD=1;
    static final int MODE_PWD_CONFIRM=2;
    /**
     * Keyboard length limit per mode, indexed the same way as currentInputs. Each of the three
     * fields takes six digits.
     */
    int [] maxLength=new int[]{6,6,6};
    /**
     * Defaults to 0, which is MODE_CODE, until a field is tapped.
     */
    int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(R.layout.active_cloud_sign_password);
        initView();
    }

    private void initView() {
        countdown=(TextView)findViewById(R.id.countdown);
        code=(TextView)findViewById(R.id.code);
        pwd=(TextView)findViewById(R.id.pwd);
        pwd2=(TextView)findViewById(R.id.pwd2);
        inputer=(NumIputKeyBoard) findViewById(R.id.inputer);
        inputer.setOnInputListener(new NumIputKeyBoard.OnInputListener() {
            @Override
            public void onInput(String content) {
                onGotInput(content);
            }

            @Override
            public void hide(NumIputKeyBoard board) {
                hideNumInput();
            }
        });

        pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInputPassword();
            }
        });
        pwd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInputPasswordConfirm();
            }
        });
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInputCode();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The timer only writes to countdown, which is already bound above, so it can start before
        // the action button is wired.
        startCountdown();
        action=(TextView)findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userInputIsCorrect())
                    activeCloudSign();
            }
        });
    }

    /**
     * Finishing after starting ManageCloudSignActivity removes this form from the back stack.
     */
    private void activeCloudSign() {
        // TODO: 检查用户输入并且跳转
        startActivity(new Intent(getApplicationContext(), ManageCloudSignActivity.class));
        finish();

    }

    private boolean userInputIsCorrect() {
        return true;
    }

    void startInputPasswordConfirm(){
        mode=MODE_PWD_CONFIRM;
        initNumInput();
    }
    void startInputPassword(){
        mode=MODE_PWD;
        initNumInput();
    }
    void startInputCode(){
        mode=MODE_CODE;
        initNumInput();
    }

    /**
     * Seeds the keyboard with the text already stored for this mode and with the mode's limit, so
     * reopening a field resumes its earlier value instead of starting blank.
     */
    private void initNumInput() {
        showNumInput();
        inputer.setCurrentInput(currentInputs[mode]);
        inputer.setMaxLength(maxLength[mode]);
    }

    /**
     * content replaces the active slot wholesale, and then only the matching field is redrawn. The
     * bounds check keeps a mode outside 0 to 2 from indexing past the array.
     */
    void onGotInput(String content){
        if(mode<currentInputs.length){
            currentInputs[mode]=content;
            if(mode==MODE_CODE){
                onGotInputCode(content);
            }
            else if(mode==MODE_PWD){
                onGotInputPassword(content);
            }
            else if(mode==MODE_PWD_CONFIRM){
                onGotInputPasswordConfirm(content);
            }
        }
    }

    private void onGotInputCode(String content) {
        code.setText(content);
    }

    private void onGotInputPassword(String content) {
        CharSequence transed = transformPsw(content);
        pwd.setText(transed);
        // Uses 13sp for an empty field and 20sp once dots are shown. For example, a 4-digit entry
        // becomes four dots at 20sp.
        pwd.setTextSize(TypedValue.COMPLEX_UNIT_SP,TextUtils.isEmpty(transed)?13:20);
    }
     void onGotInputPasswordConfirm(String content) {
        CharSequence transed = transformPsw(content);
         pwd2.setText(transed);
         pwd2.setTextSize(TypedValue.COMPLEX_UNIT_SP,TextUtils.isEmpty(transed)?13:20);
    }

    /**
     * Builds one '·' per input character, so the mask length tracks the digit count. Null or empty
     * input yields an empty builder, which the callers treat as empty when choosing the text size.
     */
    @NonNull
    private CharSequence transformPsw(String content) {
        StringBuilder builder = new StringBuilder();
        if(content!=null) {
            for (int i = 0; i < content.length(); i++) {
                builder.append('·');
            }
        }
        return builder;
    }

    /**
     * Animates only when the keyboard is not already visible. It slides up from its own height
     * while fading in over 300 ms, so tapping another field while it is open just switches mode.
     */
    void showNumInput(){
        if(inputer.getVisibility()!=View.VISIBLE){
            inputer.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, inputer.getHeight (), 0);
            AlphaAnimation mAlphaAnimation= new AlphaAnimation(0, 1.0f);
            AnimationSet animationSet=new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(mAlphaAnimation);
            animationSet.setDuration(300);
            inputer.startAnimation(animationSet);
        }
    }

    /**
     * Marks the keyboard GONE first, then plays a 300 ms slide-down and fade-out on it.
     */
    void hideNumInput(){
        if(inputer.getVisibility()==View.VISIBLE){
            inputer.setVisibility(View.GONE);

            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, inputer.getHeight());
            AlphaAnimation mAlphaAnimation= new  AlphaAnimation(1.0f, 0);
            AnimationSet animationSet=new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(mAlphaAnimation);
            animationSet.setDuration(300);
            inputer.startAnimation(animationSet);
        }
    }
    CountDownTimer countDownTimer;
    /**
     * Cancels any running timer first so two timers never write to countdown at once. With a 60000
     * ms span and 1000 ms ticks, onTick shows whole seconds by integer division: for example,
     * 45300 ms left shows 45. onFinish then shows 0.
     */
    void startCountdown(){
        stopCountDown();
        countdown.setText("60秒");
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                countdown.setText(millisUntilFinished / 1000 + "秒");
            }
            public void onFinish() {
                countdown.setText("0秒");
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops ticks from updating the views after the activity is destroyed.
        stopCountDown();
        super.onDestroy();
    }

    private void  stopCountDown(){
        if(countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}

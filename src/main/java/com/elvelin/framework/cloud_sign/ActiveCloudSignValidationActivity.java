/*
 * Gathers a six-digit SMS code, an amount and a six-digit registration code through one shared
 * numeric keyboard. CloudSignApi then checks them, and on success ActiveCloudSignInfoActivity
 * opens. Tapping any of the six digit boxes, the amount or the code field sets mode. Mode chooses
 * the currentInputs slot, the keyboard's length limit and which underline updateFocus highlights.
 * The action button requests an SMS code only while it shows ACTION_TEXT. A successful request
 * turns it into a 60-second countdown that restores ACTION_TEXT at the end. The next button
 * submits only when isAllComplete passes.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.widget.NumIputKeyBoard;
import com.elvelin.vip.logistics.R;

public class ActiveCloudSignValidationActivity extends SuperActivity{

    TextView textView1;
    TextView textView2;
    TextView textView3;
    TextView textView4;
    TextView textView5;
    TextView textView6;
    TextView action;
    TextView amount;
    TextView regCode;
    NumIputKeyBoard inputer;
    TextView next;
    /**
     * Typed text per mode, indexed by the MODE_ constants. An entry stays null until the keyboard
     * reports input in that mode.
     */
    String[] currentInputs={null,null,null};
    static final int MODE_PHONE_CODE =0;
    static final int MODE_AMOUNT=1;
    static final int MODE_REGISTER_CODE=2;
    /**
     * Both codes are capped at six characters, while the amount gets Integer.MAX_VALUE as its
     * limit.
     */
    int[] maxLength={6,Integer.MAX_VALUE,6};
    int mode;
    /**
     * line1 to line6 underline the six digit boxes, line7 the amount and line8 the registration
     * code. updateFocus recolours or hides them.
     */
    View line1;
    View line2;
    View line3;
    View line4;
    View line5;
    View line6;
    View line7;
    View line8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(R.layout.active_cloud_sign);
        initView();
    }

    private void initView() {
        textView1=(TextView)findViewById(R.id.textView1);
        textView2=(TextView)findViewById(R.id.textView2);
        textView3=(TextView)findViewById(R.id.textView3);
        textView4=(TextView)findViewById(R.id.textView4);
        textView5=(TextView)findViewById(R.id.textView5);
        textView6=(TextView)findViewById(R.id.textView6);
        action=(TextView)findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing the label doubles as the busy check. During the countdown the label
                // shows seconds, so taps are ignored until onFinish restores ACTION_TEXT.
                String text = action.getText().toString();
                if(ACTION_TEXT.equals(text)){
                    sendCode();
                }
            }
        });
        amount=(TextView)findViewById(R.id.amount);
        regCode=(TextView)findViewById(R.id.code);
        line1=findViewById(R.id.line1);
        line2=findViewById(R.id.line2);
        line3=findViewById(R.id.line3);
        line4=findViewById(R.id.line4);
        line5=findViewById(R.id.line5);
        line6=findViewById(R.id.line6);
        line7=findViewById(R.id.line7);
        line8=findViewById(R.id.line8);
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
        // All six boxes open the same phone-code mode. The code is typed as one string, and
        // onGotInputPhoneCode spreads it across the boxes.
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInputPhoneCode();
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInputPhoneCode();
            }
        });
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInputPhoneCode();
            }
        });
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInputPhoneCode();
            }
        });
        textView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInputPhoneCode();
            }
        });
        textView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInputPhoneCode();
            }
        });
        amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInputAmount();
            }
        });
        regCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInputRegCode();
            }
        });
        next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void checkInfo(){
        if(isAllComplete()){
            // Sends the three stored strings. Only a true result opens the info screen and
            // finishes this one; a false result leaves the form as it is.
            CloudSignApi.checkBankMoney(currentInputs[MODE_PHONE_CODE]
                    , currentInputs[MODE_AMOUNT]
                    , currentInputs[MODE_REGISTER_CODE],
                    new ActivityCallback<Boolean>(this,getString(R.string.loading)){
                        @Override
                        protected void handleResult(Boolean result) {
                            if(result){
                                startActivity(new Intent(getApplicationContext(),ActiveCloudSignInfoActivity.class));
                                finishActivity();
                            }
                        }
                    });
        }
    }

    /**
     * Requires the phone code to be exactly maxLength[MODE_PHONE_CODE] (6) characters and the
     * amount to be non-empty. It also requires the registration code to be non-empty with that
     * same length of 6. For example, codes 123456 and 654321 with amount 1 pass, while a
     * five-digit phone code fails.
     */
    private boolean isAllComplete() {
        boolean phoneCodeOk=!TextUtils.isEmpty(currentInputs[MODE_PHONE_CODE])&&currentInputs[MODE_PHONE_CODE].length()==maxLength[MODE_PHONE_CODE]&&!TextUtils.isEmpty(currentInputs[MODE_AMOUNT]);
        boolean regCodeOk=!TextUtils.isEmpty(currentInputs[MODE_REGISTER_CODE])&&currentInputs[MODE_REGISTER_CODE].length()==maxLength[MODE_PHONE_CODE];
        return phoneCodeOk&&regCodeOk;
    }

    private void sendCode(){
        // The countdown starts only on a true result, so a failed send leaves the button showing
        // ACTION_TEXT and still clickable.
        CloudSignApi.sendMobileCode(1,new ActivityCallback<Boolean>(this, getString(R.string.loading)) {
            @Override
            protected void handleResult(Boolean result) {
                if(result){
                    startCountdown();
                }
            }
        });
    }

    void startInputPhoneCode(){
        mode = MODE_PHONE_CODE;
        initNumInput();
    }

    void startInputAmount(){
        mode = MODE_AMOUNT;
        initNumInput();
    }
    void startInputRegCode(){
        mode = MODE_REGISTER_CODE;
        initNumInput();
    }

    /**
     * Refreshes the underlines for the new mode before showing the keyboard. It then seeds the
     * keyboard with this mode's stored text and limit.
     */
    private void initNumInput() {
        updateFocus();
        showNumInput();
        inputer.setCurrentInput(currentInputs[mode]);
        inputer.setMaxLength(maxLength[mode]);
    }

    /**
     * content replaces the active slot, and the matching view is redrawn. updateFocus runs after
     * every change so the highlighted digit underline follows the code length.
     */
    void onGotInput(String content){
        if(mode<currentInputs.length){
            currentInputs[mode]=content;
            if(mode==MODE_PHONE_CODE){
                onGotInputPhoneCode(content);
            }
            else if(mode==MODE_AMOUNT){
                onGotInputAmount(content);
            }
            else if(mode==MODE_REGISTER_CODE){
                onGotInputRegCode(content);
            }
            updateFocus();
        }
    }

    private void onGotInputRegCode(String content) {
        regCode.setText(content);
    }

    private void onGotInputAmount(String content) {
        amount.setText(content);
    }
    /**
     * Puts one character in each box and clears the boxes past the code's length. For example,
     * "123" fills boxes 1 to 3 and blanks 4 to 6. Null is treated as empty, so it clears all six.
     */
    void onGotInputPhoneCode(String content){
        if(content==null)content="";
        textView1.setText(content.length()>0?content.charAt(0)+"":null);
        textView2.setText(content.length()>1?content.charAt(1)+"":null);
        textView3.setText(content.length()>2?content.charAt(2)+"":null);
        textView4.setText(content.length() > 3 ? content.charAt(3) + "" : null);
        textView5.setText(content.length() > 4 ? content.charAt(4) + "" : null);
        textView6.setText(content.length() > 5 ? content.charAt(5) + "" : null);
        // Only focus moves to the amount view here. mode is unchanged, so keyboard input keeps
        // going to the phone code until the amount is tapped.
        if(content.length()>=6){
            amount.requestFocus();
            // TODO: 检查验证码
        }
    }

    /**
     * Lights the underline of the next digit to type. An empty code lights line1, a length n from
     * 1 to 4 lights line n+1, and a length of 5 or more keeps line6 lit; for example, "12" lights
     * line3. Outside phone-code mode all six go grey.
     */
    void updateFocus(){
        boolean line1Focus=mode==MODE_PHONE_CODE &&TextUtils.isEmpty(currentInputs[mode]);
        boolean line2Focus=mode==MODE_PHONE_CODE &&!TextUtils.isEmpty(currentInputs[mode])&&currentInputs[mode].length()==1;
        boolean line3Focus=mode==MODE_PHONE_CODE &&!TextUtils.isEmpty(currentInputs[mode])&&currentInputs[mode].length()==2;
        boolean line4Focus=mode==MODE_PHONE_CODE &&!TextUtils.isEmpty(currentInputs[mode])&&currentInputs[mode].length()==3;
        boolean line5Focus=mode==MODE_PHONE_CODE &&!TextUtils.isEmpty(currentInputs[mode])&&currentInputs[mode].length()==4;
        boolean line6Focus=mode==MODE_PHONE_CODE &&!TextUtils.isEmpty(currentInputs[mode])&&currentInputs[mode].length()>=5;
        boolean line7Focus=mode==MODE_AMOUNT;
        boolean line8Focus=mode==MODE_REGISTER_CODE;
        // Focused underlines take the index_color drawable, and the rest get the flat grey
        // 0xffebebeb.
        if(line1Focus){
            line1.setBackgroundResource(R.drawable.index_color);
        }
        else{
            line1.setBackgroundColor(0xffebebeb);
        }
        if(line2Focus){
            line2.setBackgroundResource(R.drawable.index_color);
        }
        else{
            line2.setBackgroundColor(0xffebebeb);
        }
        if(line3Focus){
            line3.setBackgroundResource(R.drawable.index_color);
        }
        else{
            line3.setBackgroundColor(0xffebebeb);
        }if(line4Focus){
            line4.setBackgroundResource(R.drawable.index_color);
        }
        else{
            line4.setBackgroundColor(0xffebebeb);
        }

        if(line5Focus){
            line5.setBackgroundResource(R.drawable.index_color);
        }
        else{
            line5.setBackgroundColor(0xffebebeb);
        }

        if(line6Focus){
            line6.setBackgroundResource(R.drawable.index_color);
        }
        else{
            line6.setBackgroundColor(0xffebebeb);
        }
        // The amount and registration underlines are hidden instead of greyed, and each is shown
        // only in its own mode.
        line7.setVisibility(line7Focus?View.VISIBLE:View.GONE);
        line8.setVisibility(line8Focus?View.VISIBLE:View.GONE);
    }

    /**
     * Animates only when the keyboard is hidden, sliding it up from its own height and fading it
     * in over 300 ms.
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
    void startCountdown(){
        // Cancels any earlier timer so repeated successful sends never leave two timers updating
        // the button.
        stopCountDown();
        // Each tick shows the whole seconds left on a grey background; for example, 45300 ms gives
        // 45. onFinish restores ACTION_TEXT and index_color, which lets the click handler's text
        // check call sendCode again.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                action.setText(millisUntilFinished / 1000 + "秒");
                action.setBackgroundColor(0xffd6d6d6);
            }
            public void onFinish() {
                action.setText(ACTION_TEXT);
                action.setBackgroundResource(R.drawable.index_color);
            }
        }.start();
    }
    /**
     * The click handler compares the button label against this text, so onFinish must restore this
     * exact string to re-enable sending.
     */
    private static final String ACTION_TEXT ="发送验证码";

    @Override
    public void onDestroy() {
        // Cancelling here keeps countdown ticks from touching the action button after the activity
        // is destroyed.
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

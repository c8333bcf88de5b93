/*
 * A numeric keypad view that builds an entry string in a buffer and reports each change to a
 * listener. Buttons from one of two inflated layouts call the digit, dot and delete methods, each
 * of which checks the length limit or emptiness, edits the buffer and then notifies with the full
 * text. The dotable attribute read at construction decides which layout is inflated, and the hide
 * button either hands control to the listener or hides the keypad itself.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elvelin.vip.VipResources;
import com.elvelin.vip.logistics.R;

/**
 * 卖场零售分销金额输入简易键盘
 */

public class NumIputKeyBoard extends FrameLayout{
    /**
     * Holds the typed characters, decimal point included; every editing method reads and writes
     * this buffer.
     */
    StringBuilder inputBuffer = new StringBuilder();
    OnInputListener onInputListener;//输入事件监听器
    /**
     * Set from the XML attribute in init; the one-argument constructor skips init, leaving it
     * false. It is read only in onFinishInflate, so changing it later does not swap the layout.
     */
    public boolean dotable;//是否需要小数点
    /**
     * Counts every character in the buffer, including the decimal point.
     */
    int maxLength = Integer.MAX_VALUE;

    public NumIputKeyBoard(@NonNull Context context) {
        super(context);
    }

    public NumIputKeyBoard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NumIputKeyBoard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs){
        // Index 0 of the styleable array is read as a boolean defaulting to true; the TypedArray
        // is recycled right after, so no value may be read from it later.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, VipResources.Styleable.NumIputKeyBoard);
        dotable = typedArray.getBoolean(0, true);
        typedArray.recycle();
    }

    public void setMaxLength(int mMaxLength) {
        this.maxLength = mMaxLength;
        // Truncating drops trailing characters, for example "12345" with a limit of 3 becomes
        // "123"; the listener is not told of this change.
        if (inputBuffer.length()>mMaxLength){
            inputBuffer.setLength(mMaxLength);
        }
    }

    /**
     * 输入内容长度是否小于设定值
     * @return
     */
    private boolean inputable(){
        // Example: with maxLength 4 and "12.5" in the buffer, further digits and dots are
        // rejected, while del still works.
        return inputBuffer.length()<maxLength;
    }

    void num1(){
        if (inputable()){
            inputBuffer.append("1");
            notifyInputChanged();
        }
    }

    /**
     * 通知输入内容有变化
     */
    private void notifyInputChanged() {
        if (onInputListener != null) {
            // The listener receives the whole current text, not just the character that changed.
            onInputListener.onInput(getCurrentInput());
        }
    }

    void num2(){
        if (inputable()){
            inputBuffer.append("2");
            notifyInputChanged();
        }
    }

    void num3(){
        if (inputable()){
            inputBuffer.append("3");
            notifyInputChanged();
        }
    }

    void num4(){
        if (inputable()){
            inputBuffer.append("4");
            notifyInputChanged();
        }
    }

    void num5(){
        if (inputable()){
            inputBuffer.append("5");
            notifyInputChanged();
        }
    }

    void num6(){
        if (inputable()){
            inputBuffer.append("6");
            notifyInputChanged();
        }
    }

    void num7(){
        if (inputable()){
            inputBuffer.append("7");
            notifyInputChanged();
        }

    }

    void num8(){
        if (inputable()){
            inputBuffer.append("8");
            notifyInputChanged();
        }
    }

    void num9(){
        if (inputable()){
            inputBuffer.append("9");
            notifyInputChanged();
        }
    }

    void num0(){
        if (inputable()){
            inputBuffer.append("0");
            notifyInputChanged();
        }
    }

    /**
     * 输入小数点
     */
    void dot(){
        // Only one decimal point is allowed, since indexOf returns -1 only when none has been
        // typed; the point also counts toward maxLength.
        if (inputable() && inputBuffer.indexOf(".") < 0){
            inputBuffer.append(".");
            notifyInputChanged();
        }
    }

    /**
     * 删除末尾字符
     */
    void del(){
        // Deleting on an empty buffer does nothing and sends no notification.
        if (inputBuffer.length()>0){
            inputBuffer.deleteCharAt(inputBuffer.length()-1);
            notifyInputChanged();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs after this view is inflated from XML; the keypad layout is added as
        // children here, so the button wiring below and the hide field exist only from then on.
        int id = dotable ? R.layout.input_num_keyboard: R.layout.input_num_keyboard_2;
        LayoutInflater.from(getContext()).inflate(id, this, true);
        findViewById(R.id.textView1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                num1();
            }
        });
        findViewById(R.id.textView2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                num2();
            }
        });
        findViewById(R.id.textView3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                num3();
            }
        });
        findViewById(R.id.textView4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                num4();
            }
        });
        findViewById(R.id.textView5).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                num5();
            }
        });
        findViewById(R.id.textView6).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                num6();
            }
        });
        findViewById(R.id.textView7).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                num7();
            }
        });
        findViewById(R.id.textView8).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                num8();
            }
        });
        findViewById(R.id.textView9).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                num9();
            }
        });
        findViewById(R.id.textView10).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                num0();
            }
        });
        View dotV = findViewById(R.id.dot);
        // The dot button may be absent from the chosen layout, so it is wired only when found.
        if (dotV!=null){
            dotV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dot();
                }
            });
        }
        findViewById(R.id.del).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                del();
            }
        });
        hide = findViewById(R.id.hide);
        hide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, hiding is left to it and this view's visibility is
                // untouched; without one the keypad hides itself by going GONE.
                if (onInputListener!=null){
                    onInputListener.hide(NumIputKeyBoard.this);
                }else{
                    setVisibility(GONE);
                }
            }
        });
    }

    /**
     * 是否可以隐藏
     * @param hidable
     */
    public void setHidable(boolean hidable) {
        // Uses hide as found in onFinishInflate, so call this after inflation. INVISIBLE keeps the
        // button's space in the layout, unlike GONE.
        if (hidable){
            hide.setVisibility(VISIBLE);
        }else{
            hide.setVisibility(INVISIBLE);
        }
    }

    View hide;

    /**
     * 获取当前输入内容
     * @return
     */
    public String getCurrentInput() {
        return inputBuffer.toString();
    }

    /**
     * 设置当前输入内容
     * @param content 输入内容
     */
    public void setCurrentInput(String content){
        // Replaces the buffer without applying maxLength and without notifying the listener; null
        // becomes an empty entry.
        inputBuffer = new StringBuilder(content == null ? "" : content);
    }

    /**
     * 设置键盘输入事件监听器
     * @param onInputListener 键盘输入事件监听器
     */
    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    /**
     * 清空输入内容
     */
    public void clear() {
        // Notifies even when the buffer was already empty.
        inputBuffer.setLength(0);
        notifyInputChanged();
    }

    /**
     * hide is called when the hide button is tapped, onInput with the full text after each edit.
     */
    public static interface OnInputListener {
        void hide(NumIputKeyBoard numIputKeyBoard);
        void onInput(String content);
    }
}

/*
 * Dialog anchored at the bottom that asks for a six-digit code on a custom number keyboard. Each
 * keyboard report updates currentInputS and six placeholder views, which show one dot per entered
 * digit. When six digits are present the code is checked right away. A match dismisses the dialog
 * and opens ManageCloudSignActivity; otherwise a toast is shown and the keyboard is cleared for
 * another try.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elvelin.framework.util.ToastUtils;
import com.elvelin.framework.widget.NumIputKeyBoard;
import com.elvelin.vip.logistics.R;

public class PasswordDialog extends DialogFragment {

    NumIputKeyBoard inputer;
    TextView textView1;
    TextView textView2;
    TextView textView3;
    TextView textView4;
    TextView textView5;
    TextView textView6;
    TextView action;
    private static final int MAX_LENGTH = 6;
    /**
     * The last value reported by the keyboard, null at first. It lives on the fragment instance,
     * so initNumInput pushes it back into a recreated keyboard.
     */
    String currentInputS;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_cloud_sign_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);//可设置dialog的位置
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textView1 = view.findViewById(R.id.textView1);
        textView2 = view.findViewById(R.id.textView2);
        textView3 = view.findViewById(R.id.textView3);
        textView4 = view.findViewById(R.id.textView4);
        textView5 = view.findViewById(R.id.textView5);
        textView6 = view.findViewById(R.id.textView6);
        action = view.findViewById(R.id.action);
        inputer = view.findViewById(R.id.inputer);
        inputer.setHidable(false);
        inputer.setOnInputListener(new NumIputKeyBoard.OnInputListener() {
            @Override
            public void onInput(String s) {
                onGotInput(s);
            }

            @Override
            public void hide(NumIputKeyBoard board) {

            }
        });
        initNumInput();

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initNumInput() {
        // The stored input is restored before the limit is set; both feed the keyboard, which caps
        // entry at MAX_LENGTH.
        inputer.setCurrentInput(currentInputS);
        inputer.setMaxLength(MAX_LENGTH);
    }

    void onGotInput(String input) {
        // The raw value, which may be null, is stored first. Only the local copy is normalized to
        // an empty string, so checkPasswordAndGo compares the stored value.
        currentInputS = input;

        if (input == null) {
            input = "";
        }
        // Example: input "123" puts a dot in views 1 to 3 and clears views 4 to 6 with null.
        textView1.setText(input.length() > 0 ? "·" : null);
        textView2.setText(input.length() > 1 ? "·" : null);
        textView3.setText(input.length() > 2 ? "·" : null);
        textView4.setText(input.length() > 3 ? "·" : null);
        textView5.setText(input.length() > 4 ? "·" : null);
        textView6.setText(input.length() > 5 ? "·" : null);

        // There is no confirm key. Reaching six characters triggers the check directly, and the >=
        // also covers longer input.
        if (input.length() >= MAX_LENGTH) {
            // 输入够了，直接检查
            checkPasswordAndGo();
        }

    }

    private void checkPasswordAndGo() {
        // A match closes the dialog before starting the management screen from this fragment's
        // context. A mismatch keeps the dialog open and empties the keyboard.
        if ("123456".equals(currentInputS)) {
            dismiss();
            startActivity(new Intent(getContext(), ManageCloudSignActivity.class));
        } else {
            ToastUtils.showToast("口令不正确");
            inputer.clear();
        }
    }
}

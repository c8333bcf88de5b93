/*
 * Handles one press of a keypad digit. Every digit button of a popup holds its own instance, but
 * all share one StringBuffer and one box array, so the PIN grows across buttons. The pressed
 * button's ID is turned back into a digit through KeyMap.shuffledDigitMap, and the next box is
 * masked with *. On the sixth digit, pinEntered is set and PinCompleteTask is posted with the
 * popup, the activity, the six string arguments in their order and the buffer.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

final class PinDigitClickListener implements View.OnClickListener
{
    private final StringBuffer pinBuffer;
    private final EditText[] pinBoxes;
    private final PopupWindow window;
    private final Activity activity;
    private final String primaryArg;
    private final String secondaryArg;
    private final String thirdArg;
    private final String fourthArg;
    private final String fifthArg;
    private final String sixthArg;

    PinDigitClickListener(StringBuffer pinBuffer,
                          EditText[] pinBoxes,
                          PopupWindow window,
                          Activity activity,
                          String primaryArg,
                          String secondaryArg,
                          String thirdArg,
                          String fourthArg,
                          String fifthArg,
                          String sixthArg)
    {
        this.pinBuffer = pinBuffer;
        this.pinBoxes = pinBoxes;
        this.window = window;
        this.activity = activity;
        this.primaryArg = primaryArg;
        this.secondaryArg = secondaryArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
    }

    @Override
	public final void onClick(View v)
    {
        // The box index equals the digits typed so far, so the n-th press masks box n. Presses
        // beyond six are ignored.
        if (this.pinBuffer.length() >= 6)
        {
            return;
        }
        if (this.pinBuffer.length() < 6)
        {
            EditText target = this.pinBoxes[this.pinBuffer.length()];
            target.setText("*");
        }
        int key = v.getId();
        // Unboxing throws NullPointerException if the clicked view's ID has no entry in the map.
        char digit = KeyMap.shuffledDigitMap.get(key);
        this.pinBuffer.append(digit);
        if (this.pinBuffer.length() == 6)
        {
            // Set before the task is posted, so any dismiss from this point on skips the E0006
            // cancel report in the dismiss listeners.
            KeyBoardUtils.pinEntered = true;
            // new Handler() binds to the clicking thread's looper, so PinCompleteTask runs on that
            // thread no sooner than 100 ms later. Presses made in the meantime return early
            // because the buffer is already full.
            new Handler().postDelayed(new PinCompleteTask(this, this.window, this.activity, this.primaryArg, this.secondaryArg, this.thirdArg, this.fourthArg, this.fifthArg, this.sixthArg, this.pinBuffer), 100L);
        }
    }
}

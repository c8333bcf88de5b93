package cn.org.bjca.signet.keyboard;

import android.view.View;
import android.widget.EditText;

/** Removes the last digit typed on the offline PIN pad. */
final class DeleteOfflineClickListener implements View.OnClickListener {
    private final StringBuffer pinBuffer;
    private final EditText[] pinBoxes;

    DeleteOfflineClickListener(StringBuffer pinBuffer, EditText[] pinBoxes) {
        this.pinBuffer = pinBuffer;
        this.pinBoxes = pinBoxes;
    }

    @Override
    public final void onClick(View v) {
        int length = pinBuffer.length();
        if (length > 0) {
            pinBuffer.deleteCharAt(length - 1);
            if (length <= pinBoxes.length) {
                pinBoxes[length - 1].setText("");
            }
        }
    }
}

package cn.org.bjca.signet.keyboard;

import android.view.View;
import android.widget.EditText;

/** Clears every digit typed on the offline PIN pad. */
final class ClearOfflineClickListener implements View.OnClickListener {
    private final StringBuffer pinBuffer;
    private final EditText[] pinBoxes;

    ClearOfflineClickListener(StringBuffer pinBuffer, EditText[] pinBoxes) {
        this.pinBuffer = pinBuffer;
        this.pinBoxes = pinBoxes;
    }

    @Override
    public final void onClick(View v) {
        pinBuffer.setLength(0);
        for (EditText box : pinBoxes) {
            box.setText("");
        }
    }
}

/*
 * Works on the buffer and box array it is given, so it clears only the pad whose instances were
 * passed in; the buffer length is reset before every box is blanked.
 */
package cn.org.bjca.signet.keyboard;

import android.view.View;
import android.widget.EditText;

/** Clears every digit typed on the PIN pad. */
final class ClearClickListener implements View.OnClickListener {
    private final StringBuffer pinBuffer;
    private final EditText[] pinBoxes;

    ClearClickListener(StringBuffer pinBuffer, EditText[] pinBoxes) {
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

package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/** "Forgot PIN" on the offline pad (its button is hidden there): the PIN can only be reset online. */
final class ForgetPinOfflineClickListener implements View.OnClickListener {
    private final Activity activity;

    ForgetPinOfflineClickListener(Activity activity, String userId, Activity reportActivity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Toast.makeText(activity, "忘记口令", Toast.LENGTH_LONG).show();
    }
}

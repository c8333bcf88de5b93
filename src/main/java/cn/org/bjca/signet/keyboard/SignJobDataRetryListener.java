package cn.org.bjca.signet.keyboard;

import android.view.View;
import android.widget.LinearLayout;

import cn.org.bjca.signet.helper.utils.DialogUtils;

final class SignJobDataRetryListener implements View.OnClickListener {

    private SignJobDataTask signTask;


    SignJobDataRetryListener(SignJobDataTask signTask) {
        this.signTask = signTask;
    }

    @Override
    public final void onClick(View view) {
        // This assumes the button sits two LinearLayout levels below the dialog container, which
        // is hidden rather than dismissed.
        LinearLayout father = ((LinearLayout) view.getParent());
        LinearLayout grand = ((LinearLayout) father.getParent());
        grand.setVisibility(View.INVISIBLE);
        // AUTH signatures retry through the auth dialog. Any other type reopens the PIN keyboard
        // with action userSignData, which PinSubmitRunnable routes back to SignJobDataTask.
        if (signTask.signType.equalsIgnoreCase("AUTH")) {
            DialogUtils.showSignDialog(signTask.userId, signTask.webView, signTask.activity, signTask.signDataResponse, signTask.certId, signTask.requestCode, "", null, null);
        } else {
            KeyBoardUtils.showNumKeyBoard(null, signTask.userId, signTask.webView, signTask.activity, signTask.signDataResponse, signTask.certId, signTask.requestCode, "userSignData", "", null, null);
        }
    }


}

package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

final class RetryClickListener2 implements View.OnClickListener
{

	private RegisterUserAccountTask task;

    RetryClickListener2(RegisterUserAccountTask registerTask)
    {
    	task = registerTask;
    }

    @Override
    public final void onClick(View view)
    {
        DialogUtils.dismissDialog();

        SignResultDispatcher mSignResultDispatcher = new SignResultDispatcher(task.context);
	    // Closing the error dialog ends the flow with status E0006, empty result fields and the
	    // task's requestCode.
	    mSignResultDispatcher.finishWithSignResult("","","","E0006",task.requestCode);

    }

}

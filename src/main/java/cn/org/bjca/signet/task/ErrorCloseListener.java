/*
 * Shared by two tasks: each constructor copies the task's context and request code, so a click
 * finishes the flow of whichever task made the listener.
 */
package cn.org.bjca.signet.task;

import android.content.Context;
import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

final class ErrorCloseListener implements View.OnClickListener
{

	/**
	 * Copied once from the task and not read from it again.
	 */
	private final Context context;
	private final int requestCode;

    ErrorCloseListener(RegisterUserAccountTask registerTask)
    {
    	context = registerTask.context;
    	requestCode = registerTask.requestCode;
    }

    /**
     * A ChallengeSignTask supplies its type field as the request code.
     */
    ErrorCloseListener(ChallengeSignTask challengeTask)
    {
    	context = challengeTask.context;
    	requestCode = challengeTask.type;
    }

    @Override
    public final void onClick(View view)
    {
        DialogUtils.dismissDialog();

        SignResultDispatcher mSignResultDispatcher = new SignResultDispatcher(context);
	    // Closing the error dialog ends the flow with status E0006, empty result fields and the
	    // task's requestCode.
	    mSignResultDispatcher.finishWithSignResult("","","","E0006",requestCode);

    }

}

/*
 * Handles the retry button of the UserSignTask failure dialog. It dismisses the dialog, then
 * reopens password entry with the host task's state.
 */
package cn.org.bjca.signet.task;

import android.view.View;
import android.view.View.OnClickListener;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.keyboard.KeyBoardUtils;

final class UserSignRetryListener implements OnClickListener {
	private UserSignTask host;

	UserSignRetryListener(UserSignTask hostObj) {
		host = hostObj;
	}

	@Override
	public final void onClick(View v) {
		DialogUtils.dismissDialog();
		
		// An "AUTH" sign type reopens the sign dialog; any other type opens the numeric keyboard
		// tagged "userSignData". initResponse fills the init-response slot, and the add-sign
		// response slot is null.
		if(host.initResponse.getSignType().equalsIgnoreCase("AUTH")){
			DialogUtils.showSignDialog(host.msspId, host.webView, host.activity, null, host.userId, host.signRequestId, host.signToken, host.initResponse,null);
		}else{
			KeyBoardUtils.showNumKeyBoard(null,host.msspId, host.webView, host.activity, null, host.userId, host.signRequestId, "userSignData", host.signToken, host.initResponse, null);
		}
		

	}
}

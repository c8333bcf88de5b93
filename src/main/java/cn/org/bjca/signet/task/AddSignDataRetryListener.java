/*
 * Handles the retry button of the AddSignDataTask failure dialog. It hides the dialog's root
 * layout and reopens password entry, passing back the host task's mssp id, web view, activity,
 * user id, request id, token and response.
 */
package cn.org.bjca.signet.task;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.keyboard.KeyBoardUtils;

final class AddSignDataRetryListener implements OnClickListener {
	private AddSignDataTask host;

	AddSignDataRetryListener(AddSignDataTask hostObj) {
		host = hostObj;
	}

	@Override
	public final void onClick(View v) {
		// Assumes the clicked button sits two LinearLayout levels below the layout to hide; any
		// other nesting makes these casts throw ClassCastException.
		LinearLayout mRoot = (LinearLayout) (((LinearLayout) v.getParent()).getParent());
		mRoot.setVisibility(LinearLayout.INVISIBLE);
		
		String signType = host.mResponse.getSignType();

		
		// An "AUTH" sign type reopens the sign dialog; every other type opens the numeric keyboard
		// tagged "userSignData".
		if(signType.equalsIgnoreCase("AUTH")){
			DialogUtils.showSignDialog(host.msspId, host.webView, host.activity, null, host.userId, host.signRequestId, host.signToken,null,host.mResponse);
		}else{
			KeyBoardUtils.showNumKeyBoard(null,host.msspId, host.webView, host.activity, null, host.userId, host.signRequestId, "userSignData", host.signToken, null, host.mResponse);
		}
		

	}
}

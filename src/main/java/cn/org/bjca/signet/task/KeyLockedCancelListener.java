/*
 * Cancel handler for the locked-key alert: it closes the dialog and finishes through
 * SignResultDispatcher with code "E0001", the task's requestCode and empty values otherwise.
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

final class KeyLockedCancelListener
  implements View.OnClickListener
{
  private KeyStateTask task;

  KeyLockedCancelListener(KeyStateTask task)
  {
    this.task = task;
  }

  public final void onClick(View view)
  {
    DialogUtils.dismissDialog();
    new SignResultDispatcher(this.task.context).finishWithSignResult("", "", "", "E0001", this.task.requestCode);
  }
}

/*
 * A spinner dialog with a wait message, built in code by its builder, which keeps and reuses one
 * instance.
 */
package cn.org.bjca.signet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small spinner dialog; its builder is what the module shows and hides (DialogUtils.showLoading). */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static class LoadingDialogBuilder {
        private final Context context;
        /**
         * Cached after the first create, so showing and hiding act on the same dialog.
         */
        private LoadingDialog dialog;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialog create() {
            // Views are built only on the first call; later calls return the same dialog
            // unchanged.
            if (dialog == null) {
                dialog = new LoadingDialog(context);
                LinearLayout layout = new LinearLayout(context);
                layout.setGravity(Gravity.CENTER);
                layout.addView(new ProgressBar(context));
                TextView text = new TextView(context);
                text.setText("请稍候...");
                layout.addView(text);
                dialog.setContentView(layout);
                // The back key can't cancel it; code has to dismiss it.
                dialog.setCancelable(false);
            }
            return dialog;
        }
    }
}

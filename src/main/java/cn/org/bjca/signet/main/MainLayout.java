package cn.org.bjca.signet.main;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

/** The main activity's screen: the WebView the module's pages run in. */
final class MainLayout extends LinearLayout {

    MainLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        addView(new WebView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}

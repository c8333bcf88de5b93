package cn.org.bjca.ocr.core;

import android.app.Activity;

/**
 * Parent of the liveness screen, which builds its views in code.
 */
public class BaseActivity extends Activity {
}

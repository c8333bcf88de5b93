package com.elvelin.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elvelin.framework.myself.activity.ModifyPhoneActivity;
import com.elvelin.framework.myself.activity.ModifyPhonePwdActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Await;
import stubserver.StubServer;

/** The screens nothing in the app opens, started directly, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        PreferenceHelper.getInstance().put("Account_Login", "buyer01");
    }

    @Test
    public void phoneChangeChecksTheLoginPasswordBeforeTheNewPhone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPhonePwdActivity.class)
                .putExtra("oldPhone", "13800000001");
        ModifyPhonePwdActivity screen = Robolectric.buildActivity(ModifyPhonePwdActivity.class, intent).setup().get();
        EditText pwd = (EditText) screen.findViewById(R.id.loginpwd);
        pwd.setText("654321");
        screen.findViewById(R.id.modify_btnnext_pwd).performClick();
        Await.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        pwd.setText("123456");
        screen.findViewById(R.id.modify_btnnext_pwd).performClick();
        Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(ModifyPhoneActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("13800000001", next[0].getStringExtra("oldPhone"));
    }
}

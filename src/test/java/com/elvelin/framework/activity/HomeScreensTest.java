package com.elvelin.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.myself.activity.ModifyPhoneActivity;
import com.elvelin.framework.myself.activity.ModifyPhonePwdActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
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

    /** A fragment shown in a plain host activity, as a pager would show it. */
    private static <T extends Fragment> T host(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setMenuVisibility(true);
        return fragment;
    }

    private static Intent next(Fragment fragment) throws Exception {
        Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = shadowOf(fragment.getActivity()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void olderMeScreenBadgesTheOrdersAndOpensTheirTab() throws Exception {
        MyselfFragment2 me = host(new MyselfFragment2());
        View v = me.getView();
        TextView toPay = (TextView) v.findViewById(R.id.daifukuan_num);
        Await.until(() -> "1".equals(toPay.getText().toString()));
        assertEquals(View.GONE, v.findViewById(R.id.daifahuo_num).getVisibility());
        assertEquals("1", ((TextView) v.findViewById(R.id.daishouhuo_num)).getText().toString());

        v.findViewById(R.id.lly_my_orderdfk).performClick();
        Intent orders = next(me);
        assertEquals(OrderManagementFragmentActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(1, orders.getIntExtra("orderNum", 0));
    }

    @Test
    public void firstMeScreenShowsTheFinance() throws Exception {
        View v = host(new MyselfFragment()).getView();
        TextView coupons = (TextView) v.findViewById(R.id.coupon);
        Await.until(() -> "2".equals(coupons.getText().toString()));
        assertEquals("￥30.00", ((TextView) v.findViewById(R.id.yingshou)).getText().toString());
        assertEquals("100.00", ((TextView) v.findViewById(R.id.yongjin)).getText().toString());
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

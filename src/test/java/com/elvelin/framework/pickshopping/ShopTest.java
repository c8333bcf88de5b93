package com.elvelin.framework.pickshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.dao.ICoupon;
import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.framework.pickshopping.ui.SubmitOrderCouponAvailableFragment;
import com.elvelin.framework.pickshopping.ui.SubmitOrderCouponUnAvailableFragment;
import com.elvelin.framework.pickshopping.ui.SubmitSinceActivity;
import com.elvelin.framework.util.UserSessionStore;
import com.elvelin.vip.logistics.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Await;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        UserEntity user = new UserEntity();
        user.OrganID = "O100";
        UserSessionStore.saveUser(user);
    }

    /** The coupon screen's fragments in a plain host handing them the user and the order total. */
    public static class CouponHost extends FragmentActivity implements IUserData, ICoupon {
        static String total;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.pager);
            setContentView(frame);
        }

        @Override
        public UserEntity getUserData() {
            return UserSessionStore.loadUser();
        }

        @Override
        public String getPrice() {
            return total;
        }

        @Override
        public String getCoupon_id() {
            return null;
        }
    }

    private static ListView couponList(String total, Fragment fragment, int rows) throws Exception {
        CouponHost.total = total;
        CouponHost host = Robolectric.buildActivity(CouponHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.pager, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        Await.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
        return list;
    }

    @Test
    public void selfPickupPointsAreListed() throws Exception {
        SubmitSinceActivity a = Robolectric.buildActivity(SubmitSinceActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.submit_list);
        Await.until(() -> list.getAdapter().getCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView address = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.adress);
        assertEquals("北京市北京市东城区东直门大街8号", address.getText().toString());
    }

    @Test
    public void aCouponIsChosenAmongThoseTheOrderTotalMeets() throws Exception {
        SubmitOrderCouponAvailableFragment fragment = new SubmitOrderCouponAvailableFragment();
        ListView list = couponList("300", fragment, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        fragment.getView().findViewById(R.id.submit_order_coupon_fragment_surebtn).performClick();
        Activity host = fragment.getActivity();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        Intent result = shadowOf(host).getResultIntent();
        assertEquals("11", ((CouponEntity) result.getSerializableExtra("CouponEntity")).getCouponId());
    }

    @Test
    public void couponsAboveTheOrderTotalAreListedAsUnavailable() throws Exception {
        couponList("300", new SubmitOrderCouponUnAvailableFragment(), 2);
        couponList("5000", new SubmitOrderCouponAvailableFragment(), 3);
        couponList("5000", new SubmitOrderCouponUnAvailableFragment(), 0);
    }
}

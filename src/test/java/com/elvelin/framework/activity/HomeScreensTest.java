package com.elvelin.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.myself.activity.ModifyPhoneActivity;
import com.elvelin.framework.myself.activity.ModifyPhonePwdActivity;
import com.elvelin.framework.entry.SlidingEntity;
import com.elvelin.framework.goods.activity.NewGoodsDetailActivity;
import com.elvelin.framework.entry.SlidingpinpaiEntity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

import com.google.gson.JsonElement;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Await;
import stubserver.ShopOps;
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

    /** A page as the stand-in serves it to a WebView (Robolectric's loads nothing). */
    public static String page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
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

    private static int cartCount(String productId) {
        for (JsonElement e : ShopOps.instance.state.getAsJsonArray("cart")) {
            if (productId.equals(e.getAsJsonObject().get("ProductID").getAsString())) return e.getAsJsonObject().get("Number").getAsInt();
        }
        return 0;
    }

    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void homeShowsTheServersPageAndOpensTheGoodsItLinks() throws Exception {
        MainFragment home = host(new MainFragment());
        WebView page = (WebView) home.getView().findViewById(R.id.webview);
        Await.until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/home/index.html"));
        // A tap on the served page's first goods link, as the WebView resolves it.
        String url = shadowOf(page).getLastLoadedUrl();
        Matcher link = Pattern.compile("href=\"(\\?productID=[^\"]+)\"").matcher(page(url));
        assertTrue(link.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, URI.create(url).resolve(link.group(1).replace("&amp;", "&")).toString());
        Intent goods = next(home);
        assertEquals(NewGoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("P1", goods.getStringExtra("productid"));
        assertEquals("S1", goods.getStringExtra("SupplyOrganID"));
    }

    @Test
    public void goodsFinderListsTheRecommendedGoodsAddsToCartAndOpensTheQuotation() throws Exception {
        FindGoodsFragment find = host(new FindGoodsFragment());
        View v = find.getView();
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.rv);
        Await.until(() -> ((TextView) v.findViewById(R.id.time)).getText().toString().endsWith("为您推荐"));
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        assertEquals("无货", ((TextView) rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.stock)).getText().toString());
        int before = cartCount("P1");
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.goCart).performClick();
        Await.until(() -> cartCount("P1") == before + 1);

        v.findViewById(R.id.product).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View list = find.getChildFragmentManager().findFragmentByTag(QuotationListFragment.class.getName()).getView();
        GridView brands = (GridView) list.findViewById(R.id.classify_content_gv);
        Await.until(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 2);
        tap(brands, 1);
        Intent detail = next(find);
        assertEquals(QuotationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("catalogID"));
        assertEquals("12", detail.getStringExtra("brandId"));
    }

    @Test
    public void quotationDetailListsABrandsGoodsAndSortsByPrice() throws Exception {
        ArrayList<SlidingEntity> catalogs = new ArrayList<>();
        SlidingEntity oil = new SlidingEntity();
        oil.CatalogID = "1";
        oil.Name = "润滑油";
        catalogs.add(oil);
        ArrayList<SlidingpinpaiEntity> brands = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotationDetailActivity.class)
                .putExtra("catalog", catalogs).putExtra("brand", brands).putExtra("catalogID", "1").putExtra("brandId", "-1");
        QuotationDetailActivity screen = Robolectric.buildActivity(QuotationDetailActivity.class, intent).setup().get();
        ListView lv = (ListView) screen.findViewById(R.id.lv);
        Await.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == 2);
        StubServer server = StubServer.start();
        StubServer.Call unsorted = server.lastCall("GetProductListYes");
        screen.findViewById(R.id.price).performClick();
        Await.until(() -> server.lastCall("GetProductListYes") != unsorted);
        assertEquals("1", server.lastCall("GetProductListYes").str("Pice"));
        assertEquals("-1", server.lastCall("GetProductListYes").str("Together"));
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

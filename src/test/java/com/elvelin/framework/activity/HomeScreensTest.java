/*
 * Robolectric tests that start screens, fragments and adapters directly rather than through app
 * navigation, each against the in-process server with a login account preset. host() attaches a
 * fragment to a bare FragmentActivity, next() polls for the next activity a screen starts, and
 * open() builds that intent's activity, so a test can follow a flow across screens. page() fetches
 * over HTTP what a WebView would show, because Robolectric's WebView loads nothing. Assertions
 * read both view text and the calls or state the server recorded, such as cart counts and request
 * parameters.
 */
package com.elvelin.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.activity.quotation.QuotationSubFragment2;
import com.elvelin.framework.adapter.ActionBarTabsAdapter;
import com.elvelin.framework.adapter.MyMessageAdapter;
import com.elvelin.framework.adapter.MySelfDetailAdapter;
import com.elvelin.framework.entry.MessageEntity;
import com.elvelin.framework.entry.MySelfDetailEntity;
import com.elvelin.framework.myabout.webview.MyAboutResginService;
import com.elvelin.framework.myself.activity.ModifyPhoneActivity;
import com.elvelin.framework.myself.activity.ModifyPhoneCodeActivity;
import com.elvelin.framework.myself.activity.ModifyPhonePwdActivity;
import com.elvelin.framework.myself.activity.MySetAboutActivity;
import com.elvelin.framework.myself.activity.MyUserActivity;
import com.elvelin.framework.entry.SlidingEntity;
import com.elvelin.framework.goods.activity.NewGoodsDetailActivity;
import com.elvelin.framework.goods.activity.SelectBandsActivity;
import com.elvelin.framework.entry.SlidingpinpaiEntity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;
import com.elvelin.vip.wxapi.WXEntryActivity;

import com.google.gson.JsonElement;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import stubserver.Await;
import stubserver.LoginOps;
import stubserver.ShopOps;
import stubserver.StubServer;

/** The screens nothing in the app opens, started directly, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Screens read this preference as the logged-in account; the phone-change test overrides
        // it with its own account.
        PreferenceHelper.getInstance().put("Account_Login", "buyer01");
    }

    /** A fragment shown in a plain host activity, as a pager would show it. */
    private static <T extends Fragment> T host(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so getView() is non-null when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Pagers mark their visible page with menu visibility; a fragment shown this way gets the
        // same flag.
        fragment.setMenuVisibility(true);
        return fragment;
    }

    /** A page as the stand-in serves it to a WebView (Robolectric's loads nothing). */
    public static String page(String url) throws Exception {
        // Asserting 200 first makes a missing page fail here with a clear status rather than on an
        // empty body.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * Polls because screens usually start the next activity after a server reply.
     * getNextStartedActivity consumes the intent, so repeated calls return successive starts. The
     * one-element array carries the value out of the lambda.
     */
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
        // The first badge is the readiness signal; the other badges are read once it has loaded.
        Await.until(() -> "1".equals(toPay.getText().toString()));
        assertEquals(View.GONE, v.findViewById(R.id.daifahuo_num).getVisibility());
        assertEquals("1", ((TextView) v.findViewById(R.id.daishouhuo_num)).getText().toString());

        // Clicking this row passes the badge's count along as orderNum, here 1.
        v.findViewById(R.id.lly_my_orderdfk).performClick();
        Intent orders = next(me);
        assertEquals(OrderManagementFragmentActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(1, orders.getIntExtra("orderNum", 0));
    }

    @Test
    public void firstMeScreenShowsTheFinance() throws Exception {
        View v = host(new MyselfFragment()).getView();
        TextView coupons = (TextView) v.findViewById(R.id.coupon);
        // Waits on the coupon count, then reads the two amounts, which the same reply fills in.
        Await.until(() -> "2".equals(coupons.getText().toString()));
        assertEquals("￥30.00", ((TextView) v.findViewById(R.id.yingshou)).getText().toString());
        assertEquals("100.00", ((TextView) v.findViewById(R.id.yongjin)).getText().toString());
    }

    private static int cartCount(String productId) {
        // Scans the server's cart entries for the product id and returns its Number, or 0 when the
        // product is absent, so a test can compare before and after even with an empty cart.
        for (JsonElement e : ShopOps.instance.state.getAsJsonArray("cart")) {
            if (productId.equals(e.getAsJsonObject().get("ProductID").getAsString())) return e.getAsJsonObject().get("Number").getAsInt();
        }
        return 0;
    }

    private static void tap(AdapterView<?> list, int position) {
        // Builds a detached row for the position and passes the position as the row id too, which
        // is what the list's item listener receives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void homeShowsTheServersPageAndOpensTheGoodsItLinks() throws Exception {
        MainFragment home = host(new MainFragment());
        WebView page = (WebView) home.getView().findViewById(R.id.webview);
        // The WebView is pointed at the server's home page; Robolectric records the URL but loads
        // nothing.
        Await.until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/home/index.html"));
        // A tap on the served page's first goods link, as the WebView resolves it.
        String url = shadowOf(page).getLastLoadedUrl();
        // The first goods link in the fetched HTML is a relative ?productID= query.
        Matcher link = Pattern.compile("href=\"(\\?productID=[^\"]+)\"").matcher(page(url));
        assertTrue(link.find());
        // The attribute is HTML-escaped, so &amp; is undone before resolving against the page URL,
        // as a real WebView would; calling shouldOverrideUrlLoading directly stands for the user's
        // tap.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, URI.create(url).resolve(link.group(1).replace("&amp;", "&")).toString());
        Intent goods = next(home);
        assertEquals(NewGoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("5001", goods.getStringExtra("productid"));
        assertEquals("S1", goods.getStringExtra("SupplyOrganID"));
        // Opening the detail screen checks that the extras are enough for it to load the product's
        // title from the server.
        android.app.Activity detail = open(goods);
        Await.until(() -> "全合成润滑油 4L".equals(((android.widget.TextView) detail.findViewById(R.id.goods_title)).getText().toString()));
    }

    @Test
    public void goodsFinderListsTheRecommendedGoodsAddsToCartAndOpensTheQuotation() throws Exception {
        FindGoodsFragment find = host(new FindGoodsFragment());
        View v = find.getView();
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.rv);
        // The header text is set when the recommendations arrive, so it marks the list as loaded.
        Await.until(() -> ((TextView) v.findViewById(R.id.time)).getText().toString().endsWith("为您推荐"));
        // With no real layout pass the RecyclerView binds no holders; measuring at 480 by 4000
        // lays out enough rows for positions 0 to 2.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        assertEquals("无货", ((TextView) rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.stock)).getText().toString());
        int before = cartCount("5001");
        // The cart button on the first row adds product 5001 on the server, so the count must rise
        // by exactly one.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.goCart).performClick();
        Await.until(() -> cartCount("5001") == before + 1);

        v.findViewById(R.id.product).performClick();
        // Idling the main looper runs the child-fragment transaction the click posted, so the
        // quotation list fragment can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View list = find.getChildFragmentManager().findFragmentByTag(QuotationListFragment.class.getName()).getView();
        GridView brands = (GridView) list.findViewById(R.id.classify_content_gv);
        Await.until(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 2);
        // The second brand opens the detail screen with catalogue 1 and brand 12 as extras.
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
        // start() is used here to get the handle of the server already answering this screen, so
        // its recorded calls can be read.
        StubServer server = StubServer.start();
        StubServer.Call unsorted = server.lastCall("GetProductListYes");
        screen.findViewById(R.id.price).performClick();
        // Waits for a new call object rather than new values, because the sort click issues a
        // fresh GetProductListYes request.
        Await.until(() -> server.lastCall("GetProductListYes") != unsorted);
        // After the price click the request carries Pice 1 and Together -1.
        assertEquals("1", server.lastCall("GetProductListYes").str("Pice"));
        assertEquals("-1", server.lastCall("GetProductListYes").str("Together"));
    }

    private static <T extends android.app.Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Same polling as the fragment version, for screens that are activities.
     */
    private static Intent next(android.app.Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The service brands screen: a brand's row opens the brand's page. */
    @Test
    public void aServiceBrandRowOpensItsPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectBandsActivity.class).putExtra("type", "1");
        SelectBandsActivity screen = Robolectric.buildActivity(SelectBandsActivity.class, intent).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        // Type 1 yields one brand from the server.
        Await.until(() -> grid.getAdapter().getCount() == 1);
        View row = grid.getAdapter().getView(0, null, grid);
        // The click listener is set in getView, so clicking the detached row still starts the
        // brand page.
        row.findViewById(R.id.Selete_parent).performClick();
        android.app.Activity web = open(next(screen));
        // The page activity's WebView is the first child of its content view; its page must
        // contain the brand name shown on the row.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(page(shadowOf(page).getLastLoadedUrl()).contains(text(row, R.id.but_text)));
    }

    /** The about screen: an agreement row opens its page at the web address setting, which the stand-in serves. */
    @Test
    public void anAboutRowOpensItsAgreementPage() throws Exception {
        MySetAboutActivity about = Robolectric.buildActivity(MySetAboutActivity.class).setup().get();
        about.findViewById(R.id.llyt_aboutresgin).performClick();
        MyAboutResginService agreement = open(next(about));
        String url = shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl();
        // The agreement URL is built from the web address setting, which points at this server.
        assertTrue(url.startsWith(StubServer.start().baseUrl() + "/pages/agreement.html"));
        // Fetching the page proves the server serves it, because page() asserts status 200.
        page(url);
    }

    /** After a login by account name, the profile's phone row: the password, a new number that is still free, the code texted to it: the user is logged out and logs in with it. */
    @Test
    public void phoneChangeEndsInLogoutAndTheNewPhoneLogsIn() throws Exception {
        // A separate account so that changing its phone leaves the shared buyer account untouched.
        PreferenceHelper.getInstance().put("Account_Login", "mover");
        MyUserActivity user = Robolectric.buildActivity(MyUserActivity.class).setup().get();
        user.findViewById(R.id.my_user_phone).performClick();
        ModifyPhonePwdActivity screen = open(next(user));
        EditText pwd = (EditText) screen.findViewById(R.id.loginpwd);
        pwd.setText("654321");
        screen.findViewById(R.id.modify_btnnext_pwd).performClick();
        // The wrong password must be rejected with a toast before the right one is tried.
        Await.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        pwd.setText("123456");
        screen.findViewById(R.id.modify_btnnext_pwd).performClick();
        ModifyPhoneActivity phone = open(next(screen));
        // The account name is shown as the old phone, since the login was by account name.
        assertEquals("mover", ((TextView) phone.findViewById(R.id.oldphone)).getText().toString());
        ((EditText) phone.findViewById(R.id.mnewphone)).setText("13800000001");
        phone.findViewById(R.id.modify_btnnext_mobile).performClick();
        // The first number is rejected as already taken and the second is accepted.
        Await.until(() -> phone.getString(R.string.yesphonetry).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) phone.findViewById(R.id.mnewphone)).setText("13800000016");
        phone.findViewById(R.id.modify_btnnext_mobile).performClick();

        ModifyPhoneCodeActivity code = open(next(phone));
        // The server issues the verification code asynchronously, so the test polls until it
        // exists before typing it.
        Await.until(() -> LoginOps.instance.codeFor("13800000016") != null);
        ((EditText) code.findViewById(R.id.mnewpcode)).setText(LoginOps.instance.codeFor("13800000016"));
        code.findViewById(R.id.modify_btn_mobile).performClick();
        Await.until(() -> "手机号修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful change blanks the stored password and sends the user to GuideActivity,
        // which amounts to a logout.
        assertEquals("", PreferenceHelper.getInstance().getPreferences().getString("epwd", null));
        assertEquals(GuideActivity.class.getName(), next(code).getComponent().getClassName());

        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000016");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        ((EditText) login.findViewById(R.id.login_code)).setText("8888");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(TabTransitionActivity.class.getName(), next(login).getComponent().getClassName());
    }

    /** The out-of-stock row of a brand's goods registers an arrival notice and shows the server's answer. */
    @Test
    public void anArrivalNoticeIsRegisteredForGoodsOutOfStock() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotationDetailActivity.class)
                .putExtra("catalog", new ArrayList<SlidingEntity>()).putExtra("brand", new ArrayList<SlidingpinpaiEntity>())
                .putExtra("catalogID", "2").putExtra("brandId", "21");
        QuotationDetailActivity screen = Robolectric.buildActivity(QuotationDetailActivity.class, intent).setup().get();
        ListView lv = (ListView) screen.findViewById(R.id.lv);
        // Catalogue 2 with brand 21 returns a single goods row, which is out of stock.
        Await.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == 1);
        // The no-stock button on that row registers the notice, and the server's answer is shown
        // as the message of a dialog.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.no_stock).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("登记成功，商品到货后将通知您", message.getText().toString());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A withdrawal record whose account text joins typetxt and txt, so record("11", "A1", month)
     * shows as 提现-A1; datetype picks the month header it falls under.
     */
    private static MySelfDetailEntity record(String type, String orderNo, String month) {
        MySelfDetailEntity e = new MySelfDetailEntity();
        e.type = type;
        e.typetxt = "提现";
        e.txt = "-" + orderNo;
        e.money = "10.00";
        e.statetxt = "已完成";
        e.order_no = orderNo;
        e.datetype = month;
        return e;
    }

    @Test
    public void messageAndCashRecordListsShowTheirRowsUnderMonthHeaders() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageEntity message = new MessageEntity();
        message.Content = "您的订单已发货";
        ArrayList<MessageEntity> messages = new ArrayList<>();
        messages.add(message);
        ListView list = new ListView(host);
        list.setAdapter(new MyMessageAdapter(messages, host));
        host.setContentView(list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The message row shows a fixed sender name with the message's content.
        assertEquals("系统消息", text(list.getChildAt(0), R.id.senderName));
        assertEquals("您的订单已发货", text(list.getChildAt(0), R.id.mesgcon));

        // Calendar months are 0-based, so 1 is added; other is always a different month: for 10 it
        // is 9, for 6 it is 1.
        String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
        String other = month.startsWith("1") ? "9" : "1";
        MySelfDetailAdapter records = new MySelfDetailAdapter(host);
        records.getList().add(record("11", "A1", month));
        // An empty order number is the case whose detail marker is hidden.
        records.getList().add(record("11", "", month));
        records.getList().add(record("21", "A3", other));
        records.notifyDataSetChanged();
        StickyListHeadersListView sticky = new StickyListHeadersListView(host);
        sticky.setAdapter(records);
        host.setContentView(sticky);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Each sticky row is a WrapperView holding an optional header and the item view.
        WrapperView first = (WrapperView) sticky.getListChildAt(0);
        // Records in the current month are headed 本月 rather than by number.
        assertEquals("本月", ((TextView) first.getHeader()).getText().toString());
        assertEquals("提现-A1", text(first.getItem(), R.id.cashreord_account));
        assertEquals(View.VISIBLE, first.getItem().findViewById(R.id.detailsign).getVisibility());
        // The second record shares the first one's month, so it has no header of its own.
        assertEquals(View.GONE, ((WrapperView) sticky.getListChildAt(1)).getItem().findViewById(R.id.detailsign).getVisibility());
        assertEquals(false, ((WrapperView) sticky.getListChildAt(1)).hasHeader());
        assertEquals(other + "月", ((TextView) ((WrapperView) sticky.getListChildAt(2)).getHeader()).getText().toString());
        // Position 2 falls in the second month group, section 1.
        assertEquals(1, records.getSectionForPosition(2));
    }

    @Test
    public void actionBarTabsAndPagerPagesStayInStep() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        // FragmentPagerAdapter needs the pager to have an id for its fragments, so one from the
        // app's resources is set.
        pager.setId(R.id.pager);
        host.setContentView(pager);
        ActionBar bar = host.getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBarTabsAdapter tabs = new ActionBarTabsAdapter(host, pager);
        tabs.addTab(bar.newTab().setText("一"), Fragment.class, null);
        tabs.addTab(bar.newTab().setText("二"), Fragment.class, null);
        tabs.addTab(bar.newTab().setText("三"), Fragment.class, null);
        // Tab and page changes are posted to the main looper, so each step idles it before
        // checking.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        bar.getTabAt(2).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Selecting a tab moves the pager, and setting the page selects the tab, so the two stay
        // in step both ways.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, bar.getSelectedNavigationIndex());
    }

    @Test
    public void tabbedQuotationHasATabPerCatalogueAndAGroupLoadsItsProducts() throws Exception {
        QuotationFragment quotation = host(new QuotationFragment());
        View v = quotation.getView();
        TabLayout tabs = (TabLayout) v.findViewById(R.id.tabLayout);
        ListView brands = (ListView) v.findViewById(R.id.sliding_listView);
        // Three catalogue tabs and the first catalogue's two brands in the drawer mark the screen
        // as loaded.
        Await.until(() -> tabs.getTabCount() == 3 && brands.getAdapter().getCount() == 2);
        assertEquals("轮胎", text(tabs.getTabAt(1).getCustomView(), R.id.top_title));
        Await.until(() -> "2026-12-01".equals(text(v, R.id.quotation_date)));

        ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
        // The page fragment for the first tab is obtained from the pager's adapter; its view must
        // already exist for the list to be found.
        QuotationSubFragment2 page = (QuotationSubFragment2) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        ExpandableListView groups = (ExpandableListView) page.getView().findViewById(R.id.explistview);
        Await.until(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("美孚", text(groups.getExpandableListAdapter().getGroupView(1, false, null, groups), R.id.group_title));
        // Clicking group 1 requests its products; the wait ends when the one child has arrived and
        // the group is expanded.
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        Await.until(() -> groups.getExpandableListAdapter().getChildrenCount(1) == 1);
        assertEquals(true, groups.isGroupExpanded(1));
        assertEquals("半合成润滑油 4L", text(groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups), R.id.child_title));

        // Another tab: its catalogue's brands in the drawer; a brand there opens its group on the page.
        tabs.getTabAt(1).select();
        // Selecting the second tab reloads the drawer with that catalogue's single brand and moves
        // the pager to page 1.
        Await.until(() -> brands.getAdapter().getCount() == 1);
        assertEquals(1, pager.getCurrentItem());
        tap(brands, 0);
        ExpandableListView tyres = (ExpandableListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.explistview);
        // Tapping the brand expands its group on the second page once the products are loaded.
        Await.until(() -> tyres.isGroupExpanded(0) && tyres.getExpandableListAdapter().getChildrenCount(0) == 1);
        // The last product request was for catalogue 2, the second tab's catalogue.
        assertEquals("2", StubServer.start().lastCall("GetProductList").str("CatalogID"));
    }
}

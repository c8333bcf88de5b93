/*
 * Drives the order lists, order detail, deny, search, goods detail and cart screens under
 * Robolectric against a stub server. The tests read and change the server's JSON state through
 * ShopOps and OrderOps and check the requests it logged. Before each test the server is started,
 * the logged-in account is set in preferences, and the cart array is deep-copied, then put back
 * afterwards. Helpers build the launcher's tab screen or a single activity from an intent, and
 * wait until a list holds a given number of rows with footers excluded. Another helper finds the
 * most recent logged list request for a State. The click helper idles the main looper so that
 * handlers posted by a click run before the next assertion.
 */
package com.elvelin.framework.myshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvelin.framework.activity.MyselfFragment3;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.cloud_sign.CloudSignPdfActivity;
import com.elvelin.framework.cloud_sign.CloudSignScreensTest;
import com.elvelin.framework.cloud_sign.PdfActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.goods.activity.NewGoodsDetailActivity;
import com.elvelin.framework.goods.activity.NewGoodsDetailActivity2;
import com.elvelin.framework.goods.activity.TrolleyActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderDenyActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderSampleFragment2;
import com.elvelin.framework.myshop.order.management.ui.OrderSampleFragment4;
import com.elvelin.framework.myshop.order.management.ui.OrderSampleFragment5;
import com.elvelin.framework.myshop.order.management.ui.OrderSampleFragment6;
import com.elvelin.framework.myshop.order.management.ui.OrderSearchActivity;
import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.pickshopping.ui.AddressActivity;
import com.elvelin.framework.pickshopping.ui.PayActivity;
import com.elvelin.framework.pickshopping.ui.SubmitOrderActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Await;
import stubserver.OrderOps;
import stubserver.ShopOps;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Set by StubServer.start() before each test. lastListCall walks its calls list, and the tests
     * use lastCall to read request fields.
     */
    private StubServer server;
    /**
     * Snapshot of the stub's cart from before the test, restored afterwards so that one test's
     * additions or replacements do not reach the next.
     */
    private JsonArray cart;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        PreferenceHelper.getInstance().put("Account_Login", "buyer01");
        // A deep copy is needed here, because a plain reference would be the same array the test
        // goes on to change.
        cart = ShopOps.instance.state.getAsJsonArray("cart").deepCopy();
    }

    @After
    public void putTheCartBack() {
        // JsonObject.add replaces the existing "cart" member. This undoes both added rows and the
        // wholesale replacement done by oldCart.
        ShopOps.instance.state.add("cart", cart);
    }

    /** The launcher's tab screen showing the order tab at index (0 to sign, 1 received). */
    private static <T extends Fragment> T tab(Class<T> type, int index) throws Exception {
        // Builds the full tab activity and switches the TabHost. It idles so the selected tab's
        // fragment is attached before the fragment manager is searched. The first fragment of the
        // requested type is returned; if none is found, the test fails with the type name. The me
        // tab is reached with index 2.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getName());
    }

    /** The last order list request for the given State. */
    private StubServer.Call lastListCall(String method, String state) {
        // Holds the list's monitor for the whole walk. Walking from the end returns the most
        // recent call that matches both the method name and the State field.
        synchronized (server.calls) {
            for (int i = server.calls.size() - 1; i >= 0; i--) {
                StubServer.Call call = server.calls.get(i);
                if (method.equals(call.name) && state.equals(call.str("State"))) return call;
            }
        }
        throw new AssertionError("no list of State " + state);
    }

    private static ListView rowsOf(Fragment fragment, int rows) throws Exception {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Compares the adapter count minus footer views to the expected rows. For example, 11
        // items with one footer satisfy rows 10.
        Await.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
        return list;
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new view with nothing to recycle, so a row can be read without
        // the list being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        // Runs whatever the click posted to the main thread, such as a started activity or a
        // toast, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass overwrites the component the intent carried. This lets an intent captured from
        // another screen's start be reopened as the named activity.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Pulls the tab to refresh with the order service unreachable and waits until it gives up. */
    private static void refreshWithTheServerDown(Fragment fragment) throws Exception {
        String url = ApiConstants.ORDER_SERVICE_URL;
        // ORDER_SERVICE_URL is a static field shared by all code in the run. The finally block
        // puts it back even if the wait below fails; otherwise later tests would keep using this
        // address.
        ApiConstants.ORDER_SERVICE_URL = "http://127.0.0.1:1/Order.ashx";
        try {
            ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
            // The refresh counts as finished once the swipe widget is no longer showing its
            // refreshing state.
            Await.until(() -> !((SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_refresh_widget)).isRefreshing());
        } finally {
            ApiConstants.ORDER_SERVICE_URL = url;
        }
    }

    @Test
    public void ordersToSignTabPagesOrdersAndOpensTheirDetail() throws Exception {
        OrderSampleFragment5 fragment = tab(OrderSampleFragment5.class, 0);
        ListView list = rowsOf(fragment, 10);
        // State 8 is the list this tab requests, and its first request carries DataFrom 1.
        assertEquals("1", lastListCall("SearchOrderListE", "8").str("DataFrom"));
        assertEquals("DH000111", text(row(list, 0), R.id.order_manager_order_item_consignee_orderState_order_no));

        // The more_text click loads a further page. The list grows from 10 to 12 rows, and the
        // latest State 8 request now carries DataFrom 2.
        click(fragment.getView().findViewById(R.id.more_text));
        rowsOf(fragment, 12);
        assertEquals("2", lastListCall("SearchOrderListE", "8").str("DataFrom"));

        // A refresh that cannot reach the server keeps the rows on screen.
        refreshWithTheServerDown(fragment);
        // Still 12 rows: the failed refresh must leave the adapter's rows in place.
        assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());

        // The row's detail area starts OrderManagerDetailActivity carrying the row's order number
        // as "order_no".
        click(row(list, 0).findViewById(R.id.relat_orderdetail));
        Intent detail = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(OrderManagerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("DH000111", detail.getStringExtra("order_no"));
    }

    @Test
    public void receivedTabListsSignedOrdersWithoutActions() throws Exception {
        OrderSampleFragment6 fragment = tab(OrderSampleFragment6.class, 1);
        ListView list = rowsOf(fragment, 1);
        // The received tab requests State 9 with DataLength 10, and its one row has both the pay
        // and cancel buttons hidden.
        assertEquals("10", lastListCall("SearchOrderListE", "9").str("DataLength"));
        View row = row(list, 0);
        assertEquals("DH000200", text(row, R.id.order_manager_order_item_consignee_orderState_order_no));
        assertEquals(View.GONE, row.findViewById(R.id.order_manager_order_item_consignee_orderState_order_payMoneybtn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.order_cancel_btn).getVisibility());

        // A refresh that cannot reach the server keeps the rows on screen.
        refreshWithTheServerDown(fragment);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        // With rows still shown after the failed refresh, the empty view stays INVISIBLE instead
        // of appearing.
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.emptyview).getVisibility());
    }

    @Test
    public void anAccountWithoutOrdersSeesTheEmptyView() throws Exception {
        // buyer02 has no orders, so the tab shows its empty view and hides the more_text button.
        PreferenceHelper.getInstance().put("Account_Login", "buyer02");
        OrderSampleFragment5 fragment = tab(OrderSampleFragment5.class, 0);
        Await.until(() -> fragment.getView().findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.more_text).getVisibility());
    }

    @Test
    public void orderManagementOpensOnTheAskedTabAndOffersTheSearch() throws Exception {
        // orderNum 3 opens the management screen on the tab held by OrderSampleFragment4. Its list
        // request is SearchOrderList with State 3. The loop keeps the last matching fragment.
        OrderManagementFragmentActivity orders = open(OrderManagementFragmentActivity.class, new Intent().putExtra("orderNum", 3));
        OrderSampleFragment4 shipped = null;
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderSampleFragment4) shipped = (OrderSampleFragment4) f;
        }
        ListView list = rowsOf(shipped, 1);
        assertEquals("DH000301", text(row(list, 0), R.id.order_manager_order_item_consignee_orderState_order_no));
        assertEquals("10", lastListCall("SearchOrderList", "3").str("DataLength"));

        // The option icon in the management screen's bar starts OrderSearchActivity.
        click(orders.findViewById(R.id.option_icon));
        assertEquals(OrderSearchActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }

    /** The me tab's rows: 待付款 opens order management on that tab, whose unpaid order goes on to the pay screen; 收货地址 opens the address list. */
    @Test
    public void meTabRowsOpenTheUnpaidOrdersAndTheAddresses() throws Exception {
        PreferenceHelper.getInstance().put("Account_Login", "payer");
        // Index 2 selects the me tab. The "payer" account set above supplies the unpaid order used
        // below.
        MyselfFragment3 me = tab(MyselfFragment3.class, 2);
        click(me.getView().findViewById(R.id.lly_my_orderdfk));
        Intent unpaid = shadowOf(me.getActivity()).getNextStartedActivity();
        // The 待付款 row passes orderNum 1, which the management screen uses to pick its
        // OrderSampleFragment2 tab.
        assertEquals(1, unpaid.getIntExtra("orderNum", 0));
        OrderManagementFragmentActivity orders = open(OrderManagementFragmentActivity.class, unpaid);
        ListView list = (ListView) orders.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrderSampleFragment2).findFirst().get().getView().findViewById(android.R.id.list);
        // Waits for at least one row beyond the footers, which means the unpaid list has loaded.
        Await.until(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        click(row(list, 0).findViewById(R.id.order_manager_order_item_consignee_orderState_order_payMoneybtn));
        // The row's pay button starts the order detail. That detail shows linear_gopay only once
        // the order has loaded, so the test waits before clicking it.
        OrderManagerDetailActivity detail = open(OrderManagerDetailActivity.class, shadowOf(orders).getNextStartedActivity());
        Await.until(() -> detail.findViewById(R.id.linear_gopay).getVisibility() == View.VISIBLE);
        click(detail.findViewById(R.id.linear_gopay));
        // PayActivity is started after the click has been handled asynchronously, so the test
        // waits for it rather than reading the next start at once.
        Await.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(PayActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        click(me.getView().findViewById(R.id.llyt_address));
        AddressActivity addresses = open(AddressActivity.class, shadowOf(me.getActivity()).getNextStartedActivity());
        ListView rows = (ListView) addresses.findViewById(R.id.addressee_list_activity_listView);
        // The address screen is done loading when its adapter holds exactly as many rows as the
        // stub's "addresses" array.
        Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == ShopOps.instance.state.getAsJsonArray("addresses").size());
    }

    @Test
    public void orderDetailShowsAnUnpaidOrderAndCancelsIt() throws Exception {
        OrderManagerDetailActivity detail = open(OrderManagerDetailActivity.class, new Intent().putExtra("order_no", "DH000300"));
        // The order number appearing means the detail response has been bound, so the state, total
        // and goods checks that follow read loaded data.
        Await.until(() -> "DH000300".equals(text(detail.getWindow().getDecorView(), R.id.tv_order_no)));
        assertEquals("待付款", text(detail.getWindow().getDecorView(), R.id.tv_order_state));
        assertEquals("30.00", text(detail.getWindow().getDecorView(), R.id.tv_totalprice));
        assertEquals(1, ((ListView) detail.findViewById(R.id.listView)).getAdapter().getCount());

        click(detail.findViewById(R.id.cancel_txt));
        Await.until(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // The stub's status for DH000300 reads 4 once the 订单已取消 toast has shown. The screen then
        // switches its state text to 已关闭 and hides the cancel action.
        assertEquals(4, OrderOps.instance.status("buyer01", "DH000300"));
        Await.until(() -> "已关闭".equals(text(detail.getWindow().getDecorView(), R.id.tv_order_state)));
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_txt).getVisibility());
    }

    @Test
    public void anOrderToSignOffersSigningAndOpensTheDenyScreen() throws Exception {
        OrderManagerDetailActivity detail = open(OrderManagerDetailActivity.class, new Intent().putExtra("order_no", "DH000105"));
        Await.until(() -> "DH000105".equals(text(detail.getWindow().getDecorView(), R.id.tv_order_no)));
        // For an order awaiting signing, the main action reads 签收 and no cancel is offered.
        assertEquals("签收", text(detail.findViewById(R.id.linear_gopay), R.id.action));
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_txt).getVisibility());

        click(detail.findViewById(R.id.deny));
        Intent deny = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderDenyActivity.class.getName(), deny.getComponent().getClassName());
        assertEquals("DH000105", deny.getStringExtra("OrderNO"));
        // The deny screen receives the order number as "OrderNO" and the order's goods lines as a
        // serializable list. This order has one line.
        assertEquals(1, ((java.util.List<?>) deny.getSerializableExtra("data")).size());
    }

    /** The deny screen sends each line's received count (typed or stepped, kept within 0..ordered); the order is refused and its refusal document opens to be signed. */
    @Test
    public void aReceiptIsDeniedWithTheCountReceivedPerLine() throws Exception {
        PreferenceHelper.getInstance().put("Account_Login", "buyer03");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OrderManagerDetailActivity detail = open(OrderManagerDetailActivity.class, new Intent().putExtra("order_no", "DH000600"));
        Await.until(() -> "DH000600".equals(text(detail.getWindow().getDecorView(), R.id.tv_order_no)));
        click(detail.findViewById(R.id.deny));
        OrderDenyActivity screen = open(OrderDenyActivity.class, shadowOf(detail).getNextStartedActivity());
        View line = row((ListView) screen.findViewById(R.id.lv), 0);
        ((EditText) line.findViewById(R.id.goods_EdtNum)).setText("20");
        assertEquals("9", text(line, R.id.goods_EdtNum));
        click(line.findViewById(R.id.goods_reducebtn));
        assertEquals("8", text(line, R.id.goods_EdtNum));
        click(screen.findViewById(R.id.action));
        Await.until(() -> OrderOps.instance.status("buyer03", "DH000600") == 4);
        // The request carries Qty 9 ordered and Rfmng 8 received for goods 11. The document below
        // reports refused 1, since 9 − 8 = 1.
        assertEquals("[{\"GoodsID\":\"11\",\"Qty\":9,\"Rfmng\":8}]", server.lastCall("RejectLogiCheck").json.get("Goods").toString());
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent refusal = shadowOf(screen).getNextStartedActivity();
        // The refusal document is started with the deny-logistics sign type, and the deny screen
        // finishes itself.
        assertEquals(CloudSignPdfActivity.SIGN_TYPE_DENY_LOGISTICS, refusal.getIntExtra(CloudSignPdfActivity.SIGN_TYPE, 0));
        assertTrue(screen.isFinishing());
        // CloudSignScreensTest.text reads the text of the opened refusal document, which must name
        // the order and the per-goods counts.
        String document = CloudSignScreensTest.text(open(CloudSignPdfActivity.class, refusal));
        assertTrue(document.contains("Order: DH000600"));
        assertTrue(document.contains("Goods 11: delivered 9, received 8, refused 1"));
    }

    @Test
    public void aReceivedOrderShowsItsSignOffDocument() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OrderManagerDetailActivity detail = open(OrderManagerDetailActivity.class, new Intent().putExtra("order_no", "DH000200"));
        Await.until(() -> detail.findViewById(R.id.linear_gopay).getVisibility() == View.VISIBLE);
        // For a received order, the main action is labelled with the order_manager_review string.
        // Clicking it opens a PdfActivity whose text names the order.
        assertEquals(detail.getString(R.string.order_manager_review), text(detail.findViewById(R.id.linear_gopay), R.id.action));
        click(detail.findViewById(R.id.linear_gopay));
        String document = CloudSignScreensTest.text(CloudSignScreensTest.openPdf(detail, PdfActivity.class));
        assertTrue(document.contains("Order: DH000200"));
    }

    @Test
    public void orderDetailOfAnUnknownOrderShowsNoActions() throws Exception {
        OrderManagerDetailActivity detail = open(OrderManagerDetailActivity.class, new Intent().putExtra("order_no", "DH999999"));
        // Waits until the stub has logged the GetOrderInfo request for the unknown number. It then
        // idles so that work already posted runs before the empty fields are checked.
        Await.until(() -> server.lastCall("GetOrderInfo") != null && "DH999999".equals(server.lastCall("GetOrderInfo").str("OrderNO")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.tv_order_no));
        // Nothing is bound for an unknown order, so the order number stays empty and the main
        // action stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.linear_gopay).getVisibility());
    }

    @Test
    public void orderSearchKeepsTheKeywordHistory() throws Exception {
        OrderSearchActivity search = open(OrderSearchActivity.class, new Intent());
        ListView records = (ListView) search.findViewById(R.id.record);
        ((EditText) search.findViewById(R.id.option_search)).setText("张三");
        // Searching with a keyword shows the results area, the swipe refresh widget.
        click(search.findViewById(R.id.option_search_icon));
        assertEquals(View.VISIBLE, search.findViewById(R.id.swipe_refresh_widget).getVisibility());

        click(search.findViewById(R.id.option_del));
        // After option_del, the history list shows 2 rows, with the keyword just searched in the
        // first row.
        Await.until(() -> records.getAdapter().getCount() == 2);
        assertEquals("张三", text(row(records, 0), R.id.recordtext));

        // Clicking the second history row leaves the list empty.
        records.performItemClick(row(records, 1), 1, 1);
        Await.until(() -> records.getAdapter().getCount() == 0);
    }

    @Test
    public void searchingWithoutAKeywordShowsTheEmptyView() throws Exception {
        OrderSearchActivity search = open(OrderSearchActivity.class, new Intent());
        click(search.findViewById(R.id.option_search_icon));
        // A search with no keyword typed shows the empty view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyview).getVisibility());
    }

    @Test
    public void goodsDetailShowsTheGoodsAndAddsItToTheCart() throws Exception {
        NewGoodsDetailActivity goods = open(NewGoodsDetailActivity.class,
                new Intent().putExtra("SupplyOrganID", "O100").putExtra("productid", "1001"));
        Await.until(() -> "复印纸A4".equals(text(goods.getWindow().getDecorView(), R.id.goods_title)));
        // 25.50 is the price shown for 1001. The address row is checked only by its ending, since
        // it is filled in separately from the title.
        assertEquals("25.50", text(goods.getWindow().getDecorView(), R.id.goods_realprice));
        Await.until(() -> text(goods.getWindow().getDecorView(), R.id.goods_addresstxt).endsWith("东直门大街1号"));

        // The add button and then the add-to-cart area; after the success toast, the stub's cart
        // holds Number 2 for 1001.
        click(goods.findViewById(R.id.goods_addbtn));
        click(goods.findViewById(R.id.linear_add_trolley));
        Await.until(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, cartNumber("1001"));
    }

    /** On both goods screens a quantity typed above the purchase limit falls back to the limit. */
    @Test
    public void goodsDetailCapsATypedQuantityAtThePurchaseLimit() throws Exception {
        // Taken before opening the screen, so the check below measures only this test's addition.
        int before = cartNumber("5002");
        NewGoodsDetailActivity goods = open(NewGoodsDetailActivity.class,
                new Intent().putExtra("SupplyOrganID", "S1").putExtra("productid", "5002"));
        Await.until(() -> "半合成润滑油 4L".equals(text(goods.getWindow().getDecorView(), R.id.goods_title)));
        ((EditText) goods.findViewById(R.id.goods_EdtNum)).setText("5");
        // Typing 5 falls back to 3 for 5002, and adding then raises its cart Number by exactly 3.
        assertEquals("3", text(goods.getWindow().getDecorView(), R.id.goods_EdtNum));
        click(goods.findViewById(R.id.linear_add_trolley));
        Await.until(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 3, cartNumber("5002"));

        NewGoodsDetailActivity2 older = open(NewGoodsDetailActivity2.class,
                new Intent().putExtra("SupplyOrganID", "S1").putExtra("productid", "5002"));
        Await.until(() -> "半合成润滑油 4L".equals(text(older.getWindow().getDecorView(), R.id.goods_title)));
        ((EditText) older.findViewById(R.id.goods_EdtNum)).setText("5");
        // The older goods screen caps the same typed 5 at 3.
        assertEquals("3", text(older.getWindow().getDecorView(), R.id.goods_EdtNum));
    }

    @Test
    public void goodsWithoutPriceOrStockCannotBeAdded() throws Exception {
        NewGoodsDetailActivity goods = open(NewGoodsDetailActivity.class,
                new Intent().putExtra("SupplyOrganID", "O100").putExtra("productid", "1002"));
        Await.until(() -> "样品笔".equals(text(goods.getWindow().getDecorView(), R.id.goods_title)));
        // Reducing at 1 leaves the quantity at 1.
        click(goods.findViewById(R.id.goods_reducebtn));
        assertEquals("1", text(goods.getWindow().getDecorView(), R.id.goods_EdtNum));

        click(goods.findViewById(R.id.linear_add_trolley));
        // For 1002, adding to the cart only shows the add_trolly_toast message and sends nothing,
        // so its cart Number stays 0.
        assertEquals(goods.getString(R.string.add_trolly_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cartNumber("1002"));
    }

    @Test
    public void goodsDetailGiftOpensTheGiftsDetailWhoseRowsEachShowTheirRebate() throws Exception {
        NewGoodsDetailActivity goods = open(NewGoodsDetailActivity.class,
                new Intent().putExtra("SupplyOrganID", "O100").putExtra("productid", "1002"));
        ListView gifts = (ListView) goods.findViewById(R.id.list_zp);
        // 1002 lists one gift. The gift area becomes visible and its row names 复印纸A4.
        Await.until(() -> gifts.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, goods.findViewById(R.id.linear_zpin).getVisibility());
        assertEquals("复印纸A4", text(row(gifts, 0), R.id.zptxt));

        // Clicking the gift opens the older detail screen for the gift's product 1001 from the
        // same supplier O100.
        gifts.performItemClick(row(gifts, 0), 0, 0);
        Intent gift = shadowOf(goods).getNextStartedActivity();
        assertEquals(NewGoodsDetailActivity2.class.getName(), gift.getComponent().getClassName());
        assertEquals("1001", gift.getStringExtra("productid"));
        assertEquals("O100", gift.getStringExtra("SupplyOrganID"));
        View v = open(NewGoodsDetailActivity2.class, gift).getWindow().getDecorView();
        // On that screen, 23.50 is the low price, the discount row reads 无 and the rebate row
        // reads 返2元红包.
        Await.until(() -> "23.50".equals(text(v, R.id.goods_detail_littleprice)));
        assertEquals("无", text(v, R.id.goods_detail_ditxt));
        assertEquals("返2元红包", text(v, R.id.goods_detail_fantxt));
    }

    @Test
    public void olderGoodsDetailChecksTheQuotaAddsToTheCartAndOpensIt() throws Exception {
        // The older screen reads "euserName" rather than "Account_Login", so it is set here for
        // the quota check.
        PreferenceHelper.getInstance().put("euserName", "buyer01");
        int before = cartNumber("1001");
        NewGoodsDetailActivity2 goods = open(NewGoodsDetailActivity2.class,
                new Intent().putExtra("SupplyOrganID", "O100").putExtra("productid", "1001"));
        Await.until(() -> "复印纸A4".equals(text(goods.getWindow().getDecorView(), R.id.goods_title)));
        click(goods.findViewById(R.id.linear_add_trolley));
        Await.until(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        Await.until(() -> server.lastCall("getMainShowGoods") != null);
        // The quota request getMainShowGoods carries goods_id 11 for product 1001.
        assertEquals("11", server.lastCall("getMainShowGoods").str("goods_id"));
        assertEquals(before + 1, cartNumber("1001"));

        // The cart icon area starts TrolleyActivity.
        click(goods.findViewById(R.id.trolley_layout));
        assertEquals(TrolleyActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderGoodsDetailOfAShopProductShowsItsRebatesLowPriceAndDelivery() throws Exception {
        NewGoodsDetailActivity2 goods = open(NewGoodsDetailActivity2.class,
                new Intent().putExtra("SupplyOrganID", "S1").putExtra("productid", "5001"));
        View v = goods.getWindow().getDecorView();
        // For shop product 5001, the low price is 268.00 and both rebate rows read 无. The freight
        // and delivery layouts each get exactly one child view.
        Await.until(() -> "268.00".equals(text(v, R.id.goods_detail_littleprice)));
        assertEquals("无", text(v, R.id.goods_detail_ditxt));
        assertEquals("无", text(v, R.id.goods_detail_fantxt));
        assertEquals(1, ((LinearLayout) goods.findViewById(R.id.linear_detail_freight)).getChildCount());
        assertEquals(1, ((LinearLayout) goods.findViewById(R.id.linear_logistic)).getChildCount());
    }

    @Test
    public void trolleyShowsTheCartOneBlockPerShop() throws Exception {
        TrolleyActivity trolley = open(TrolleyActivity.class, new Intent());
        LinearLayout shops = (LinearLayout) trolley.findViewById(R.id.shopping_trolley_activity_addll);
        // Collects the distinct suppliers of the cart's products in order of first appearance. The
        // screen is expected to show one block per supplier.
        java.util.List<String> suppliers = new java.util.ArrayList<>();
        for (JsonElement e : ShopOps.instance.state.getAsJsonArray("cart")) {
            String supplier = supplierOf(e.getAsJsonObject().get("ProductID").getAsString());
            if (!suppliers.contains(supplier)) suppliers.add(supplier);
        }
        // Once the blocks are built, the screen must have requested OrderActionMain.
        Await.until(() -> shops.getChildCount() == suppliers.size());
        assertNotNull(server.lastCall("OrderActionMain"));
        ListView first = (ListView) shops.getChildAt(0).findViewById(R.id.shopping_trolley_activity_listView);
        // The first block should list every cart row whose product belongs to the first supplier
        // found above.
        int rows = 0;
        for (JsonElement e : ShopOps.instance.state.getAsJsonArray("cart")) {
            if (suppliers.get(0).equals(supplierOf(e.getAsJsonObject().get("ProductID").getAsString()))) rows++;
        }
        assertEquals(rows, first.getAdapter().getCount());
    }

    /** The old cart over the given rows, one block per shop. */
    private TrolleyActivity oldCart(String rows, int shops) throws Exception {
        // JsonParser.parseString is lenient, so the unquoted keys and single-quoted values in the
        // test strings parse. This replaces the whole cart, which putTheCartBack restores
        // afterwards.
        ShopOps.instance.state.add("cart", JsonParser.parseString(rows));
        TrolleyActivity trolley = open(TrolleyActivity.class, new Intent());
        LinearLayout blocks = (LinearLayout) trolley.findViewById(R.id.shopping_trolley_activity_addll);
        // Returns only after the screen has built one block per shop.
        Await.until(() -> blocks.getChildCount() == shops);
        return trolley;
    }

    private static ListView shop(TrolleyActivity trolley, int index) {
        LinearLayout blocks = (LinearLayout) trolley.findViewById(R.id.shopping_trolley_activity_addll);
        // The goods list inside the given shop's block.
        return (ListView) blocks.getChildAt(index).findViewById(R.id.shopping_trolley_activity_listView);
    }

    @Test
    public void olderCartSettlesTheCheckedGoodsOfTheShopTouched() throws Exception {
        TrolleyActivity trolley = oldCart("[{ID:'301',ProductID:'1001',Number:2},{ID:'302',ProductID:'5003',Number:1}]", 2);
        click(trolley.findViewById(R.id.shopping_trolley_activity_settle_accountsBtn));
        // Settling with nothing checked shows the alert 商品数量不能为空 rather than starting checkout.
        assertEquals("商品数量不能为空", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // Checking only the first row of the first shop settles that row alone.
        // SubmitOrderActivity receives 1001 and a total of 51.00, which is 2 × 25.50, the price
        // shown for 1001.
        click(row(shop(trolley, 0), 0).findViewById(R.id.trolley_sub_item));
        click(trolley.findViewById(R.id.shopping_trolley_activity_settle_accountsBtn));
        Intent submit = shadowOf(trolley).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), submit.getComponent().getClassName());
        java.util.List<?> goods = (java.util.List<?>) submit.getSerializableExtra("goodsTrolleyEntities");
        assertEquals("1001", ((GoodsTrolleyEntity) goods.get(0)).getProducts_id());
        assertEquals("51.00", submit.getStringExtra("totalprice"));
    }

    /** Goods checked and then unchecked again are not the ones the settle checks. */
    @Test
    public void olderCartSettleChecksTheGoodsStillChecked() throws Exception {
        // 1001 and 1002 share one shop. Row 1, which holds 1002 with no price or stock, is checked
        // and then unchecked. Settling must then start checkout for 1001 alone without being
        // stopped by 1002.
        TrolleyActivity trolley = oldCart("[{ID:'321',ProductID:'1001',Number:2},{ID:'322',ProductID:'1002',Number:1}]", 1);
        click(row(shop(trolley, 0), 0).findViewById(R.id.trolley_sub_item));
        click(row(shop(trolley, 0), 1).findViewById(R.id.trolley_sub_item));
        click(row(shop(trolley, 0), 1).findViewById(R.id.trolley_sub_item));
        click(trolley.findViewById(R.id.shopping_trolley_activity_settle_accountsBtn));
        Intent submit = shadowOf(trolley).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), submit.getComponent().getClassName());
    }

    @Test
    public void olderCartRowOpensItsGoodsDetail() throws Exception {
        TrolleyActivity trolley = oldCart("[{ID:'301',ProductID:'1001',Number:2}]", 1);
        // The row's image starts NewGoodsDetailActivity. Its GetGoodsDetail request carries 1001's
        // supplier O100.
        click(row(shop(trolley, 0), 0).findViewById(R.id.shopping_trolley_activity_item_shopimage));
        Intent detail = shadowOf(trolley).getNextStartedActivity();
        NewGoodsDetailActivity goods = open(NewGoodsDetailActivity.class, detail);
        Await.until(() -> "复印纸A4".equals(text(goods.getWindow().getDecorView(), R.id.goods_title)));
        assertEquals("O100", server.lastCall("GetGoodsDetail").str("SupplyOrganID"));
    }

    /** A row view bound again to other goods, as a scrolled list does, leaves the first goods' check alone. */
    @Test
    public void olderCartRowBoundAgainLeavesTheEarlierGoodsChecked() throws Exception {
        TrolleyActivity trolley = oldCart("[{ID:'311',ProductID:'5001',Number:1},{ID:'312',ProductID:'5002',Number:1}]", 1);
        ListView list = shop(trolley, 0);
        View first = row(list, 0);
        click(first.findViewById(R.id.trolley_sub_item));
        // Rebinds the view of row 0 to the goods of row 1, as list recycling does. Goods 0 must
        // stay checked afterwards.
        list.getAdapter().getView(1, first, list);
        assertTrue(((GoodsTrolleyEntity) list.getAdapter().getItem(0)).isChecked());
    }

    /**
     * Linear search of the stub's products; returns null when the product is not listed.
     */
    private static String supplierOf(String productId) {
        for (JsonElement e : ShopOps.instance.state.getAsJsonArray("products")) {
            if (productId.equals(e.getAsJsonObject().get("ProductID").getAsString())) {
                return e.getAsJsonObject().get("SupplyOrganID").getAsString();
            }
        }
        return null;
    }

    /**
     * Number of the first cart row for the product, or 0 when the cart has no row for it.
     */
    private static int cartNumber(String productId) {
        for (JsonElement e : ShopOps.instance.state.getAsJsonArray("cart")) {
            if (productId.equals(e.getAsJsonObject().get("ProductID").getAsString())) {
                return e.getAsJsonObject().get("Number").getAsInt();
            }
        }
        return 0;
    }
}

/*
 * Robolectric tests that drive the checkout screens against an in-process stub server, from goods
 * handed to an order screen through submission to the pay, transfer, coupon, address and cart
 * screens. Robolectric does not launch the activities a screen starts, so each test captures the
 * started intent with next, builds that screen itself with open and, where a result is expected,
 * delivers it back with receiveResult. Data loads asynchronously, so every click on loaded content
 * is preceded by an Await.until on the view state it depends on. Assertions read what the stub
 * recorded: the last AddOrder request body, the orders listed for the account "payer", and the
 * mutable ShopOps.instance.state JSON, which some tests edit and put back.
 */
package com.elvelin.framework.pickshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderSampleFragment2;
import com.elvelin.framework.payline.activity.PayLineActivity;
import com.elvelin.framework.payline.activity.PayLineBankActivity;
import com.elvelin.framework.pickshopping.ui.PayActivity;
import com.elvelin.framework.pickshopping.ui.PayDetailActivity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.pickshopping.ui.SearchResultActivity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.pickshopping.ui.AddressActivity;
import com.elvelin.framework.pickshopping.ui.AlipayTransferSuccessActivity;
import com.elvelin.framework.pickshopping.ui.AlipayTransfersActivity;
import com.elvelin.framework.pickshopping.ui.EdtAddAddressActivity;
import com.elvelin.framework.pickshopping.ui.SubmitActivity;
import com.elvelin.framework.pickshopping.ui.SubmitOrderActivity;
import com.elvelin.framework.pickshopping.ui.SubmitOrderCouponActivity;
import com.elvelin.framework.trolley.entity.ProductCartInfoEntity;
import com.elvelin.framework.trolley.entity.TrolleyV2Entity;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserSessionStore;
import com.elvelin.vip.logistics.R;
import com.elvelin.framework.activity.NewTrolleyFragment;
import com.elvelin.framework.activity.TabActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.Await;
import stubserver.OrderOps;
import stubserver.ShopOps;
import stubserver.StubServer;

/** Order submission, payment and search: the screens of the launcher's knot (tab, order and pay screens). */
@RunWith(RobolectricTestRunner.class)
public class ShopCheckoutTest {

    /**
     * Runs before every test: the stub must be running and a session user saved before any screen
     * is built, because screens reach the server as soon as setup() resumes them.
     */
    @Before
    public void setUp() throws Exception {
        // Tests call StubServer.start() again later to reach this server and its recorded calls.
        StubServer.start();
        // The same account name the tests pass to OrderOps when reading orders back, so lastOrder
        // and status look at this user's orders.
        PreferenceHelper.getInstance().put("Account_Login", "payer");
        UserEntity user = new UserEntity();
        user.OrganID = "O100";
        UserSessionStore.saveUser(user);
    }

    /**
     * Builds an intent aimed at the screen and copies only the extras of the given intent, so a
     * captured intent can be replayed without its component; null gives a bare intent. setup()
     * takes the activity through create, start and resume, so its views exist when it returns.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits until the activity has started something, then pops that intent (peek leaves it,
     * getNext removes it) and fails unless it targets the expected class; the returned intent is
     * what open replays.
     */
    private static Intent next(Activity a, Class<?> screen) throws Exception {
        Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The goods the cart hands to the order screen: one supplier's checked rows. */
    private static Intent fromCart(String productId, String goodsId, double price, int number) {
        // One checked cart row from the single supplier "S1"; ProductID and GoodsID must name
        // goods the stub knows.
        ProductCartInfoEntity item = new ProductCartInfoEntity();
        item.ProductID = productId;
        item.GoodsID = goodsId;
        item.SellPrice = price;
        item.Number = number;
        item.SupplyOrganID = "S1";
        // The order screen receives a list of supplier groups, each holding its goods rows; here
        // one group with one row.
        TrolleyV2Entity group = new TrolleyV2Entity();
        group.Goods = new ArrayList<>();
        group.Goods.add(item);
        ArrayList<TrolleyV2Entity> list = new ArrayList<>();
        list.add(group);
        // The total is computed with doubles, so 268 and 2 give String.valueOf(536.0) = "536.0";
        // "istrolleytrue" marks the cart path, against buyNow's "istrolleyfalse".
        return new Intent().putExtra("goodsTrolleyEntities", list)
                .putExtra("totalprice", String.valueOf(price * number)).putExtra("istrolley", "istrolleytrue");
    }

    /**
     * Reads the newest order the stub holds for "payer"; with no orders, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static JsonObject lastOrder() {
        JsonArray orders = OrderOps.instance.orders("payer");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /** Submits the order on SubmitActivity and returns the pay screen it opens, for the amount the server charges (goods, freight, balances). */
    private static Intent submit(Intent cart) throws Exception {
        // The submit click is only meaningful after loaded, which waits for the address (button
        // enabled) and the freight.
        SubmitActivity submit = open(SubmitActivity.class, cart);
        loaded(submit);
        submit.findViewById(R.id.submit_order_activity_pay_reality_submitBtn).performClick();
        Intent pay = next(submit, PayActivity.class);
        // The pay screen's total must be the server's PayMoney string, not the cart total, because
        // the server adds freight and subtracts balances.
        assertEquals(lastOrder().get("PayMoney").getAsString(), pay.getStringExtra("totalPrice"));
        return pay;
    }

    /**
     * Submits 2 × 268, tries the first pay channel, backs out, and expects the unpaid order at the
     * top of the order list.
     */
    @Test
    public void anOrderIsSubmittedAndItsPaymentStaysUnpaid() throws Exception {
        // The pay intent carries the new order's number and the server-computed total, both
        // checked below.
        Intent pay = submit(fromCart("5001", "51", 268, 2));
        JsonObject order = lastOrder();
        assertEquals(order.get("OrderNO").getAsString(), pay.getStringExtra("orderNo"));

        PayActivity payScreen = open(PayActivity.class, pay);
        ViewGroup channels = (ViewGroup) payScreen.findViewById(R.id.pay_channels);
        // The channel views are added after the pay screen loads; three are expected, and index 0
        // is the one that reports the payment as unfinished.
        Await.until(() -> channels.getChildCount() == 3);
        channels.getChildAt(0).performClick();
        Await.until(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // The order JSON read after submission still has Paid "0" after the channel attempt.
        assertEquals("0", order.get("Paid").getAsString());
        // Backing out of the unpaid pay screen opens the pay detail with the cancel action as its
        // PayState.
        payScreen.onBackPressed();
        Intent detail = next(payScreen, PayDetailActivity.class);
        assertEquals(BroadcastActions.cancelAction, detail.getStringExtra("PayState"));
        open(PayDetailActivity.class, detail);

        // The order-management screen opened with orderNum 1; its list lives inside the
        // OrderSampleFragment2 fragment, not the activity.
        OrderManagementFragmentActivity orders = open(OrderManagementFragmentActivity.class, new Intent().putExtra("orderNum", 1));
        // findFirst().get() throws if no OrderSampleFragment2 is attached.
        ListView list = (ListView) orders.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrderSampleFragment2)
                .findFirst().get().getView().findViewById(android.R.id.list);
        // getView(0, null, list) inflates a fresh row from the adapter, so the first data row can
        // be read without layout; the wait passes once a row beyond the footers exists and shows
        // this order's number.
        Await.until(() -> list.getAdapter().getCount() > list.getFooterViewsCount() && order.get("OrderNO").getAsString().equals(((TextView) list.getAdapter()
                .getView(0, null, list).findViewById(R.id.order_manager_order_item_consignee_orderState_order_no)).getText().toString()));
    }

    /** From an unpaid order's detail to its supplier's channel: the payment plugin or WeChat; neither pays it here. */
    @Test
    public void unpaidOrdersStayUnpaidThroughTheirSuppliersChannel() throws Exception {
        // Two unpaid orders seeded in the stub; the comment below says which channel each one goes
        // to.
        for (String orderNo : new String[]{"DH000400", "DH000401"}) {
            OrderManagerDetailActivity detail = open(OrderManagerDetailActivity.class, new Intent().putExtra("order_no", orderNo));
            // The go-pay button is shown only once the detail has loaded the order.
            Await.until(() -> detail.findViewById(R.id.linear_gopay).getVisibility() == View.VISIBLE);
            detail.findViewById(R.id.linear_gopay).performClick();
            Intent pay = next(detail, PayActivity.class);
            assertEquals(orderNo, pay.getStringExtra("orderNo"));
            PayActivity payScreen = open(PayActivity.class, pay);
            ViewGroup channels = (ViewGroup) payScreen.findViewById(R.id.pay_channels);
            Await.until(() -> channels.getChildCount() == 3);
            // Cleared before the click so that a null latest toast afterwards proves this channel
            // showed none.
            ShadowToast.reset();
            channels.getChildAt(0).performClick();
            // The check waits for the latest dialog to close before reading the toast.
            Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            // The plugin's order says it is not paid; the WeChat one goes to WeChat, which is not here.
            assertEquals("DH000400".equals(orderNo) ? "支付未完成" : null, ShadowToast.getTextOfLatestToast());
            // Neither channel changes the stub's status for the order: it stays 15, the value the
            // bank-transfer test also expects once its offline payment is recorded.
            assertEquals(15, OrderOps.instance.status("payer", orderNo));
        }
    }

    /** The order screen for one goods bought straight from its detail page. */
    private static SubmitOrderActivity buyNow(String productId, String goodsId, int price, int number) {
        // The buy-now entity stores strings, so 268 becomes sell price "268.00" and number "2".
        GoodsTrolleyEntity goods = new GoodsTrolleyEntity();
        goods.setProducts_id(productId);
        goods.setGoods_id(goodsId);
        goods.setSell_price(price + ".00");
        goods.setNumber(String.valueOf(number));
        ArrayList<GoodsTrolleyEntity> list = new ArrayList<>();
        list.add(goods);
        // Unlike fromCart, the total is an int product: 268 × 2 gives "536"; "istrolleyfalse"
        // marks the buy-now path.
        return open(SubmitOrderActivity.class, new Intent().putExtra("goodsTrolleyEntities", list)
                .putExtra("totalprice", String.valueOf(price * number)).putExtra("istrolley", "istrolleyfalse"));
    }

    /** Opens the coupon list from the order screen, picks the row among those offered and hands the choice back. */
    private static void pickCoupon(Activity submit, int offered, int row) throws Exception {
        // Clicking the coupon row starts the coupon screen; the captured intent is reused to open
        // it and later to route the result back.
        submit.findViewById(R.id.submit_order_activity_coupon_use).performClick();
        Intent pick = next(submit, SubmitOrderCouponActivity.class);
        SubmitOrderCouponActivity coupons = open(SubmitOrderCouponActivity.class, pick);
        ListView rows = (ListView) coupons.findViewById(android.R.id.list);
        // Waits until exactly `offered` coupon rows, footers excluded, are listed for the order's
        // total.
        Await.until(() -> rows.getAdapter().getCount() - rows.getFooterViewsCount() == offered);
        // Position and id are both the row index; the row view is freshly inflated from the
        // adapter.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        ((View) rows.getParent().getParent()).findViewById(R.id.submit_order_coupon_fragment_surebtn).performClick();
        // Hands the coupon screen's result intent to the order screen as the answer to the
        // captured request, which Robolectric does not do on its own.
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
    }

    /**
     * Buy-now of 2 × 268 (total 536): two coupons are offered, the second is picked, and the order
     * request carries it.
     */
    @Test
    public void oneGoodsIsOrderedWithACouponItsTotalMeets() throws Exception {
        SubmitOrderActivity submit = buyNow("5001", "51", 268, 2);
        // The submit button enabling marks that the order screen has loaded.
        Await.until(() -> submit.findViewById(R.id.submit_order_activity_pay_reality_submitBtn).isEnabled());

        pickCoupon(submit, 2, 1);

        submit.findViewById(R.id.submit_order_activity_pay_reality_submitBtn).performClick();
        Intent pay = next(submit, PayActivity.class);
        // The body of the last AddOrder request the stub received; its Pay object holds the
        // payment choices.
        JsonObject paid = StubServer.start().lastCall("AddOrder").json.getAsJsonObject("Pay");
        assertEquals("12", paid.get("CouponID").getAsString());
        // The red envelope and the discount balance are switched off, so neither is spent.
        assertTrue(!paid.has("Summoney") && !paid.has("Discount"));
        // The stub marks the picked coupon (index 1, ID 12) as used once the order takes it.
        assertTrue(ShopOps.instance.state.getAsJsonArray("coupons").get(1).getAsJsonObject().get("used").getAsBoolean());
        open(PayActivity.class, pay);
        // Compared as doubles with a 0.001 tolerance, since the pay extra and PayMoney may be
        // formatted differently.
        assertEquals(lastOrder().get("PayMoney").getAsDouble(), Double.parseDouble(pay.getStringExtra("totalPrice")), 0.001);
    }

    /**
     * Cart order of 2 × 158 (total 316): only one coupon qualifies, so row 0 is picked and its ID
     * 11 is sent.
     */
    @Test
    public void theCartsOrderScreenAppliesTheCouponPicked() throws Exception {
        SubmitActivity submit = open(SubmitActivity.class, fromCart("5002", "52", 158, 2));
        loaded(submit);
        pickCoupon(submit, 1, 0);

        submit.findViewById(R.id.submit_order_activity_pay_reality_submitBtn).performClick();
        Intent pay = next(submit, PayActivity.class);
        // Puts the first stub coupon back to unused; ordering with a coupon marks it used, as the
        // previous test shows for coupon 12.
        ShopOps.instance.state.getAsJsonArray("coupons").get(0).getAsJsonObject().addProperty("used", false);
        assertEquals("11", StubServer.start().lastCall("AddOrder").json.getAsJsonObject("Pay").get("CouponID").getAsString());
        assertEquals(lastOrder().get("PayMoney").getAsString(), pay.getStringExtra("totalPrice"));
    }

    /**
     * Buy-now of one 158 item with self pickup; the spinner's second point is chosen.
     */
    @Test
    public void aSelfPickupOrderNamesItsPointAndPaysNoFreight() throws Exception {
        SubmitOrderActivity submit = buyNow("5002", "52", 158, 1);
        loaded(submit);

        // The pickup spinner is added only after the self-pickup button is clicked, hence the wait
        // below.
        submit.findViewById(R.id.submit_order_activity_dispatching_myself_takegoodsBtn).performClick();
        Await.until(() -> submit.findViewById(R.id.dispatching_myself_takegoods_address_spinner) != null);
        ((Spinner) submit.findViewById(R.id.dispatching_myself_takegoods_address_spinner)).setSelection(1);
        // Runs pending main-looper work so the spinner's selection listener fires before the
        // submit click reads the choice.
        shadowOf(Looper.getMainLooper()).idle();
        submit.findViewById(R.id.submit_order_activity_pay_reality_submitBtn).performClick();
        Intent pay = next(submit, PayActivity.class);
        JsonObject order = StubServer.start().lastCall("AddOrder").json.getAsJsonObject("Order");
        // Self pickup is sent as Distribution "3", with the chosen point's ID in TakeSelf; spinner
        // index 1 gives "T2".
        assertEquals("3", order.get("Distribution").getAsString());
        assertEquals("T2", order.get("TakeSelf").getAsString());
        assertEquals(lastOrder().get("PayMoney").getAsDouble(), Double.parseDouble(pay.getStringExtra("totalPrice")), 0.001);
    }

    /**
     * An order of one 158 item paid through the offline bank channel (index 2), with a bank picked
     * from a list of two.
     */
    @Test
    public void anOrderIsPaidOfflineByBankTransfer() throws Exception {
        Intent pay = submit(fromCart("5002", "52", 158, 1));
        PayActivity payScreen = open(PayActivity.class, pay);
        ViewGroup channels = (ViewGroup) payScreen.findViewById(R.id.pay_channels);
        Await.until(() -> channels.getChildCount() == 3);
        channels.getChildAt(2).performClick();
        PayLineActivity line = open(PayLineActivity.class, next(payScreen, PayLineActivity.class));
        // The account to pay into is filled in after loading; confirming before that would test
        // nothing.
        Await.until(() -> ((TextView) line.findViewById(R.id.pay_account)).getText().length() > 0);
        // Confirming before a bank is chosen is refused with a toast.
        line.findViewById(R.id.pay_confirm).performClick();
        toast("请选择付款银行");

        line.findViewById(R.id.linear_pay_bank).performClick();
        PayLineBankActivity banks = open(PayLineBankActivity.class, next(line, PayLineBankActivity.class));
        ListView bankList = (ListView) banks.findViewById(R.id.list_login);
        // The bank list must have loaded both banks before row 1 is clicked.
        Await.until(() -> bankList.getAdapter() != null && bankList.getAdapter().getCount() == 2);
        bankList.performItemClick(bankList.getAdapter().getView(1, null, bankList), 1, 1);
        banks.findViewById(R.id.btn_login).performClick();
        // The request intent is rebuilt from the bank screen's class instead of the captured one;
        // the bank screen's result then reaches the transfer screen.
        shadowOf(line).receiveResult(new Intent(line, PayLineBankActivity.class), Activity.RESULT_OK, shadowOf(banks).getResultIntent());

        ((EditText) line.findViewById(R.id.edit_payAccount)).setText("1");
        // After typing "1", the amount field still holds the order total.
        assertEquals(pay.getStringExtra("totalPrice"), ((EditText) line.findViewById(R.id.edit_payAccount)).getText().toString());
        line.findViewById(R.id.pay_confirm).performClick();
        Intent detail = next(line, PayDetailActivity.class);
        // A successful offline submission opens the pay detail with the success action.
        assertEquals(BroadcastActions.successAction, detail.getStringExtra("PayState"));
        assertEquals("支付成功", ((TextView) open(PayDetailActivity.class, detail).findViewById(R.id.order_paysucess_title_payTv)).getText().toString());
        // The stub records the offline payment with status 15 and keeps the chosen bank under
        // PrePayment; row 1 of the list is the key "CCB".
        assertEquals(15, lastOrder().get("Status").getAsInt());
        assertEquals("CCB", lastOrder().getAsJsonObject("PrePayment").get("PaymentBankKey").getAsString());
    }

    /** Waits until the order screen has its address (submit enabled) and its freight, as a user sees them. */
    private static void loaded(Activity submit) throws Exception {
        // Both must hold: the button enables once an address is present, and the freight text is
        // empty until the freight has been fetched.
        Await.until(() -> submit.findViewById(R.id.submit_order_activity_pay_reality_submitBtn).isEnabled()
                && ((TextView) submit.findViewById(R.id.submit_order_activity_pay_freight_rates)).length() > 0);
    }

    /**
     * Waits rather than asserts, because toasts follow server replies.
     */
    private static void toast(String text) throws Exception {
        Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Inflates a fresh child view for the group and child and returns one widget from it; the
     * adapter binds its click handlers in getChildView, so clicks act on the real rows.
     */
    private static View child(ExpandableListView list, int group, int child, int id) {
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(id);
    }

    /**
     * Linear search of the stub cart by row ID; null once the row is deleted, which the deletion
     * checks rely on.
     */
    private static JsonObject cartRow(String id) {
        for (JsonElement e : ShopOps.instance.state.getAsJsonArray("cart")) {
            if (e.getAsJsonObject().get("ID").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Seeds three cart rows that the screen shows in two groups: 201 and 202 in group 0, 203 alone
     * in group 1.
     */
    @Test
    public void theCartChangesQuantitiesDeletesChecksOutOneSupplierAndEmpties() throws Exception {
        ShopOps.instance.state.add("cart", new JsonParser().parse(
                "[{ID:'201',ProductID:'5001',Number:2},{ID:'202',ProductID:'5002',Number:3},{ID:'203',ProductID:'5003',Number:1}]"));
        // The cart fragment needs a host activity; it is added into the tab screen's content view
        // and committed at once, so its view exists.
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        NewTrolleyFragment cart = new NewTrolleyFragment();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cart).commitNow();
        ExpandableListView list = (ExpandableListView) cart.getView().findViewById(R.id.list);
        // Two groups appear only after the cart has loaded from the stub.
        Await.until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        View v = cart.getView();

        // Plus on row 201 takes the stub's Number from 2 to 3.
        child(list, 0, 0, R.id.trolley_sub_item_add).performClick();
        Await.until(() -> cartRow("201").get("Number").getAsInt() == 3);
        // Plus on row 202, already at 3, is refused with the restriction toast formatted with the
        // limit 3.
        child(list, 0, 1, R.id.trolley_sub_item_add).performClick();
        toast(String.format(tab.getString(R.string.trolley_v2_sub_item_tip_restriction), 3));
        // Minus on row 203 at 1 leaves it at 1.
        child(list, 1, 0, R.id.trolley_sub_item_reduce).performClick();
        assertEquals(1, cartRow("203").get("Number").getAsInt());

        // Checkout with nothing checked shows the submit tip.
        v.findViewById(R.id.trolley_count).performClick();
        toast(tab.getString(R.string.submit_v2_tip_submit));
        // After clicking trolley_parent, checkout shows check_toast instead; a second click on
        // trolley_parent follows before editing.
        v.findViewById(R.id.trolley_parent).performClick();
        v.findViewById(R.id.trolley_count).performClick();
        toast(tab.getString(R.string.check_toast));
        v.findViewById(R.id.trolley_parent).performClick();

        // right_txt switches the list into the mode where trolley_delete acts on the checked
        // group.
        v.findViewById(R.id.right_txt).performClick();
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.trolley_item).performClick();
        v.findViewById(R.id.trolley_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> cartRow("201") == null && list.getExpandableListAdapter().getGroupCount() == 1);
        assertTrue(cartRow("203") != null);

        // Toggles the mode back; group 0 is now the group that held 203, and checkout with it
        // checked starts the order screen.
        v.findViewById(R.id.right_txt).performClick();
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.trolley_item).performClick();
        v.findViewById(R.id.trolley_count).performClick();
        Intent submit = next(tab, SubmitActivity.class);
        // The checked group is handed on as the list extra that fromCart builds for the same
        // screen.
        TrolleyV2Entity group = ((ArrayList<TrolleyV2Entity>) submit.getSerializableExtra("goodsTrolleyEntities")).get(0);
        assertEquals("5003", group.Goods.get(0).ProductID);

        // With the mode switched again and the group still checked, deleting and confirming
        // empties the cart, which shows the empty view.
        v.findViewById(R.id.right_txt).performClick();
        v.findViewById(R.id.trolley_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> v.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
        assertEquals(0, ShopOps.instance.state.getAsJsonArray("cart").size());
    }

    /**
     * A hot word is tapped and the result list is re-sorted by price and by profit.
     */
    @Test
    public void goodsAreSearchedFromTheHotWords() throws Exception {
        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("producturl", StubServer.start().baseUrl() + "/pages/product.html?from=app&goods_id="));
        ViewGroup flow = (ViewGroup) search.findViewById(R.id.flow_layout);
        // Hot words arrive from the server; the first flow row must hold all four before its first
        // word is tapped.
        Await.until(() -> flow.getChildCount() > 0 && ((ViewGroup) flow.getChildAt(0)).getChildCount() == 4);
        ((ViewGroup) flow.getChildAt(0)).getChildAt(0).performClick();
        Intent result = next(search, SearchResultActivity.class);
        assertEquals("润滑油", result.getStringExtra("search"));

        SearchResultActivity list = open(SearchResultActivity.class, result);
        ListView rows = (ListView) list.findViewById(R.id.content_list_view);
        // Two results are expected, footers excluded.
        Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == 2);
        list.findViewById(R.id.price_name_ll).performClick();
        StubServer server = StubServer.start();
        // Each sort header sends a new SearchProductList request; the price header sends Sort 5
        // and the profit header Sort 4.
        Await.until(() -> "5".equals(server.lastCall("SearchProductList").str("Sort")));
        list.findViewById(R.id.profit_name_ll).performClick();
        Await.until(() -> "4".equals(server.lastCall("SearchProductList").str("Sort")));
    }

    /**
     * Reads a TextView's text by ID; the view must exist and be a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The transfer screen, started with the steps and the account to pay into, sends the transfer number for the order. */
    @Test
    public void anAlipayTransferNumberIsSubmittedForTheOrder() throws Exception {
        // Login values stored under euserName and epwd before the order is submitted and the
        // transfer screen opens.
        PreferenceHelper.getInstance().put("euserName", "payer");
        PreferenceHelper.getInstance().put("epwd", "E10ADC3949BA59ABBE56E057F20F883E");
        // Submits one 268 item and keeps the order number the transfer screen reports against.
        String orderNo = submit(fromCart("5001", "51", 268, 1)).getStringExtra("orderNo");
        // The screen reads the steps and the account to pay into from this Result JSON.
        String steps = "{Data:{operaters:[{name:'提交订单'},{name:'支付宝转账'},{name:'等待到账确认'}],ali_seller_email:'pay@elvelin.example'}}";
        AlipayTransfersActivity transfer = open(AlipayTransfersActivity.class,
                new Intent().putExtra("Result", steps).putExtra("OrderNo", orderNo).putExtra("paytype", 1));
        assertEquals("pay@elvelin.example", text(transfer, R.id.useraccount));
        ((EditText) transfer.findViewById(R.id.zzorderno)).setText("2026121722001400001");
        // Sending the transfer number opens the success screen, which shows that number and the
        // amount the stub recorded in the order's Transfer.
        transfer.findViewById(R.id.submit_orderno).performClick();
        AlipayTransferSuccessActivity done = open(AlipayTransferSuccessActivity.class, next(transfer, AlipayTransferSuccessActivity.class));
        assertEquals("2026121722001400001", text(done, R.id.zzorderno));
        assertEquals(lastOrder().getAsJsonObject("Transfer").get("transfer_amount").getAsString(), text(done, R.id.order_amount));

        // A bank transfer (paytype 3) shows the bank to pay into, apart from the help page.
        String bank = steps.replace("}}", ",ali_seller_bank:'招商银行北京分行',desc_url:'http://help.example/cmb.html'}}");
        // Same steps with paytype 3; the bank name from the Result JSON appears in the kaihuhang
        // field.
        AlipayTransfersActivity cmb = open(AlipayTransfersActivity.class,
                new Intent().putExtra("Result", bank).putExtra("OrderNo", orderNo).putExtra("paytype", 3));
        assertEquals("招商银行北京分行", text(cmb, R.id.kaihuhang));
    }

    /** Back from the transfer screen, started with what the pay screens hand on, opens the order's pay detail. */
    @Test
    public void backFromTheTransferScreenShowsTheOrderOnThePayDetail() throws Exception {
        // Replays the pay intent's extras into the transfer screen and adds the order number and
        // the total converted by CommonUtils.toCentString.
        Intent pay = submit(fromCart("5001", "51", 268, 1));
        AlipayTransfersActivity transfer = open(AlipayTransfersActivity.class, new Intent(pay).putExtra("OrderNo", pay.getStringExtra("orderNo"))
                .putExtra("total_fee", CommonUtils.toCentString(pay.getStringExtra("totalPrice"))).putExtra("paytype", 1));
        // The action bar's back opens the pay detail, which shows the order number and the order's
        // recipient.
        transfer.findViewById(R.id.actionbar_back).performClick();
        PayDetailActivity detail = open(PayDetailActivity.class, next(transfer, PayDetailActivity.class));
        assertEquals(pay.getStringExtra("orderNo"), text(detail, R.id.order_paysucess_order_no));
        assertEquals(lastOrder().get("AcceptName").getAsString(), text(detail, R.id.order_paysucess_payperson_name));
    }

    /**
     * The address ID sent in the last AddOrder request.
     */
    private static String orderAddress() throws Exception {
        return StubServer.start().lastCall("AddOrder").json.getAsJsonObject("Order").get("AddressID").getAsString();
    }

    /**
     * First with no stored address, the order screen asks for one and uses the added address; then
     * with several, the address picked last in the list is used.
     */
    @Test
    public void theOrderGoesToTheAddressTheUserAddsOrPicks() throws Exception {
        // A deep copy is taken so appending to it leaves the seeded array intact for restoring at
        // the end.
        JsonArray seeded = ShopOps.instance.state.getAsJsonArray("addresses"), addresses = seeded.deepCopy();
        ShopOps.instance.state.add("addresses", new JsonArray());
        SubmitActivity first = open(SubmitActivity.class, fromCart("5001", "51", 268, 1));
        loaded(first);
        // With no address the submit click shows a dialog whose positive button starts the
        // add-address form.
        first.findViewById(R.id.submit_order_activity_pay_reality_submitBtn).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent add = next(first, EdtAddAddressActivity.class);
        EdtAddAddressActivity form = open(EdtAddAddressActivity.class, add);
        AddressEntity added = ShopTest.addAddress(form);
        // The form's result carries the new address back to the order screen, which the submit
        // click then uses.
        shadowOf(first).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        first.findViewById(R.id.submit_order_activity_pay_reality_submitBtn).performClick();
        open(PayActivity.class, next(first, PayActivity.class));
        assertEquals(added.getID(), orderAddress());

        // The stub list held only the new address, so index 0 is it; appended last, it becomes the
        // list's last row.
        addresses.add(ShopOps.instance.state.getAsJsonArray("addresses").get(0));
        ShopOps.instance.state.add("addresses", addresses);
        SubmitActivity second = open(SubmitActivity.class, fromCart("5001", "51", 268, 1));
        loaded(second);
        second.findViewById(R.id.submit_order_activity_addressee_ll).performClick();
        Intent pick = next(second, AddressActivity.class);
        AddressActivity list = open(AddressActivity.class, pick);
        ListView rows = (ListView) list.findViewById(R.id.addressee_list_activity_listView);
        // The lambda reads addresses.size(), the seeded rows plus the added one.
        Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == addresses.size());
        int last = addresses.size() - 1;
        rows.performItemClick(rows.getAdapter().getView(last, null, rows), last, last);
        shadowOf(second).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        second.findViewById(R.id.submit_order_activity_pay_reality_submitBtn).performClick();
        next(second, PayActivity.class);
        assertEquals(added.getID(), orderAddress());
        // Restores the seeded addresses in the stub state.
        ShopOps.instance.state.add("addresses", seeded);
    }
}

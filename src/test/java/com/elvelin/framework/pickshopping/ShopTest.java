/*
 * Robolectric tests for the address, coupon, pickup-point, goods-buy and add-to-cart screens, run
 * against the same stub server as the checkout tests. Each test builds a screen with open, waits
 * with Await.until for data the stub supplies, then checks what the screen shows or what the
 * stub's ShopOps state now holds. The package-level helpers type, enterCode and addAddress fill
 * the address forms, and ShopCheckoutTest calls addAddress to add an address mid-checkout. setUp
 * starts the stub and saves a session user with an organ ID but stores no login account.
 */
package com.elvelin.framework.pickshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.activity.HomeScreensTest;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.entry.MerchandiseEntity;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.pickshopping.ui.AddGoodsTrolleyActivity;
import com.elvelin.framework.pickshopping.ui.NewGoodsBuy;
import com.elvelin.framework.pickshopping.ui.PickShoppingPutawayDetailActivity;
import com.elvelin.framework.pickshopping.ui.SubmitOrderActivity;
import com.elvelin.framework.pickshopping.ui.AddressActivity;
import com.elvelin.framework.pickshopping.ui.EdtAddAddressActivity;
import com.elvelin.framework.pickshopping.ui.EdtAddressActivity;
import com.elvelin.framework.pickshopping.ui.SubmitOrderCouponActivity;
import com.elvelin.framework.pickshopping.ui.SubmitSinceActivity;
import com.elvelin.framework.service.GetUrlSerice;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserSessionStore;
import com.elvelin.vip.logistics.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.Await;
import stubserver.ShopOps;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Runs before each test so the stub is up and a session user exists before any screen loads.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        UserEntity user = new UserEntity();
        user.OrganID = "O100";
        UserSessionStore.saveUser(user);
    }

    /** The coupon screen for an order total, on the given tab. */
    private static ListView couponList(String total, int tab) throws Exception {
        SubmitOrderCouponActivity a = open(SubmitOrderCouponActivity.class, new Intent().putExtra("totalPrice", total));
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = a.getSupportFragmentManager().getFragments().get(tab);
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /**
     * Data rows only: footer views count toward the adapter's total.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Copies only the extras into an intent aimed at the screen; setup() resumes it so its views
     * exist on return.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for the code, waits for the server to send it and types it in. */
    static void enterCode(Activity a) throws Exception {
        // Cleared first so the wait cannot pass on a code left from an earlier request; the stub
        // sets it when the code is requested.
        ShopOps.instance.validCode = null;
        a.findViewById(R.id.addaddress_getcode_btn).performClick();
        Await.until(() -> ShopOps.instance.validCode != null);
        type(a, R.id.addaddress_editcode, ShopOps.instance.validCode);
    }

    /** Fills in and sends the new-address form; returns the address it hands back. */
    static AddressEntity addAddress(EdtAddAddressActivity a) throws Exception {
        // Fills the name and phone; the province row opens a dialog whose positive button accepts
        // the default choice.
        type(a, R.id.edt_address_activity_addressee_nameEv, "李四");
        type(a, R.id.edt_address_activity_addressee_phoneEv, "13912345678");
        a.findViewById(R.id.edt_address_activity_address_province).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        type(a, R.id.edt_address_activity_addressee_detailadressEv, "中关村大街27号");
        enterCode(a);
        a.findViewById(R.id.edt_address_activity_addressee_submitBtn).performClick();
        // The form finishes only after the stub accepts the address; its result intent holds the
        // saved entity with the server-assigned ID.
        Await.until(a::isFinishing);
        return (AddressEntity) shadowOf(a).getResultIntent().getSerializableExtra("AddressEntity");
    }

    /**
     * Reads a live row of the stub's address array, so later reads see the screens' edits.
     */
    private static JsonObject address(int i) {
        return ShopOps.instance.state.getAsJsonArray("addresses").get(i).getAsJsonObject();
    }

    @Test
    public void selfPickupPointsAreListed() throws Exception {
        SubmitSinceActivity a = open(SubmitSinceActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.submit_list);
        // The stub supplies two pickup points; the first row shows its full address joined into
        // one string.
        Await.until(() -> list.getAdapter().getCount() == 2);
        TextView address = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.adress);
        assertEquals("北京市北京市东城区东直门大街8号", address.getText().toString());
    }

    /** The available tab asks the server for the coupons the order total meets and shows what it gets; the
     *  unavailable tab sorts out of all coupons those whose meet amount the total does not reach. */
    @Test
    public void couponsAreSplitByWhatTheOrderTotalMeets() throws Exception {
        // Marks every stub coupon unused, so coupons used by earlier orders still count on both
        // tabs.
        for (JsonElement c : ShopOps.instance.state.getAsJsonArray("coupons")) c.getAsJsonObject().addProperty("used", false);
        // For an order total of 300 the available tab is filled from the server's reply.
        ListView usable = couponList("300", 0);
        Await.until(() -> rows(usable) > 0);
        StubServer.Call asked = null;
        // Iterates the recorded calls while holding the list's lock and keeps the last
        // get_order_coupons request.
        synchronized (StubServer.start().calls) {
            for (StubServer.Call call : StubServer.start().calls) {
                if ("get_order_coupons".equals(call.str("ActivityAction"))) asked = call;
            }
        }
        // The coupon request must carry the order total as its amount.
        assertEquals("300", asked.str("amount"));
        // The first available coupon's meet amount is shown formatted to two decimals, 200.00,
        // below the total of 300.
        assertEquals("满200.00使用", ((TextView) usable.getAdapter().getView(0, null, usable)
                .findViewById(R.id.new_submit_oreder_coupon_item_coupon_meet_amount)).getText().toString());
        ListView unusable = couponList("300", 1);
        // The unavailable tab filters all coupons against the total of 300 and finds two.
        Await.until(() -> rows(unusable) == 2);
    }

    @Test
    public void anAddressIsAddedFromTheAddressList() throws Exception {
        // The stub starts with one address, so the list shows one row.
        AddressActivity list = open(AddressActivity.class, null);
        ListView rows = (ListView) list.findViewById(R.id.addressee_list_activity_listView);
        Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The add button starts the add form; Robolectric does not launch it, so the form is
        // opened separately.
        list.findViewById(R.id.addressee_list_activity_button).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(EdtAddAddressActivity.class.getName(), add.getComponent().getClassName());

        AddressEntity added = addAddress(open(EdtAddAddressActivity.class, null));
        // The new address is the stub's last row, and its ID matches the entity the form returned.
        JsonObject row = address(ShopOps.instance.state.getAsJsonArray("addresses").size() - 1);
        assertEquals(row.get("ID").getAsString(), added.getID());
        assertEquals("李四", row.get("AcceptName").getAsString());
        assertEquals("中关村大街27号", row.get("Address").getAsString());
    }

    @Test
    public void anAddressIsEditedWithTheCodeSentToThePhone() throws Exception {
        AddressActivity list = open(AddressActivity.class, null);
        ListView rows = (ListView) list.findViewById(R.id.addressee_list_activity_listView);
        Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 1);
        // Row 0's edit button starts the edit screen with that address.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.addressee_list_activity_item_name_onseller_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        EdtAddressActivity a = open(EdtAddressActivity.class, edit);
        type(a, R.id.edt_address_activity_addressee_nameEv, "张三丰");
        type(a, R.id.edt_address_activity_addressee_phoneEv, "13800000009");
        // A wrong code is refused with a toast and the address stays unchanged; after the real
        // code the screen finishes.
        type(a, R.id.addaddress_editcode, "000000");
        a.findViewById(R.id.edt_address_activity_addressee_submitBtn).performClick();
        Await.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        enterCode(a);
        a.findViewById(R.id.edt_address_activity_addressee_submitBtn).performClick();
        Await.until(a::isFinishing);
        // The stub's row 0 holds the edited name and phone.
        assertEquals("张三丰", address(0).get("AcceptName").getAsString());
        assertEquals("13800000009", address(0).get("Mobile").getAsString());
        assertEquals("110101", address(0).get("Area").getAsString());
    }

    /**
     * The entity the goods screens start with: goods 55, its flags given as strings, and the
     * product page address built from the stub's base URL.
     */
    private static Intent brakePads() throws Exception {
        MerchandiseEntity goods = new MerchandiseEntity();
        goods.setGoods_id("55");
        goods.setShopTitle("陶瓷刹车片");
        goods.setIs_xg("0");
        goods.setIs_virtual("0");
        goods.setOnseller("false");
        return new Intent().putExtra("MerchandiseEntity", goods).putExtra("producturl", StubServer.start().baseUrl() + "/pages/product.html?from=app&goods_id=");
    }

    /** Waits for the goods' spec row, then picks its value at the index. */
    private static void pickSpec(Activity a, int rowsId, int index) throws Exception {
        // The goods have one spec row, loaded from the server; its values sit in a radio group,
        // where index 1 must be the second value.
        LinearLayout rows = (LinearLayout) a.findViewById(rowsId);
        Await.until(() -> rows.getChildCount() == 1);
        ViewGroup values = (ViewGroup) rows.getChildAt(0).findViewById(R.id.new_goodsbuy_item_flowRadioGroup);
        assertEquals("后轮", ((TextView) values.getChildAt(1)).getText().toString());
        values.getChildAt(index).performClick();
    }

    @Test
    public void goodsAreBoughtInTheChosenSpecAtItsPrice() throws Exception {
        // Choosing spec value 1 sets the unit price to 150.00 and maps goods 55 to product 5006.
        NewGoodsBuy buy = open(NewGoodsBuy.class, brakePads());
        pickSpec(buy, R.id.goos_buy_activity_addsku_ll, 1);
        assertEquals("150.00", ((TextView) buy.findViewById(R.id.goos_buy_activity_unit_price)).getText().toString());
        buy.findViewById(R.id.goos_buy_activity_sureBtn).performClick();
        Intent submit = shadowOf(buy).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), submit.getComponent().getClassName());
        GoodsTrolleyEntity goods = ((java.util.ArrayList<GoodsTrolleyEntity>) submit.getSerializableExtra("goodsTrolleyEntities")).get(0);
        assertEquals("5006", goods.getProducts_id());
        // One unit is ordered, so the total equals the unit price, "150.00".
        assertEquals("150.00", submit.getStringExtra("totalprice"));
    }

    /** The addresses the app stores from GetConfigKey: the goods' introduction shows the goods, the shop address its shop. */
    @Test
    public void theConfiguredAddressesShowTheGoodsAndTheShopTheyName() throws Exception {
        // Starts the config service once for each address action; each run stores its address in
        // preferences.
        for (String action : new String[]{"PRODUCTBASEURL", "SHOPURL"}) {
            Intent get = new Intent().putExtra("action", "com.elvelin.vip.logistics.ACTION_GET_" + action);
            Robolectric.buildService(GetUrlSerice.class, get).create().startCommand(0, 1);
        }
        SharedPreferences prefs = PreferenceHelper.getInstance().getPreferences();
        // Both preference keys are written after the server replies, hence the wait.
        Await.until(() -> prefs.contains("produbasecturl") && prefs.contains("shopurl"));
        // The goods screen uses the stored product address as its producturl; the introduction row
        // opens the detail screen's web view.
        NewGoodsBuy buy = open(NewGoodsBuy.class, brakePads().putExtra("producturl", prefs.getString("produbasecturl", null)));
        buy.findViewById(R.id.goos_buy_activity_introduce_rl).performClick();
        Intent intro = shadowOf(buy).getNextStartedActivity();
        WebView web = (WebView) Robolectric.buildActivity(PickShoppingPutawayDetailActivity.class, intro).setup().get()
                .findViewById(R.id.pickshopping_putaway_detail_webView);
        // HomeScreensTest.page reads the page at the loaded URL; it must name the goods, show the
        // 150.00 price and the brand text checked here.
        String goods = HomeScreensTest.page(shadowOf(web).getLastLoadedUrl());
        assertTrue(goods.contains("陶瓷刹车片") && goods.contains("150.00") && goods.contains("上海轮胎"));
        assertTrue(HomeScreensTest.page(prefs.getString("shopurl", null)).contains("伊维林商城自营"));
    }

    @Test
    public void goodsAreAddedToTheCartInTheChosenSpec() throws Exception {
        // Adding with spec value 0 puts product 5005 into the stub cart.
        AddGoodsTrolleyActivity add = open(AddGoodsTrolleyActivity.class, brakePads());
        pickSpec(add, R.id.goos_add_trolley_activity_addsku_ll, 0);
        add.findViewById(R.id.goos_add_trolley_activity_sureBtn).performClick();
        // The screen finishes and then toasts the success text.
        Await.until(add::isFinishing);
        Await.until(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        int inCart = 0;
        // Takes the Number of the last cart row for product 5005, or 0 if none.
        for (JsonElement e : ShopOps.instance.state.getAsJsonArray("cart")) {
            if ("5005".equals(e.getAsJsonObject().get("ProductID").getAsString())) inCart = e.getAsJsonObject().get("Number").getAsInt();
        }
        assertEquals(1, inCart);
    }
}

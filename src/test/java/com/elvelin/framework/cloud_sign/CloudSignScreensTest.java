/*
 * Robolectric tests that drive the cloud-sign screens end to end against a stub server started
 * before each test. Each test stores a login account in preferences, builds the screens, clicks
 * views and runs the main looper. Robolectric only records the activities a screen starts, so the
 * tests take each recorded intent and build the next screen from it themselves. Await.until waits
 * for asynchronous outcomes such as server replies, dialogs and toasts. Assertions check toasts,
 * view state and the calls the stub server recorded by method name, fields and headers.
 */
package com.elvelin.framework.cloud_sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.org.bjca.ocr.core.LiveActivity;
import cn.org.bjca.ocr.core.LivenessConfig;
import cn.org.bjca.signet.helper.bean.EnterPriseImage;
import cn.org.bjca.signet.SignetJobsTest;
import cn.org.bjca.signet.main.MSSPMainActivity;
import cn.org.bjca.signet.sdk.SignetSDKInstance;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderSampleFragment5;
import com.elvelin.framework.cloud_sign.Bean.CloudSignAuthListRes;
import com.elvelin.framework.myself.activity.MySetActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.widget.NumIputKeyBoard;
import com.elvelin.vip.logistics.R;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Await;
import stubserver.CloudSignOps;
import stubserver.SignetOps;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CloudSignScreensTest {

    /**
     * Started in setUp; tests read its recorded calls through lastCall and the calls list.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so screens that check phone state, camera or storage permission go on
        // without a runtime prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh CameraInfo keeps its default facing, so index 0 acts as the back camera and
        // index 1, set here, as the only front camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * Stores the account under the preference key the screens read; later assertions match it
     * against the Account header of server calls.
     */
    private static void login(String account) {
        PreferenceHelper.getInstance().put("Account_Login", account);
    }

    /**
     * Peeking first lets the wait leave the queue alone; getNextStartedActivity then removes the
     * intent, so a second call returns the one started after it.
     */
    private static Intent nextStarted(Activity activity) throws Exception {
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the live check the screen started: the face SDK refuses the licence. */
    private static void runLiveCheck(Activity caller) throws Exception {
        // The screen must have started the live screen already; the class check fails the test if
        // it started something else.
        Intent live = nextStarted(caller);
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // The full lifecycle, including postCreate, runs up to visible so the live screen reaches
        // its licence check.
        Robolectric.buildActivity(LiveActivity.class, live).create().start().postCreate(null).resume().visible();
        // Waits for the toast the live screen shows when the face SDK refuses the licence.
        Await.until(() -> "活体检测失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void pick(int index) throws Exception {
        // Waits for an AlertDialog that is showing, since list dialogs open after posted work or a
        // server reply.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // A fresh row view from the adapter is clicked, with the index used as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // Runs posted work so the dismissal, and any dialog the choice opens next, happen before
        // the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(NumIputKeyBoard keys, String digits) {
        // Index n holds the key for digit n, so textView10 stands for 0: "70" clicks textView7,
        // then textView10.
        int[] ids = {R.id.textView10, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5,
                R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9};
        for (char c : digits.toCharArray()) {
            // Only digits and '.' are expected; '.' maps to the dot key and each digit to its slot
            // in ids.
            keys.findViewById(c == '.' ? R.id.dot : ids[c - '0']).performClick();
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signing a PDF checks the state, finds no local certificate and runs the live check, which stops at the licence. */
    @Test
    public void signingAPdfStopsAtTheLiveCheckLicence() throws Exception {
        login("buyer01");
        // The path names no real file, so the screen has no document to show; only the signing
        // flow is exercised.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudSignPdfActivity.class)
                .putExtra("data", "/nonexistent.pdf").putExtra("title", "授权函件").putExtra("orderNo", "O1001").putExtra("signType", 1);
        CloudSignPdfActivity pdf = Robolectric.buildActivity(CloudSignPdfActivity.class, intent).setup().get();
        click(pdf, R.id.action);

        runLiveCheck(pdf);
        // The auth-info lookup was made, yet the client face-check method was never called before
        // the live check.
        assertNotNull(server.lastCall("FJ_GetAuthInfoMSSPID"));
        assertEquals(null, server.lastCall("Yqz_CheckClientRLSB"));
    }

    /** Signing an order's receipt with the certificate on this device and its PIN: the order leaves the to-sign list and its receipt opens signed. */
    @Test
    public void signingAnOrdersReceiptTakesItOffTheToSignList() throws Exception {
        login("signer");
        OrderManagerDetailActivity detail = Robolectric.buildActivity(OrderManagerDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderManagerDetailActivity.class).putExtra("order_no", "DH000500")).setup().get();
        // The sign button shows only once the order detail has loaded.
        Await.until(() -> detail.findViewById(R.id.linear_gopay).getVisibility() == View.VISIBLE);
        click(detail, R.id.linear_gopay);
        Intent document = nextStarted(detail);
        // Clears what is left on the detail's queue, so only the activity started by the later
        // click on the reopened screen counts.
        shadowOf(detail).clearNextStartedActivities();
        CloudSignPdfActivity pdf = Robolectric.buildActivity(CloudSignPdfActivity.class, document).setup().get();
        assertTrue(text(pdf).contains("Order: DH000500"));
        // Putting a certificate on the device first makes the action start the signing module for
        // a result instead of the live check.
        registerWithTheSigningModule(pdf, "PER_20001002");
        click(pdf, R.id.action);
        Await.until(() -> shadowOf(pdf).peekNextStartedActivityForResult() != null);
        Intent signing = shadowOf(pdf).getNextStartedActivityForResult().intent;
        ActivityController<MSSPMainActivity> main = Robolectric.buildActivity(MSSPMainActivity.class, signing).setup();
        // Gives the signing screen window focus before the PIN is typed.
        main.windowFocusChanged(true);
        SignetJobsTest.typePin("246810");
        Await.until(() -> main.get().isFinishing());
        // Robolectric does not return results by itself, so the module's result code and intent
        // are handed back to the PDF screen.
        shadowOf(pdf).receiveResult(signing, shadowOf(main.get()).getResultCode(), shadowOf(main.get()).getResultIntent());
        Await.until(pdf::isFinishing);
        assertEquals("签收成功", ShadowToast.getTextOfLatestToast());

        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        // The to-sign list is the OrderSampleFragment5 among the tab fragments; its empty view
        // showing means no orders are left to sign.
        View toSign = tabs.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrderSampleFragment5).findFirst().get().getView();
        Await.until(() -> toSign.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);

        // The same order reopened, so its receipt now comes from the server after signing.
        OrderManagerDetailActivity signed = Robolectric.buildActivity(OrderManagerDetailActivity.class, detail.getIntent()).setup().get();
        Await.until(() -> signed.findViewById(R.id.linear_gopay).getVisibility() == View.VISIBLE);
        shadowOf(signed).clearNextStartedActivities();
        click(signed, R.id.linear_gopay);
        // The signed receipt's text must differ from the one shown before signing.
        assertNotEquals(text(pdf), text(openPdf(signed, PdfActivity.class)));
    }

    /** Apply: the form's checks in order, then the application and both card photos go up and the live check runs. */
    @Test
    public void applyChecksTheFormThenSubmitsAndRunsTheLiveCheck() throws Exception {
        login("newbuyer");
        ApplyCloudSignActivity apply = Robolectric.buildActivity(ApplyCloudSignActivity.class).setup().get();
        // Waits for the form's load request so the first click checks the loaded form.
        Await.until(() -> server.lastCall("Yqz_ClientInfo_SQ") != null);
        click(apply, R.id.action);
        // An empty form fails first, with the incomplete-information toast.
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

        fillApplication(apply);
        // The place is picked in two dialogs, and the field shows both picks joined.
        assertEquals("河北省石家庄市", ((TextView) apply.findViewById(R.id.bank_loc)).getText().toString());
        click(apply, R.id.action);
        // With the fields filled, missing card photos fail next.
        assertEquals("请拍照完整证件照片", ShadowToast.getTextOfLatestToast());

        photograph(apply);
        click(apply, R.id.action);
        // With photos in, the unchecked protocol box fails last; its text comes from the protocol
        // string resource.
        assertEquals("需同意" + apply.getString(R.string.cloud_sign_apply_protocal) + "才能继续", ShadowToast.getTextOfLatestToast());

        ((CheckBox) apply.findViewById(R.id.cb)).setChecked(true);
        click(apply, R.id.action);
        runLiveCheck(apply);
        // The bank picked at index 1 goes up as corbankname in the application call.
        assertEquals("中国建设银行", server.lastCall("Yqz_AddClientInfo").str("corbankname"));
        // One card upload per side for this account, two in all.
        assertEquals(2, server.calls.stream().filter(c -> "Yqz_AddClientCart".equals(c.name) && "newbuyer".equals(c.header("Account"))).count());
    }

    /** The apply form, prefilled with the server's card pictures and with its bank list open, survives being recreated. */
    @Test
    public void applyFormWithTheServersCardPicturesSurvivesRecreation() throws Exception {
        login("buyer01");
        ActivityController<ApplyCloudSignActivity> apply = Robolectric.buildActivity(ApplyCloudSignActivity.class).setup();
        // Waits until the server's data has filled the form.
        Await.until(() -> "张三".equals(((TextView) apply.get().findViewById(R.id.name)).getText().toString()));
        click(apply.get(), R.id.bank_tab);
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Recreated while the bank list dialog shows; the test has no assertion and passes if
        // recreating and idling throw nothing.
        apply.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The application form filled in, the bank and its place picked from their lists. */
    private static void fillApplication(ApplyCloudSignActivity apply) throws Exception {
        // Six values fill name, ID, phone, enterprise, organisation code and bank card, in that
        // order.
        fill(apply, "赵六", "110101198001011111", "13800000003", "新物流有限公司", "91110000MA00000009", "6222020000000009");
        click(apply, R.id.bank_tab);
        // The bank at index 1; the place tab then opens one list, and the first pick opens a
        // second, where index 0 is picked.
        pick(1);
        click(apply, R.id.bank_loc_tab);
        pick(1);
        pick(0);
    }

    /** Both sides of the ID card through the capture screen. */
    private static void photograph(ApplyCloudSignActivity apply) throws Exception {
        // Slot 0 is the card's front image view, slot 1 the back.
        for (int slot = 0; slot < 2; slot++) {
            click(apply, slot == 0 ? R.id.image : R.id.image2);
            // The click must already have started the capture screen for a result, since click
            // idles the looper.
            Intent capture = shadowOf(apply).getNextStartedActivityForResult().intent;
            // The capture result carries the path of a file written by photo, under the "data"
            // extra.
            shadowOf(apply).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo(apply, slot).getPath()));
        }
        // Clears the leftover capture intents so later nextStarted calls see only what the action
        // starts.
        shadowOf(apply).clearNextStartedActivities();
    }

    /** Validation of a new application: the SMS code is sent, the amount transferred and the register code it got are checked, then activation opens. */
    @Test
    public void aNewApplicantPassesValidationWithItsTransferAndCode() throws Exception {
        login("forgetful");
        ApplyCloudSignActivity apply = Robolectric.buildActivity(ApplyCloudSignActivity.class).setup().get();
        fillApplication(apply);
        photograph(apply);
        ((CheckBox) apply.findViewById(R.id.cb)).setChecked(true);
        click(apply, R.id.action);
        runLiveCheck(apply);
        // Element 0 is the amount the stub server says was transferred, element 1 the register
        // code; the code has more than five characters.
        String[] transfer = CloudSignOps.instance.transfer("forgetful");

        ActiveCloudSignValidationActivity validation = Robolectric.buildActivity(ActiveCloudSignValidationActivity.class).setup().get();
        click(validation, R.id.action);
        // The send button's text changes once the SMS code request has gone out.
        Await.until(() -> !"发送验证码".equals(((TextView) validation.findViewById(R.id.action)).getText().toString()));

        NumIputKeyBoard keys = validation.findViewById(R.id.inputer);
        click(validation, R.id.textView1);
        type(keys, CloudSignOps.instance.smsCode("forgetful"));
        click(validation, R.id.amount);
        type(keys, transfer[0]);
        click(validation, R.id.code);
        // Only the first five characters of the code are typed.
        type(keys, transfer[1].substring(0, 5));
        click(validation, R.id.next);
        // The incomplete code stops the check on the screen: no money-check call reaches the
        // server.
        assertEquals(null, server.lastCall("Yqz_ClientBankCheckMoney"));

        // Typing the rest completes the code, and the next click opens the activation form.
        type(keys, transfer[1].substring(5));
        click(validation, R.id.next);
        Intent next = nextStarted(validation);
        assertEquals(ActiveCloudSignInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The PDF a screen offers, opened in the app (the first choice): the viewer it starts on the downloaded file. */
    public static <T extends PdfActivity> T openPdf(Activity from, Class<T> viewer) throws Exception {
        // The PDF choice arrives as an AlertDialog; its positive button is the in-app choice.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent open = nextStarted(from);
        assertEquals(viewer.getName(), open.getComponent().getClassName());
        // The viewer is built from the intent the screen started, so its "data" extra points at
        // the downloaded file.
        return Robolectric.buildActivity(viewer, open).setup().get();
    }

    /** The text of the PDF a viewer shows (the host has no PDF renderer: the screen itself says it cannot open it). */
    public static String text(PdfActivity viewer) throws Exception {
        // Reads the file path from the viewer's "data" extra; try-with-resources closes the
        // document even when extraction throws.
        try (PDDocument pdf = Loader.loadPDF(new File(viewer.getIntent().getStringExtra("data")))) {
            return new PDFTextStripper().getText(pdf);
        }
    }

    /** Sub-accounts: the list shows the authorised person, his authorisation letter opens, a confirmed delete reloads the list. */
    @Test
    public void authListShowsAndDeletesSubAccounts() throws Exception {
        login("buyer01");
        CloudSignAuthManageActivity manage = Robolectric.buildActivity(CloudSignAuthManageActivity.class).setup().get();
        ListView list = manage.findViewById(R.id.lv);
        // View type 1 marks a real sub-account row; type 0 is what the list shows when it has
        // none.
        Await.until(() -> list.getAdapter().getItemViewType(0) == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王五", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // The row's PDF button opens the choice dialog that openPdf answers.
        row.findViewById(R.id.pdf).performClick();
        PdfActivity letter = openPdf(manage, PdfActivity.class);
        assertEquals("授权函件", ((TextView) letter.findViewById(R.id.title)).getText().toString());
        assertTrue(text(letter).contains("mobile 13800000002"));

        row.findViewById(R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        int shown = list.getAdapter().getCount();
        // Waits for the delete call and a reload: with 3 rows shown it waits for 2; with 1 shown
        // the count stays 1 and the first row must be the type-0 empty row or name someone else.
        Await.until(() -> server.lastCall("FJ_DelAuthInfo") != null && list.getAdapter().getCount() == (shown == 1 ? 1 : shown - 1)
                && (list.getAdapter().getItemViewType(0) == 0 || !"王五".equals(((CloudSignAuthListRes.Auth) list.getAdapter().getItem(0)).AuthName)));
        // The delete goes up keyed by the sub-account's phone.
        assertEquals("13800000002", server.lastCall("FJ_DelAuthInfo").str("AuthPhone"));
    }

    /**
     * A sub-account activates itself from the me tab: its form shows what it was authorised with, photos too, then the live
     * check stops at the licence; behind it, its face goes up, the signing module registers it and it is activated.
     */
    @Test
    public void subAccountActivatesItselfFromTheMeTab() throws Exception {
        // The sub-account logs in with its phone number as its account.
        login("13800000026");
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        click(tabs, R.id.llyt_sign);
        Intent form = nextStarted(tabs);
        assertEquals(ActiveCloudSignInfoActivity.class.getName(), form.getComponent().getClassName());
        ActiveCloudSignInfoActivity info = Robolectric.buildActivity(ActiveCloudSignInfoActivity.class, form).setup().get();
        // The action shows once the form has loaded what the account was authorised with.
        Await.until(() -> info.findViewById(R.id.action).getVisibility() == View.VISIBLE);
        assertEquals("孙八", ((TextView) info.findViewById(R.id.name)).getText().toString());
        assertEquals("经办人", ((TextView) info.findViewById(R.id.type)).getText().toString());
        // Both card photos are fetched and must finish loading before the action is used.
        for (int card : new int[]{R.id.image, R.id.image2}) {
            // The photo fades in over the placeholder.
            Await.until(() -> ((ImageView) info.findViewById(card)).getDrawable() instanceof TransitionDrawable);
        }
        click(info, R.id.action);
        runLiveCheck(info);
        // The auth record is looked up by the logged-in phone.
        assertEquals("13800000026", server.lastCall("FJ_GetAuthInfo").str("AuthPhone"));

        // A second action click starts the live check again; this time the face result is
        // delivered to the live screen directly.
        click(info, R.id.action);
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, nextStarted(info)).create().start().postCreate(null).resume().get();
        shadowOf(info).clearNextStartedActivities();
        // The bytes the live screen holds as the best face, which it sends up after a passing
        // compare.
        LivenessConfig.bestFace = new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2};
        live.onFaceCompareResult(5, 0.9, "session", "");
        // A passing compare leads the form to start the signing module for a result, which
        // activate then completes.
        Await.until(() -> shadowOf(info).peekNextStartedActivityForResult() != null);
        MSSPMainActivity main = activate(info, "PER_20001004");
        // The module's result is handed back by hand, as Robolectric does not deliver it.
        shadowOf(info).receiveResult(main.getIntent(), shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        Await.until(() -> "激活成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("/9gBAg==", server.lastCall("FJ_AddAuthInfoRLSB").str("ImgBase64"));
        // The activation call carries the sub-account's phone in its Account header.
        assertEquals("13800000026", server.lastCall("FJ_ClientActive").header("Account"));
    }

    /** The register protocol of a registered client opens from the settings. */
    @Test
    public void registerProtocolOpensFromTheSettings() throws Exception {
        login("buyer01");
        MySetActivity settings = Robolectric.buildActivity(MySetActivity.class).setup().get();
        // The protocol entry shows only for a registered client, once the settings have loaded.
        Await.until(() -> settings.findViewById(R.id.llyt_setting_reg_protocal).getVisibility() == View.VISIBLE);
        click(settings, R.id.llyt_setting_reg_protocal);
        assertTrue(text(openPdf(settings, PdfActivity.class)).contains("Client account: buyer01"));
    }

    /** Adding a sub-account: type picked, details and both card photos sent, then the list reloads with it. */
    @Test
    public void addingASubAccountReturnsToTheReloadedList() throws Exception {
        login("buyer01");
        CloudSignAuthManageActivity manage = Robolectric.buildActivity(CloudSignAuthManageActivity.class).setup().get();
        click(manage, R.id.action);
        // The add form is started for a result; the click has idled, so it is queued already.
        Intent add = shadowOf(manage).getNextStartedActivityForResult().intent;
        ActiveCloudSignInfoActivity info = Robolectric.buildActivity(ActiveCloudSignInfoActivity.class, add).setup().get();
        click(info, R.id.type_tab);
        // Type index 1 is the one sent as the TypeName checked below.
        pick(1);
        // Three values fill only name, ID and phone.
        fill(info, "钱七", "110101199404044567", "13800000007");
        cards(info);
        click(info, R.id.action);
        Await.until(info::isFinishing);
        // The form finishes with RESULT_OK after both uploads.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("财务", server.lastCall("FJ_AddAuthInfo").str("TypeName"));
        assertEquals("13800000007", server.lastCall("FJ_AddAuthInfoCart").str("AuthPhone"));

        // Handing RESULT_OK back to the list screen makes it reload.
        shadowOf(manage).receiveResult(add, Activity.RESULT_OK, null);
        ListView list = manage.findViewById(R.id.lv);
        // The new sub-account's phone must be on the last row of the reloaded list.
        Await.until(() -> list.getAdapter().getItemViewType(0) == 1 && "13800000007".equals(
                ((CloudSignAuthListRes.Auth) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).AuthPhone));
    }

    /** Activation: the person's details and card photos go up, then the live check stops at the licence. */
    @Test
    public void activationSendsTheDetailsThenStopsAtTheLiveCheckLicence() throws Exception {
        login("buyer01");
        ActiveCloudSignInfoActivity info = Robolectric.buildActivity(ActiveCloudSignInfoActivity.class).setup().get();
        fill(info, "张三", "110101199001011234", "13800000001");
        cards(info);
        ((CheckBox) info.findViewById(R.id.cb)).setChecked(true);
        click(info, R.id.action);
        runLiveCheck(info);
        assertEquals("张三", server.lastCall("Yqz_AddAuthInfo").str("AuthName"));
        // The card uploads for this activation carry type "2".
        assertEquals("2", server.lastCall("Yqz_AddClientCart").str("type"));
    }

    /**
     * Values map onto ids by position; fewer than six leave the rest untouched, and more than six
     * run past the array.
     */
    private static void fill(Activity activity, String... values) {
        int[] ids = {R.id.name, R.id.id, R.id.phone, R.id.enterprise_name, R.id.org_code, R.id.bank_card};
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Both ID-card photos as the capture screen returns them. */
    private static void cards(SuperActivity activity) throws Exception {
        // The slot doubles as the request code, so 0 feeds the front image and 1 the back, without
        // a capture screen.
        for (int slot = 0; slot < 2; slot++) {
            activity.onActivityResult(slot, Activity.RESULT_OK, new Intent().putExtra("data", photo(activity, slot).getPath()));
        }
    }

    private static File photo(Activity activity, int slot) throws Exception {
        // One cache file per slot; writing again overwrites it.
        File photo = new File(activity.getCacheDir(), "card" + slot + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        }
        return photo;
    }

    /** Manage: the seal tab opens the seal screen, which fetches the enterprise's seals through the signing module. */
    @Test
    public void sealTabListsTheEnterpriseSeals() throws Exception {
        login("buyer01");
        // The manage screen gets the enterprise's signing ID as the msspID extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageCloudSignActivity.class).putExtra("msspID", "ENA_20001001");
        ManageCloudSignActivity manage = Robolectric.buildActivity(ManageCloudSignActivity.class, intent).setup().get();
        // The enterprise is registered with the signing module first, so its seals can be fetched.
        registerWithTheSigningModule(manage, "ENA_20001001");
        click(manage, R.id.signImageTab);
        Intent seals = nextStarted(manage);
        // The seal screen receives the same signing ID.
        assertEquals("ENA_20001001", seals.getStringExtra("msspID"));

        CloudSignImageActivity image = Robolectric.buildActivity(CloudSignImageActivity.class, seals).setup().get();
        GridView grid = image.findViewById(R.id.gridView);
        // Waits for the stub server's two seals to reach the grid.
        Await.until(() -> grid.getAdapter().getCount() == 2);
        assertEquals("公章", ((EnterPriseImage) grid.getAdapter().getItem(0)).getName());
        // The seal query is logged to the server under its method name.
        assertEquals("查询企业完整签章信息", server.lastCall("Yqz_AddSdkApiLog").str("MethodName"));
    }

    private static WebView webView(View view) {
        // Depth-first: children are searched before the view itself, and the first WebView found
        // is returned, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** What activation would register (its live check cannot pass), through the SDK. */
    private static void registerWithTheSigningModule(Activity host, String msspId) throws Exception {
        // Registration takes an authCode JSON with a fresh code the stub issues for the signing
        // ID; the module is started for a result on host and activate completes it.
        SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID").register(host, "{\"authCode\":\"" + SignetOps.instance.newAuthCode(msspId) + "\"}");
        activate(host, msspId);
    }

    /** The registration the host started, through the signing module's pages: the PIN and the SMS code. */
    private static MSSPMainActivity activate(Activity host, String msspId) throws Exception {
        // Builds the module from the intent host started for a result, which must be queued.
        ActivityController<MSSPMainActivity> main = Robolectric.buildActivity(MSSPMainActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup();
        main.windowFocusChanged(true);
        WebView page = webView(main.get().getWindow().getDecorView());
        // The page is ready once the module has pushed the user's mobile to it through a
        // javascript: URL.
        Await.until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:setUserMobile"));
        // Sends the activeUser message through the module's bridge with the PIN and the SMS code
        // the stub issued for this ID.
        main.get().transmit("", "activeUser", "{\"pinOne\":\"246810\",\"otp\":\"" + SignetOps.instance.smsCode(msspId) + "\"}");
        // The module finishes once activation completes; its result code and intent are read from
        // the returned activity.
        Await.until(() -> main.get().isFinishing());
        return main.get();
    }
}

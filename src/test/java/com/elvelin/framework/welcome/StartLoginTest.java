/*
 * Walks the app's start, login, registration, password-reset, certification and settings screens
 * end to end under Robolectric. A fresh StubServer is started before each test, and LoginOps
 * supplies the SMS codes the server issued. Small helpers do the driving. open builds and sets up
 * the activity an intent names, and next polls for the activity a screen starts and checks its
 * class. type and click fill in fields and press views, then drain the main looper. Each screen's
 * started intent is replayed to open the following one. The photo, holder, receiver, certify and
 * submitted helpers compose the multi-step certification forms.
 */
package com.elvelin.framework.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvelin.framework.activity.GuideActivity;
import com.elvelin.framework.activity.InitPswActivity;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.activity.TabTransitionActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.login.LoginRecordManager;
import com.elvelin.framework.service.CheckUpdateService;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;
import com.elvelin.vip.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.Await;
import stubserver.LoginOps;
import stubserver.StubServer;

/** The start chain, login, registration, forgotten password and the update check. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    /**
     * The value the app stores in epwd and sends as Password when the typed password is 123456, as
     * loginWithOneOrganisationOpensTheTabs checks.
     */
    static final String PWD_123456 = "E10ADC3949BA59ABBE56E057F20F883E";
    StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test, so the calls recorded on the server belong to that test alone.
        server = StubServer.start();
        // The record store is a process-wide singleton; each test starts with an empty one.
        Field records = LoginRecordManager.class.getDeclaredField("instance");
        records.setAccessible(true);
        // The receiver is null because the field is static; the next getInstance then builds a new
        // store.
        records.set(null, null);
    }

    /**
     * Resolves the class from the intent's component, so an intent captured from startActivity can
     * be replayed. setup() takes the activity through create, start and resume. The unchecked cast
     * relies on the caller's T matching that class.
     */
    static <T extends Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> cls) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Waits until the activity starts another one and returns that intent. */
    static Intent next(Activity a, Class<?> expected) throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array. Polling is needed because many starts happen from network callbacks.
        Await.until(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // performClick returns true only if a click listener ran; idling afterwards runs any work
        // the listener posted.
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The login form, filled in and sent. */
    static WXEntryActivity login(String account, String password) throws Exception {
        WXEntryActivity login = open(WXEntryActivity.class);
        type(login, R.id.login_phone, account);
        type(login, R.id.login_password, password);
        // With account and password filled in but no verification code yet, the login button must
        // still be disabled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.login_code, "8888");
        // The button is only clickable after the code field is filled, which click asserts.
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void startChainShowsGuideThenLogsInWithStoredAccount() throws Exception {
        // The package's launch intent must resolve to GuideActivity.
        GuideActivity guide = open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Moves to the last of the four pages (index 3).
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        View page = pager.getChildAt(0).getId() == View.NO_ID ? pager.findViewWithTag(null) : null;
        // page ends up as the last child whose guide button is visible; on the last page that is
        // the entry button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View btn = pager.getChildAt(i).findViewById(R.id.guide_img_btn);
            if (btn.getVisibility() == View.VISIBLE) page = btn;
        }
        // The button must be at least 48 dp tall. Density converts dp to pixels, so at density 2.0
        // that means 96 px or more.
        assertTrue(page.getHeight() >= 48 * page.getResources().getDisplayMetrics().density);
        assertTrue(((View) page.getParent()).findViewById(R.id.guide_txt_btn).isShown());
        assertTrue(page.performClick());
        // The click records the guide preference, which is what lets a later start skip the guide.
        assertTrue(PreferenceHelper.getInstance().getPreferences().getBoolean("guide", false));
        assertTrue(guide.isFinishing());

        // The stored account and password make the entry screen go on to the automatic login.
        PreferenceHelper.getInstance().put("Account_Login", "buyer01");
        PreferenceHelper.getInstance().put("epwd", PWD_123456);
        WXEntryActivity entry = open(next(guide, WXEntryActivity.class));
        AutoLoginActivity auto = open(next(entry, AutoLoginActivity.class));
        TabTransitionActivity trans = open(next(auto, TabTransitionActivity.class));
        // During the automatic login and transition the app sets this account's default client to
        // C100.
        assertEquals("C100", PreferenceHelper.getInstance().getPreferences().getString("SelectUserDefaultClient", ""));
        TabActivity tabs = open(next(trans, TabActivity.class));
        assertEquals(3, ((ViewPager) tabs.findViewById(R.id.pager)).getAdapter().getCount());

        // A second start skips the guide.
        guide = open(GuideActivity.class);
        // On a second start the guide hands straight over to the login screen, with an intent that
        // carries an action.
        assertNotNull(next(guide, WXEntryActivity.class).getAction());
    }

    /** With the server unreachable, the automatic login falls back to the login form. */
    @Test
    public void autoLoginWithTheServerUnreachableOpensTheLoginForm() throws Exception {
        PreferenceHelper.getInstance().put("Account_Login", "buyer01");
        PreferenceHelper.getInstance().put("epwd", PWD_123456);
        String url = ApiConstants.USER_ACTION_URL;
        // Port 1 on the loopback address refuses the connection. The original URL is restored in
        // finally.
        ApiConstants.USER_ACTION_URL = "http://127.0.0.1:1/LoginHandler.ashx";
        try {
            next(open(AutoLoginActivity.class), WXEntryActivity.class);
        } finally {
            ApiConstants.USER_ACTION_URL = url;
        }
    }

    @Test
    public void loginWithOneOrganisationOpensTheTabs() throws Exception {
        WXEntryActivity login = login("buyer01", "123456");
        next(login, TabTransitionActivity.class);
        assertEquals(PWD_123456, PreferenceHelper.getInstance().getPreferences().getString("epwd", ""));
        // A one-organisation login records SelectType as "0".
        assertEquals("0", PreferenceHelper.getInstance().getPreferences().getString("SelectType", ""));
        assertEquals(PWD_123456, server.lastCall("LoginLogi").str("Password"));
    }

    @Test
    public void loginWithSeveralOrganisationsAsksForTheClient() throws Exception {
        // This account has several organisations, so the login goes to the client picker instead
        // of the tabs.
        SelectLoginActivity select = open(next(login("buyer02", "123456"), SelectLoginActivity.class));
        // Pressing login before a client is picked only shows the prompt toast.
        click(select, R.id.btn_login);
        assertEquals("请选择你要查看的客户", ShadowToast.getTextOfLatestToast());

        ExpandableListView list = (ExpandableListView) select.findViewById(R.id.list_login);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Picks whichever of the two groups mentions C200. For groups [C100, C200] the index is 1,
        // and for [C200, C100] it is 0.
        int second = list.getExpandableListAdapter().getGroup(0).toString().contains("C200") ? 0 : 1;
        list.performItemClick(list.getChildAt(second), second, list.getItemIdAtPosition(second));
        click(select, R.id.btn_login);
        next(select, TabTransitionActivity.class);
        String client = PreferenceHelper.getInstance().getPreferences().getString("SelectUserDefaultClient", "");
        // The client picked is stored as the default and is sent as ClientID in the role-selection
        // call.
        assertEquals(client, server.lastCall("UserRoleSelect").str("ClientID"));
    }

    @Test
    public void firstLoginMustChangeThePassword() throws Exception {
        WXEntryActivity login = login("newbuyer", "123456");
        // The intent is kept so the result can later be delivered against the same request.
        Intent forResult = next(login, InitPswActivity.class);
        InitPswActivity init = open(forResult);
        type(init, R.id.psw, "123456");
        // A three-character confirmation is rejected by the length rule before any comparison or
        // request.
        type(init, R.id.psw2, "654");
        click(init, R.id.confirm);
        assertEquals("新密码至少6位", ShadowToast.getTextOfLatestToast());
        type(init, R.id.psw2, "654321");
        click(init, R.id.confirm);
        Await.until(init::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(init).getResultCode());

        // Robolectric does not route the result back by itself, so receiveResult hands it to the
        // login screen.
        shadowOf(login).receiveResult(forResult, Activity.RESULT_OK, null);
        next(login, TabTransitionActivity.class);
    }

    @Test
    public void loginIsRefusedAfterFiveAccountsToday() throws Exception {
        // Records six distinct accounts for today, one more than the five the test name allows.
        for (int i = 0; i < 6; i++) LoginRecordManager.getInstance().addLoginRecord("acc" + i);
        // The count is taken first to prove that the refusal happens locally, without any request
        // being made.
        int calls = server.calls.size();
        login("buyer01", "123456");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.accountfail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(calls, server.calls.size());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        WXEntryActivity login = login("buyer01", "000000");
        // The server's message arrives asynchronously, so the test waits for the toast.
        Await.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerAfterTheAgreementCreatesTheUser() throws Exception {
        WXEntryActivity login = open(WXEntryActivity.class);
        click(login, R.id.login_rsgin);
        ResginAgreementActivity pact = open(next(login, ResginAgreementActivity.class));
        WebView agreement = (WebView) pact.findViewById(R.id.webview);
        // The agreement page may be loaded after setup returns, so the test polls for a loaded
        // URL.
        Await.until(() -> shadowOf(agreement).getLastLoadedUrl() != null);
        assertEquals(server.baseUrl() + "/pages/register.html", shadowOf(agreement).getLastLoadedUrl());
        // The countdown text becomes visible while the accept row is still disabled.
        Await.until(() -> pact.findViewById(R.id.djs_txt).getVisibility() == View.VISIBLE);
        assertFalse(pact.findViewById(R.id.linear_yes).isEnabled());
        // Advancing the main looper clock by 11 seconds lets the countdown run out and enable the
        // row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        click(pact, R.id.linear_yes);
        ResginActivity reg = open(next(pact, ResginActivity.class));

        type(reg, R.id.M_resgin_yhm, "newshop");
        type(reg, R.id.M_resgin_password, "abc123");
        type(reg, R.id.M_resgin_password_two, "abc124");
        click(reg, R.id.M_resgin_confire);
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.M_resgin_password_two, "abc123");
        type(reg, R.id.M_resgin_lxr, "王经理");
        type(reg, R.id.M_resgin_phone, "13900000009");
        click(reg, R.id.btn_code);
        // The code exists only after the server has handled the send request.
        Await.until(() -> LoginOps.instance.codeFor("13900000009") != null);
        type(reg, R.id.regin_code, LoginOps.instance.codeFor("13900000009"));
        click(reg, R.id.linear_city);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市", text(reg, R.id.province_txt));
        click(reg, R.id.M_resgin_confire);

        CreateUserActivity created = open(next(reg, CreateUserActivity.class));
        assertTrue(text(created, R.id.txt_data).startsWith("注册成功"));
        assertEquals("110000", server.lastCall("RegisterInfo").str("Province"));
        click(created, R.id.create_login);
        next(created, TabTransitionActivity.class);

        // Until its company information is submitted the new account is refused at login.
        WXEntryActivity again = login("newshop", "abc123");
        Await.until(() -> "账户注册未提交审核".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        ModifyPasswordActivity reset = open(ModifyPasswordActivity.class);
        type(reset, R.id.register_account, "forgetful");
        type(reset, R.id.register_phone, "13800000001");
        click(reset, R.id.register_get_code);
        Await.until(() -> "账号与手机号不匹配".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.register_phone, "13800000005");
        click(reset, R.id.register_get_code);
        Await.until(() -> LoginOps.instance.codeFor("13800000005") != null);
        type(reset, R.id.register_code, LoginOps.instance.codeFor("13800000005"));
        type(reset, R.id.register_password, "newpass1");
        click(reset, R.id.btn_register);
        WXEntryActivity login = open(next(reset, WXEntryActivity.class));
        assertEquals("13800000005", text(login, R.id.login_phone));

        type(login, R.id.login_password, "newpass1");
        type(login, R.id.login_code, "8888");
        // The account is the phone number the reset screen prefilled.
        click(login, R.id.btn_login);
        next(login, TabTransitionActivity.class);
    }

    @Test
    public void phoneCheckOpensThePasswordResetForARegisteredPhone() throws Exception {
        LoginResginActivity check = open(LoginResginActivity.class);
        type(check, R.id.M_resgin_phone, "13800000009");
        click(check, R.id.btn_next);
        // An unregistered phone only shows a toast and opens nothing.
        Await.until(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        type(check, R.id.M_resgin_phone, "13800000001");
        click(check, R.id.btn_next);
        assertEquals("13800000001", next(check, ModifyPasswordActivity.class).getStringExtra("phone"));
    }

    @Test
    public void certificationSuccessOpensTheLoadedMePage() throws Exception {
        next(login("buyer01", "123456"), TabTransitionActivity.class);
        // The success screen reads SubmitType, so it is set before that screen is opened.
        PreferenceHelper.getInstance().put("SubmitType", "1");
        Activity success = open(com.elvelin.framework.userinfo.activity.CompanySuccessActivity.class);
        click(success, R.id.but_ok);
        Intent tabs = next(success, TabActivity.class);
        // tabNum 2 asks for the third tab, counted from zero.
        assertEquals(2, tabs.getIntExtra("tabNum", 0));
        TabActivity me = open(tabs);
        // The name on the me page arrives from the server after the tab opens, so the test polls.
        Await.until(() -> "测试采购商".equals(text(me, R.id.myself_name)));
    }

    /**
     * The newer version is offered and its archive downloads whole; the app's check then runs on it. The
     * archive (the build's resources and manifest) carries this app's package but no signature, so the
     * check refuses it: the file is deleted and the download reported as failed.
     */
    @Test
    public void updateCheckOffersTheNewerVersion() throws Exception {
        PreferenceHelper.getInstance().put("Account_Login", "buyer01");
        TabActivity tabs = open(TabActivity.class);
        // Opening the tabs queues the update check. Robolectric does not run services, so the test
        // builds it from that intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckUpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(CheckUpdateService.class, service).create().startCommand(0, 1);
        // The offer dialog appears only after the version reply, so the test polls for it.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(server.lastCall("GetVersion"));

        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive button the progress dialog is the latest dialog.
        ProgressBar progress = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_progressbar);
        Await.until(() -> tabs.getString(R.string.app_update_download_error).equals(ShadowToast.getTextOfLatestToast()));
        // The progress maximum equals the size of target/resources.ap_, the archive the server
        // serves. Progress equal to that maximum means the whole file arrived before the check
        // refused it.
        assertEquals(new File("target/resources.ap_").length(), progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());
        // The refused download is removed from its place in the cache directory.
        assertFalse(new File(tabs.getCacheDir(), tabs.getPackageName() + ".apk").exists());
    }

    /** The user screen from the me tab: its name row changes the nickname, its phone row starts the phone change. */
    @Test
    public void meTabShowsTheUserWhoseScreenChangesNicknameAndPhone() throws Exception {
        TabActivity tabs = open(next(open(next(login("13800000012", "123456"), TabTransitionActivity.class)), TabActivity.class));
        ((android.widget.TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        Await.until(() -> "王五".equals(text(tabs, R.id.myself_name)));
        click(tabs, R.id.llyt_myself_user);
        com.elvelin.framework.myself.activity.MyUserActivity user = open(next(tabs, com.elvelin.framework.myself.activity.MyUserActivity.class));
        assertEquals("北京仓", text(user, R.id.my_user_organ));
        assertEquals("普通会员", text(user, R.id.my_user_level));

        click(user, R.id.my_user_name);
        Intent rename = next(user, com.elvelin.framework.myself.activity.ModifyUserNameActivity.class);
        assertEquals("王五", rename.getStringExtra("username"));
        Activity nickname = open(rename);
        type(nickname, R.id.mnewusername, "王小五");
        click(nickname, R.id.modify_btn_username);
        Await.until(nickname::isFinishing);
        // The rename screen's result code and intent are handed back by hand, because Robolectric
        // does not deliver them.
        shadowOf(user).receiveResult(rename, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());
        assertEquals("王小五", text(user, R.id.my_user_name));

        click(user, R.id.my_user_phone);
        // The phone change receives the logged-in number as oldPhone.
        assertEquals("13800000012", next(user, com.elvelin.framework.myself.activity.ModifyPhonePwdActivity.class).getStringExtra("oldPhone"));
    }

    @Test
    public void helpAndAboutFromTheSettingsOpenTheirPages() throws Exception {
        com.elvelin.framework.myself.activity.MySetActivity settings = open(com.elvelin.framework.myself.activity.MySetActivity.class);
        click(settings, R.id.llyt_setting_help);
        Intent help = next(settings, com.elvelin.framework.web.WebViewActivity.class);
        // Help is opened with its URL passed as an extra. About is checked by the URL its WebView
        // actually loaded, which is the first child of the content root.
        assertEquals(server.baseUrl() + "/pages/help.html", help.getStringExtra("url"));
        click(settings, R.id.llyt_setting_about);
        Activity about = open(next(settings, com.elvelin.framework.web.WebViewActivity.class));
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.baseUrl() + "/pages/about.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theOlderSuggestionScreenSendsTheSuggestion() throws Exception {
        Activity advice = open(com.elvelin.framework.myself.activity.MySetAdviceActivity.class);
        type(advice, R.id.contenttxt, "希望增加夜间配送");
        type(advice, R.id.contacttxt, "13800000001");
        click(advice, R.id.advice_submit);
        Await.until(() -> "感谢您的建议".equals(ShadowToast.getTextOfLatestToast()));
        // The suggestion text is sent as content in the SellerMain call.
        assertEquals("希望增加夜间配送", server.lastCall("SellerMain").str("content"));
    }

    /** Picks a photo from the album for the image the user taps, through the picture popup. */
    static void photo(Activity a, int id) throws Exception {
        click(a, id);
        // Chooses the album entry from the picture popup, which makes the screen start a
        // pick-for-result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.RelativeLayout2).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // A real 4x4 PNG is written to the cache, so the screen can decode the picked image from
        // its file URI.
        java.io.File file = new java.io.File(a.getCacheDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        // Clears the pick intents, so a later next() sees only the screen that the form's own
        // button starts.
        shadowOf(a).clearNextStartedActivities();
    }

    /** The ID holder's step (a person, or a company's legal person): name, number, both sides of the card; then on. */
    static void holder(Activity a, String name, String number) throws Exception {
        type(a, R.id.name_edit, name);
        type(a, R.id.phone_edit, number);
        photo(a, R.id.linear_sfzzm);
        photo(a, R.id.linear_sfzfm);
        // The option text advances to the next step.
        click(a, R.id.option_text);
    }

    /** The receiver's step: identity, ID photos and address; it submits or goes on. */
    static Activity receiver(Activity before) throws Exception {
        // Waits for the receiver screen that the previous step starts.
        Activity a = open(next(before, com.elvelin.framework.userinfo.activity.Companshrxx3Activity.class));
        type(a, R.id.name_edit, "钱收货");
        type(a, R.id.phoe_card_edit, "13900000007");
        type(a, R.id.card_edit, "110101199606066789");
        photo(a, R.id.ssfzzmimg);
        photo(a, R.id.ssfzfmimg);
        click(a, R.id.linear_city);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(a, R.id.ardessedit, "东直门大街9号");
        click(a, R.id.option_text);
        return a;
    }

    /** A registered account not yet reviewed starts its certification as a person or a company. */
    static Activity certify(String account, int choice, Class<?> first) throws Exception {
        PreferenceHelper.getInstance().put("Account_Login", account);
        // The token is derived from the account, so each applicant sends its own.
        PreferenceHelper.getInstance().put("Token_Login", "T-" + account);
        Activity select = open(com.elvelin.framework.userinfo.activity.SelectUserActivity.class);
        // choice is the view id of the person or the company option, and first is the screen that
        // option must open.
        click(select, choice);
        return open(next(select, first));
    }

    /** Both paths end on the success screen, and the account then waits for review. */
    static void submitted(Activity last, String account) throws Exception {
        open(next(last, com.elvelin.framework.userinfo.activity.CompanySuccessActivity.class));
        // Logging in again once the forms are submitted must be refused with the under-review
        // toast.
        login(account, "123456");
        Await.until(() -> "账户审核中".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPersonIsCertifiedUpToTheSuccessScreen() throws Exception {
        Activity person = certify("applicant1", R.id.linear_persion, com.elvelin.framework.userinfo.activity.Companfrxx2Activity.class);
        type(person, R.id.card_edit, "110101199505055678");
        holder(person, "赵个人", "13800000007");
        submitted(receiver(person), "applicant1");
        // The receiver's phone is sent as AcceptMobile in the person data.
        assertEquals("13900000007", server.lastCall("SetPersonData").str("AcceptMobile"));
    }

    /** The company path: licence, legal person, receiver, then the warrant is submitted. */
    @Test
    public void aCompanyIsCertifiedUpToTheSuccessScreen() throws Exception {
        Activity licence = certify("applicant2", R.id.Linear_company, com.elvelin.framework.userinfo.activity.Companyyzz1Activity.class);
        type(licence, R.id.company_name, "北京认证物流有限公司");
        type(licence, R.id.company_yyzz, "91110000MA00000077");
        photo(licence, R.id.yyzzImg);
        click(licence, R.id.option_text);
        Activity legal = open(next(licence, com.elvelin.framework.userinfo.activity.Companfrxx2Activity.class));
        holder(legal, "孙法人", "110101198808088888");
        // For a company the receiver step goes on to the warrant screen instead of submitting.
        Activity warrant = open(next(receiver(legal), com.elvelin.framework.userinfo.activity.Compantshsq4Activity.class));
        photo(warrant, R.id.tshimg);
        click(warrant, R.id.option_text);
        submitted(warrant, "applicant2");
        assertEquals("北京认证物流有限公司", server.lastCall("SetCompanyData").str("Name"));
    }

    @Test
    public void feedbackFromTheSettingsIsSent() throws Exception {
        com.elvelin.framework.myself.activity.MySetActivity settings = open(com.elvelin.framework.myself.activity.MySetActivity.class);
        click(settings, R.id.llyt_setting_sug);
        Activity advice = open(next(settings, com.elvelin.framework.advice.AdviceActivity.class));
        type(advice, R.id.content, "送货很快");
        // The counter shows characters typed out of the 100 allowed: four characters give 4/100.
        assertEquals("4/100", text(advice, R.id.info));
        type(advice, R.id.contacttxt, "13800000001");
        click(advice, R.id.advice_submit);
        Await.until(advice::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The contact is sent as linkman.
        assertEquals("13800000001", server.lastCall("AddReBackInfo").str("linkman"));
    }

    @Test
    public void olderRegistrationChecksTheCodeThenTheNewAccountLogsIn() throws Exception {
        // The isResgin extra must be carried through to the password step.
        ResginGetCodeActivity code = open(new Intent(RuntimeEnvironment.getApplication(), ResginGetCodeActivity.class)
                .putExtra("phone", "13900000007").putExtra("isResgin", "1"));
        Await.until(() -> LoginOps.instance.codeFor("13900000007") != null);
        // Types a code that cannot be the issued one: 000000, or 111111 if 000000 happens to be
        // the issued code.
        type(code, R.id.regin_code, "000000".equals(LoginOps.instance.codeFor("13900000007")) ? "111111" : "000000");
        click(code, R.id.btn_next);
        Await.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(code, R.id.regin_code, LoginOps.instance.codeFor("13900000007"));
        click(code, R.id.btn_next);
        Intent step = next(code, PasswordActivity.class);
        assertEquals("1", step.getStringExtra("isResgin"));

        PasswordActivity password = open(step);
        type(password, R.id.psw, "pass77");
        type(password, R.id.psw2, "pass78");
        click(password, R.id.confirm);
        // Mismatched passwords are rejected with a toast before anything is sent.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(password, R.id.psw2, "pass77");
        click(password, R.id.confirm);
        WXEntryActivity login = open(next(password, WXEntryActivity.class));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The login form comes back prefilled with the registered phone.
        assertEquals("13900000007", text(login, R.id.login_phone));

        next(login("13900000007", "pass77"), TabTransitionActivity.class);
    }

    @Test
    public void olderRegistrationOffersLoginForARegisteredPhone() throws Exception {
        ResginGetCodeActivity code = open(new Intent(RuntimeEnvironment.getApplication(), ResginGetCodeActivity.class)
                .putExtra("phone", "13800000001"));
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该手机号已注册，是否直接登录？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        next(code, WXEntryActivity.class);
        // For a registered phone no SMS code is issued; the dialog offers to log in instead.
        assertNull(LoginOps.instance.codeFor("13800000001"));
    }
}

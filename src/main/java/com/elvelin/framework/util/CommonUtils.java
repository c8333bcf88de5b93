/*
 * Static helpers used across the screens: network state, device and install ids, saving the login,
 * screen metrics, number and text checks, file and bitmap I/O, WebView setup, process checks and
 * date formatting. Methods with no Context parameter reach the system through the application
 * instance that app() returns, so they can run only once that application object exists. Values
 * that must persist go through PreferenceHelper. formatDate builds on formatDateTime, and both
 * format with a Locale.CHINA pattern in the device's default time zone.
 */
package com.elvelin.framework.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvelin.vip.MaisidiApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network, device, text, number, image and date helpers shared by the screens.
 */
public class CommonUtils {

    private static Context app() {
        return MaisidiApplication.getInstance();
    }

    /**
     * Gives null when there is no ConnectivityManager or no active network, and both callers read
     * that as not connected.
     */
    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Any network connected. */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** The mobile (cellular) network connected. */
    public static boolean isMobileConnected() {
        NetworkInfo info = activeNetwork();
        // Wi-Fi, or any type other than TYPE_MOBILE, returns false even while connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each digest byte becomes two lower-case hex digits, and masking with 0xff keeps
            // negative bytes out of sign-extended form, so the 16-byte digest always gives 32
            // characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every exception, including the NullPointerException from a null text, leaves this
            // method wrapped in an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Eleven digits starting 13-19. */
    public static boolean isMobileNumber(String mobile) {
        // For example, 13812345678 matches, while a leading +86, spaces or a second digit of 0 to
        // 2 do not.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /** The device's Android id, or "" where none can be read. */
    public static String getDeviceId2() {
        String id = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A random id made on first call and kept in the preferences. */
    public static String getInstallationId(Context context) {
        // A missing or empty stored id both lead to a new UUID, which is saved so that later calls
        // return the same value.
        String id = PreferenceHelper.getInstance().getPreferences().getString("installationId", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PreferenceHelper.getInstance().put("installationId", id);
        }
        return id;
    }

    /** Stores the signed-in account the SOAP header and the screens read. */
    public static void saveLoginInfo(String userName, String password, String userType, String openId,
                                     String userId, String sellerType, String unionId, String isPass) {
        // Each argument overwrites its own fixed key, and any code that reads these values must
        // use the same key names.
        PreferenceHelper helper = PreferenceHelper.getInstance();
        helper.put("euserName", userName);
        helper.put("epwd", password);
        helper.put("usertype", userType);
        helper.put("openid", openId);
        helper.put("euserId", userId);
        helper.put("dt_seller_type", sellerType);
        helper.put("unionid", unionId);
        helper.put("is_pass", isPass);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize() {
        DisplayMetrics dm = app().getResources().getDisplayMetrics();
        // Taken from the current display metrics.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static float getScreenDensity() {
        return app().getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight() {
        Resources res = app().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Gives 0 when the platform's status_bar_height dimension is not found.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g.
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28 pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The number rounded half-up to the given decimals, e.g. ("12.345", 2) gives "12.35". */
    public static String roundToScale(String number, int scale) {
        // Non-numeric text throws NumberFormatException, and null text fails at trim.
        // toPlainString avoids exponent form, e.g. ("1", 2) gives "1.00" and ("2.5", 0) gives "3".
        return new BigDecimal(number.trim()).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** Yuan to whole fen, e.g. "12.30" gives "1230". */
    public static String toCentString(String yuan) {
        // movePointRight(2) shifts the decimal point without rounding, and only the final setScale
        // rounds, e.g. "0.125" becomes 12.5 and then "13".
        return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** True when the text holds no letter, digit or CJK character. */
    public static boolean hasNoWordCharacters(String text) {
        // \p{L} and \p{N} cover letters and digits of any script, which includes CJK ideographs;
        // null counts as having none.
        return text == null || !Pattern.compile("[\\p{L}\\p{N}]").matcher(text).find();
    }

    public static boolean hasNoSpaces(String text) {
        // For example, "ab" gives true and "a b" gives false; null gives false.
        return text != null && !text.matches(".*\\s.*");
    }

    /** True when the text holds a punctuation mark or symbol. */
    public static boolean isPunctuation(String text) {
        // Uses the Unicode punctuation and symbol categories, so $, + and full-width marks such as
        // ， all count; null gives false.
        return text != null && Pattern.compile("[\\p{P}\\p{S}]").matcher(text).find();
    }

    public static boolean isDigitsOfLength(String text, int length) {
        // The length is put straight into the regex, e.g. ("123456", 6) is true and ("12345a", 6)
        // is false; null gives false.
        return text != null && text.matches("\\d{" + length + "}");
    }

    /** Base64 (no line breaks) of the file's bytes, or "" when it can't be read. */
    public static String fileToBase64(String path) {
        try (InputStream in = new FileInputStream(path)) {
            // The buffer is sized from the file length, and the loop keeps reading because one
            // read call may return fewer bytes than asked for.
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, a missing file included, is logged and returned as an empty string
            // rather than thrown.
            LogUtil.error("CommonUtils", "fileToBase64>>" + e);
            return "";
        }
    }

    /** Writes the bitmap as JPEG to dir/name, creating dir. */
    public static void saveBitmap(Bitmap bitmap, String name, String dir) throws IOException {
        File folder = new File(dir);
        // The result of mkdirs is not checked; a folder that cannot be made shows up as an
        // IOException when the stream opens.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Decodes the image at uri, sampled down so that its longer side is at most 1280 pixels. */
    public static Bitmap loadScaledBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // This first pass reads only the image's dimensions into options and allocates no
            // pixel memory.
            BitmapFactory.decodeStream(in, null, options);
        }
        int size = 1;
        // Doubles the sample size until the longer side fits, e.g. 4000x3000 gives 4000, then
        // 2000, then 1000, so size is 4 and the result is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / size > 1280) {
            size *= 2;
        }
        // Fresh options turn inJustDecodeBounds off, and the stream is opened again because the
        // first pass used up the first one.
        options = new BitmapFactory.Options();
        options.inSampleSize = size;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static void initWebView(WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    public static boolean isServiceRunning(String className) {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Compares full class names, so className must include the package.
                if (info.service.getClassName().equals(className)) return true;
            }
        }
        return false;
    }

    public static boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only this app's own process is checked; if it is not in the list, the method
                // returns false.
                if (info.processName.equals(app().getPackageName())) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** Milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String formatDateTime(long millis) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; it
        // uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** A server date "/Date(1500000000000)/" (or "/Date(ms+0800)/") as "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(String serverDate) {
        // Takes the first run of digits, with an optional minus sign, so
        // "/Date(1500000000000+0800)/" yields 1500000000000 and the offset is dropped; null is
        // treated as empty, and text with no digits gives "".
        Matcher m = Pattern.compile("(-?\\d+)").matcher(serverDate == null ? "" : serverDate);
        return m.find() ? formatDateTime(Long.parseLong(m.group(1))) : "";
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

/*
 * Builds and shows a popup PIN keypad over an activity. Both show methods load an optional
 * background image from assets, initialise KeyMap and build the layout. They label ten digit
 * buttons from KeyMap.shuffledDigitMap and wire six display-only PIN boxes, delete, clear and
 * forgot-PIN controls around one StringBuffer per popup. The static pinEntered flag links the
 * pieces: each show resets it, PinDigitClickListener sets it on the sixth digit, and the dismiss
 * listeners report the cancel code E0006 only while it is false. The remaining methods are styling
 * helpers for buttons, key rows and window alpha.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;

import java.io.IOException;
import java.io.InputStream;

public class KeyBoardUtils
{
    /**
     * Static, so it is shared by every keypad shown from this class. Each show call resets it to
     * false, and PinDigitClickListener sets it true on the sixth digit.
     */
    public static boolean pinEntered = false;

    /**
     * The colour is a raw colour int. Callers set the size and position of this TextView.
     */
    public static TextView getBlueLine(Context context)
    {
        TextView line = new TextView(context);
        line.setBackgroundColor(-16747576);
        return line;
    }

    public static Button getButton(Context context, int id)
    {
        Button button = new Button(context);
        button.setId(id);
        button.setBackgroundColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(-16747576);
        // In sp, so the 20 follows the user's font scale.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        button.setVisibility(View.VISIBLE);
        return button;
    }

    /**
     * Same as getButton except for the background and text colours. getSecondRowButton differs
     * from this one only in its background colour.
     */
    public static Button getFirstRowButton(Context context, int id)
    {
        Button button = new Button(context);
        button.setId(id);
        button.setBackgroundColor(-657931);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(-6710887);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        button.setVisibility(View.VISIBLE);
        return button;
    }

    public static LinearLayout getKeyArea(Context context)
    {
        LinearLayout keyArea = new LinearLayout(context);
        keyArea.setBackgroundColor(Color.WHITE);
        keyArea.setGravity(Gravity.CENTER);
        keyArea.setOrientation(LinearLayout.HORIZONTAL);
        return keyArea;
    }

    public static Button getSecondRowButton(Context context, int id)
    {
        Button button = new Button(context);
        button.setId(id);
        button.setBackgroundColor(-1381654);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(-6710887);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        button.setVisibility(View.VISIBLE);
        return button;
    }

    /**
     * The edited params are written back with setAttributes, which is what applies the new alpha.
     * 1.0F is fully opaque, and lower values are more transparent.
     */
    public static void setBackgroundAlpha(Activity activity, float bgAlpha)
    {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public static void showNumKeyBoard(FingerprintManager.AuthenticationResult authResult,
                                        String userId,
                                        View anchorView,
                                        Activity activity,
                                        UserGetSignDataResponse getSignDataResp,
                                        String certId,
                                        int requestCode,
                                        String action,
                                        String signType,
                                        UserSignInitResponse signInitResp,
                                        AddSignDataJobResponse addSignDataJobResp)
    {
        AssetManager assetManager = activity.getAssets();
        // Nothing is shown while the activity is finishing, so no popup is attached to a window
        // that is going away. The call then returns silently.
        if (!activity.isFinishing())
        {
            // Reset before any digit can be typed, so the dismiss listener treats this keypad as
            // cancelled until six digits are entered.
            pinEntered = false;
            InputStream inputStream = null;
            // A missing asset is ignored and inputStream stays null.
            try {
                inputStream = assetManager.open("custom_img.jpg");
            } catch (IOException e) {
                // ignore
            }
            Drawable background = Drawable.createFromStream(inputStream, null);
            KeyBoardLayoutFactory.closeQuietly(inputStream);
            // Must run before the labels below are read. The same shuffledDigitMap gives each
            // button its label here and turns its ID back into a digit in the click listener, so
            // the digit shown matches the digit appended.
            KeyMap.initKeyMaps();
            View layout = KeyBoardLayoutFactory.buildLayout(activity);
            PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(background);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchInterceptor(new NumPadTouchInterceptor());
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            popupWindow.showAsDropDown(anchorView);
            activity.runOnUiThread(new ShowNumPadTask(activity));
            // Views are looked up by fixed numeric IDs and cast to concrete types. The layout from
            // buildLayout must hold a view of that type under each ID, or a ClassCastException or
            // NullPointerException follows.
            LinearLayout layoutClose = (LinearLayout)layout.findViewById(537067527);
            layoutClose.setOnClickListener(new OkClickListener(popupWindow, activity, requestCode));
            Button cancelButton = (Button)layout.findViewById(536879104);
            cancelButton.setOnClickListener(new PinPadCancelListener(popupWindow, activity, requestCode));
            // One buffer and one box array are shared by every digit, delete and clear listener of
            // this popup, so they all edit the same PIN.
            StringBuffer pinBuffer = new StringBuffer();
            EditText[] pinBoxes = new EditText[6];
            // The boxes use consecutive IDs starting at 553648128 and are disabled. They only
            // display the * the digit listener writes and take no direct input.
            for (int i = 0; i < 6; i++) {
                pinBoxes[i] = (EditText)layout.findViewById(553648128 + i);
                pinBoxes[i].setEnabled(false);
            }
            Button[] numButtons = new Button[10];
            // Button i has ID 536875008 + i. Its label is whatever digit the map assigns to that
            // ID, and a missing entry makes charValue throw NullPointerException.
            for (int i = 0; i < 10; i++) {
                numButtons[i] = (Button)layout.findViewById(536875008 + i);
                String key = String.valueOf(KeyMap.shuffledDigitMap.get(536875008 + i).charValue());
                numButtons[i].setText(key);
                // Every digit button gets its own listener instance, but all of them carry the
                // same signing arguments and the shared buffer.
                numButtons[i].setOnClickListener(new PinPadClickListener(pinBuffer, pinBoxes, popupWindow, action, userId, anchorView, activity, getSignDataResp, certId, requestCode, signType, signInitResp, addSignDataJobResp, authResult));
            }
            LinearLayout deleteLayout = (LinearLayout)layout.findViewById(537067526);
            deleteLayout.setOnClickListener(new DeleteClickListener(pinBuffer, pinBoxes));
            Button clearButton = (Button)layout.findViewById(536879106);
            clearButton.setOnClickListener(new ClearClickListener(pinBuffer, pinBoxes));
            Button forgotBtn = (Button)layout.findViewById(536870916);
            forgotBtn.setOnClickListener(new ForgetPinClickListener(activity, popupWindow, userId, anchorView));
            // requestCode is reused as the result code reported on cancel.
            popupWindow.setOnDismissListener(new PinCancelDismissListener(activity, requestCode));
        }
    }

    public static void showOfflineSignNumKeyBoard(Activity activity,
                                                   String msspId,
                                                   String signPolicy,
                                                   String hashPolicy,
                                                   String signFormat,
                                                   String dataType,
                                                   String text)
    {
        AssetManager assetManager = activity.getAssets();
        if (!activity.isFinishing())
        {
            // Same flow as showNumKeyBoard, except that it is anchored on the window's decor view
            // instead of a caller view. It has no outside-touch setting, and its dismiss listener
            // reports with the fixed code 1051.
            pinEntered = false;
            InputStream inputStream = null;
            try {
                inputStream = assetManager.open("custom_img.jpg");
            } catch (IOException e) {
                // ignore
            }
            Drawable background = Drawable.createFromStream(inputStream, null);
            KeyBoardLayoutFactory.closeQuietly(inputStream);
            KeyMap.initKeyMaps();
            View layout = KeyBoardLayoutFactory.buildLayout(activity);
            // The forgot-PIN button is hidden with INVISIBLE, which keeps its space in the layout,
            // yet it still receives a listener below.
            layout.findViewById(536870916).setVisibility(View.INVISIBLE);
            final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setTouchInterceptor(new OfflineTouchInterceptor());
            popupWindow.setBackgroundDrawable(background);
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            popupWindow.showAsDropDown(activity.getWindow().getDecorView());
            activity.runOnUiThread(new ShowLayoutTask(activity));
            LinearLayout layoutClose = (LinearLayout)layout.findViewById(537067527);
            layoutClose.setOnClickListener(new CloseOfflineClickListener(popupWindow, activity));
            Button cancelButton = (Button)layout.findViewById(536879104);
            // Here the view at ID 536879104 gets ConfirmOfflineClickListener, where the online
            // keypad puts PinPadCancelListener on it.
            cancelButton.setOnClickListener(new ConfirmOfflineClickListener(popupWindow, activity));
            StringBuffer pinBuffer = new StringBuffer();
            EditText[] pinBoxes = new EditText[6];
            for(int i = 0; i < 6; i++) {
                pinBoxes[i] = (EditText)layout.findViewById(553648128 + i);
                pinBoxes[i].setEnabled(false);
            }
            Button[] numButtons = new Button[10];
            for(int j = 0; j < 10; j++) {
                numButtons[j] = (Button)layout.findViewById(536875008 + j);
                String key = String.valueOf(KeyMap.shuffledDigitMap.get(536875008 + j).charValue());
                numButtons[j].setText(key);
                // msspId to text pass unchanged to PinDigitClickListener, which hands them to
                // PinCompleteTask.
                numButtons[j].setOnClickListener(new PinDigitClickListener(pinBuffer, pinBoxes, popupWindow, activity, msspId, signPolicy, hashPolicy, signFormat, dataType, text));
            }
            LinearLayout deleteLayout = (LinearLayout)layout.findViewById(537067526);
            deleteLayout.setOnClickListener(new DeleteClickListener(pinBuffer, pinBoxes));
            Button clearButton = (Button)layout.findViewById(536879106);
            clearButton.setOnClickListener(new ClearClickListener(pinBuffer, pinBoxes));
            Button forgotBtn = (Button)layout.findViewById(536870916);
            // activity is passed twice, filling two separate constructor parameters.
            forgotBtn.setOnClickListener(new ForgetPinOfflineClickListener(activity, msspId, activity));
            // Both arguments are the same activity: one runs the dismiss UI task, and the other
            // receives the E0006 result.
            popupWindow.setOnDismissListener(new PinEntryDismissListener(activity, activity));
        }
    }
}

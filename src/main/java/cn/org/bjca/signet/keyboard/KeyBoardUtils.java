package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.view.Gravity;
import android.view.View;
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
     * Shared by every keypad. Reset to false on each show and set true at six digits. Dismiss
     * listeners read it to tell completion from cancel.
     */
    public static boolean pinEntered = false;

    public static TextView getBlueLine(Context paramContext)
    {
        TextView localView = new TextView(paramContext);
        // Negative ints are opaque ARGB colors; for example, -1 is 0xFFFFFFFF, white.
        localView.setBackgroundColor(-16747576);
        return localView;
    }

    public static Button getButton(Context paramContext, int paramInt)
    {
        Button localButton = new Button(paramContext);
        localButton.setId(paramInt);
        localButton.setBackgroundColor(-1);
        localButton.setGravity(Gravity.CENTER);
        localButton.setTextColor(-16747576);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the 20 follows the user's font scale.
        localButton.setTextSize(2, 20.0F);
        localButton.setVisibility(View.VISIBLE);
        return localButton;
    }

    public static Button getFirstRowButton(Context paramContext, int paramInt)
    {
        Button localButton = new Button(paramContext);
        localButton.setId(paramInt);
        localButton.setBackgroundColor(-657931);
        localButton.setGravity(Gravity.CENTER);
        localButton.setTextColor(-6710887);
        localButton.setTextSize(2, 20.0F);
        localButton.setVisibility(View.VISIBLE);
        return localButton;
    }

    public static LinearLayout getKeyArea(Context paramContext)
    {
        LinearLayout localLinearLayout = new LinearLayout(paramContext);
        localLinearLayout.setBackgroundColor(-1);
        localLinearLayout.setGravity(Gravity.CENTER);
        // Orientation 0 is LinearLayout.HORIZONTAL.
        localLinearLayout.setOrientation(0);
        return localLinearLayout;
    }

    public static Button getSecondRowButton(Context paramContext, int paramInt)
    {
        Button localButton = new Button(paramContext);
        localButton.setId(paramInt);
        localButton.setBackgroundColor(-1381654);
        localButton.setGravity(Gravity.CENTER);
        localButton.setTextColor(-6710887);
        localButton.setTextSize(2, 20.0F);
        localButton.setVisibility(View.VISIBLE);
        return localButton;
    }

    /**
     * bgAlpha applies to the whole activity window, from 0 (transparent) to 1 (opaque). Callers
     * restore it with 1.0F.
     */
    public static void setBackgroundAlpha(Activity activity, float bgAlpha)
    {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public static void showNumKeyBoard(FingerprintManager.AuthenticationResult cryptoObject,
                                        String primaryArg,
                                        View anchorView,
                                        Activity activity,
                                        UserGetSignDataResponse getSignDataResp,
                                        String secondaryArg,
                                        int tertiaryArg,
                                        String quaternaryArg,
                                        String quinaryArg,
                                        UserSignInitResponse signInitResp,
                                        AddSignDataJobResponse addSignDataJobResp)
    {
        AssetManager assetManager = activity.getAssets();
        // Nothing is shown while the activity is finishing; a popup on a dying window can fail
        // with BadTokenException.
        if (!activity.isFinishing())
        {
            // Reset before any listener is attached, so an earlier completed entry cannot suppress
            // this keypad's cancel report.
            pinEntered = false;
            InputStream ims = null;
            // A missing asset is ignored and ims stays null.
            try {
                ims = assetManager.open("custom_img.jpg");
            } catch (IOException e) {
                // ignore
            }
            Drawable d = Drawable.createFromStream(ims, null);
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            // Must run before the layout is built and before shuffledDigitMap is read, so labels
            // and click handlers use one mapping.
            KeyMap.initKeyMaps();
            View layout = KeyBoardLayoutFactory.buildLayout(activity);
            // -2 is WRAP_CONTENT for both sizes; true makes the popup focusable.
            PopupWindow mPopWindow = new PopupWindow(layout, -2, -2, true);
            mPopWindow.setTouchable(true);
            mPopWindow.setFocusable(true);
            mPopWindow.setBackgroundDrawable(d);
            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setTouchInterceptor(new NumPadTouchInterceptor());
            // Gravity 80 is Gravity.BOTTOM, pinning the keypad to the bottom of the anchor's
            // window.
            mPopWindow.showAtLocation(anchorView, 80, 0, 0);
            mPopWindow.showAsDropDown(anchorView);
            activity.runOnUiThread(new ShowNumPadTask(activity));
            // These fixed ids must match those assigned by KeyBoardLayoutFactory.
            LinearLayout layoutClose = (LinearLayout)layout.findViewById(537067527);
            layoutClose.setOnClickListener(new OkClickListener(mPopWindow, activity, tertiaryArg));
            Button confirmBtn = (Button)layout.findViewById(536879104);
            confirmBtn.setOnClickListener(new CancelClickListener3(mPopWindow, activity, tertiaryArg));
            StringBuffer pinBuffer = new StringBuffer();
            EditText[] pinBoxes = new EditText[6];
            for (int i = 0; i < 6; i++) {
                // Boxes use ids 553648128 to 553648133. They are disabled so only this keypad
                // fills them and no system keyboard opens.
                pinBoxes[i] = (EditText)layout.findViewById(553648128 + i);
                pinBoxes[i].setEnabled(false);
            }
            Button[] numButtons = new Button[10];
            for (int i = 0; i < 10; i++) {
                // Digit buttons use ids 536875008 to 536875017; for example, the fourth button is
                // 536875011.
                numButtons[i] = (Button)layout.findViewById(536875008 + i);
                String key = String.valueOf(KeyMap.shuffledDigitMap.get(536875008 + i).charValue());
                numButtons[i].setText(key);
                // All ten buttons, delete and clear share one pinBuffer and one pinBoxes array.
                numButtons[i].setOnClickListener(new PinPadClickListener(pinBuffer, pinBoxes, mPopWindow, quaternaryArg, primaryArg, anchorView, activity, getSignDataResp, secondaryArg, tertiaryArg, quinaryArg, signInitResp, addSignDataJobResp, cryptoObject));
            }
            LinearLayout deleteLayout = (LinearLayout)layout.findViewById(537067526);
            deleteLayout.setOnClickListener(new DeleteClickListener(pinBuffer, pinBoxes));
            Button clearButton = (Button)layout.findViewById(536879106);
            clearButton.setOnClickListener(new ClearClickListener(pinBuffer, pinBoxes));
            Button forgotBtn = (Button)layout.findViewById(536870916);
            forgotBtn.setOnClickListener(new ForgetPinClickListener(activity, mPopWindow, primaryArg, anchorView));
            // tertiaryArg is reused as the result code reported on cancel.
            mPopWindow.setOnDismissListener(new PinCancelDismissListener(activity, tertiaryArg));
        }
    }

    /**
     * Same keypad as showNumKeyBoard, anchored to the decor view, with a fixed cancel result code.
     */
    public static void showOfflineSignNumKeyBoard(Activity activity,
                                                   String arg0,
                                                   String arg1,
                                                   String arg2,
                                                   String arg3,
                                                   String arg4,
                                                   String arg5)
    {
        AssetManager assetManager = activity.getAssets();
        if (!activity.isFinishing())
        {
            pinEntered = false;
            InputStream localInputStream = null;
            try {
                localInputStream = assetManager.open("custom_img.jpg");
            } catch (IOException e) {
                // ignore
            }
            Drawable localDrawable = Drawable.createFromStream(localInputStream, null);
            if (localInputStream != null) {
                try {
                    localInputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            KeyMap.initKeyMaps();
            View localView = KeyBoardLayoutFactory.buildLayout(activity);
            // The forgot-PIN button is INVISIBLE, so it keeps its layout space. It still gets a
            // listener below.
            localView.findViewById(536870916).setVisibility(View.INVISIBLE);
            final PopupWindow localPopupWindow = new PopupWindow(localView, -2, -2, true);
            localPopupWindow.setTouchable(true);
            localPopupWindow.setFocusable(true);
            localPopupWindow.setTouchInterceptor(new OfflineTouchInterceptor());
            localPopupWindow.setBackgroundDrawable(localDrawable);
            localPopupWindow.showAtLocation(activity.getWindow().getDecorView(), 80, 0, 0);
            localPopupWindow.showAsDropDown(activity.getWindow().getDecorView());
            activity.runOnUiThread(new ShowLayoutTask(activity));
            LinearLayout localLinearLayout1 = (LinearLayout)localView.findViewById(537067527);
            localLinearLayout1.setOnClickListener(new CloseOfflineClickListener(localPopupWindow, activity));
            Button localButton = (Button)localView.findViewById(536879104);
            localButton.setOnClickListener(new ConfirmOfflineClickListener(localPopupWindow, activity));
            StringBuffer localStringBuffer = new StringBuffer();
            EditText[] arrayOfEditText = new EditText[6];
            for(int i = 0; i < 6; i++) {
                arrayOfEditText[i] = (EditText)localView.findViewById(553648128 + i);
                arrayOfEditText[i].setEnabled(false);
            }
            Button[] arrayOfButton = new Button[10];
            for(int j = 0; j < 10; j++) {
                arrayOfButton[j] = (Button)localView.findViewById(536875008 + j);
                String str = String.valueOf(KeyMap.shuffledDigitMap.get(536875008 + j).charValue());
                arrayOfButton[j].setText(str);
                // arg0 to arg5 pass unchanged to PinDigitClickListener, which hands them to
                // PinCompleteTask.
                arrayOfButton[j].setOnClickListener(new PinDigitClickListener(localStringBuffer, arrayOfEditText, localPopupWindow, activity, arg0, arg1, arg2, arg3, arg4, arg5));
            }
            LinearLayout localLinearLayout2 = (LinearLayout)localView.findViewById(537067526);
            localLinearLayout2.setOnClickListener(new DeleteClickListener(localStringBuffer, arrayOfEditText));
            Button localButton2 = (Button)localView.findViewById(536879106);
            localButton2.setOnClickListener(new ClearClickListener(localStringBuffer, arrayOfEditText));
            Button localButton3 = (Button)localView.findViewById(536870916);
            localButton3.setOnClickListener(new ForgetPinOfflineClickListener(activity, arg0, activity));
            // Cancelling here always reports result code 1051.
            localPopupWindow.setOnDismissListener(new PinEntryDismissListener(activity, activity));
        }
    }
}

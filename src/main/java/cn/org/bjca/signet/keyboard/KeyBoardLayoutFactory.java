/*
 * Builds the portrait PIN-entry screen entirely in code. From top to bottom it holds a spacer,
 * then a header row with two icon views and a title, then a block with six single-character PIN
 * boxes framed by 2-pixel lines and a "forgot PIN" button, then a two-row digit pad with a
 * backspace key. Sizes are fractions of the display's longer side d or shorter side w, so the
 * screen scales with the device. Key views get fixed numeric IDs with the same values as the id
 * constants in KeyMap. Icons are read from the app's assets, and each stream is closed with
 * closeQuietly once its drawable is built.
 */
package cn.org.bjca.signet.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public final class KeyBoardLayoutFactory {

    /**
     * The NewApi suppression covers the View.setBackground calls below, which the platform offers
     * only from API level 16.
     */
    @SuppressLint({"NewApi"})
    public static LinearLayout buildLayout(Context context) {
        LinearLayout mainLayout = new LinearLayout(context);
        // "window" is the string value of Context.WINDOW_SERVICE; the display's pixel height and
        // width become d and w.
        WindowManager wm = (WindowManager) context.getSystemService("window");
        int d = wm.getDefaultDisplay().getHeight();
        int w = wm.getDefaultDisplay().getWidth();
        // Lay out in portrait: the longer side is the height
        if (d <= w) {
            int t = d;
            d = w;
            w = t;
        }
        // After the swap d >= w. For example, a 1080x1920 screen in either orientation gives w =
        // 1080 and d = 1920, the numbers used in the examples below. The root layout is sized w by
        // d.
        LayoutParams lp = new LayoutParams(w, d);
        mainLayout.setLayoutParams(lp);
        // As a colour int, -1 is opaque white (0xFFFFFFFF); most containers here use it.
        mainLayout.setBackgroundColor(-1);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setVisibility(View.VISIBLE);
        LinearLayout blankLayout = new LinearLayout(context);
        blankLayout.setBackgroundColor(-1);
        // A white spacer 1% of d tall (19 px for d = 1920) sits above the header row.
        lp = new LayoutParams(w, (int) ((double) d * 0.01));
        mainLayout.addView(blankLayout, lp);
        LinearLayout buttonLinearLayout = new LinearLayout(context);
        buttonLinearLayout.setGravity(Gravity.CENTER);
        buttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLinearLayout.setBackgroundColor(-1);
        // The header row is filled left to right in the order of the addView calls: this area
        // holding the help icon, then the area holding the second icon, then the title text.
        LinearLayout rightLinearLayout = KeyBoardUtils.getKeyArea(context);
        rightLinearLayout.setId(537067527);
        rightLinearLayout.setGravity(Gravity.END);
        Button helpIconButton = new Button(context);
        helpIconButton.setId(536879104);
        helpIconButton.setBackgroundColor(-855310);
        helpIconButton.setGravity(Gravity.END);

        // Each asset is opened, decoded with Drawable.createFromStream and only then closed,
        // because the decoder reads from the open stream. An IOException here is printed and
        // leaves the stream null.
        AssetManager assetManager = context.getAssets();
        InputStream istrBackground = null;
        try {
            istrBackground = assetManager.open("1-25.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable d_helpicon = Drawable.createFromStream(istrBackground, null);
        closeQuietly(istrBackground);
        helpIconButton.setBackground(d_helpicon);

        // The help icon is a square 3% of d (57 px for d = 1920) inside a square area 6% of d (115
        // px).
        rightLinearLayout.addView(helpIconButton, new LayoutParams((int) (d * 0.03), (int) (d * 0.03)));
        buttonLinearLayout.addView(rightLinearLayout, new LayoutParams((int) (d * 0.06), (int) (d * 0.06)));
        LinearLayout leftLinearLayout = KeyBoardUtils.getKeyArea(context);
        leftLinearLayout.setGravity(Gravity.END);
        leftLinearLayout.setBackgroundColor(-1);
        TextView closeButton = new TextView(context);
        InputStream isClose = null;
        try {
            isClose = assetManager.open("5-1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Drawable closeicon = Drawable.createFromStream(isClose, null);
        closeQuietly(isClose);
        closeButton.setGravity(Gravity.END);
        closeButton.setBackground(closeicon);
        closeButton.setVisibility(View.VISIBLE);
        // The second icon is a square 3.5% of d (67 px for d = 1920) in an area a quarter of w
        // wide (270 px for w = 1080).
        leftLinearLayout.addView(closeButton, new LayoutParams((int) (d * 0.035), (int) (d * 0.035)));
        buttonLinearLayout.addView(leftLinearLayout, new LayoutParams((int) (w * 0.25), (int) (d * 0.06)));
        TextView titleView = new TextView(context);
        titleView.setId(536870912);
        titleView.setBackgroundColor(-1);
        titleView.setGravity(Gravity.START);
        titleView.setTextColor(-6710887);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setText("  信步云数字证书认证");
        titleView.setVisibility(View.VISIBLE);
        // The title takes 70% of w (756 px for w = 1080), and the whole header row is 6% of d
        // tall.
        buttonLinearLayout.addView(titleView, new LayoutParams((int) (w * 0.7), (int) (d * 0.06)));
        mainLayout.addView(buttonLinearLayout, new LayoutParams(w, (int) (d * 0.06)));


        // This block stacks a horizontal line, the row of six boxes, another line and the "forgot
        // PIN" row, centred in a block 19% of d tall (364 px for d = 1920).
        LinearLayout secondLinearLayout = new LinearLayout(context);
        secondLinearLayout.setBackgroundColor(-1);
        secondLinearLayout.setGravity(Gravity.CENTER);
        secondLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // The line width 0.72*w + 12 matches the box row, which holds six boxes of 0.12*w plus
        // seven 2-px separators. For w = 1080 that is 6*129 + 14 = 788 px against a 789 px row,
        // because 0.72*w and 0.12*w are each truncated on their own.
        secondLinearLayout.addView(KeyBoardUtils.getBlueLine(context), new LayoutParams((int) (w * 0.72) + 12, 2));
        LinearLayout pin = new LinearLayout(context);
        pin.setBackgroundColor(-1);
        pin.setGravity(Gravity.CENTER);
        pin.setOrientation(LinearLayout.HORIZONTAL);
        // A vertical 2-px separator goes before the first box and after each box, seven in all.
        pin.addView(KeyBoardUtils.getBlueLine(context), new LayoutParams(2, (int) (w * 0.12)));
        // The six boxes are configured alike and differ only in their IDs, which go up by one from
        // the first box to the sixth.
        EditText firstEditText = new EditText(context);
        firstEditText.setId(553648128);
        firstEditText.setBackgroundColor(-1);
        firstEditText.setGravity(Gravity.CENTER);
        firstEditText.setScrollX(5);
        firstEditText.setScrollY(5);
        firstEditText.setSingleLine();
        firstEditText.setMaxEms(1);
        // LengthFilter(1) caps the box at one character, so each box shows a single PIN position.
        firstEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        firstEditText.setInputType(16);
        // Because the box cannot take focus, the user cannot type into it or bring up the system
        // keyboard for it; its content has to come from code.
        firstEditText.setFocusable(false);
        firstEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        firstEditText.setTextColor(-13421773);
        // Each box is a square 0.12*w on a side (129 px for w = 1080).
        pin.addView(firstEditText, new LayoutParams((int) (w * 0.12), (int) (w * 0.12)));
        pin.addView(KeyBoardUtils.getBlueLine(context), new LayoutParams(2, (int) (w * 0.12)));
        EditText secondEditText = new EditText(context);
        secondEditText.setId(553648129);
        secondEditText.setBackgroundColor(-1);
        secondEditText.setGravity(Gravity.CENTER);
        secondEditText.setScrollX(5);
        secondEditText.setScrollY(5);
        secondEditText.setSingleLine();
        secondEditText.setMaxEms(1);
        secondEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        secondEditText.setInputType(16);
        secondEditText.setFocusable(false);
        secondEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        secondEditText.setTextColor(-13421773);
        pin.addView(secondEditText, new LayoutParams((int) (w * 0.12), (int) (w * 0.12)));
        pin.addView(KeyBoardUtils.getBlueLine(context), new LayoutParams(2, (int) (w * 0.12)));
        EditText thirdEditText = new EditText(context);
        thirdEditText.setId(553648130);
        thirdEditText.setBackgroundColor(-1);
        thirdEditText.setGravity(Gravity.CENTER);
        thirdEditText.setScrollX(5);
        thirdEditText.setScrollY(5);
        thirdEditText.setSingleLine();
        thirdEditText.setMaxEms(1);
        thirdEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        thirdEditText.setInputType(16);
        thirdEditText.setFocusable(false);
        thirdEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        thirdEditText.setTextColor(-13421773);
        pin.addView(thirdEditText, new LayoutParams((int) (w * 0.12), (int) (w * 0.12)));
        pin.addView(KeyBoardUtils.getBlueLine(context), new LayoutParams(2, (int) (w * 0.12)));
        EditText fourEditText = new EditText(context);
        fourEditText.setId(553648131);
        fourEditText.setBackgroundColor(-1);
        fourEditText.setGravity(Gravity.CENTER);
        fourEditText.setScrollX(5);
        fourEditText.setScrollY(5);
        fourEditText.setSingleLine();
        fourEditText.setMaxEms(1);
        fourEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        fourEditText.setInputType(16);
        fourEditText.setFocusable(false);
        fourEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        fourEditText.setTextColor(-13421773);
        pin.addView(fourEditText, new LayoutParams((int) (w * 0.12), (int) (w * 0.12)));
        pin.addView(KeyBoardUtils.getBlueLine(context), new LayoutParams(2, (int) (w * 0.12)));
        EditText fiveEditText = new EditText(context);
        fiveEditText.setId(553648132);
        fiveEditText.setBackgroundColor(-1);
        fiveEditText.setGravity(Gravity.CENTER);
        fiveEditText.setScrollX(5);
        fiveEditText.setScrollY(5);
        fiveEditText.setSingleLine();
        fiveEditText.setMaxEms(1);
        fiveEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        fiveEditText.setInputType(16);
        fiveEditText.setFocusable(false);
        fiveEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        fiveEditText.setTextColor(-13421773);
        pin.addView(fiveEditText, new LayoutParams((int) (w * 0.12), (int) (w * 0.12)));
        pin.addView(KeyBoardUtils.getBlueLine(context), new LayoutParams(2, (int) (w * 0.12)));
        EditText sixEditText = new EditText(context);
        sixEditText.setId(553648133);
        sixEditText.setBackgroundColor(-1);
        sixEditText.setGravity(Gravity.CENTER);
        sixEditText.setScrollX(5);
        sixEditText.setScrollY(5);
        sixEditText.setSingleLine();
        sixEditText.setMaxEms(1);
        sixEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        sixEditText.setInputType(16);
        sixEditText.setFocusable(false);
        sixEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        sixEditText.setTextColor(-13421773);
        pin.addView(sixEditText, new LayoutParams((int) (w * 0.12), (int) (w * 0.12)));
        pin.addView(KeyBoardUtils.getBlueLine(context), new LayoutParams(2, (int) (w * 0.12)));
        secondLinearLayout.addView(pin, new LayoutParams((int) (w * 0.72) + 12, (int) (w * 0.12)));
        secondLinearLayout.addView(KeyBoardUtils.getBlueLine(context), new LayoutParams((int) (w * 0.72) + 12, 2));
        LinearLayout forgetPin = new LinearLayout(context);
        forgetPin.setBackgroundColor(-1);
        forgetPin.setGravity(Gravity.END);
        forgetPin.setOrientation(LinearLayout.HORIZONTAL);
        // The "forgot PIN" button (its label reads "忘记口令?") sits right-aligned in a row 82% of w
        // wide and 9% of d tall (885 x 172 px for 1080 x 1920).
        Button forgetPinButton = KeyBoardUtils.getButton(context, 536870916);
        forgetPinButton.setBackgroundColor(-1);
        forgetPinButton.setGravity(Gravity.END);
        forgetPinButton.setText("忘记口令?");
        forgetPinButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        forgetPinButton.setTextColor(-16747576);
        forgetPin.addView(forgetPinButton, new LayoutParams((int) (w * 0.82), (int) (d * 0.09)));
        secondLinearLayout.addView(forgetPin, new LayoutParams((int) (w * 0.82), (int) (d * 0.09)));
        mainLayout.addView(secondLinearLayout, new LayoutParams(w, (int) (d * 0.19)));

        // The digit pad has two rows of six keys, each w/6 wide and 9% of d tall (180 x 172 px for
        // 1080 x 1920). The pad is 18% of d tall (345 px), about the sum of the two rows.
        LinearLayout thirdLinearLayout = new LinearLayout(context);
        thirdLinearLayout.setBackgroundColor(-1);
        thirdLinearLayout.setGravity(Gravity.CENTER);
        thirdLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout numLinearLayout = KeyBoardUtils.getKeyArea(context);
        numLinearLayout.setId(537067525);
        numLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout numFirstLine = KeyBoardUtils.getKeyArea(context);
        numFirstLine.setOrientation(LinearLayout.HORIZONTAL);
        // Row one holds the keys labelled 1 to 6. Their IDs are among the ten consecutive IDs that
        // KeyMap.initKeyMaps maps to shuffled digits.
        Button button1 = KeyBoardUtils.getFirstRowButton(context, 536875009);
        button1.setText("1");
        numFirstLine.addView(button1, new LayoutParams(w / 6, (int) (d * 0.09)));
        Button button2 = KeyBoardUtils.getFirstRowButton(context, 536875010);
        button2.setText("2");
        numFirstLine.addView(button2, new LayoutParams(w / 6, (int) (d * 0.09)));
        Button button3 = KeyBoardUtils.getFirstRowButton(context, 536875011);
        button3.setText("3");
        numFirstLine.addView(button3, new LayoutParams(w / 6, (int) (d * 0.09)));
        Button button4 = KeyBoardUtils.getFirstRowButton(context, 536875012);
        button4.setText("4");
        numFirstLine.addView(button4, new LayoutParams(w / 6, (int) (d * 0.09)));
        Button button5 = KeyBoardUtils.getFirstRowButton(context, 536875013);
        button5.setText("5");
        numFirstLine.addView(button5, new LayoutParams(w / 6, (int) (d * 0.09)));
        Button button6 = KeyBoardUtils.getFirstRowButton(context, 536875014);
        button6.setText("6");
        numFirstLine.addView(button6, new LayoutParams(w / 6, (int) (d * 0.09)));
        numLinearLayout.addView(numFirstLine, new LayoutParams(w, (int) (d * 0.09)));
        LinearLayout numSecondLine = KeyBoardUtils.getKeyArea(context);
        // Row two starts with a blank key so that, together with 7, 8, 9, 0 and the backspace
        // area, it also has six slots of w/6.
        Button blankButton = KeyBoardUtils.getSecondRowButton(context, 536879105);

        blankButton.setText("");
        numSecondLine.addView(blankButton, new LayoutParams(w / 6, (int) (d * 0.09)));
        Button button7 = KeyBoardUtils.getSecondRowButton(context, 536875015);
        button7.setText("7");
        numSecondLine.addView(button7, new LayoutParams(w / 6, (int) (d * 0.09)));
        Button button8 = KeyBoardUtils.getSecondRowButton(context, 536875016);
        button8.setText("8");
        numSecondLine.addView(button8, new LayoutParams(w / 6, (int) (d * 0.09)));
        Button button9 = KeyBoardUtils.getSecondRowButton(context, 536875017);
        button9.setText("9");
        numSecondLine.addView(button9, new LayoutParams(w / 6, (int) (d * 0.09)));
        // The key labelled 0 carries the lowest of the ten digit-key IDs, the base to which KeyMap
        // adds 0 to 9.
        Button button0 = KeyBoardUtils.getSecondRowButton(context, 536875008);
        button0.setText("0");
        numSecondLine.addView(button0, new LayoutParams(w / 6, (int) (d * 0.09)));
        // The backspace area keeps the full slot size and its own background colour. Its icon
        // button is half a slot wide and half a key tall (90 x 86 px for 1080 x 1920).
        LinearLayout backLinearLayout = KeyBoardUtils.getKeyArea(context);
        backLinearLayout.setId(537067526);
        backLinearLayout.setBackgroundColor(-1381654);

        Button backButton = KeyBoardUtils.getSecondRowButton(context, 536879106);
        backButton.setGravity(Gravity.NO_GRAVITY);
        InputStream isBackspace = null;
        try {
            isBackspace = assetManager.open("1-21.png");
        } catch (IOException e) {
        }
        Drawable backIcon = Drawable.createFromStream(isBackspace, null);
        closeQuietly(isBackspace);

        backButton.setBackground(backIcon);

        backLinearLayout.addView(backButton, new LayoutParams(w / 12, (int) (d * 0.045)));
        numSecondLine.addView(backLinearLayout, new LayoutParams(w / 6, (int) (d * 0.09)));
        numLinearLayout.addView(numSecondLine, new LayoutParams(w, (int) (d * 0.09)));
        thirdLinearLayout.addView(numLinearLayout, new LayoutParams(w, (int) (d * 0.18)));
        // The caller gets the root layout; nothing here attaches it to a window or sets click
        // listeners.
        mainLayout.addView(thirdLinearLayout, new LayoutParams(w, (int) (d * 0.18)));
        return mainLayout;
    }

    /**
     * Closes a stream opened for an icon. A null stream, left by a failed open, is skipped, and a
     * failure to close is ignored.
     */
    static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

}

package com.elvelin.framework.myself.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.elvelin.vip.logistics.R;

import java.lang.reflect.Field;

/**
 * Dialog around one start-date picker. Months are zero-based as in DatePicker: January is 0 and
 * December is 11. This holds both for the constructor arguments and for what OnDateSetListener
 * receives.
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        DatePicker.OnDateChangedListener {

    private static final String START_YEAR = "start_year";
    private static final String START_MONTH = "start_month";
    private static final String START_DAY = "start_day";
    private static final String END_YEAR = "end_year";
    private static final String END_MONTH = "end_month";
    private static final String END_DAY = "end_day";

    private final DatePicker mDatePicker_start;
    private final OnDateSetListener mCallBack;

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * @param callBack  How to notify the interface that the user has picked a date.
     * @param year      The initial year of the dialog.
     * @param monthOfYear The initial month of the dialog.
     * @param dayOfMonth  The initial day of the dialog.
     */
    public DoubleDatePickerDialog(Context context,
                                  OnDateSetListener callBack,
                                  int year,
                                  int monthOfYear,
                                  int dayOfMonth) {
        this(context, 0, callBack, year, monthOfYear, dayOfMonth);
    }

    /**
     * @param theme      ignored; the default theme is used
     * @param listener   How to notify the interface that the user has picked a date.
     * @param year       The initial year of the dialog.
     * @param monthOfYear The initial month of the dialog.
     * @param dayOfMonth The initial day of the dialog.
     */
    public DoubleDatePickerDialog(Context context,
                                  int theme,
                                  OnDateSetListener listener,
                                  int year,
                                  int monthOfYear,
                                  int dayOfMonth) {
        // Passes showDay as true, so the day column is shown by default.
        this(context, 0, listener, year, monthOfYear, dayOfMonth, true);
    }

    /**
     * @param context Parent.
     * @param theme the theme to apply to this dialog
     * @param callBack How to notify the interface that the user has picked a date.
     * @param year The initial year of the dialog.
     * @param monthOfYear The initial month of the dialog.
     * @param dayOfMonth The initial day of the dialog.
     * @param showDay 是否显示“日”
     */
    public DoubleDatePickerDialog(
            Context context,
            int theme,
            OnDateSetListener callBack,
            int year,
            int monthOfYear,
            int dayOfMonth,
            boolean showDay) {
        super(context, theme);
        this.mCallBack = callBack;

        // Inflate with the dialog's own context so the picker takes the dialog theme rather than
        // the caller's.
        Context themeContext = getContext();
        // Both buttons route to onClick, which acts only on the positive one. AlertDialog
        // dismisses itself on either.
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", this);
        setIcon(0);

        LayoutInflater inflater =
                (LayoutInflater)themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_picker_dialog, null);
        setView(view);
        mDatePicker_start = (DatePicker) view.findViewById(R.id.datePickerStart);
        // Registers this dialog as the picker's change listener.
        mDatePicker_start.init(year, monthOfYear, dayOfMonth, this);
        // Hiding the day column leaves the day value in place, and the callback still reports it.
        if(!showDay) hidDay(mDatePicker_start);
    }

    //隐藏DatePicker的日信息
    private void hidDay(DatePicker mDp) {
        // Works by reflection on platform field names. Only fields declared directly on the
        // picker's runtime class are searched, plus the delegate's own fields when the picker has
        // mDelegate. If no name matches, nothing is hidden and no error is raised.
        try {
            Field[] datePickerfFields = mDp.getClass().getDeclaredFields();
            for (Field datePickerField : datePickerfFields) {
                if ("mDelegate".equals(datePickerField.getName())) {
                    datePickerField.setAccessible(true);
                    Object obj = datePickerField.get(mDp);
                    Field[] delegateFields = obj.getClass().getDeclaredFields();
                    for (Field field : delegateFields) {
                        if ("mDaySpinner".equals(field.getName()) ||
                                "mDayPicker".equals(field.getName())) {
                            field.setAccessible(true);
                            Object dayPicker = field.get(obj);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                } else {
                    if ("mDaySpinner".equals(datePickerField.getName()) ||
                            "mDayPicker".equals(datePickerField.getName())) {
                        datePickerField.setAccessible(true);
                        Object dayPicker = datePickerField.get(mDp);
                        ((View) dayPicker).setVisibility(View.GONE);
                    }
                }
            }
        } catch (SecurityException e) {
            // Reflection failures are only logged, and the dialog still shows with the day column.
            Log.d("ERROR", e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d("ERROR", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("ERROR", e.getMessage());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            tryNotifyDateSet();
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if(view.getId() == R.id.datePickerStart) {
            // Re-applies the reported date to the start picker and keeps this dialog as its
            // listener.
            mDatePicker_start.init(year, monthOfYear, dayOfMonth, this);
        }
    }

    public DatePicker getDatePickerStart() {
        return mDatePicker_start;
    }

    public void updateStartDate(int year, int month, int day) {
        mDatePicker_start.updateDate(year, month, day);
    }

    private void tryNotifyDateSet() {
        // With no listener set, nothing is reported.
        if (mCallBack != null) {
            // Clearing focus makes a value still being typed into a spinner take effect before the
            // date is read.
            mDatePicker_start.clearFocus();
            mCallBack.onDateSet(mDatePicker_start, mDatePicker_start.getYear(),
                    mDatePicker_start.getMonth(), mDatePicker_start.getDayOfMonth());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Only the start date is saved. These keys must match those read in
        // onRestoreInstanceState.
        state.putInt(START_YEAR, mDatePicker_start.getYear());
        state.putInt(START_MONTH, mDatePicker_start.getMonth());
        state.putInt(START_DAY, mDatePicker_start.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getInt returns 0 for a key that is not present.
        int year = savedInstanceState.getInt(START_YEAR);
        int month = savedInstanceState.getInt(START_MONTH);
        int day = savedInstanceState.getInt(START_DAY);
        // Re-initialising also re-registers this dialog as the picker's listener.
        mDatePicker_start.init(year, month, day, this);
    }
}

/*
 * Lets the user choose which push notifications arrive, with sound, vibration and a daily time
 * window, storing each choice through PreferenceHelper. onCreate restores nine switches from saved
 * booleans, defaulting to false, before any listener is attached; after that onCheckedChanged
 * saves each toggle. The master switch sets the five category switches and enables or disables the
 * others, while setChecked turns the master off when all five categories are off and on when all
 * five are on. The window is kept as two millisecond offsets from getStartOfDay, loaded into two
 * calendars and edited by a start picker that chains into an end picker, which saves only when end
 * is later than start.
 */
package com.elvelin.framework.myself.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.util.DateFormatUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.widget.MySelfSwitchButton;
import com.elvelin.vip.logistics.R;

import java.util.Calendar;

public class MySetPushActivity extends SuperActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	/**
	 * Used only to post the scroll in fullScroll onto this thread's message queue.
	 */
	private Handler mHandler =  new Handler();
	/**
	 * Hold the getStartOfDay base plus the saved offsets; the pickers change only hour and minute,
	 * and initCalendar overwrites both from storage.
	 */
	private Calendar calendar_start = Calendar.getInstance();
	private Calendar calendar_end = Calendar.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_push);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		getSupportActionBar().show();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
		View actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(actionbarView, layoutParams);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.myset_pushset);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.switch_time_text).setOnClickListener(this);
		
		((MySelfSwitchButton)findViewById(R.id.switch_btn)).setChecked(PreferenceHelper.getInstance().getPreferences().getBoolean("push_switch", false));
		((MySelfSwitchButton)findViewById(R.id.switch_school)).setChecked(PreferenceHelper.getInstance().getPreferences().getBoolean("push_school", false));
		((MySelfSwitchButton)findViewById(R.id.switch_system)).setChecked(PreferenceHelper.getInstance().getPreferences().getBoolean("push_system", false));
		((MySelfSwitchButton)findViewById(R.id.switch_newproduct)).setChecked(PreferenceHelper.getInstance().getPreferences().getBoolean("push_newproduct", false));
		((MySelfSwitchButton)findViewById(R.id.switch_order)).setChecked(PreferenceHelper.getInstance().getPreferences().getBoolean("push_order", false));
		((MySelfSwitchButton)findViewById(R.id.switch_account)).setChecked(PreferenceHelper.getInstance().getPreferences().getBoolean("push_account", false));
		((MySelfSwitchButton)findViewById(R.id.switch_sound)).setChecked(PreferenceHelper.getInstance().getPreferences().getBoolean("notification_sound", false));
		((MySelfSwitchButton)findViewById(R.id.switch_vibrate)).setChecked(PreferenceHelper.getInstance().getPreferences().getBoolean("notification_vibrate", false));
		((MySelfSwitchButton)findViewById(R.id.switch_time)).setChecked(PreferenceHelper.getInstance().getPreferences().getBoolean("push_time", false));
		// All checked states are restored before the listeners below are attached, so restoring
		// cannot reach onCheckedChanged and re-save or cascade. The time rows show only when
		// push_time is stored true.
		findViewById(R.id.switch_time_line).setVisibility(PreferenceHelper.getInstance().getPreferences().getBoolean("push_time", false)? View.VISIBLE:View.GONE);
		findViewById(R.id.switch_time_layout).setVisibility(PreferenceHelper.getInstance().getPreferences().getBoolean("push_time", false)? View.VISIBLE:View.GONE);
		
		((MySelfSwitchButton)findViewById(R.id.switch_btn)).setOnCheckedChangeListener(this);
		((MySelfSwitchButton)findViewById(R.id.switch_school)).setOnCheckedChangeListener(this);
		((MySelfSwitchButton)findViewById(R.id.switch_system)).setOnCheckedChangeListener(this);
		((MySelfSwitchButton)findViewById(R.id.switch_newproduct)).setOnCheckedChangeListener(this);
		((MySelfSwitchButton)findViewById(R.id.switch_order)).setOnCheckedChangeListener(this);
		((MySelfSwitchButton)findViewById(R.id.switch_account)).setOnCheckedChangeListener(this);
		((MySelfSwitchButton)findViewById(R.id.switch_sound)).setOnCheckedChangeListener(this);
		((MySelfSwitchButton)findViewById(R.id.switch_vibrate)).setOnCheckedChangeListener(this);
		((MySelfSwitchButton)findViewById(R.id.switch_time)).setOnCheckedChangeListener(this);
		
		// With the master off, every switch except the master itself is disabled, including the
		// time text that opens the pickers.
		setEnabled(PreferenceHelper.getInstance().getPreferences().getBoolean("push_switch", false));
		initCalendar();
		showTimeText();
	}
	
	/**
	 * switch_btn is left out so the master can always be turned back on.
	 */
	private void setEnabled(boolean enabled){
		findViewById(R.id.switch_school).setEnabled(enabled);
		findViewById(R.id.switch_system).setEnabled(enabled);
		findViewById(R.id.switch_newproduct).setEnabled(enabled);
		findViewById(R.id.switch_order).setEnabled(enabled);
		findViewById(R.id.switch_account).setEnabled(enabled);
		findViewById(R.id.switch_sound).setEnabled(enabled);
		findViewById(R.id.switch_vibrate).setEnabled(enabled);
		findViewById(R.id.switch_time).setEnabled(enabled);
		findViewById(R.id.switch_time_text).setEnabled(enabled);
	}
	
	private void initCalendar(){
		// Offsets default to 0, so with nothing stored both calendars sit at the base time and
		// start equals end.
		long timeStart = PreferenceHelper.getInstance().getPreferences().getLong("push_start_time", 0);
		long timeEnd = PreferenceHelper.getInstance().getPreferences().getLong("push_end_time", 0);
		long timeNow = DateFormatUtils.getStartOfDay(System.currentTimeMillis());

		// Reverses the save in showEndTimePickerDialog: a stored 28,800,000 ms (8 hours) becomes
		// the base plus 8 hours.
		calendar_start.setTimeInMillis(timeStart+timeNow);
		calendar_end.setTimeInMillis(timeEnd+timeNow);
	}
	
	private void showTimeText(){
		((TextView)findViewById(R.id.switch_time_text)).setText(DateFormatUtils.formatTime(calendar_start.getTimeInMillis())+"~"+DateFormatUtils.formatTime(calendar_end.getTimeInMillis()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.switch_time_text:
			showStartTimePickerDialog();
			break;
		default:
			break;
		}
	}

	private void showStartTimePickerDialog() {
		TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			    // The start time is only held in calendar_start here; nothing is saved until the
			    // end picker accepts an end time.
			    calendar_start.set(Calendar.HOUR_OF_DAY, hourOfDay);  
			    calendar_start.set(Calendar.MINUTE, minute);  
				showTimeText();
				// Chaining into the end picker is the only way to set the end time and the only
				// place the window is saved.
				showEndTimePickerDialog();
				
			}
		}, calendar_start.get(Calendar.HOUR_OF_DAY), calendar_start.get(Calendar.MINUTE), true);
		timePickerDialog.setTitle("设置开始时间");
		
		timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling reloads both calendars from storage, discarding any unsaved start
				// change.
				initCalendar();
				showTimeText();
			}
		});
		timePickerDialog.show();
	}
	
	private void showEndTimePickerDialog(){
		TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			    calendar_end.set(Calendar.HOUR_OF_DAY, hourOfDay);  
			    calendar_end.set(Calendar.MINUTE, minute); 
			    // Both calendars stay on the same day, so the window cannot cross midnight: start
			    // 22:00 with end 06:00 is refused and both calendars revert to the stored values.
			    if(calendar_end.getTimeInMillis()<=calendar_start.getTimeInMillis()){
			    	showToast("结束时间必须大于开始时间");
			    	initCalendar();
			    }else{
			    	// Each calendar is turned back into an offset from the base, so base plus 8
			    	// hours 30 minutes stores 30,600,000.
			    	PreferenceHelper.getInstance().put("push_start_time", calendar_start.getTimeInMillis()-DateFormatUtils.getStartOfDay(System.currentTimeMillis()));
			    	PreferenceHelper.getInstance().put("push_end_time", calendar_end.getTimeInMillis()-DateFormatUtils.getStartOfDay(System.currentTimeMillis()));
			    }
				showTimeText();
			}
		}, calendar_end.get(Calendar.HOUR_OF_DAY), calendar_end.get(Calendar.MINUTE), true);
		timePickerDialog.setTitle("设置结束时间");
		
		timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling here also reverts calendar_start, so a start picked in the previous
				// dialog is lost.
				initCalendar();
				showTimeText();
			}
		});
		timePickerDialog.show();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Turning the master on or off sets all five category switches to the same state before
		// saving push_switch.
		case R.id.switch_btn:
			((MySelfSwitchButton)findViewById(R.id.switch_school)).setChecked(isChecked);
			((MySelfSwitchButton)findViewById(R.id.switch_system)).setChecked(isChecked);
			((MySelfSwitchButton)findViewById(R.id.switch_newproduct)).setChecked(isChecked);
			((MySelfSwitchButton)findViewById(R.id.switch_order)).setChecked(isChecked);
			((MySelfSwitchButton)findViewById(R.id.switch_account)).setChecked(isChecked);
			setEnabled(isChecked);
			PreferenceHelper.getInstance().put("push_switch", isChecked);
			break;
		// No key is written in this case itself; push_school is saved inside setChecked, which
		// every category case calls.
		case R.id.switch_school:
			setChecked(isChecked);
			break;
		case R.id.switch_system:
			setChecked(isChecked);
			PreferenceHelper.getInstance().put("push_system", isChecked);
			break;
		case R.id.switch_newproduct:
			setChecked(isChecked);
			PreferenceHelper.getInstance().put("push_newproduct", isChecked);
			break;
		case R.id.switch_order:
			setChecked(isChecked);
			PreferenceHelper.getInstance().put("push_order", isChecked);
			break;
		case R.id.switch_account:
			setChecked(isChecked);
			PreferenceHelper.getInstance().put("push_account", isChecked);
			break;
		// Sound, vibration and time switches are independent of the master and only save their own
		// key.
		case R.id.switch_sound:
			PreferenceHelper.getInstance().put("notification_sound", isChecked);
			break;
		case R.id.switch_vibrate:
			PreferenceHelper.getInstance().put("notification_vibrate", isChecked);
			break;
		case R.id.switch_time:
			PreferenceHelper.getInstance().put("push_time", isChecked);
			findViewById(R.id.switch_time_line).setVisibility(isChecked? View.VISIBLE:View.GONE);
			findViewById(R.id.switch_time_layout).setVisibility(isChecked? View.VISIBLE:View.GONE);
			// Posting the scroll defers it past this callback, so the freshly shown time rows can
			// be laid out before the view scrolls to the bottom.
			fullScroll();
			break;
		default:
			break;
		}
	}
	
	private void fullScroll() {
        mHandler.post(new Runnable() {
				@Override
				public void run() {
		            ((ScrollView) findViewById(R.id.scrollview)).fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
	}
	
	/**
	 * isChecked is unused; the master follows the five categories' current states, and a mix such
	 * as four on and one off leaves it unchanged.
	 */
	private void setChecked(boolean isChecked){
		if(!((MySelfSwitchButton)findViewById(R.id.switch_school)).isChecked()&&
			!((MySelfSwitchButton)findViewById(R.id.switch_system)).isChecked()&&
			!((MySelfSwitchButton)findViewById(R.id.switch_newproduct)).isChecked()&&
			!((MySelfSwitchButton)findViewById(R.id.switch_order)).isChecked()&&
			!((MySelfSwitchButton)findViewById(R.id.switch_account)).isChecked()){
			((MySelfSwitchButton)findViewById(R.id.switch_btn)).setChecked(false);
			// If the switch reports the change above to onCheckedChanged, the master case also
			// runs and, when turning off, disables the subordinate switches.
			PreferenceHelper.getInstance().put("push_switch", false);
		}else if(((MySelfSwitchButton)findViewById(R.id.switch_school)).isChecked()&&
				((MySelfSwitchButton)findViewById(R.id.switch_system)).isChecked()&&
				((MySelfSwitchButton)findViewById(R.id.switch_newproduct)).isChecked()&&
				((MySelfSwitchButton)findViewById(R.id.switch_order)).isChecked()&&
				((MySelfSwitchButton)findViewById(R.id.switch_account)).isChecked()){
				((MySelfSwitchButton)findViewById(R.id.switch_btn)).setChecked(true);
				PreferenceHelper.getInstance().put("push_switch", true);
		}
		// 保存学校推送开关自身的状态，而不是触发本方法的开关的状态
		PreferenceHelper.getInstance().put("push_school", ((MySelfSwitchButton)findViewById(R.id.switch_school)).isChecked());
	}
}

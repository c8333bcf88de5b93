/*
 * Shows a four-image onboarding pager with one dot per page, unless the "guide" preference is
 * already true, in which case it forwards to WXEntryActivity and finishes. Each start first stores
 * the screen size in preferences. The permission result handler finishes the activity on any
 * denial and calls start again when all requested permissions are granted. A helper parses an XML
 * resource into two preference entries.
 */
package com.elvelin.framework.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvelin.framework.adapter.GuideAdapter;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;
import com.elvelin.vip.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends SuperActivity implements ViewPager.OnPageChangeListener{
	private ViewPager mViewPager;
	private GuideAdapter adapter;
	private LinearLayout llyt_dots;
	
	/**
	 * Request code that links requestPermissions in checkPermission to the branch in
	 * onRequestPermissionsResult.
	 */
	private int REQ_CODE_PERMISSION = 1;
	private int REQ_CODE_WRITE_SETTINGS = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		start();
	}
	
	//动态权限申请
	private void checkPermission(){
		// Only the permissions not yet granted are collected, and all of them are requested in one
		// dialog; when all five are already granted nothing is requested.
		boolean isCAL = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED;
		boolean isFAL = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED;
		boolean isW =  ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
		boolean isP = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED;
		boolean isR = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED;
		if (!isCAL || !isFAL || !isW || !isP || !isR) {
			List<String> al = new ArrayList<String>();
			if(!isCAL)al.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			if(!isFAL)al.add(Manifest.permission.ACCESS_FINE_LOCATION);
			if(!isW)al.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(!isP)al.add(Manifest.permission.READ_PHONE_STATE);
			if(!isR)al.add(Manifest.permission.RECORD_AUDIO);
			ActivityCompat.requestPermissions(this, al.toArray(new String[al.size()]), REQ_CODE_PERMISSION);
		}
	}
	
	/**
	 * init runs first so the screen size is stored on both branches, including the one that
	 * forwards and finishes.
	 */
	private void start(){
		init();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		llyt_dots = (LinearLayout) findViewById(R.id.llyt_dots);
		mViewPager.setOnPageChangeListener(this);	
		// Defaults to false, so onboarding shows when the preference has never been written.
		boolean guide = PreferenceHelper.getInstance().getPreferences().getBoolean("guide", false);
		if(!guide){
			adapter = new GuideAdapter(GuideActivity.this);
			mViewPager.setAdapter(adapter);
			List<Integer> imgList = new ArrayList<Integer>();
			imgList.add(R.drawable.yng_sp1);
			imgList.add(R.drawable.yng_sp2);
	        imgList.add(R.drawable.yng_sp3);
	        imgList.add(R.drawable.yng_sp4);
			// Dots are built from the same list that feeds the adapter, so dot index i matches
			// page i.
			addDotsView(imgList);
			adapter.getList().addAll(imgList);
			adapter.notifyDataSetChanged();	        
		}else{
			// The intent's action is set to this activity's fully qualified class name.
			Intent intent = new Intent(GuideActivity.this, WXEntryActivity.class).setAction(this.getClass().getName());
			startActivity(intent);
			// Finishing removes this activity so back navigation from the next screen does not
			// return here.
			this.finish();
		}
	}

 	@Override
	public void onPageScrollStateChanged(int position) {
		
	}
	@Override
	public void onPageScrolled(int from, float f, int to) {
		
	}

	@Override
	public void onPageSelected(int position) {
		try {
			// With no pages there are no dots to update.
			if(adapter.getList().size() == 0)
				return;
			// Every dot is re-enabled and only the selected one is disabled; the disabled state
			// marks the current page, matching the first dot set in addDotsView. Any exception
			// here is caught and printed.
			for(int i=0;i<llyt_dots.getChildCount();i++)
				   ((ImageView)llyt_dots.getChildAt(i)).setEnabled(true);
			((ImageView)llyt_dots.getChildAt(position)).setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  
 
    /***
     * 初始化手机屏幕
     */
    private void init(){
    	// Index 0 of getScreenSize is stored as the width and index 1 as the height; they are also
    	// joined as text, for example "1080*1920" under "phone_wh".
    	int phone_width = CommonUtils.getScreenSize()[0];
    	int phone_height=CommonUtils.getScreenSize()[1];
		PreferenceHelper.getInstance().put("screenWidth", phone_width);
		PreferenceHelper.getInstance().put("screenHeight", phone_height);
		PreferenceHelper.getInstance().put("phone_wh", phone_width + "*" + phone_height);
    }
    
    
    /**
     * 解析Xml获得任务Id
     */
    private void parseXml(){
    	XmlResourceParser parseXml = null;
    	try {
			parseXml = getResources().getXml(R.xml.config);
			// Walks the parser until END_DOCUMENT. The text of an "id" tag goes to "up_sell_id"
			// and the text of a "taskid" tag goes to "task_id", and a later tag of the same name
			// overwrites the earlier value.
			while(parseXml.getEventType() != XmlResourceParser.END_DOCUMENT){
				if(parseXml.getEventType() == XmlResourceParser.START_TAG){
					String flag = parseXml.getName();
					if(flag.equals("id")){
					    String id = parseXml.nextText();
					    PreferenceHelper.getInstance().put("up_sell_id", id);
					}else if(flag.equals("taskid")){
						String taskId = parseXml.nextText();
						PreferenceHelper.getInstance().put("task_id", taskId);
					}
				}
				// nextText leaves the parser on the END_TAG, so next() moves it past that tag.
				parseXml.next();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			// The parser is closed in finally so it is released even when parsing throws.
			if (parseXml != null) {
				parseXml.close();
			}
		}
    }
    
    private void addDotsView(List<Integer> list){
		try {
			// 引导小圆点
	        llyt_dots.removeAllViews();

	        for (int i = 0; i < list.size(); i++) {
	            // Each dot is inflated without a parent and starts enabled, meaning not current.
	            ImageView dot = (ImageView) getLayoutInflater().inflate(R.layout.adsense_dot_item, null);
	            dot.setEnabled(true);
	            llyt_dots.addView(dot);
	        }
	        // 设置第一个Dot为Disable
	        ((ImageView) llyt_dots.getChildAt(0)).setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}    
    }
 
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode==REQ_CODE_PERMISSION){
			// An empty result array, which Android delivers when the request is interrupted, is
			// treated like a denial.
			if (grantResults == null || grantResults.length==0 ) {
				finish();
			}else {
				boolean isFailed = false;
				// A single denied permission is enough to finish; only a full grant reruns start,
				// which repeats init and rebuilds the pages.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						isFailed = true;
						break;
					}
				}
				if (isFailed){
					finish();
				}else{
					start();
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==REQ_CODE_PERMISSION){
			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

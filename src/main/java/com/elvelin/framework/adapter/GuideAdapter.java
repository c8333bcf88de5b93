/*
 * Pages through guide images whose drawable resource IDs callers add to getList(). Each page is
 * inflated on demand, and only the last page shows the enter button. Tapping that button stores
 * the guide flag as true, opens WXEntryActivity and finishes the host activity.
 */
package com.elvelin.framework.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;
import com.elvelin.vip.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:引导页适配器<br>
 */
public class GuideAdapter extends PagerAdapter {
    private Context context;
	private LayoutInflater inflater;
	private List<Integer> list;

	public List<Integer> getList() {
		return list;
	}

	public GuideAdapter(Context context){
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<>();
	}

	@Override
	public int getCount(){
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1){
		// instantiateItem returns the page view itself, so a page matches its key by equality.
		return arg0.equals(arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		((ViewPager) container).removeView((View) object);
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position){
		// With no images there is no page to build.
		if(list.size() == 0){
			return null;
		}

		View view = inflater.inflate(R.layout.guide_item, container, false);
		ImageView imageView = view.findViewById(R.id.guide_img);
		ImageView button = view.findViewById(R.id.guide_img_btn);

		// Each list entry is a drawable resource ID.
		imageView.setImageResource(list.get(position));

		// The enter button and its word show only on the last page. With 3 images that is position 2, and
		// INVISIBLE keeps the layout the same.
		button.setVisibility(position + 1 == list.size() ? View.VISIBLE : View.INVISIBLE);
		view.findViewById(R.id.guide_txt_btn).setVisibility(button.getVisibility());
		button.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v)
			{
				// The context passed in must be an Activity, because the host is cast and finished
				// after the next screen starts.
				PreferenceHelper.getInstance().put("guide", true);
				// Here getClass() is the anonymous listener's class, so that class's name becomes
				// the intent action.
				context.startActivity(new Intent(context, WXEntryActivity.class).setAction(getClass().getName()));
				((Activity)context).finish();
			}
        });

		((ViewPager) container).addView(view, 0);

		return view;
	}
}

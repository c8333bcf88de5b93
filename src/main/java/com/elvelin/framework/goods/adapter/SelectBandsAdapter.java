/*
 * Shows brand or category entries as rows with a rounded image and a name, and opens an entry's
 * link in WebViewActivity when its row is tapped. Like the gift adapter, it starts with an empty
 * list that callers fill through getList. getView binds the image through ImageLoadHelper and sets
 * a fresh click listener on every bind.
 */
package com.elvelin.framework.goods.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.goods.entity.SeleteBandsEntity;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

public class SelectBandsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater  inflater;
	//品牌 品类
	private List<SeleteBandsEntity> entities;
	public List<SeleteBandsEntity> getList() {
		return entities;
	}

	public SelectBandsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		entities = new ArrayList<SeleteBandsEntity>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return entities != null ? entities.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	class BandViewHolder {
		private ImageView imageView;
		private TextView titleView;
		private LinearLayout containerLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BandViewHolder holder = null;
		
		if (convertView == null) {
			holder = new BandViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.select_bands_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.but_img);
			holder.titleView = (TextView) convertView.findViewById(R.id.but_text);
			holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.Selete_parent);
			convertView.setTag(holder);
		} else {
			holder = (BandViewHolder) convertView.getTag();
		}


		// The click listener is replaced on each bind, so a recycled row opens the link of the
		// entry it now shows, not the link of the entry it first held.
		final SeleteBandsEntity entity = entities.get(position);
		ImageLoadHelper.loadRoundedImage(context, entity.imgurl, holder.imageView, 55, R.drawable.transparent);
		holder.titleView.setText(entity.name);
		
		holder.containerLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Every "$" in the link becomes "&", so a stored link such as "page?a=1$b=2" opens
				// as "page?a=1&b=2". A null linkurl throws here when the row is tapped.
				String url=entity.linkurl.replace("$","&");
				
				context.startActivity(new Intent(context, WebViewActivity.class).putExtra(
						"url",url));
			}
		});

		return convertView;
	}

}

/*
 * Lists MessageEntity items in a recycled row layout. Only the content text comes from the entity.
 * The icon, sender name and new-message label are fixed, and the time is the current clock
 * formatted when the row is bound.
 */
package com.elvelin.framework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.entry.MessageEntity;
import com.elvelin.vip.logistics.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyMessageAdapter extends BaseAdapter {
	ArrayList<MessageEntity> list;
	Context context;
	String filePath;

	public MyMessageAdapter(ArrayList<MessageEntity> list1,
			Context context) {
		this.context = context;
		setList(list1);
	}

	private void setList(ArrayList<MessageEntity> list1) {
		// A null argument leaves list unset, and getCount then reports 0.
		if (list1 == null) {
			list1 = new ArrayList<MessageEntity>();
		} else {
			this.list = list1;
		}
	}

	@Override
	public int getCount() {
		// Returns 0 while list is null.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		MessageViewHolder helper = null;
		// The holder is stored in the view's tag, so recycled rows skip the findViewById calls.
		if (arg1 == null) {
			helper = new MessageViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.item_message,
					null);
			helper.icon = (ImageView) arg1.findViewById(R.id.static_icon);
			helper.senderName = (TextView) arg1.findViewById(R.id.senderName);
			helper.contentText = (TextView) arg1.findViewById(R.id.mesgcon);
			helper.timeText = (TextView) arg1.findViewById(R.id.timeText);
			helper.newMsgLabel = (TextView) arg1
					.findViewById(R.id.item_newmsg_label);
			arg1.setTag(helper);
		} else {
			helper = (MessageViewHolder) arg1.getTag();
		}
		MessageEntity me = list.get(arg0);
		helper.icon.setImageResource(R.drawable.logo);
		helper.senderName.setText("系统消息");
		helper.contentText.setText(me.getContent());
		// The time shown is System.currentTimeMillis() at bind time, formatted with Chinese date
		// units.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
	    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
	    String   str= format.format(curDate);
		helper.timeText.setText(str);
		
		// Every row gets the same label text, 1.
		helper.newMsgLabel.setText("1");
		return arg1;
	}

	class MessageViewHolder {
		ImageView icon;
		TextView senderName;
		TextView timeText;
		TextView contentText;
		TextView newMsgLabel;
	}
}

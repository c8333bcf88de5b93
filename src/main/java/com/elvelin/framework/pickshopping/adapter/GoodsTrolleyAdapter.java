/*
 * Shows one group of cart items as list rows. Each row is bound to a GoodsTrolleyEntity in the
 * adapter's own list, and its quantity field, plus and minus buttons and checkbox are kept in step
 * with that entity's number and checked flag. getView fills the rebate, special price, purchase
 * limit and minimum labels, puts an upper bound for the quantity into the shared field
 * restrictions_num, and attaches the row listeners. Quantity and checkbox changes are written back
 * into the entity and reported through onCountChangeListener.onCountChange with the group index
 * given at construction. That listener is called without a null check, so it must be set before
 * rows can be touched. Deletion is passed on through onGoodsTrolleyOperationListener.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.pickshopping.util.DateUtil;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

public class GoodsTrolleyAdapter extends BaseAdapter{
	Context context;
	ArrayList<GoodsTrolleyEntity> list;
	public onCountChangeListener onCountChangeListener;
	/**
	 * Length of the quantity text as last measured in onTextChanged; it is compared against maxLen
	 * there.
	 */
	int currentSize=0;//定义当前editText里面的内容长度
	/**
	 * Quantity text longer than this is cut back to its first maxLen characters, so typing "1234"
	 * leaves "123".
	 */
	private int maxLen=3;//EditText的最大长度
	/**
	 * Quantity text as it was just before the latest edit, read in beforeTextChanged and seeded in
	 * getView. When a typed number exceeds restrictions_num, the field is restored to this value.
	 * It is one field shared by every row.
	 */
	int beforeNum=1;
	/**
	 * Passed as the group argument to delete and as the argument of onCountChange, so listeners
	 * can tell which group's adapter fired.
	 */
	int index;
	String filePath;
	
	public onGoodsTrolleyOperationListener onGoodsTrolleyOperationListener;
	public interface onGoodsTrolleyOperationListener{
		/**
		 * group is this adapter's index and child is the position of the row whose clear icon was
		 * tapped.
		 */
		public void delete(int group,int child);
		
	}
	
	public interface onCountChangeListener{
		/**
		 * Receives this adapter's index after a row's number or checked flag has been written into
		 * its entity.
		 */
		public void onCountChange(int index);
	}
	
	public void setOnCountChangeListener(onCountChangeListener onCountChangeListener){
		this.onCountChangeListener=onCountChangeListener;
	}
	
	public void setGoodsTrolleyOperationListener(onGoodsTrolleyOperationListener onGoodsTrolleyOperationListener){
		this.onGoodsTrolleyOperationListener = onGoodsTrolleyOperationListener;
	}

	/**
	 * The list starts empty; callers fill it through getList() and then refresh the view.
	 */
	public GoodsTrolleyAdapter(Context context,int index) {
		this.context = context;
		this.index=index;
		list = new ArrayList<GoodsTrolleyEntity>();
	}

	public ArrayList<GoodsTrolleyEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return  list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new row view is inflated and its child views are looked up once into a ViewHolder kept
		// as the tag; recycled views reuse that holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shopping_trolley_activity_item_item, null);
			viewHolder.shopImage = (ImageView) convertView.findViewById(R.id.shopping_trolley_activity_item_shopimage);
			viewHolder.clearImage = (ImageView) convertView.findViewById(R.id.shopping_trolley_activity_item_clear);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_Merchandise_Title);
			viewHolder.marketPriceText = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_marketPrice);
			viewHolder.specText = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_spec);
			viewHolder.specialPriceText = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_special_price);
			viewHolder.minimumText = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_minimum);
			viewHolder.addButton = (Button) convertView.findViewById(R.id.shopping_trolley_activity_item_shopnum_addbtn);
			viewHolder.reduceButton = (Button) convertView.findViewById(R.id.shopping_trolley_activity_item_reducebtn);
			viewHolder.numEdit = (EditText) convertView.findViewById(R.id.shopping_trolley_activity_item_shopnum_EdtNum);
			viewHolder.restrictionsText = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_restrictions_num);
			viewHolder.storeLayout=(LinearLayout) convertView.findViewById(R.id.shopping_trolley_activity_item_store_ll);
			viewHolder.rebateText=(TextView) convertView.findViewById(R.id.shopping_trolley_thb);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.trolley_sub_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
			// Updated on every bind. The quantity watcher and the buttons read viewHolder.position
			// when an event fires, so a recycled row writes into the entity it currently shows.
			// The clear icon and checkbox listeners use the captured position argument instead.
			viewHolder.position=position;
			final GoodsTrolleyEntity goodsTrolleyEntity = list.get(position);
			int rebate=goodsTrolleyEntity.getRebate();
			// A rebate of 0 hides the rebate label; any other value is shown in the label text.
			if(rebate==0)
				viewHolder.rebateText.setVisibility(View.GONE);
			else{
				viewHolder.rebateText.setVisibility(View.VISIBLE);
				viewHolder.rebateText.setText("单台返"+goodsTrolleyEntity.getRebate()+"提货币");
			}
			viewHolder.checkBox.setChecked(goodsTrolleyEntity.isChecked());
			ImageLoadHelper.loadImage(context,goodsTrolleyEntity.getImgUrl(), viewHolder.shopImage);
			viewHolder.titleText.setText(goodsTrolleyEntity.getProducts_name());
			viewHolder.marketPriceText.setText(goodsTrolleyEntity.getCost_price());
			String products_key=goodsTrolleyEntity.getZis_special_price();
			// "1" shows the 特价 label, "2" shows 促销, and any other value hides it; a null value
			// would throw at equals.
			if(products_key.equals("1")){
				viewHolder.specialPriceText.setVisibility(View.VISIBLE);
				viewHolder.specialPriceText.setText("特价");
			}else if(products_key.equals("2")){
				viewHolder.specialPriceText.setVisibility(View.VISIBLE);
				viewHolder.specialPriceText.setText("促销");
			}else{
				viewHolder.specialPriceText.setVisibility(View.GONE);
			}
			// Works out the quantity upper bound into restrictions_num. If is_xg is "0", the bound
			// is the stock count. Otherwise the stock count is also used when the limit's end date
			// has passed or xg_num is 0. If neither holds, the bound is xg_num minus
			// currentBuyNum: a limit of 5 with 2 already bought gives 3. is_xg, currentBuyNum and
			// restrictions_num are adapter fields, so they hold the values of the row bound last,
			// and the listeners read them when events fire.
			is_xg=goodsTrolleyEntity.getIs_xg();
			if(is_xg.equals("0")){
				viewHolder.restrictionsText.setVisibility(View.GONE);
				restrictions_num=Integer.parseInt(list.get(viewHolder.position).getStore_nums());
			}else{
				String currentTime = DateUtil.currentTime();
				long endTime=DateUtil.toMillis(goodsTrolleyEntity.getXg_enddate());
				// Both times are turned into milliseconds by DateUtil and compared, so a limit
				// ending exactly now still counts as active.
				if(DateUtil.toMillis(currentTime) > endTime){
					viewHolder.restrictionsText.setVisibility(View.GONE);
					restrictions_num=Integer.parseInt(list.get(viewHolder.position).getStore_nums());
				}else{
				restrictions_num=Integer.parseInt(goodsTrolleyEntity.getXg_num());
				currentBuyNum=Integer.parseInt(goodsTrolleyEntity.getCurrentBuyNum());
				if(restrictions_num==0){
					viewHolder.restrictionsText.setVisibility(View.GONE);
					restrictions_num=Integer.parseInt(list.get(viewHolder.position).getStore_nums());
				}else{
					viewHolder.restrictionsText.setVisibility(View.VISIBLE);
					viewHolder.restrictionsText.setText("(每人限购"+list.get(viewHolder.position).getXg_num()+"台)");
					restrictions_num=Integer.parseInt(list.get(viewHolder.position).getXg_num())-Integer.parseInt(list.get(viewHolder.position).getCurrentBuyNum());
				}
				}
			}
			
			// The minimum label is shown when the minimum is above 1 or a purchase limit is
			// flagged ("1").
			viewHolder.minimumText.setVisibility(goodsTrolleyEntity.getMinimum() > 1 || (!TextUtils.isEmpty(goodsTrolleyEntity.getIs_xg())&&goodsTrolleyEntity.getIs_xg().equals("1")) ? View.VISIBLE : View.GONE);

			// Picks one of three format strings: minimum plus limit when both apply, minimum
			// alone, or limit alone.
			if (goodsTrolleyEntity.getMinimum() > 1 && !TextUtils.isEmpty(goodsTrolleyEntity.getIs_xg())&&goodsTrolleyEntity.getIs_xg().equals("1")) {
				viewHolder.minimumText.setText(String.format(context.getString(R.string.minimum_xgnum), String.valueOf(goodsTrolleyEntity.getMinimum()), goodsTrolleyEntity.getXg_num()));
			} else if (goodsTrolleyEntity.getMinimum() > 1){
				viewHolder.minimumText.setText(String.format(context.getString(R.string.minimum), String.valueOf(goodsTrolleyEntity.getMinimum())));
			} else if(!TextUtils.isEmpty(goodsTrolleyEntity.getIs_xg()) && goodsTrolleyEntity.getIs_xg().equals("1")){
			    viewHolder.minimumText.setText(String.format(context.getString(R.string.xgnum), goodsTrolleyEntity.getXg_num()));
            }
			
			// The number string must parse as an integer because beforeNum is read from it below;
			// the cursor is then placed after the last digit.
			viewHolder.numEdit.setText(goodsTrolleyEntity.getNumber());
			//将光标移到最后一位
			viewHolder.numEdit.setSelection(goodsTrolleyEntity.getNumber().length());
			//商品型号
			viewHolder.specText.setText(goodsTrolleyEntity.getSpec_array());
			beforeNum=Integer.parseInt(goodsTrolleyEntity.getNumber());
			//购买数量输入栏
			viewHolder.numEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Cuts over-long input back to maxLen. setText here re-enters the watcher, but
					// the shorter text then passes this check. The cursor is clamped to the new
					// end: with "1234" and the cursor at 4, the text becomes "123" and the cursor
					// 3.
					Editable editable = viewHolder.numEdit.getText();
					currentSize = editable.length();//获得当前editText里面的内容长度
					if(currentSize > maxLen){
						int selEndIndex= Selection.getSelectionEnd(editable);
						String str = editable.toString();
						//截取新字符串
						String newStr=str.substring(0,maxLen);
						viewHolder.numEdit.setText(newStr);
						editable = viewHolder.numEdit.getText();
						//新字符串的长度
						int newLen = editable.length();
						//旧光标位置超过字符串长度
						if(selEndIndex > newLen){
							selEndIndex = editable.length();
						}
						//设置新光标所在的位置
						Selection.setSelection(editable, selEndIndex);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
					// An empty field leaves beforeNum at its earlier value, so a later restore
					// still has a number.
					if(!TextUtils.isEmpty(s)){
					beforeNum=Integer.parseInt(s.toString());
					}
					
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
					// The add button is re-enabled first, and only the over-99999 branch disables
					// it again. An empty field stores "0" in the entity without changing the text.
					viewHolder.addButton.setEnabled(true);
					if(TextUtils.isEmpty(arg0.toString())){
						list.get(viewHolder.position).setNumber("0");
						onCountChangeListener.onCountChange(index);
					}else{
					int m=Integer.parseInt(viewHolder.numEdit.getText().toString());
					if(m<0){
						viewHolder.numEdit.setText(String.valueOf(0));
						viewHolder.numEdit.setSelection(String.valueOf(0).length());
						list.get(viewHolder.position).setNumber(viewHolder.numEdit.getText().toString());
						onCountChangeListener.onCountChange(index);
					}else{
					// Over 99999 the field is clamped to 99999. A hint is posted through the
					// application handler as message what 0, and the add button is disabled.
					if(m>99999){
						viewHolder.numEdit.setText(String.valueOf(99999));
						viewHolder.numEdit.setSelection(String.valueOf(99999).length());
						MaisidiApplication.getInstance().handler.obtainMessage(0, "您选择的数目过大,请重新输入").sendToTarget();
						list.get(viewHolder.position).setNumber(viewHolder.numEdit.getText().toString());
						onCountChangeListener.onCountChange(index);
						viewHolder.addButton.setEnabled(false);
					}else if(m>restrictions_num){
						int mm=beforeNum;
						viewHolder.numEdit.setText(String.valueOf(mm));
						viewHolder.numEdit.setSelection(String.valueOf(mm).length());
						if(is_xg.equals("1")){
							if(currentBuyNum==0){
								MaisidiApplication.getInstance().handler.obtainMessage(0, "数量超出限购范围").sendToTarget();
							}else{
								MaisidiApplication.getInstance().handler.obtainMessage(0, "您已购买"+currentBuyNum+",数量超出限购范围").sendToTarget();
							}
						}else {
							MaisidiApplication.getInstance().handler.obtainMessage(0, "数量超出范围,请重新输入").sendToTarget();
						}
						list.get(viewHolder.position).setNumber(viewHolder.numEdit.getText().toString());
						onCountChangeListener.onCountChange(index);
					}else{
						list.get(viewHolder.position).setNumber(viewHolder.numEdit.getText().toString());
						onCountChangeListener.onCountChange(index);
					}
					}
					}
				}
			});
			
			
			// Increments the quantity up to restrictions_num. At or above the bound, it sets the
			// field to the bound and disables add. Below it, it writes i+1, and the setText also
			// runs the quantity watcher, which stores the number and notifies.
			viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewHolder.reduceButton.setEnabled(true);
					if(TextUtils.isEmpty(viewHolder.numEdit.getText().toString())){
						list.get(viewHolder.position).setNumber("0");
						onCountChangeListener.onCountChange(index);
					}else{
					int i = Integer.parseInt(viewHolder.numEdit.getText().toString());
					
					if (i >= restrictions_num) {
						int q=restrictions_num;
						viewHolder.addButton.setEnabled(false);
						viewHolder.numEdit.setText(String.valueOf(q));
						viewHolder.numEdit.setSelection(String.valueOf(q).length());
						
						list.get(viewHolder.position).setNumber(viewHolder.numEdit.getText().toString());
						onCountChangeListener.onCountChange(index);
					} else {
						viewHolder.numEdit.setText(String.valueOf(i+1));
						viewHolder.numEdit.setSelection(String.valueOf(i+1).length());
						list.get(viewHolder.position).setNumber(viewHolder.numEdit.getText().toString());
					}
					}
				}
			});
			
			// Decrements the quantity. At 1 or less it drops to 0 and disables the minus button,
			// so the quantity never goes below 0 this way. Otherwise it writes i-1, which the
			// watcher then stores and reports.
			viewHolder.reduceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewHolder.addButton.setEnabled(true);
					if(TextUtils.isEmpty(viewHolder.numEdit.getText().toString())){
						list.get(viewHolder.position).setNumber("0");
						onCountChangeListener.onCountChange(index);
					}else{
					int i = Integer.parseInt(viewHolder.numEdit.getText().toString());
					if (i <= 1) {
						viewHolder.numEdit.setText(String.valueOf(0));
						viewHolder.numEdit.setSelection(String.valueOf(0).length());
						list.get(viewHolder.position).setNumber(viewHolder.numEdit.getText().toString());
						onCountChangeListener.onCountChange(index);
						viewHolder.reduceButton.setEnabled(false);
					} else {
						viewHolder.numEdit.setText(String.valueOf(i-1));
						viewHolder.numEdit.setSelection(String.valueOf(i-1).length());
						list.get(viewHolder.position).setNumber(viewHolder.numEdit.getText().toString());
					}
					}
				}
			});
			
			viewHolder.clearImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onGoodsTrolleyOperationListener!=null)
					onGoodsTrolleyOperationListener.delete(index,position);
					
				}
			});
			// A checked row shows the clear icon. An unchecked row hides it with INVISIBLE, which
			// keeps its layout space. Either way the entity's flag is updated before the count
			// listener is told.
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					GoodsTrolleyEntity goodsTrolleyEntity2=list.get(position);
					if (isChecked) {
						viewHolder.clearImage.setVisibility(View.VISIBLE);
						goodsTrolleyEntity2.setChecked(true);
					} else {
						viewHolder.clearImage.setVisibility(View.INVISIBLE);
						goodsTrolleyEntity2.setChecked(false);
					}

					onCountChangeListener.onCountChange(index);
				}
			});

		return convertView;
	}

	
	/**
	 * Caches a row's child views and the list position it is currently bound to.
	 */
	class ViewHolder{
		ImageView shopImage;
		ImageView clearImage;
		TextView titleText;
		TextView specialPriceText;
		TextView marketPriceText;
		TextView specText;
		TextView minimumText;
		Button addButton;
		Button reduceButton;
		public EditText numEdit;
		TextView restrictionsText;
		LinearLayout storeLayout;
		TextView rebateText;
		int position;
		CheckBox checkBox;
	}
	
	/**
	 * Quantity upper bound computed in getView for the row bound most recently.
	 */
	int restrictions_num;
	int currentNum;
	String is_xg;
	int currentBuyNum;

	public onCancelCheckListener onCancelCheckListener;
	public interface onCancelCheckListener{
		public void cancelCheck();
	}

	public void setOnCancelCheckListener(onCancelCheckListener onCancelCheckListener){
		this.onCancelCheckListener=onCancelCheckListener;
		}

}

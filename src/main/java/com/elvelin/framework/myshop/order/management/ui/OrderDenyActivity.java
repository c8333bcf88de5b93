/*
 * Lists an order's goods lines and, when the action button is tapped, rejects the order. The goods
 * list comes from the serializable "data" extra and the order number from "OrderNO". Each goods
 * line becomes one DenyInfo for the request, and the string it returns is passed on as a content
 * URL for a PDF download.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.cloud_sign.ActivityDownloadCallback;
import com.elvelin.framework.cloud_sign.CloudSignApi;
import com.elvelin.framework.cloud_sign.CloudSignCommonwork;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myshop.adapter.OrderManagerDenyDetailAdapter;
import com.elvelin.framework.myshop.entity.NewGoodsEntity;
import com.elvelin.vip.logistics.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDenyActivity extends SuperActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarTrans(false);
        setContentView(R.layout.order_deny_activity);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Unchecked cast; this is null when the extra is absent, and the click handler guards
        // against that.
        final List<NewGoodsEntity> goods = (List<NewGoodsEntity>) getIntent().getSerializableExtra("data");

        final ListView lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(new OrderManagerDenyDetailAdapter(this, goods));

        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no goods the tap does nothing and no request is sent.
                if (goods != null && goods.size() > 0) {
                    // Every goods line is included; there is no selection of individual lines
                    // here.
                    final List<DenyInfo> data = new ArrayList<OrderDenyActivity.DenyInfo>(goods.size());
                    for (NewGoodsEntity goodsEntity : goods)
                        data.add(new DenyInfo(goodsEntity));

					CloudSignApi.rejectOrder(OrderDenyActivity.this.getIntent().getStringExtra("OrderNO"), data, new ActivityCallback(OrderDenyActivity.this, OrderDenyActivity.this.getString(R.string.loading)) {

						@Override
						protected void handleResult(Object object) {
							// The result is cast to String and used as the content URL; a result
							// of any other type would throw ClassCastException.
							showDenyPdf((String)object);
						}
						
						protected void showDenyPdf(String contenturl){
							CloudSignCommonwork.requestPdfDownload(
									OrderDenyActivity.this, contenturl, 10, OrderDenyActivity.this.getIntent().getStringExtra("OrderNO"), 3, new ActivityDownloadCallback(
											OrderDenyActivity.this));
						}
					});
				}
            }
        });
    }

    public static class DenyOrderResponse extends BaseResponse {
        public Data Data;

        public static class Data implements Serializable {
            public boolean result;
            public String contenturl;
            public String msg;
        }
    }

    public static class DenyInfo implements Serializable {
        public String GoodsID;
        public int Qty;
		public int Rfmng;

        public DenyInfo(NewGoodsEntity goodsEntity) {
            this.GoodsID = goodsEntity.GoodsID;
            this.Qty = goodsEntity.GoodsNums;
            // Remaining quantity after returns: 5 ordered with 2 returned gives Rfmng 3. Nothing
            // clamps it, so a ReturnNum above GoodsNums yields a negative value.
            this.Rfmng = goodsEntity.GoodsNums - goodsEntity.ReturnNum;
        }
    }
}

/*
 * Lists the banks from the GetBankList call and returns the tapped one to PayLineActivity. getData
 * fills both mPayList and the adapter's own list from the same response. A tap reads mPayList at
 * the tapped position and stores it in selectPosition, so getView checks that row's radio button.
 * It then finishes, returning the bank name and key as the bank and bankey extras.
 */
package com.elvelin.framework.payline.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.payline.response.PayLineBankResponse;
import com.elvelin.framework.payline.response.PayLineBankResponse.PayLineEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PayLineBankActivity extends SuperActivity implements View.OnClickListener {

    private ListView mListview;
    /**
     * Replaced by response.Data on load. The click handler indexes into it, which lines up with
     * the adapter because both hold the same items in the same order.
     */
    private List<PayLineEntity> mPayList = new ArrayList<PayLineEntity>();
    /**
     * The layout's button is hidden; tapping a row is enough to finish the screen.
     */
    private Button btn_login;
    /**
     * -1 means nothing is selected, so no radio button is checked.
     */
    private int selectPosition = -1;
    private PayLineEntity payEntity;
    /**
     * Item视图
     */
    public class ViewHolder {
        TextView nameText;
        RadioButton selectBox;
    }

    private MyAdapter myAdapter = null;

    /**
     * Adapter over its own list; getList exposes that list so getData can append the loaded
     * entries to it.
     */
    class MyAdapter extends BaseAdapter {

        Context context;
        LayoutInflater mInflater;
        List<PayLineEntity> list;

        public List<PayLineEntity> getList() {
            return list;
        }

        public MyAdapter(Context context) {
            super();
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            list = new ArrayList<PayLineEntity>();
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click handler works from position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Holder pattern: a recycled row keeps its views in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.adapter_item, null);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.id_name);
                holder.selectBox = (RadioButton) convertView
                        .findViewById(R.id.id_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PayLineEntity bean = list.get(position);
            holder.nameText.setText(bean.PaymentBank);
            // Both branches set the state, because a recycled row may still show the previous
            // row's check.
            if (selectPosition == position) {
                holder.selectBox.setChecked(true);

            } else {
                holder.selectBox.setChecked(false);
            }

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payline_bank);

        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.getSupportActionBar().show();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View customView = this.getLayoutInflater().inflate(R.layout.actionbar_view, null);
        this.getSupportActionBar().setCustomView(customView, layout);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView tvTitle = ((TextView) this.findViewById(R.id.actionbar_title));
        tvTitle.setText(R.string.pay_bank_title);
        this.findViewById(R.id.actionbar_back).setOnClickListener(this);

        this.initView();
    }

    private void initView() {

        mListview = (ListView) this.findViewById(R.id.list_login);
        btn_login = (Button) this.findViewById(R.id.btn_login);
        btn_login.setVisibility(View.GONE);

        myAdapter = new MyAdapter(this);
        mListview.setAdapter(myAdapter);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPosition = position;
                payEntity = mPayList.get(selectPosition);
                myAdapter.notifyDataSetChanged();

                // PayLineActivity ignores the result code 1 and only checks that data is present.
                // The Intent just carries the bank and bankey extras back.
                setResult(1,new Intent(PayLineBankActivity.this, PayLineActivity.class)
                        .putExtra("bank",payEntity. PaymentBank)
                        .putExtra("bankey",payEntity. PaymentBankKey));
                finish();
            }
        });
        this.getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

    private void getData() {
        try {

            new AsyncHttpUtils().request3(
                    "",
                    "GetBankList", ApiConstants.apiUrl,
                    new AsyncHttpUtils.OnResponseListener() {

                        @Override
                        public void onResponse(int code, String content, Throwable error) {
                            try {
                                parseBankListResponse(content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        private void parseBankListResponse(String json) throws JSONException {
                            PayLineBankActivity.this.hideProgressDialog();
                            PayLineBankResponse response = JsonUtils.fromJson(json, PayLineBankResponse.class);
                            // A null response, or a Data list that is missing or empty, shows
                            // data_error and leaves the list empty.
                            if (response == null || response.Data == null
                                    || response.Data.size() == 0) {
                                PayLineBankActivity.this.showToast(R.string.data_error);
                            } else {
                                mPayList = response.Data;
                                // Appends to the adapter's list; getData runs once, from initView.
                                myAdapter.getList().addAll(response.Data);
                                myAdapter.notifyDataSetChanged();
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

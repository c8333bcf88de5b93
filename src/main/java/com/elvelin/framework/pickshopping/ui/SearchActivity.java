/*
 * Shows a search screen that pairs server-fetched hot keywords, drawn as tappable chips, with a
 * locally stored search history list, and hands any chosen keyword to SearchResultActivity. On
 * create, views are bound, the "GetHotSearch" request and a background history load start, and
 * listeners are attached. The hot-keyword response drives parseSearchHotData and then
 * addHotSearch, while LoadRecordsTask fills recordAdapter. Every search path (Enter key, search
 * button, hot chip, history row) ends in turnToSearchResult, which saves the keyword to the
 * "record_pickshopping" history on a separate thread and starts the result screen with the
 * producturl this screen received.
 */
package com.elvelin.framework.pickshopping.ui;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.adapter.RecordAdapter;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.db.columns.RecordEntity;
import com.elvelin.framework.db.RecordDao;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.DrawableUtils;
import com.elvelin.framework.widget.FlowLayout;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends SuperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView mBack;
    private TextView mSearch;
    private EditText mEdit;
    private FlowLayout mLayout;
    private List<String> mDatas;
    /**
     * Read from the launching intent's extras and forwarded unchanged to SearchResultActivity on
     * every search.
     */
    private String producturl;
    private ListView mList;
    /**
     * Holds the history rows: LoadRecordsTask fills its list, and the clear-all row empties it;
     * onItemClick treats the position one past the last record as that clear-all row.
     */
    private RecordAdapter recordAdapter;
    private String seller_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        // Views are bound first because initData attaches the adapter to mList, and listeners come
        // last because the text watcher calls recordAdapter, which initData creates.
        initView();
        initData();
        addListener();
    }

    private void initView() {
        mSearch = (TextView) findViewById(R.id.iv_search);
        mEdit = (EditText) findViewById(R.id.ed_search_edit);
        mBack = (ImageView) findViewById(R.id.option_icon_back);
        mList = (ListView) findViewById(R.id.record_list_view);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        producturl = bundle.getString("producturl");
        // The spinner stays visible until parseSearchHotData hides it when the hot-keyword
        // response arrives.
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        GetHotSearchContent();//获取热门搜索数据

        //加载搜索历史纪录
        new LoadRecordsTask().execute("");

        // The adapter is created here, synchronously within onCreate, so it already exists when
        // the background history load reaches onPostExecute on the main thread and calls
        // showRecords on it.
        recordAdapter = new RecordAdapter(this);
        mList.setAdapter(recordAdapter);
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new FlowLayout holding one chip per entry of mDatas and appends it to the
     * flow_layout container; parseSearchHotData calls it after rebuilding mDatas from a response.
     */
    private void addHotSearch() {
        mLayout = new FlowLayout(this);
        // The same 13dp value serves as the container padding and as the horizontal and vertical
        // gap between chips.
        int margin = CommonUtils.dpToPx(this, 13);
        mLayout.setPadding(margin, margin, margin, margin);

        mLayout.setHorizontalSpacing(margin);//控件间横向的距离
        mLayout.setVerticalSpacing(margin);//控件间纵向的距离
        int dp_4 = CommonUtils.dpToPx(this, 4);
        int dp_7 = CommonUtils.dpToPx(this, 7);
        int radius = CommonUtils.dpToPx(this, 5);

        // 灰
        GradientDrawable gd_background = DrawableUtils.createGradientDrawable(0xFFCECECE, 0xFFCECECE, radius);
        Random mRandom;
        mRandom = new Random();

            for (int i = 0; i < mDatas.size(); i++) {
                TextView tv = new TextView(this);
                // 白
                GradientDrawable gd_background1 = DrawableUtils.createGradientDrawable(0xFFFFFFFF, 0xFFCECECE, radius);
                // Each chip gets its own white drawable while the gray one is shared by all chips;
                // the state list drawable switches between them by view state.
                tv.setBackgroundDrawable(
                        DrawableUtils.createStateListDrawable(gd_background1, gd_background));
                // Captured as final so each chip's click listener searches for its own keyword.
                final String text = mDatas.get(i);
                tv.setText(text);
                tv.setTextColor(getResources().getColor(R.color.text_default));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(dp_7, dp_4, dp_7, dp_4);
                //添加点击事件
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        turnToSearchResult(text);
                    }
                });
                mLayout.addView(tv);
            }
        LinearLayout flow_layout = (LinearLayout) findViewById(R.id.flow_layout);//将自定义流布局添加进父布局
        flow_layout.addView(mLayout);
    }

    private void addListener() {
        mSearch.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mList.setOnItemClickListener(this);//条目点击事件

        //注册edittext回车键监听
        mEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //回车键抬起时执行搜索
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    // Only the key-up of Enter triggers a search, so one press with its down and
                    // up events starts a single search; the keyword is trimmed, so whitespace-only
                    // input counts as empty.
                    String searchContent = mEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchContent)) { // 搜索内容是否为空
                        turnToSearchResult(searchContent);//跳转
                    } else {
                        showToast("亲...收索关键字不能为空!");
                    }
                }

                // Returning false leaves the key event unconsumed, so the EditText and any other
                // handlers still receive it.
                return false;
            }
        });

        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only redraws the existing rows; the history is not queried again for the typed
                // text.
                recordAdapter.notifyDataSetChanged();//更新列表
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search://执行搜索
                // Same trim-and-empty check as the Enter key path, so both entry points reject
                // blank input the same way.
                String searchContent = mEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(searchContent)) {
                    turnToSearchResult(searchContent);
                } else {
                    showToast("亲...收索关键字不能为空!");
                }
                break;
            case R.id.option_icon_back://点击返回按钮
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to the record count is the row after the last record, used as
        // clear-all: the in-memory list is emptied and redrawn at once, then ClearRecordsTask
        // deletes the stored records in the background. Example: with 3 records, positions 0 to 2
        // search and position 3 clears.
        if (position == recordAdapter.getList().size()) {//清除所有搜索记录
            recordAdapter.getList().clear();
            recordAdapter.notifyDataSetChanged();
            new ClearRecordsTask().execute();
        } else {
            // A record row copies its text into the edit box with the cursor at the end before
            // searching; rows with empty text do nothing.
            String searchContent = ((RecordEntity) recordAdapter.getList().get(position)).record;
            if (!TextUtils.isEmpty(searchContent)) {
                mEdit.setText(searchContent);
                mEdit.setSelection(searchContent.length());
                //跳转到搜索结果页面
                turnToSearchResult(searchContent);
            }
        }
    }

    /**
     * 跳转到搜索结果页面
     *
     * @param search
     */
    public void turnToSearchResult(String search) {
        // The save runs on its own thread, so the result screen starts without waiting for the
        // database write, and the history list here is only redrawn, not reloaded with the new
        // keyword.
        saveRecord(search);//保存搜索记录

        recordAdapter.notifyDataSetChanged();
        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
        intent.putExtra("search", search);
        // flage true tells SearchResultActivity not to read a brand_id extra.
        intent.putExtra("flage", true);
        intent.putExtra("producturl", producturl);
        startActivity(intent);
    }

    /**
     * 保存搜索记录
     */
    private void saveRecord(final String keyword) {
       // Each call starts a new thread that writes through the RecordDao singleton; nothing waits
       // for it or reports its outcome.
       new Thread() {
            @Override
            public void run() {
                RecordDao.getInstance().saveRecord("record_pickshopping", keyword);
            }
        }.start();
    }

    /**
     * 获取热门搜索数据
     */
    private void GetHotSearchContent() {
        // The request carries empty params; the response code and throwable are ignored, the
        // message string goes to parseSearchHotData, and any exception there is only printed.
        try {
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            asyncHttpUtils.request3("", "GetHotSearch", ApiConstants.API_URL,
                    new AsyncHttpUtils.OnResponseListener() {

                        @Override
                        public void onResponse(int code, String message, Throwable e) {
                            try {
                                parseResponse(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        /** 解析数据 */
                        private void parseResponse(String message) {
                            try {
                                parseSearchHotData(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner, rebuilds mDatas from the array under the "Data" key, then calls
     * addHotSearch even when parsing failed. Keywords read before a JSONException are kept and
     * shown, and a response without a Data array yields an empty chip layout.
     */
    public void parseSearchHotData(String result) {
        findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        mDatas = new ArrayList<>(3);
        try {
            JSONObject object = new JSONObject(result);
            // Data is read as a string and parsed again, so it is accepted whether the server
            // sends a real array or an array encoded as a JSON string.
            JSONArray array = new JSONArray(object.getString("Data"));
            for (int i = 0; i < array.length(); i++) {
                String hat = array.getString(i);
                mDatas.add(hat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addHotSearch();
    }

    /**
     * 加载搜索的历史纪录
     */
    class LoadRecordsTask extends AsyncTask<String, String, List<RecordEntity>> {
        /**
         * Set on the background thread in loadRecords and read in onPostExecute, which AsyncTask
         * runs afterwards on the main thread.
         */
        private String keyword;

        @Override
        protected List<RecordEntity> doInBackground(String... params) {
            return loadRecords(params);
        }

        @Override
        protected void onPostExecute(List<RecordEntity> list) {
            showRecords(list);
        }

        protected List<RecordEntity> loadRecords(String... params) {
            keyword = params[0];
            // Only params[0] is used; initData passes an empty keyword.
            return RecordDao.getInstance().findRecords("record_pickshopping", keyword);
        }

        /**
         * Replaces the adapter contents with the loaded records, treating a null result like an
         * empty one, and hides the list entirely when no records remain.
         */
        protected void showRecords(List<RecordEntity> list) {
            recordAdapter.setKeyword(keyword);
            recordAdapter.getList().clear();
            if (list != null && list.size() > 0) {
                recordAdapter.getList().addAll(list);
            }
            recordAdapter.notifyDataSetChanged();
            //设置显示ListView
            if (recordAdapter.getList().size() == 0) {
                mList.setVisibility(View.GONE);
            } else {
                mList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 清除历史记录
     */
    class ClearRecordsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return clearRecords(params);
        }

        /**
         * Deletes the stored records of record_pickshopping through RecordDao; there is no
         * onPostExecute because onItemClick has already cleared the on-screen list.
         */
        protected String clearRecords(String... params) {
            RecordDao.getInstance().deleteRecords("record_pickshopping");
            return null;
        }
    }

}

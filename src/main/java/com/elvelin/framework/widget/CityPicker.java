/*
 * Builds three NumberPickers side by side whose values are list indexes: the province index
 * chooses the city list and the city index chooses the area list. Changing an upper wheel rebuilds
 * the wheels below and resets them to their first entry, and every lookup reads the wheels'
 * current values, so the province list loaded once in the constructor is all the data held.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.elvelin.framework.userinfo.activity.CityResponse;
import com.elvelin.framework.userinfo.activity.ProvinceResponse;
import com.elvelin.framework.util.JsonUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 省市区三级选择:三个滚轮,数据来自 assets/city.json。
 * getCity_code_strings()/getCity_strings() 给出当前选中的 [省, 市, 区] 编码和名称。
 */
public class CityPicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    public interface OnSelectingListener {
        void selected(boolean selected);
    }

    private final NumberPicker provincePicker, cityPicker, areaPicker;
    private List<ProvinceResponse.ProvinceEntity> provinces = new ArrayList<>();
    private OnSelectingListener onSelectingListener;

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        provincePicker = addPicker(context);
        cityPicker = addPicker(context);
        areaPicker = addPicker(context);
        // Scanner with the \A delimiter returns the whole stream as one token; an empty or
        // unreadable file throws, and the catch leaves provinces as the empty list it started
        // with.
        try (InputStream in = context.getAssets().open("city.json")) {
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            provinces = JsonUtils.fromJson(json, ProvinceResponse.class).Data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) names[i] = provinces.get(i).name;
        show(provincePicker, names);
        showCities();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setOnValueChangedListener(this);
        // Width 0 with weight 1 gives the three wheels equal shares of the row.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static void show(NumberPicker picker, String[] names) {
        // Clearing the old names first keeps the picker from indexing the old, possibly shorter
        // array while min and max change.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(names.length - 1, 0));
        // An empty list still gets one blank row, since max is clamped to 0; three names give the
        // range 0..2.
        picker.setDisplayedValues(names.length == 0 ? new String[]{""} : names);
        picker.setValue(0);
    }

    private List<CityResponse.CityEntity> cities() {
        return provinces.isEmpty() ? new ArrayList<CityResponse.CityEntity>() : provinces.get(provincePicker.getValue()).cities;
    }

    private List<CityResponse.CityEntity> areas() {
        List<CityResponse.CityEntity> cities = cities();
        return cities.isEmpty() ? new ArrayList<CityResponse.CityEntity>() : cities.get(cityPicker.getValue()).areas;
    }

    private static String[] names(List<CityResponse.CityEntity> list) {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) names[i] = list.get(i).name;
        return names;
    }

    private void showCities() {
        // The city wheel is rebuilt first because areas() reads its value, which must index the
        // new province's cities.
        show(cityPicker, names(cities()));
        show(areaPicker, names(areas()));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // A province change rebuilds cities and areas, a city change only areas, an area change
        // nothing; the listener hears all three.
        if (picker == provincePicker) showCities();
        else if (picker == cityPicker) show(areaPicker, names(areas()));
        if (onSelectingListener != null) onSelectingListener.selected(true);
    }

    public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
        this.onSelectingListener = onSelectingListener;
    }

    public String[] getCity_code_strings() {
        return selected(true);
    }

    public String[] getCity_strings() {
        return selected(false);
    }

    private String[] selected(boolean code) {
        String[] result = new String[3];
        // With no provinces all three entries stay null; otherwise a level with no entries leaves
        // its slot null, e.g. a province with no cities gives [province, null, null].
        if (provinces.isEmpty()) return result;
        ProvinceResponse.ProvinceEntity province = provinces.get(provincePicker.getValue());
        result[0] = code ? province.code : province.name;
        List<CityResponse.CityEntity> cities = cities(), areas = areas();
        if (!cities.isEmpty()) {
            CityResponse.CityEntity city = cities.get(cityPicker.getValue());
            result[1] = code ? city.code : city.name;
        }
        if (!areas.isEmpty()) {
            CityResponse.CityEntity area = areas.get(areaPicker.getValue());
            result[2] = code ? area.code : area.name;
        }
        return result;
    }
}

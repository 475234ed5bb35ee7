/*
 * Presents two linked wheels for choosing a province and then a city, with a confirm button that
 * reports both names to an OnSelectListener and hides the view. setData fills the province wheel
 * from a RegionResponse and selects its first entry; every province change looks up that
 * province's id and rebuilds the city wheel from the matching city items. setData has to be called
 * before the confirm button is used, since confirm reads the name arrays it builds.
 */
package com.valnorix.higirl.ui.income;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.widget.wheelview.wheelviewnew.ArrayWheelAdapter;
import com.valnorix.higirl.widget.wheelview.wheelviewnew.OnWheelChangedListener;
import com.valnorix.higirl.widget.wheelview.wheelviewnew.WheelView;

import java.util.ArrayList;

/**
 * view ,select province and city
 *
 */
public class ViewSelectProvinceCity extends LinearLayout {
    public interface OnSelectListener {
        public void onSelected(String province, String city);
    }

    private OnSelectListener selectListener;
    private TextView confirmButton;
    private WheelView provinceWheel;
    private WheelView cityWheel;

    /**
     * Holds every CityItem of the region; updateCities filters it by provinceId.
     */
    private ArrayList<RegionResponse.CityItem> provinces = new ArrayList<>();
    /**
     * Holds the ProvinceItem list in the same order as provinceNameArray, so one province wheel
     * index picks both the name and the provinceId.
     */
    private ArrayList<RegionResponse.ProvinceItem> cities = new ArrayList<>();

    private String selectedProvince;
    private String selectedCity;
    private String selectedProvinceCode;

    private String[] cityNameArray;
    private String[] provinceNameArray;

    /**
     * City names currently on the city wheel; confirm reads the selected name from this list by
     * wheel index.
     */
    private ArrayList<String> cityNames = new ArrayList<>();

    public ViewSelectProvinceCity(Context context) {
        super(context);
        initViews(context);
    }

    public ViewSelectProvinceCity(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public void clearSelectListener() {
        this.selectListener = null;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_select_province_city, this);

        confirmButton = (TextView) findViewById(R.id.bn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing and the view stays visible.
                if (selectListener != null) {
                    selectedCity = cityNames.get(cityWheel.getCurrentItem());
                    selectedProvince = provinceNameArray[provinceWheel.getCurrentItem()];
                    selectListener.onSelected(selectedProvince, selectedCity);
                    hide();
                }
            }
        });

        provinceWheel = (WheelView) findViewById(R.id.province);
        provinceWheel.setVisibleItems(7);
        provinceWheel.textSize = DensityUtils.dpToPx(context, 18.0F);
        cityWheel = (WheelView) findViewById(R.id.city);
        cityWheel.textSize = DensityUtils.dpToPx(context, 18.0F);
        cityWheel.setVisibleItems(7);

        provinceWheel.addChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the new province index, used to find the province id that filters
                // the cities.
                selectedProvinceCode = cities.get(newValue).provinceId;
                updateCities();
            }
        });

    }

    private void hide() {
        setVisibility(View.GONE);
    }

    // 根据当前的省,更新市WheelView的信息
    private void updateCities() {
        // update cities
        cityNames.clear();
        // Linear scan over all city items; a province with no matching cities leaves the city
        // wheel empty.
        for (RegionResponse.CityItem city : provinces) {
            if (city.provinceId.equals(selectedProvinceCode)) {
                cityNames.add(city.cityName);
            }
        }

        cityNameArray = new String[cityNames.size()];
        for (int i = 0; i < cityNames.size(); i++) {
            cityNameArray[i] = cityNames.get(i);
        }
        ArrayWheelAdapter<String> cityWheelAdapter = new ArrayWheelAdapter<>(cityNameArray);
        cityWheel.setAdapter(cityWheelAdapter);
        // The city wheel resets to its first city on every province change.
        cityWheel.setCurrentItem(0);

    }

    public void setData(RegionResponse region) {
        provinces.clear();
        provinces.addAll(region.cities);
        cities.clear();
        cities.addAll(region.provinces);

        provinceNameArray = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            provinceNameArray[i] = cities.get(i).provinceName;
        }

        // 省/直辖市
        ArrayWheelAdapter<String> provinceWheelAdapter = new ArrayWheelAdapter<>(
                provinceNameArray);
        provinceWheel.setAdapter(provinceWheelAdapter);
        provinceWheel.setCurrentItem(0);

        // Starts on the first province, so the region must contain at least one province; its
        // cities fill the city wheel.
        selectedProvinceCode = cities.get(0).provinceId;
        // 市
        updateCities();
    }

}

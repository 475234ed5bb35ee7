/*
 * Shows a full-screen overlay with three linked wheels for province, city and district, built from
 * region JSON. The constructor inflates the layout and attaches the picker, hidden, to the
 * activity's root view. It then loads the data into name arrays keyed by province code and city
 * code. Turning the province wheel rebuilds the city wheel, which in turn rebuilds the district
 * wheel; the district wheel only updates its own name. Confirm and cancel both hide the overlay,
 * and confirm also reports the three names currently held.
 */
package com.valnorix.higirl.widget.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.json.JsonParser;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.higirl.ui.shop_setting.region.City;
import com.valnorix.higirl.ui.shop_setting.region.District;
import com.valnorix.higirl.ui.shop_setting.region.Province;
import com.valnorix.higirl.ui.shop_setting.region.RegionData;
import com.valnorix.higirl.widget.wheel.OnWheelChangedListener;
import com.valnorix.higirl.widget.wheel.WheelView;
import com.valnorix.higirl.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定制的地址Picker
 */
@SuppressLint("WrongViewCast")
public class AddressPicker extends FrameLayout implements OnWheelChangedListener, OnClickListener {

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	private TextView confirmButton;
	private TextView cancelButton;

	/**
	 * Maps province code to its city names in list order, so a city wheel index points into both
	 * this array and the province's cities list; provinces without cities get no entry.
	 */
	protected Map<String, String[]> cityMap = new HashMap<String, String[]>();
	/**
	 * Maps city code to its district names in list order; cities without districts get no entry.
	 */
	protected Map<String, String[]> districtMap = new HashMap<String, String[]>();

	/**
	 * Set by updateCities and updateDistricts, and used as the keys for the two map lookups.
	 */
	protected Province selectedProvince;
	protected City selectedCity;
	/**
	 * These three names are what confirm reports; loadAreaData seeds them with the first province,
	 * city and district.
	 */
	protected String provinceName = "";
	protected String cityName = "";
	protected String districtName = "";
	/**
	 * Province names in data order, so a province wheel index points into both this array and
	 * areaData.provinces.
	 */
	protected String[] provinces;

	private RegionData areaData;

	private AddressSelectListener listener;

	private ViewGroup parentView;

	public AddressPicker(final Activity activity, AddressSelectListener listener) {

		super(activity);

		LayoutInflater.from(activity).inflate(R.layout.hg_address_picker, this, true);

		provinceWheel = (WheelView) findViewById(R.id.id_province);
		cityWheel = (WheelView) findViewById(R.id.id_city);
		districtWheel = (WheelView) findViewById(R.id.id_district);
		confirmButton = (TextView) findViewById(R.id.btn_confirm);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);

		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		districtWheel.addChangingListener(this);

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// The activity must hold a ViewGroup with id rootView; the picker joins it full size with
		// the id hg_address_picker, which getPicker searches for, and stays GONE until show() is
		// called.
		parentView = findRootView(activity);
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		this.setId(R.id.hg_address_picker);
		parentView.addView(this);
		this.setVisibility(View.GONE);

		this.listener = listener;

		setupWheels();
	}

	/**
	 * Loads the data, fills the province wheel and shows 7 rows per wheel; updateCities already
	 * ends by calling updateDistricts, so the district wheel is built twice here.
	 */
	private void setupWheels() {

		loadAreaData();

		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this.getContext(), provinces));
		provinceWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		districtWheel.setVisibleItems(7);

		updateCities();
		updateDistricts();
	}

	/**
	 * Reads the whole source into one buffer sized by available(), decodes it as UTF-8 and parses
	 * it into RegionData, then flattens it. For example, a province P with cities A and B gives
	 * cityMap[P.code] = {A, B}, plus districtMap[A.code] and districtMap[B.code].
	 */
	protected void loadAreaData() {
		JsonParser mJsonParser = new JsonParser();
		String allAreaV1 = "";
		try {
			File areaFile = AreaFileLocator.getAreaFile();

			// The file from AreaFileLocator takes priority; the bundled asset area.txt is read
			// only when that file does not exist.
			if (areaFile.exists()) {
				FileInputStream in = new FileInputStream(areaFile);
				byte[] buffer1 = new byte[in.available()];
				in.read(buffer1);
				allAreaV1 = org.apache.http.util.EncodingUtils.getString(buffer1, "utf-8");
				in.close();
			} else {
				AssetManager am = getResources().getAssets();
				InputStream is = am.open("area.txt");
				byte[] buffer = new byte[is.available()];

				is.read(buffer);
				allAreaV1 = org.apache.http.util.EncodingUtils.getString(buffer, "utf-8");

				is.close();
			}
		} catch (Exception e) {
		}

		areaData = mJsonParser.parse(allAreaV1.toString(), RegionData.class);

		try {

			// Seeding the names from the first entries means confirming without scrolling reports
			// the rows shown at index 0.
			if (areaData != null && areaData.provinces != null && areaData.provinces.size() > 0) {
				provinceName = areaData.provinces.get(0).name;
				List<City> citis = areaData.provinces.get(0).cities;
				if (citis != null && !citis.isEmpty()) {
					cityName = citis.get(0).name;
					List<District> firstDistricts = citis.get(0).districts;
					if (firstDistricts != null && !firstDistricts.isEmpty()) {
						districtName = firstDistricts.get(0).name;
					}
				}
			}
			provinces = new String[areaData.provinces.size()];
			for (int i = 0; i < areaData.provinces.size(); i++) {
				provinces[i] = areaData.provinces.get(i).name;
				List<City> citis = areaData.provinces.get(i).cities;
				if (citis != null && citis.size() > 0) {
					String[] cityNames = new String[citis.size()];
					for (int j = 0; j < citis.size(); j++) {
						cityNames[j] = citis.get(j).name;
						List<District> districts = citis.get(j).districts;
						if (districts != null && districts.size() > 0) {
							String[] districtNames = new String[districts.size()];
							for (int k = 0; k < districts.size(); k++) {
								districtNames[k] = districts.get(k).name;
							}
							districtMap.put(citis.get(j).code, districtNames);
						}
					}
					cityMap.put(areaData.provinces.get(i).code, cityNames);
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Each wheel refreshes only the wheels below it, so a province change cascades to the city
		// and district wheels.
		if (wheel == provinceWheel) {
			updateCities();
		} else if (wheel == cityWheel) {
			updateDistricts();
		} else if (wheel == districtWheel) {
			if (selectedCity != null) {
				// newValue is the district wheel index into the selected city's district array.
				districtName = districtMap.get(selectedCity.code)[newValue];
			} else {
				districtName = "";
			}
		}
	}

	/**
	 * Reads the city wheel index and uses it both to look up cityName and to pick selectedCity
	 * from selectedProvince.cities, so both lists must have the same order and length. For
	 * example, index 1 in province P gives cityMap[P.code][1] and P.cities.get(1).
	 */
	private void updateDistricts() {
		int pCurrent = cityWheel.getCurrentItem();
		if (selectedProvince != null && cityMap.get(selectedProvince.code) != null) {
			cityName = cityMap.get(selectedProvince.code)[pCurrent];
		} else {
			cityName = "";
		}
		String code = "";
		if (selectedProvince != null && selectedProvince.cities != null && selectedProvince.cities.size() > 0) {
			selectedCity = selectedProvince.cities.get(pCurrent);
			code = selectedCity.code;
		}
		// The code stays "" when the province has no cities, so the lookup finds nothing and the
		// wheel shows a single blank row.
		String[] areas = districtMap.get(code);

		if (areas == null) {
			areas = new String[] { "" };
		}
		districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this.getContext(), areas));
		// Resets the wheel to the first row, because the new city may have fewer districts than
		// the old index.
		districtWheel.setCurrentItem(0);
		districtName = areas[0];
	}

	/**
	 * Takes the province at the wheel index, fills the city wheel from cityMap (a single blank row
	 * if none), resets it to row 0, and then rebuilds districts for that first city.
	 */
	private void updateCities() {
		int pCurrent = provinceWheel.getCurrentItem();
		provinceName = provinces[pCurrent];
		String code = "";
		if (areaData != null && areaData.provinces != null && areaData.provinces.size() > 0) {
			selectedProvince = areaData.provinces.get(pCurrent);
			code = selectedProvince.code;
		}
		String[] cities = cityMap.get(code);
		if (cities == null) {
			cities = new String[] { "" };
		}
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this.getContext(), cities));
		// Resets to row 0 so the city index stays within range when the new province has fewer
		// cities.
		cityWheel.setCurrentItem(0);
		updateDistricts();
	}

	/**
	 * Both buttons close the picker; only confirm passes the current names to the listener.
	 */
	@Override
	public void onClick(View v) {
		hide();
		if (v.getId() == R.id.btn_confirm && listener != null) {
			listener.onAddressSelected(provinceName, cityName, districtName);
		}
	}

	/**
	 * Returns true whenever a picker is attached under the root view, even while it is GONE;
	 * isShowing checks visibility.
	 */
	public static boolean isPickerShowing(Activity act) {
		boolean result = false;
		AddressPicker dp = AddressPicker.getPicker(act);
		if (dp != null) {
			result = true;
		}
		return result;
	}

	/**
	 * Finds the picker by its id under the activity's root view, or returns null if none is
	 * attached.
	 */
	public static AddressPicker getPicker(Activity act) {
		ViewGroup rootView = findRootView(act);
		AddressPicker dp = (AddressPicker) rootView.findViewById(R.id.hg_address_picker);
		return dp;
	}

	private static ViewGroup findRootView(Activity act) {
		return (ViewGroup) act.findViewById(R.id.rootView);
	}

	public boolean isShowing() {
		return this.getVisibility() == View.VISIBLE;
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (this.getParent() != null) {
			this.setVisibility(View.GONE);
		}
	}

	/**
	 * Consumes every touch that reaches the overlay, so views beneath it do not react while it is
	 * shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public interface AddressSelectListener {
		void onAddressSelected(String province, String city, String district);
	}
}

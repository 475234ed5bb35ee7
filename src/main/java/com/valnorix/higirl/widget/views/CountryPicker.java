/*
 * Shows a full-screen overlay with a single wheel offering two countries taken from string
 * resources. The constructor inflates the layout, attaches the picker hidden under the activity's
 * root view and fills the wheel. Scrolling updates the held selection. Confirm and cancel both
 * hide the picker, and confirm also passes the selection to the listener.
 */
package com.valnorix.higirl.widget.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.widget.wheel.OnWheelChangedListener;
import com.valnorix.higirl.widget.wheel.WheelView;
import com.valnorix.higirl.widget.wheel.adapters.ArrayWheelAdapter;

/**
 * 国家选择器
 */
@SuppressLint("WrongViewCast")
public class CountryPicker extends FrameLayout implements OnWheelChangedListener, OnClickListener {
	private WheelView countryWheel;
	private TextView confirmButton, cancelButton;
	
	/**
	 * The name confirm reports; initCountries sets it to the first entry.
	 */
	protected String selectedCountry = "";
	protected String[] countries;
	
	private CountrySelectListener listener;
	
	private ViewGroup parentView;
	
	public CountryPicker(final Activity activity, CountrySelectListener listener) {

		super(activity);

		LayoutInflater.from(activity).inflate(R.layout.hg_address_country_picker, this, true);

		countryWheel = (WheelView) findViewById(R.id.id_country);
		confirmButton = (TextView) findViewById(R.id.btn_confirm);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);

		countryWheel.addChangingListener(this);
		
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// The activity must contain a ViewGroup with id rootView; the picker fills it and stays
		// GONE until show().
		parentView = findRootView(activity);
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		// getPicker and isPickerShowing find the picker through this id.
		this.setId(R.id.hg_country_picker);
		parentView.addView(this);
		this.setVisibility(View.GONE);
		
		this.listener = listener;
		
		initCountries();
	}
	
	/**
	 * Index 0 is the China string and index 1 is the other-country string; wheel positions map
	 * straight onto this array.
	 */
	private void initCountries() {
		countries = new String[] {
			getResources().getString(R.string.address_country_china),
			getResources().getString(R.string.address_country_other)
		};
		
		countryWheel.setViewAdapter(new ArrayWheelAdapter<String>(this.getContext(), countries));
		selectedCountry = countries[0];
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
		// selectedCountry starts at the first country and follows the wheel as it moves.
		selectedCountry = countries[newValue];
		
	}

	
	/**
	 * Hides the picker first; cancel stops there, while confirm also reports selectedCountry.
	 */
	@Override
	public void onClick(View v) {
		hide();
		if (v.getId() == R.id.btn_confirm && listener != null) {
			listener.onCountrySelected(selectedCountry);
		}
	}
	
	/**
	 * True whenever a picker is attached under the root view, whether visible or GONE.
	 */
	public static boolean isPickerShowing(Activity act) {
		boolean result = false;
		CountryPicker dp = CountryPicker.getPicker(act);
		if (dp != null) {
			result = true;
		}
		return result;
	}

	public static CountryPicker getPicker(Activity act) {
		ViewGroup rootView = findRootView(act);
		CountryPicker dp = (CountryPicker) rootView.findViewById(R.id.hg_country_picker);
		return dp;
	}

	private static ViewGroup findRootView(Activity act) {
		return (ViewGroup) act.findViewById(R.id.rootView);
	}
	
	public boolean isShowing(){
		return this.getVisibility() == View.VISIBLE;
	}
	
	public void show() {
		this.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only changes visibility while the picker is attached to a parent.
	 */
	public void hide() {
		if (this.getParent() != null) {
			this.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Swallows all touches on the overlay so the screen underneath ignores them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	//选择国家
	public interface CountrySelectListener {
		void onCountrySelected(String selected);
	}
}

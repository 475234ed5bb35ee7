/*
 * Registers an account from a located phone number: onCreate starts a location request, and
 * onReceiveLocation sends the first non-zero fix to the server once. The server reply gives the
 * dialling code, country and city that later steps depend on. requestVerifyCode sends an SMS code
 * and runs a 60-second button countdown, and submitRegister checks the form before posting it. On
 * success the flow saves the account, links an mls id if one is missing, registers the push token
 * and opens ActivityRegisterComplete. The shared locationInfo and the phone-title text carry the
 * location result from the location step to both requests.
 */
package com.valnorix.higirl.ui.account.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.chat.SessionManager;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.AccountInfoModel;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.LocationModel;
import com.valnorix.higirl.im.FreeGroupManager;
import com.valnorix.higirl.im.UserInfoLoader;
import com.valnorix.higirl.im.listener.DeviceParamsHelper;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.UrlOpener;
import com.valnorix.higirl.utils.location.BaiduLocationManager;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册
 */
public class ActivityRegister extends BaseActivity implements View.OnClickListener, BDLocationListener {
    
    /**
     * phoneNumberTitleView shows the dialling code from the server; while it reads the placeholder
     * text set by a repeat locate, both requests refuse to proceed.
     */
    private TextView headTitleView;    
    private TextView locateRepeatView;
    private TextView phoneNumberTitleView;
    private TextView verifyCodeButton;
    private TextView agreementView;
    private TextView nextView;
    private View companyRegisterView;
    
    private EditText phoneNumberEdit;
    private EditText verifyCodeEdit;
    private EditText weixinEdit;
    
    private EditText passwordEdit; // 密码
    private EditText passwordTwiceEdit; // 重复密码
    private CountDownTimer countDownTimer;
    private ImageView agreementCheckbox; // 协议是否选中
    
    /**
     * Holds the latest fix plus the country and city names from the server, and is read by
     * submitRegister.
     */
    private LocationInfo locationInfo;
    private BaiduLocationManager locationHelper;
    /**
     * Set once a fix has been sent to the server, so later callbacks in the same locate cycle
     * don't send it again; a repeat locate clears it.
     */
    private boolean hasLocated = false;
    
    private TextView cityView;
    
    /**
     * The account instance that a successful registration fills in and saves.
     */
    private Account account;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The location request starts here, so a fix can arrive while the user is still filling
    	// the form.
    	this.account = HiGirl.getInstance().getAccount();
    	locationInfo = new LocationInfo();
    	startLocation();
    	setContentView(R.layout.activity_register);
    	super.onCreate(savedInstanceState);
    }
    
    /**
     * Creates the location manager lazily, then stops and restarts listening with this activity;
     * the first locate in onCreate and each repeat tap both use this path.
     */
    private void startLocation() {
    	if (locationHelper == null) {
    		locationHelper = new BaiduLocationManager(this);
    	}
		locationHelper.stopWithListener(this);
		locationHelper.startWithListener(this);
	}
    
    @Override
    protected void getViews() {
        companyRegisterView = this.findViewById(R.id.company_register);
        headTitleView = (TextView) this.findViewById(R.id.tv_head_title);
        cityView = (TextView) this.findViewById(R.id.country_city);
        locateRepeatView = (TextView) this.findViewById(R.id.locate_repeat);
        phoneNumberTitleView = (TextView) this.findViewById(R.id.phone_number_title);
        verifyCodeButton = (TextView) this.findViewById(R.id.get_verify_code);
        agreementView = (TextView) this.findViewById(R.id.agreement);
        nextView = (TextView) this.findViewById(R.id.next);
        
        phoneNumberEdit = (EditText) this.findViewById(R.id.phone_number);
        verifyCodeEdit = (EditText) this.findViewById(R.id.verify_code);
        weixinEdit = (EditText) this.findViewById(R.id.weixin);
        passwordEdit = (EditText) this.findViewById(R.id.password);
        passwordTwiceEdit = (EditText) this.findViewById(R.id.password_twice);
        agreementCheckbox = (ImageView) this.findViewById(R.id.agreement_checkbox);
    }

    @Override
    protected void initViews() {
        headTitleView.setText("你所在的位置");
        // 60 seconds in one-second ticks; onTick shows whole seconds left by integer division,
        // e.g. 45300 ms gives 45, and onFinish restores the button.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String authCodeShengyu = String.format(getString(R.string.authcode_shengyu), (millisUntilFinished / 1000));
                verifyCodeButton.setText(authCodeShengyu);
            }
            
            @Override
            public void onFinish() {
                resetVerifyCode();
            }
        };
    }

    @Override
    protected void setListeners() {
        this.findViewById(R.id.tv_head_left).setOnClickListener(this);
        locateRepeatView.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        agreementCheckbox.setOnClickListener(this);
        agreementView.setOnClickListener(this);
		nextView.setOnClickListener(this);
		companyRegisterView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_head_left:
            finish();
            break;
        case R.id.locate_repeat:
    		// A repeat locate resets all location state and shows placeholder texts; the dial-code
    		// placeholder blocks both requests until a new server reply replaces it.
    		this.hasLocated = false;
        	locationInfo.clear();
        	cityView.setText("");
            locateRepeatView.setText("正在定位...");
            phoneNumberTitleView.setText("获取中...");
    		startLocation();
            break;
        case R.id.get_verify_code:
        	requestVerifyCode();
            break;
        case R.id.agreement_checkbox:
        	// The checkbox state lives in the view tag: a null, empty or "no" tag becomes "yes"
        	// with the selected icon, and "yes" becomes "no"; submitRegister accepts only "yes".
        	Object tag = this.agreementCheckbox.getTag();
        	if (tag == null) {
        		this.agreementCheckbox.setImageResource(R.drawable.icon_selected_square);
        		this.agreementCheckbox.setTag("yes");
        	} else {
        		String value = tag.toString();
        		if (TextUtils.isEmpty(value) || "no".equals(value)) {
        			this.agreementCheckbox.setImageResource(R.drawable.icon_selected_square);
        			this.agreementCheckbox.setTag("yes");
            	} else {
            		this.agreementCheckbox.setImageResource(R.drawable.icon_select_square);
            		this.agreementCheckbox.setTag("no");
            	}
        	}
            break;
        case R.id.agreement:
        	UrlOpener.openUrl("http://b.merchant.example/agreement/settle/individual", this);
        	break;
        case R.id.next:
        	submitRegister();
        	break;
		case R.id.company_register:
			// Switches to the company flow and closes this screen.
			Intent intent = new Intent(this, ActivityCompanyRegister.class);
			startActivity(intent);
			finish();
			break;
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationHelper is always set because onCreate calls startLocation, so this stop cannot
		// hit null.
		locationHelper.stopWithListener(this);
	}
	
	@Override
    public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// Copies the fix and stops listening, so each locate cycle takes one reading.
			locationInfo.update(location.getLatitude(), location.getLongitude(), location.getAddrStr(), location.getProvince(), location.getCity(), location.getDistrict(), location.getLocType());
			locationHelper.stopWithListener(this);
			locateRepeatView.setText("重新定位");
			// A zero coordinate is treated as no usable fix: the user is told and hasLocated stays
			// false, so a later fix in this cycle can still be sent.
			if (locationInfo.latitude == 0 || locationInfo.longitude == 0) {
				AppToast.showShortToast("您还没有定位海外位置，无法进行下一步注册");
			} else {
				if (!hasLocated) {
					hasLocated = true;
					submitLocation();
				}
			}
		}
	}
	
	/**
	 * Sends the coordinates to the country-code endpoint; the reply fills the dial code, country
	 * and city.
	 */
	private void submitLocation() {
		showDialog("正在定位...");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("lng", "" + locationInfo.longitude)); 
		nameValuePairs.add(new BasicNameValuePair("lat", "" + locationInfo.latitude)); 
		RequestHelper.get(this, nameValuePairs, ApiEndpoints.countryCodeInfoPath, new ApiCallback<LocationModel>() {
			@Override
			public void onComplete(LocationModel obj) {
				LocationModel locationModel = obj;
				handleLocationResult(locationModel);
			}
			@Override
			public void onException(ApiException e) {
				dismissDialog();
				showErrorMessage(e);
			}
			public void handleLocationResult(LocationModel locationModel) {
				dismissDialog();
				if (locationModel != null) {
					if (locationModel.code == 0) {
						// Only a reply with both a dialling code and a Chinese country name
						// updates the screen; otherwise, even with code 0, nothing changes and no
						// message is shown.
						if (!TextUtils.isEmpty(locationModel.data.telphone_code) && !TextUtils.isEmpty(locationModel.data.country_name_chinese)) {
							phoneNumberTitleView.setText(locationModel.data.telphone_code);
							locationInfo.setCountry(locationModel.data.country_name_chinese);
							// The server's city_name replaces the city taken from the fix, so
							// submitRegister sends the server's value.
							locationInfo.setCity(locationModel.data.city_name);
							cityView.setText(locationInfo.countryName + " " + locationInfo.cityName);
						}
					} else {
						AppToast.showShortToast("定位失败,请重新定位");
					}
				} else {
					AppToast.showShortToast("定位失败,请重新定位");
				}
			}
		});
	}
	
	/**
	 * Checks that a dial code is present and the phone number is not empty, then starts the
	 * countdown before sending, so the button is disabled at once.
	 */
	private void requestVerifyCode() {
    	String telCode = phoneNumberTitleView.getText().toString().trim();
		if ("获取中...".equals(telCode)) {
			AppToast.showShortToast("您还没有定位海外位置，无法进行下一步注册");
			return;
		}
    	String mobile = phoneNumberEdit.getText().toString().trim();
    	if (TextUtils.isEmpty(mobile)) {
			AppToast.showShortToast("请输入手机号");
			return;
		}
    	if (TextUtils.isEmpty(mobile) == false) {
    		startCountDown();
    		sendVerifyCode(mobile, telCode);
    	} else {
    		AppToast.showShortToast(getResources().getString(R.string.register_mobile_error));
    		return;
    	}
    }

    /**
     * Sends an SMS code request for this number and dial code, tagged as a registration; a failure
     * or a non-zero reply code cancels the countdown so the user can retry right away.
     */
    private void sendVerifyCode(String mobile, String telCode) {
    	final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
    	nameValuePairs.add(new BasicNameValuePair("business_flag", "0"));
    	nameValuePairs.add(new BasicNameValuePair("country_code", telCode));
    	nameValuePairs.add(new BasicNameValuePair("source", "register"));
    	showDialog("通讯中……");
		RequestHelper.get(this, nameValuePairs, ApiEndpoints.shopSmsCodePath, new ApiCallback<CommonModel>() {
			@Override
			public void onComplete(CommonModel obj) {
				CommonModel commonModel = obj;
				handleCommonResult(commonModel);
			}
			@Override
			public void onException(ApiException e) {
				dismissDialog();
				cancelCountDown();
				AppToast.showError(e, "获取验证码失败");
			}
			public void handleCommonResult(CommonModel commonModel) {
				dismissDialog();
				if (commonModel != null) {
					if (commonModel.code != 0) {
						cancelCountDown();
						AppToast.showShortToast(commonModel.message);
					}
				}
			}
		});
	}

    /**
     * Disables the button and switches its background while the timer runs.
     */
    private void startCountDown() {
        verifyCodeButton.setClickable(false);
        verifyCodeButton.setBackgroundResource(R.drawable.edit_bg);
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    private void resetVerifyCode() {
        verifyCodeButton.setClickable(true);
        verifyCodeButton.setBackgroundResource(R.drawable.edit_bg_red);
        verifyCodeButton.setText(getString(R.string.get_authcode));
    }
    
    /**
     * Stops the timer if one was set and always re-enables the button.
     */
    private void cancelCountDown() {
    	if (countDownTimer != null) {
    		countDownTimer.cancel();
    	}
        resetVerifyCode();
    }
    
    /**
     * Each check stops at the first failure with its own message, in this order: location, dial
     * code, phone, code, password, repeat, match, agreement; any exception is only printed.
     */
    private void submitRegister() {
    	try {
    		// countryName is set only by a successful server location reply, so an empty value
    		// means no server reply has been received yet.
    		if (TextUtils.isEmpty(locationInfo.countryName) || TextUtils.isEmpty(locationInfo.cityName)) {
	    		AppToast.showShortToast("您还没有定位海外位置，无法进行下一步注册");
	    		return;
	    	}
	    	String telCode = phoneNumberTitleView.getText().toString().trim();
	    	if ("获取中...".equals(telCode)) {
				AppToast.showShortToast("您还没有定位海外位置，无法进行下一步注册");
				return;
			}
	    	String mobile = phoneNumberEdit.getText().toString().trim();
	        if (TextUtils.isEmpty(mobile)) {
	    		AppToast.showShortToast("请输入手机号");
	    		return;
	    	}
	        String verifyCode = verifyCodeEdit.getText().toString().trim();
	        if (TextUtils.isEmpty(verifyCode)) {
	    		AppToast.showShortToast("请输入验证码");
	    		return;
	    	}
	        String password = passwordEdit.getText().toString().trim();
	        if (TextUtils.isEmpty(password)) {
	    		AppToast.showShortToast("请输入密码");
	    		return;
	    	}
	        String passwordTwice = passwordTwiceEdit.getText().toString().trim();
	        if (TextUtils.isEmpty(passwordTwice)) {
	    		AppToast.showShortToast("请再次输入密码");
	    		return;
	    	}
	        if (password.equals(passwordTwice) == false) {
	    		AppToast.showShortToast("两次密码不一致");
	    		return;
	        }
	        String agreement = "";
	        if (agreementCheckbox != null && agreementCheckbox.getTag() != null) {
	        	agreement = agreementCheckbox.getTag().toString();
	        }
	        if (TextUtils.isEmpty(agreement) || "yes".equals(agreement) == false) {
	    		AppToast.showShortToast("请签署协议");
	    		return;
	        }
			// The WeChat field is optional, is not trimmed, and is sent as an empty string when
			// blank.
			String shopWeixin = weixinEdit.getText().toString();
			if (TextUtils.isEmpty(shopWeixin)) {
				shopWeixin = "";
			}
	        
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("business_flag", "0")); 
	        nameValuePairs.add(new BasicNameValuePair("mobile", mobile)); 
	        nameValuePairs.add(new BasicNameValuePair("telphone_code", telCode)); 
	        nameValuePairs.add(new BasicNameValuePair("password", password)); 
	        nameValuePairs.add(new BasicNameValuePair("verifycode", verifyCode)); 
	        nameValuePairs.add(new BasicNameValuePair("logistics_type", "1")); 
	        nameValuePairs.add(new BasicNameValuePair("country_name", locationInfo.countryName));
	        nameValuePairs.add(new BasicNameValuePair("city_name", locationInfo.cityName));
	        nameValuePairs.add(new BasicNameValuePair("lng", locationInfo.longitude + ""));
	        nameValuePairs.add(new BasicNameValuePair("lat", locationInfo.latitude + ""));
	        nameValuePairs.add(new BasicNameValuePair("shop_weixin", shopWeixin));
			
			showDialog("通讯中...");
			RequestHelper.get(this, nameValuePairs, ApiEndpoints.buyerRegisterPath, new ApiCallback<AccountInfoModel>() {
				@Override
				public void onComplete(AccountInfoModel obj) {
					AccountInfoModel accountInfoModel = obj;
					handleAccountInfoResult(accountInfoModel);
				}
				@Override
				public void onException(ApiException e) {
					dismissDialog();
					showErrorMessage(e);
				}
				public void handleAccountInfoResult(AccountInfoModel accountInfoModel) {
					dismissDialog();
					// The countdown is reset on every completed reply, whether or not the
					// registration succeeded.
					cancelCountDown();
					if (accountInfoModel != null) {
						if (accountInfoModel.code == 0) {
							// The token is emptied before the account is saved; registerPush later
							// tests the token of the account that HiGirl holds.
							accountInfoModel.data.token = "";
							account.setAccountInfo(accountInfoModel);
							account.saveToPreference();
							// After the account is saved, the chat session is logged out and the
							// free groups are loaded, then bindMlsAccount continues toward
							// finishRegister.
							SessionManager.getInstance().logout();
							FreeGroupManager.loadFreeGroups(ActivityRegister.this);
							bindMlsAccount();
						} else {
							AppToast.showShortToast(accountInfoModel.message);
						}
					}
				}
			});
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Looks up and saves mls_account_id only when it is empty; success, failure and the
     * already-set case all go on to finishRegister.
     */
    private void bindMlsAccount() {
    	final Account currentAccount = HiGirl.getInstance().getAccount();
    	if (TextUtils.isEmpty(currentAccount.mls_account_id)) {
			UserInfoLoader.getUserInfoByHigoId(this, currentAccount.account_id, new UserInfoLoader.UserInfoCallback() {
				@Override
				public void onSuccess(UserMapResponse.UserMapData.UserMapItem item) {
					if (item != null) {
						currentAccount.mls_account_id = item.mlsUserId;
						currentAccount.saveToPreference();
					}
					finishRegister();
				}

				@Override
				public void onFailure(ApiException exception) {
					finishRegister();
				}

			});
		} else {
			finishRegister();
		}
    }
    
    /**
     * The complete screen starts and this one finishes no matter how the push step ends.
     */
    private void finishRegister() {
		registerPush();
    	HiGirl.getInstance().resetFlags();
    	
    	Intent intent = new Intent(this, ActivityRegisterComplete.class);
    	startActivity(intent);
    	
    	AppPrefs.setSettleDown(1);
    	finish();
    }
    
    private void registerPush() {
		// If the device-token path is outside the whitelist and the account has no token, the
		// login screen opens instead of sending the token.
		if (ApiEndpoints.isOutsideWhitelist(ApiEndpoints.updateDeviceTokenPath)
				&& TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
			HiGirl.getInstance().startLoginActivity((Context) this);
		} else {
			String xingeToken = XGPushConfig.getToken(this);
			// Nothing is sent when no push token is available yet; the reply is only used to close
			// the dialog.
			if (!TextUtils.isEmpty(xingeToken)) {
				List<NameValuePair> nameValuePairs = DeviceParamsHelper.addDeviceParams(new ArrayList<NameValuePair>());
				nameValuePairs.add(new BasicNameValuePair("xinge_token",  xingeToken));
				showDialog("通讯中……");
				RequestHelper.getWithLogin(this, nameValuePairs, ApiEndpoints.updateDeviceTokenPath, new ApiCallback<String>() {

					@Override
					public void onComplete(String obj) {
						String result = obj;
						handleTokenResult(result);
					}

					@Override
					public void onException(ApiException e) {
						dismissDialog();
					}

					public void handleTokenResult(String result) {
						dismissDialog();
					}

				});

			}
		}
	}
    
    /**
     * Keeps the raw fix from the location SDK, plus a country name that only setCountry writes and
     * a city that setCity replaces after the server reply.
     */
    private class LocationInfo {
		public double latitude;
		public double longitude;
		public String countryName;
		public String addrStr;
		public String province;
		public String cityName;
		public String district;
		public int locType;
		
		public void update(double latitude, double longitude, String addStr, String province, String city, String district, int loc) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.addrStr = addStr;
			this.province = province;
			this.cityName = city;
			this.district = district;
			this.locType = loc;
		}
		
		public void setCountry(String countryName) {
			this.countryName = countryName;
		}
		
		public void setCity(String city) {
			this.cityName = city;
		}
		
		/**
		 * Zeroes the coordinates and empties the strings except countryName, which keeps its last
		 * value.
		 */
		public void clear() {
			this.latitude = 0;
			this.longitude = 0;
			this.addrStr = "";
			this.province = "";
			this.cityName = "";
			this.district = "";
			this.locType = 0;
		}
	}
}

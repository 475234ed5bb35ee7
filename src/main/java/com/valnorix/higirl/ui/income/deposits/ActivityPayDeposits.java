/*
 * Lets the user enter a deposit amount, pick WeChat Pay or Alipay, and start the payment.
 * createPayOrder asks the server for a payment order: WeChat orders come back as a query string
 * that launchWeChatPay turns into an SDK PayReq, while Alipay orders open a web page under request
 * code 56. The WeChat outcome returns through the WXPAY_FINISH broadcast registered in onCreate
 * and removed in onDestroy. The web outcome returns through onActivityResult, which passes
 * RESULT_OK back to the launching page.
 */
package com.valnorix.higirl.ui.income.deposits;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.web.WebIntents;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityPayDeposits extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private EditText amountInput;	
	private TextView confirmButton;
	/**
	 * 1 selects WeChat, which is the default, and 2 selects Alipay. createPayOrder maps these to
	 * the bank_code values in AppPrefs.
	 */
	private int payType=1;
	private String lackAmount = "";
	
    public static void start(Activity context,String lack) {
    	Intent intent = new Intent(context, ActivityPayDeposits.class);
        intent.putExtra("lack", lack);
        // Started for a result under code 56, which ActivityMyDeposits checks for RESULT_OK.
        context.startActivityForResult(intent,56);
    }
    
	@Override
	protected void getViews() {
	}

	@Override
	protected void initViews() {
		TextView titleLabelView = (TextView) findViewById(R.id.tv_head_title);
		titleLabelView.setText(getString(R.string.deposits_fee));
		
		backButton = (ImageView) findViewById(R.id.tv_head_left);
		amountInput = (EditText) findViewById(R.id.et_deposit);
		confirmButton = (TextView) findViewById(R.id.bnConfirm);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_manytimes_pay_deposits);
		super.onCreate(savedInstanceState);		
		//初始化广播接收器
		registerPayReceiver();	
		hideSoftInputOutsideEditText();	
		if (getIntent() != null) {
			lackAmount=getIntent().getStringExtra("lack");
		}
		// The owed amount is prefilled and the cursor moved to its end; for example, "500" leaves
		// the caret after the last 0.
		if (!TextUtils.isEmpty(lackAmount)) {
			amountInput.setText(lackAmount);
			amountInput.setSelection(lackAmount.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_head_left:
			closePage();
			break;
		case R.id.bnConfirm:			
			onGoToPayClicked();			
			break;
		}
	}
	public void onGoToPayClicked(){
		
		// Only emptiness and a leading minus sign are checked; otherwise the trimmed text is sent
		// as the amount unchanged.
		String amount = amountInput.getText().toString().trim();
		if (TextUtils.isEmpty(amount)) {
			AppToast.showLongToast("输入金额");
		}else if (amount.startsWith("-")) {
			AppToast.showLongToast("不可输入负数");
		}else {
			if (payType > 0) {
				createPayOrder(payType, amount);
			}else {
				AppToast.showLongToast("请选择支付方式");
			}
		}
	}
	
	/**
	 * Makes the two boxes act like a radio pair: checking one unchecks the other and sets payType.
	 * Unchecking a box leaves payType as it was, so checking Alipay and then unchecking it still
	 * pays with Alipay (2).
	 */
	public void onCheckboxClicked(View v) {
		// Perform action on clicks
		boolean checked=((CheckBox)v).isChecked();
		 switch(v.getId()) {
		 case R.id.selectWX:
		 if (checked) {
			CheckBox checkboxOfAlipay = (CheckBox) findViewById(R.id.selectAlipay);
			checkboxOfAlipay.setChecked(false);
		    payType=1;
		}
		 break;
		 case R.id.selectAlipay:
			 if (checked) {
					CheckBox checkboxOfWX = (CheckBox) findViewById(R.id.selectWX);
					checkboxOfWX.setChecked(false);
				    payType=2;
				}	
		 break;
		}
	}
	
	public void createPayOrder(final int type,String amount) {
		showDialog();
        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("amount", amount));
        // Only types 1 and 2 add a bank_code; any other type returns before a request is sent.
        switch(type) {
        case 1:
    		nvps.add(new BasicNameValuePair("bank_code", AppPrefs.payWechat));
        	break;
        case 2:
    		nvps.add(new BasicNameValuePair("bank_code", AppPrefs.payAlipay));
        	break;
        default:
        	return;
        }
        RequestHelper.getWithLogin(ActivityPayDeposits.this, nvps, ApiEndpoints.guarantyPayRequestPath, new ApiCallback<DepositUrlResponse>() {
            @Override
            public void onComplete(DepositUrlResponse o) {
                handleResponse(o);
            }

            @Override
            public void onException(ApiException e) {
               
                AppToast.showError(e, "创建支付错误");
                ActivityPayDeposits.this.dismissDialog();
            }

            public void handleResponse(DepositUrlResponse result) {
            	dismissDialog();
                if (result != null) {
                	// Both types require code 0 and a non-empty httpsUrlEn. WeChat parses that
                	// value, while Alipay opens httpsUrl in the web page instead.
                	if (result.code == 0&&result.data!=null && result.data.data!=null&&!TextUtils.isEmpty(result.data.data.httpsUrlEn)) {
                		if (type ==1 ) {
                			launchWeChatPay(result.data.data.httpsUrlEn);
                		}else if(type == 2){
                			startActivityForResult(WebIntents.createIntent(ActivityPayDeposits.this,result.data.data.httpsUrl,1),56);
                		}
                    } else {
                        AppToast.showShortToast(result.message);
                    }
                } else {
                    AppToast.showShortToast("创建支付错误");
                }
            }
        });
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//类型  1代表成功
		if (requestCode==56&&data!=null&&data.getExtras()!=null) {
			// The web page's extras decide which toast is shown. Either way the result is sent
			// back as RESULT_OK with the same data, so ActivityMyDeposits refreshes the server
			// config.
			if ("1".equals(data.getExtras().get("type"))) {
				AppToast.showLongToast("支付完成");
			}else {
				AppToast.showLongToast("支付取消");
			}
			 setResult(RESULT_OK,data);
			 this.finish();
		}
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    closePage();
	}
	
	private void closePage() {
		this.finish();
	}
	
	/***
	 * 微信支付调用
	 */
	private void launchWeChatPay(String params) {
	    IWXAPI wxApi = HiGirl.getInstance().getWxApi();
        if (wxApi != null) {
            int wxSdkVersion = wxApi.getWXAppSupportAPI();
            // The installed WeChat API level must reach this minimum. Otherwise the user is told
            // to install or update WeChat, and no request is sent.
            boolean support = (wxSdkVersion >= 570425345);
            if (!support) {
                AppToast.showShortToast("目前您的微信版本过低或未安装微信，需要安装微信才能使用");
            } else {
                // parseParams upper-cases the keys, so the order string's keys match these lookups
                // whatever their case; a missing key leaves that field null.
                Map<String, String> map = parseParams(params);
                PayReq request = new PayReq();
                request.appId = "WECHAT_APP_ID";
                request.partnerId = map.get("PARTNERID");
                request.prepayId = map.get("PREPAYID");
                request.nonceStr = map.get("NONCESTR");
                request.timeStamp = map.get("TIMESTAMP");
                request.packageValue = map.get("PACKAGE");
                request.sign = map.get("SIGN");
                wxApi.sendReq(request);
            }
        }
	}
	
	private Map<String, String> parseParams(String params) {
	    Map<String, String> mapData = new HashMap<>();
	    if (!TextUtils.isEmpty(params)) {
	        String[] split = params.split("&");
	        // Each piece is split at its first '=', so "noncestr=x%3Dy" gives the key NONCESTR
	        // with the value "x=y" after decoding. Pieces with no '=' or with an empty key are
	        // skipped, and a repeated key keeps its last value.
	        for (String aSplit : split) {
	            int index = aSplit.indexOf("=");
	            if (index > 0) {
	                String key = aSplit.substring(0, index);
                    String value = aSplit.substring(index + 1, aSplit.length());
	                try {
	                    // If decoding fails, the raw value is kept.
	                    value = URLDecoder.decode(value, "UTF-8");
	                } catch (UnsupportedEncodingException e) {
	                    e.printStackTrace();
	                }
                    mapData.put(key.toUpperCase(), value);
	            }
	        }
	    }
	    return mapData;
	}
	
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Only the WXPAY_FINISH action is handled. isOK carries ok, cancel or fail, and any
	        // other or empty value is ignored.
	        if (intent.getAction().equals("WXPAY_FINISH")) {
	            String errCode = intent.getStringExtra("isOK");
	            if (!TextUtils.isEmpty(errCode)) {
	                if (errCode.equals("ok")) {
	                    AppToast.showLongToast("支付完成");
	                    
	                    // On success the server config is refreshed and the page closes without
	                    // setting a result. When ActivityMyDeposits launched this page, it then
	                    // reloads the balances in its onResume.
	                    HiGirl.getInstance().requestServerConfig();
	                    finish();
	                } else if (errCode.equals("cancel")) {
	                    AppToast.showLongToast("支付取消");
	                } else if (errCode.equals("fail")) {
	                    AppToast.showLongToast("支付失败");
	                }
	            }
	        }
	    }
	};
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // The receiver is set to null after unregistering, so it is unregistered at most once.
	    if (payResultReceiver != null) {
	        unregisterReceiver(payResultReceiver);
	        payResultReceiver = null;
	    }
	}
	
	private void registerPayReceiver() {
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("WXPAY_FINISH");
	    registerReceiver(payResultReceiver, filter);
	}
}

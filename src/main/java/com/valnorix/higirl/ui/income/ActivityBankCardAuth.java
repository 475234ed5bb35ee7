/*
 * Verifies the user by SMS code before the bank card screen opens. Tapping the captcha button asks
 * the server to send an SMS with source "my_bankcard". Only a success reply (code 0) starts a
 * 60-second countdown that locks the button. The header's right button sends the typed code to
 * verifycode/check with the same source, and a success reply opens ActivityBankCard with that code
 * attached. Both requests share one JsonParser and handle errors the same way.
 */
package com.valnorix.higirl.ui.income;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.json.JsonParser;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.SimpleModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 银行卡-客户验证身份
 */
public class ActivityBankCardAuth extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private ImageView backButton;
	private TextView confirmButton;
	private TextView captchaButton;
	private EditText captchaInput;
	
	/**
	 * Shared by both request callbacks to turn reply bodies and error messages into SimpleModel.
	 */
	private JsonParser jsonParser = new JsonParser();
	/**
	 * Holds the countdown from the latest startCountDown call; each call replaces it with a new
	 * timer.
	 */
	private CountDownTimer countDownTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_auth);
		bindViews();
		setClickListeners();
	}

	@Override
	protected void getViews() {
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {
	}

	private void bindViews() {
		// The header's right-hand view is reused as the confirm button, so it gets the "sure"
		// label and is made visible here.
		hideSoftInputOutsideEditText();
		titleView =  (TextView) findViewById(R.id.tv_head_title);
		backButton = (ImageView) findViewById(R.id.tv_head_left);
		confirmButton = (TextView) findViewById(R.id.tv_head_right);
		confirmButton.setText(R.string.sure);
		confirmButton.setVisibility(View.VISIBLE);
		captchaButton =  (TextView) findViewById(R.id.tv_get_captha);
		titleView.setText(R.string.my_bank);
		captchaInput = (EditText) findViewById(R.id.register_captcha);
	}

	private void setClickListeners() {
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		captchaButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The back arrow closes the screen, the header's right view submits the code and the
		// captcha view requests an SMS.
		switch (v.getId()) {

		case R.id.tv_get_captha:
			sendCaptchaSms();
			break;

		case R.id.tv_head_left:
			finish();
			break;

		case R.id.tv_head_right:
			submitCaptcha();
			break;

		}

	}

	/**
	 * Sends the typed code for checking, and only when it is non-empty; an empty field gets a
	 * toast and no request.
	 */
	private void submitCaptcha() {

		// Declared final because the callback below forwards this exact value to the next screen.
		final String code = captchaInput.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			AppToast.makeToastFromResource(HiGirl.getInstance()
					.getApplicationContext(), R.string.authcode_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("source", "my_bankcard"));
			nameValuePairs.add(new BasicNameValuePair("verifycode", code));
			RequestHelper.get(this, nameValuePairs, "verifycode/check", new ApiCallback<String>() {
				
				@Override
				public void onComplete(String result) {
					handleResponse(result);
				}
	
				@Override
				public void onException(ApiException ex) {
					// Error code -1 gets the network error toast. Any other error parses the
					// message as JSON; a nonzero code shows the server's message, anything else
					// shows "server busy", and an empty message shows nothing.
					if (ex.getErrorCode() != -1) {
						if (!TextUtils.isEmpty(ex.getMessage())) {
							SimpleModel errorModel = jsonParser.parse(ex.getMessage(),SimpleModel.class);
							if (errorModel != null && errorModel.code != 0) {
								AppToast.makeToast(getApplicationContext(), errorModel.message,Toast.LENGTH_SHORT).show();
							} else {
								AppToast.makeToastFromResource(getApplicationContext(),R.string.serverbusy, Toast.LENGTH_SHORT).show();
							}
							
						}
					} else {
						AppToast.makeToast(getApplicationContext(), getResources().getString(R.string.network_error_hint),Toast.LENGTH_SHORT).show();
					}
				}
				
				public void handleResponse(String response){
					// An empty reply is ignored. A reply that cannot be parsed, or has a nonzero
					// code, shows the verify-error toast.
					if (!TextUtils.isEmpty(response)) {

						SimpleModel model = jsonParser.parse(response,SimpleModel.class);
						if (model == null || model.code != 0) {
							   AppToast.makeToastFromResource(getApplicationContext(),R.string.register_verify_error,Toast.LENGTH_SHORT).show();
						} else {
							if (model.code == 0) {
								// Clears the field before moving on, so the screen shows an empty
								// input if the user comes back.
								captchaInput.setText("");
								Intent intent = new Intent(ActivityBankCardAuth.this,ActivityBankCard.class);
								intent.putExtra("verifycode", code);
								startActivity(intent);
							} else {
								AppToast.makeToast(getApplicationContext(),model.message,Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Disables the captcha button for 60 seconds so another SMS cannot be requested before the
	 * countdown ends.
	 */
	private void startCountDown(){
		captchaButton.setEnabled(false);
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The label shows whole seconds left, rounded down: 42750 ms left shows 42.
				String second = String.format(getString(R.string.authcode_shengyu), millisUntilFinished / 1000);
				captchaButton.setText(second);
			}

			@Override
			public void onFinish() {
				// When the countdown ends the button is enabled again and relabelled for another
				// request.
				captchaButton.setEnabled(true);
				captchaButton.setText(getString(R.string.get_authcode_again));
			}
		};
		countDownTimer.start();
	}
	
	/**
	 * Asks the server to send a verification SMS; it sends only the source, no code.
	 */
	private void sendCaptchaSms(){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("source", "my_bankcard"));
		RequestHelper.get(this, nameValuePairs, "verifycode/send_sms", new ApiCallback<String>() {
			
			@Override
			public void onComplete(String result) {
				handleResponse(result);
			}

			@Override
			public void onException(ApiException ex) {
				if (ex.getErrorCode() != -1) {
					if (!TextUtils.isEmpty(ex.getMessage())) {
						SimpleModel errorModel = jsonParser.parse(ex.getMessage(),SimpleModel.class);
						if (errorModel != null && errorModel.code != 0) {
							AppToast.makeToast(getApplicationContext(), errorModel.message,Toast.LENGTH_SHORT).show();
						} else {
							AppToast.makeToastFromResource(getApplicationContext(),R.string.serverbusy, Toast.LENGTH_SHORT).show();
						}
						
					}
				} else {
					AppToast.makeToast(getApplicationContext(), getResources().getString(R.string.network_error_hint),Toast.LENGTH_SHORT).show();
				}
			}
			
			public void handleResponse(String response){
				// The countdown starts only on code 0. A nonzero code shows the server's message,
				// an unparsable reply shows the verify-error toast, and an empty reply does
				// nothing.
				if (!TextUtils.isEmpty(response)) {
					SimpleModel simpleModel = jsonParser.parse(response,SimpleModel.class);
					if (simpleModel != null) {
						if (simpleModel.code == 0) {
							startCountDown();
						} else {
							AppToast.makeToast(getApplicationContext(), simpleModel.message,Toast.LENGTH_SHORT).show();
						}
					} else {
						AppToast.makeToastFromResource(getApplicationContext(),R.string.register_verify_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
}

/*
 * Lets the user change the account email, with the field prefilled from the "old_email" extra.
 * Submit opens a confirmation alert, and only a positive answer through AlertListener calls
 * updateEmail. updateEmail sends the new address as account_email to the update endpoint while a
 * progress dialog shows. A reply parsed with code 0 returns the address to the caller under
 * "account_email" and closes the screen. Other codes show the server message, if there is one, and
 * keep the screen open.
 */
package com.valnorix.higirl.ui.my_order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.order.UpdateEmailModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.dialog.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改邮箱界面
 */
public class ActivityUpdateEmail extends BaseActivity implements View.OnClickListener {

	private EditText emailInput; // 邮箱输入框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_update_email);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getViews() {
		emailInput = (EditText) findViewById(R.id.email);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_head_title)).setText("修改邮箱");
		if (getIntent() != null) {
			String oldEmail = getIntent().getStringExtra("old_email");
			if (!TextUtils.isEmpty(oldEmail)) {
				emailInput.setText(oldEmail);
			}
		}
	}

	@Override
	protected void setListeners() {
		findViewById(R.id.tv_head_left).setOnClickListener(this);
		findViewById(R.id.submitBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_head_left:
				finish();
				break;
			case R.id.submitBtn:
				AlertDialogs.showAlert(
						"",
						"后续所有的斑马缴费信息会同步到本邮箱，您确认更改吗？",
						ActivityUpdateEmail.this,
						new AlertListener());
				break;
			default:
				break;
		}
	}

	/**
	 * Passes the alert's yes/no answer on to updateEmail; a negative answer does nothing.
	 */
	class AlertListener implements AlertDialogs.AlertClickListener {
		@Override
		public void onAlertDlgClicked(boolean ret) {
			if (ret) {
				updateEmail();
			}
		}
	}

	public void updateEmail() {
		// Captured as final so the success result returns exactly the address that was sent, even
		// if the field is edited while the request runs.
		final String email = emailInput.getText().toString();
		// An empty field is rejected before any dialog or request is started.
		if (TextUtils.isEmpty(email)) {
			AppToast.showShortToast("请填写新的邮箱地址");
		} else {
			showDialog("通信中");

			HiGirl.getInstance().getAccount();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("account_email", email));

			RequestHelper.get(ActivityUpdateEmail.this, params, ApiEndpoints.updateEmailPath,
					new ApiCallback<String>() {
						@Override
						public void onComplete(String o) {
							handleResponse(o);
						}

						@Override
						public void onException(ApiException apiException) {
							// On a failed request the progress dialog is closed and the screen
							// stays open with no message shown.
							dismissDialog();
						}

						public void handleResponse(String response) {
							// The dialog is dismissed first so that it closes on every outcome,
							// including an empty or unparseable reply, which leaves the screen as
							// it was.
							dismissDialog();

							if (!TextUtils.isEmpty(response)) {
								UpdateEmailModel model = HiGirl.getInstance().getHelper().fromJson(response, UpdateEmailModel.class);
								if (model != null) {
									if (model.code == 0) {
										Intent resultIntent = new Intent();
										resultIntent.putExtra("account_email", email);
										setResult(Activity.RESULT_OK, resultIntent);
										finish();
									} else if (!TextUtils.isEmpty(model.message)) {
										AppToast.showShortToast(model.message);
									}
								}
							}
						}
					});
		}
	}

}

/*
 * Collects a courier company and a tracking number and returns them to the calling screen. The
 * company comes from ActivityExpressCompany, and the number can be typed or filled in from a scan
 * by CaptureActivity. Both come back through onActivityResult, which tells them apart by the two
 * request codes. The chosen company id is kept as the tag of expressNameView, and the confirm
 * handler reads it from there. On confirm, the result carries companyId, expressNum and, if one
 * was passed in, the logisticsId received at launch.
 */
package com.valnorix.higirl.ui.my_order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_order.send_goods.ActivityExpressCompany;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.zxing.CaptureActivity;

/**
 * 订单--补充物流设置
 */
public class ActivitySupplementExpress extends BaseActivity implements View.OnClickListener {

	private EditText expressNumberInput; // 快递单号的输入框
	private ImageView qrCodeView; // 二维码
	private TextView expressNameView; // 快递公司名称
	/**
	 * Read from the launching intent and echoed back unchanged in the result; when it is absent or
	 * empty it is left out of the result.
	 */
	private String logisticsId; // 订单物流的id

	private View chooseExpressView;
	private TextView confirmButton;

	/**
	 * The two codes must differ so that onActivityResult can tell a scan result (1001) from a
	 * company choice (1002).
	 */
	private final int scanRequestCode = 1001; // 扫描二维码
	private final int expressRequestCode = 1002;// 选择快递公司

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null) {
			logisticsId = getIntent().getStringExtra("logisticsId");
		}
		setContentView(R.layout.activity_supplement_express);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getViews() {
		expressNumberInput = (EditText) findViewById(R.id.express_western_number);
		qrCodeView = (ImageView) findViewById(R.id.qr_code);
		expressNameView = (TextView) findViewById(R.id.express_western_name);
		chooseExpressView = findViewById(R.id.choose_express_western);
		confirmButton = (TextView) findViewById(R.id.tran_sure);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_head_title)).setText("补充物流设置");
	}

	@Override
	protected void setListeners() {
		findViewById(R.id.tv_head_left).setOnClickListener(this);
		qrCodeView.setOnClickListener(this);
		chooseExpressView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_head_left:
				finish();
				break;
			case R.id.choose_express_western:
				Intent chooseExpressIntent = new Intent(this, ActivityExpressCompany.class);
				startActivityForResult(chooseExpressIntent, expressRequestCode);
				break;
			case R.id.qr_code:
				Intent scanIntent = new Intent(this, CaptureActivity.class);
				startActivityForResult(scanIntent, scanRequestCode);
				break;
			case R.id.tran_sure: // 点击确定之后，进行相应判断。
				// The tag stays null until a company result with both an id and a name arrives, so
				// a missing tag means no company has been chosen yet.
				Object expressObject = expressNameView.getTag();
				if (expressObject == null || TextUtils.isEmpty(expressObject.toString())) {
					AppToast.showShortToast("请选择快递公司");
				} else {
					String companyId = expressObject.toString();
					String expressNumber = expressNumberInput.getText().toString();
					if (TextUtils.isEmpty(expressNumber)) {
						AppToast.showShortToast("请填写快递单号");
					} else {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("companyId", companyId);
						resultIntent.putExtra("expressNum", expressNumber);
						if (!TextUtils.isEmpty(logisticsId)) {
							resultIntent.putExtra("logisticsId", logisticsId);
						}
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == scanRequestCode && resultCode == Activity.RESULT_OK && data != null) {
			String number = data.getStringExtra("code");
			if (!TextUtils.isEmpty(number)) {
				// An empty scan result leaves whatever number is already in the field.
				expressNumberInput.setText(number);
			}
		} else if (requestCode == expressRequestCode && resultCode == Activity.RESULT_OK) {
			String expressId = data.getStringExtra("expressId");
			String expressName = data.getStringExtra("expressName");
			// Name and tag are updated together, and only when both values are present, so the
			// shown name and the stored id always belong to the same company.
			if (!TextUtils.isEmpty(expressId) && !TextUtils.isEmpty(expressName)) {
				expressNameView.setText(expressName);
				expressNameView.setTag(expressId);
			}
		}
	}

}

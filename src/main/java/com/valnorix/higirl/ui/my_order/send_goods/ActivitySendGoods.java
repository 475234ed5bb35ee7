/*
 * Ship-goods screen for one order. It takes the order id, the bonded area id and name, and an
 * optional path hint from the intent, fetches the logistics company list, and picks the form
 * fragment that fills trans_content. showExpressFragment chooses by company name: "其他物流公司" gets
 * FragmentOtherTrans, "保税区发货" gets FragmentBsqTrans with the bonded area, and a title matching a
 * list entry gets FragmentOfficialTrans for that entry. The transport row opens ActivityTransport,
 * and its result returns through onActivityResult. Fragments call back through getOrderId and
 * setTimeListener.
 */
package com.valnorix.higirl.ui.my_order.send_goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.order.OrderLogisticsModel;
import com.valnorix.higirl.background.model.order.OrderLogisticsModel.LogisticsModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.shop_setting.CalendarWheelView;
import com.valnorix.higirl.ui.shop_setting.CalendarWheelView.OnDateSelectListener;
import com.valnorix.higirl.widget.ConfirmDialog;
import com.valnorix.higirl.widget.ConfirmDialog.ButtonClickListener;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ActivitySendGoods extends BaseActivity implements OnClickListener {

	/**
	 * onCreate replaces these defaults with intent extras, which may be null; loadLogistics treats
	 * null, empty and "0" as no bonded area.
	 */
	private String orderId, bondedAreaId = "", bondedAreaName = "";

	private JumpVIew transType;
	private TextView tipView;

	private CalendarWheelView timeWheel;

	private OrderLogisticsModel logistics;

	/**
	 * Request code for ActivityTransport; results that carry any other code are ignored.
	 */
	private final int requestCode = 1001;

	private String pathDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		orderId = getIntent().getStringExtra("orderId");

		bondedAreaId = getIntent().getStringExtra("bonded_area_id");// 保税区id
		bondedAreaName = getIntent().getStringExtra("bonded_area_name");

		pathDesc = getIntent().getStringExtra("path_desc");// 提示的物流
		// The request starts before setContentView, but its handler uses transType and
		// showExpressFragment, which need the views from getViews.
		loadLogistics();
		setContentView(R.layout.activity_send_goods);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getViews() {
		transType = (JumpVIew) findViewById(R.id.trans_type);
		timeWheel = (CalendarWheelView) findViewById(R.id.timeWheel);
		tipView = (TextView) findViewById(R.id.tv_tip);
		// The tip is shown only when a path description was passed; otherwise the layout's own
		// visibility stays.
		if (!TextUtils.isEmpty(pathDesc)) {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(pathDesc);
		}
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_head_title)).setText("发货");
	}

	@Override
	protected void setListeners() {
		transType.setOnClickListener(this);
		findViewById(R.id.tv_head_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_head_left:
			onBackPressed();
			break;
		case R.id.trans_type:
			// The tap does nothing until the logistics list has loaded.
			if (null != logistics) {
				Intent intent = new Intent(this, ActivityTransport.class);
				intent.putExtra("logistics", HiGirl.getInstance().getHelper().toJson(logistics));
				// The current choice is passed as "default" so ActivityTransport can mark that
				// company as checked.
				String defaul = transType.rightText.getText().toString();
				if (!TextUtils.isEmpty(defaul)) {
					intent.putExtra("default", defaul);
				}
				startActivityForResult(intent, requestCode);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries data is handled.
		if (requestCode == this.requestCode && resultCode == RESULT_OK && null != data) {
			String companyName = data.getStringExtra("express");
			if (!TextUtils.isEmpty(companyName)) {
				transType.setRightText(companyName);
				// "其他物流公司" opens its form directly, without the authorization check below.
				if (companyName.equals("其他物流公司")) {
					showExpressFragment(companyName);
				} else if (null != logistics && null != logistics.data && logistics.data.size() > 0) {
					for (LogisticsModel model : logistics.data) {
						if (null != model && companyName.equals(model.title)) {
							// display_switch "0" is the authorized state, the same mapping
							// ActivityTransport uses for YES. Any other value reloads the list
							// instead of opening a form.
							if ("0".equals(model.display_switch)) {
								showExpressFragment(companyName);
							} else {// 取消授权后，应该重新拉一下
								loadLogistics();
							}
						}
					}
				}
			}
		}
	}

	private void showExpressFragment(String companyName) {
		if (!TextUtils.isEmpty(companyName)) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Each branch that puts a fragment into trans_content also hides complete_btn.
			if (companyName.equals("其他物流公司")) {
				transaction.replace(R.id.trans_content, new FragmentOtherTrans());
				findViewById(R.id.complete_btn).setVisibility(View.GONE);
			} else if (companyName.equals("保税区发货")) {
				FragmentBsqTrans bsqTrans = new FragmentBsqTrans();
				bsqTrans.setZone(bondedAreaId, bondedAreaName);
				transaction.replace(R.id.trans_content, bsqTrans);
				findViewById(R.id.complete_btn).setVisibility(View.GONE);
			} else if (null != logistics && null != logistics.data && logistics.data.size() > 0) {
				for (LogisticsModel model : logistics.data) {
					if (null != model && companyName.equals(model.title)) {
						FragmentOfficialTrans fragment = new FragmentOfficialTrans();
						fragment.setLogisticsModel(model);
						transaction.replace(R.id.trans_content, fragment);
						findViewById(R.id.complete_btn).setVisibility(View.GONE);
						break;
					}
				}
			}
			transaction.commit();
		}
	}

	private void loadLogistics() {
		showDialog("通信中");
		// The list request is sent with no parameters.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		RequestHelper.get(this, nameValuePairs, ApiEndpoints.logisticsListPath, new ApiCallback<String>() {
			@Override
			public void onComplete(String data) {
				String result = data;
				handleResponse(result);
			}

			@Override
			public void onException(ApiException e) {
				dismissDialog();
			}

			public void handleResponse(String data) {
				dismissDialog();
				if (!TextUtils.isEmpty(data)) {
					logistics = HiGirl.getInstance().getHelper().fromJson(data, OrderLogisticsModel.class);
					// defaultTrans is the company name saved from an earlier shipment and is used
					// to restore that choice.
					String defaultTrans = AppPrefs.getLastExpress();

					if (null != logistics && null != logistics.data && logistics.data.size() > 0) {
						// Only the first entry is compared. For example, a saved "X" restores X's
						// form only when X is data[0] and its display_switch is "0".
						LogisticsModel model = logistics.data.get(0);
						if (null != model && !TextUtils.isEmpty(model.title) && model.title.equals(defaultTrans)
								&& "0".equals(model.display_switch)) {
							transType.setRightText(model.title);
							showExpressFragment(model.title);
						}
					}
					// A bonded area id other than empty or "0" overrides any restored choice. The
					// row is fixed to "保税区发货", greyed and made unclickable, and the bonded-area
					// form replaces whatever was shown.
					if (!TextUtils.isEmpty(bondedAreaId) && !"0".equals(bondedAreaId)) {
						transType.setRightText("保税区发货");
						transType.setRightTextColor(R.color.text_gray_999999);
						transType.setClickable(false);
						showExpressFragment("保税区发货");
					} else if (!TextUtils.isEmpty(defaultTrans)) {
						if (defaultTrans.equals("其他物流公司")) {
							transType.setRightText(defaultTrans);
							showExpressFragment(defaultTrans);
						}
					}
				}
			}
		});
	}

	public String getOrderId() {
		// Never returns null; it returns an empty string when no order id was passed.
		return !TextUtils.isEmpty(orderId) ? orderId : "";
	}

	/**
	 * Fragments implement this to receive the date string picked on the shared wheel.
	 */
	public interface TimeSelectedListener {
		public void onTimeSelected(String time);
	}

	public void setTimeListener(final TimeSelectedListener listener) {
		// Opens the date wheel and forwards the picked string; a null listener is allowed and
		// simply receives nothing.
		timeWheel.show(new OnDateSelectListener() {
			@Override
			public void onDateSelected(String selectDateTime) {
				if (null != listener) {
					listener.onTimeSelected(selectDateTime);
				}
			}
		}, true, false);
	}

	@Override
	public void onBackPressed() {
		// While the date wheel is showing, back does nothing here. Otherwise a confirm dialog must
		// be accepted before the screen finishes.
		if (!timeWheel.isShowing()) {
			new ConfirmDialog(this).showConfirm("", "确定要退出发货吗?", true, new ButtonClickListener() {
				@Override
				public void onClick(boolean confirm) {
					if (confirm) {
						finish();
					}
				}
			}).show();
		}
	}
}

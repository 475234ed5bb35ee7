/*
 * Loads the logistics companies for the current shop and shows them as a row of country tabs above
 * a pager of company pages. onCreate reads the account, and loadExpressCompanies then sends its
 * access_token and shop_id. A reply with code 0 is handed to both the tab strip and the pager, and
 * any other parsed code shows the server's message as a toast. The tab strip and the pager keep
 * each other in step by position index: a tapped tab moves the pager, and a page change highlights
 * the matching tab.
 */
package com.valnorix.higirl.ui.my_order.send_goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.order.ExpressLogisticsModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_order.send_goods.ExpressCompanyHorizontalScrollView.CountrySelectedListener;
import com.valnorix.higirl.ui.my_order.send_goods.ExpressCompanyViewPager.OnExpressPagerChangedListener;
import com.valnorix.higirl.utils.AppToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 物流公司选择
 * 
 */
public class ActivityExpressCompany extends BaseActivity implements OnClickListener, CountrySelectedListener,
		OnExpressPagerChangedListener {

	private ExpressCompanyHorizontalScrollView countryScrollView;
	private ExpressCompanyViewPager companyPager;
	private ExpressLogisticsModel expressModel;
	private Account account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The account must be read before loadExpressCompanies, which takes its token and shop_id
		// for the request.
		account = HiGirl.getInstance().getAccount();
		setContentView(R.layout.activity_express_company);
		super.onCreate(savedInstanceState);
		// The response handler fills countryScrollView and companyPager, so both must already be
		// found by getViews when a reply arrives.
		loadExpressCompanies();
	}

	@Override
	protected void getViews() {
		countryScrollView = (ExpressCompanyHorizontalScrollView) findViewById(R.id.titleHorizontal);
		companyPager = (ExpressCompanyViewPager) findViewById(R.id.viewPager);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_head_title)).setText("物流公司");
		countryScrollView.setCountrySeletedListener(this);
		companyPager.setOnExpressPagerChangedListener(this);
	}

	@Override
	protected void setListeners() {
		findViewById(R.id.tv_head_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_head_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCountrySelected(int position) {
		// position is the index the tab strip stored as the tapped tab's tag, and the move is
		// animated.
		companyPager.setCurrentItem(position, true);
	}

	@Override
	public void onPageChanged(int position) {
		countryScrollView.setSelectedView(position);
	}

	private void loadExpressCompanies() {
		// The progress dialog is closed on every outcome: in onException and as the first step of
		// handleResponse.
		showDialog("通信中");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("access_token", account.token));
		nameValuePairs.add(new BasicNameValuePair("shop_id", account.shop_id));
		RequestHelper.get(this, nameValuePairs, ApiEndpoints.expressLogisticsListPath, new ApiCallback<String>() {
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
				// An empty reply, or JSON that parses to null, only closes the dialog and leaves
				// the screen empty.
				if (!TextUtils.isEmpty(data)) {
					expressModel = HiGirl.getInstance().getHelper().fromJson(data, ExpressLogisticsModel.class);
					// Code 0 counts as success; any other code with a parsed model shows the
					// model's message instead.
					if (null != expressModel && expressModel.code == 0) {
						countryScrollView.setData(expressModel);
						companyPager.setData(expressModel);
					} else if (null != expressModel) {
						AppToast.showShortToast(expressModel.message);
					}
				}
			}
		});
	}
}

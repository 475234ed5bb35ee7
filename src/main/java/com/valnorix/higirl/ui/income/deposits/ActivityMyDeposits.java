/*
 * Shows the merchant's deposit balance and the amount still owed, with links to the record list,
 * an explanation page and the payment screen. Values passed in the intent are shown first, then
 * loadDepositInfo replaces them from the server on every onResume, so returning from payment shows
 * fresh figures. Both the explanation page and ActivityPayDeposits come back under request code
 * 56, and a RESULT_OK there triggers a server-config refresh. When the page was opened from a push
 * (the intent carries "from"), leaving it goes to MainActivity instead of just finishing.
 */
package com.valnorix.higirl.ui.income.deposits;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.ui.account.GroupInfoCache;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.PushUtil;
import com.valnorix.higirl.web.WebIntents;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 保证金详情
 */
public class ActivityMyDeposits extends BaseActivity implements View.OnClickListener{
	private TextView balanceView;
	private TextView shouldPayView;
	private ImageView backButton;
	private TextView withdrawView;
	private TextView detailCheckView;
	private TextView paymentButton;
	private JumpVIew detailJumpView;
	private int stage = 0;
	/**
	 * Initial values from the launching intent. initViews shows them only when they are non-empty;
	 * otherwise the layout's text stays until the server responds.
	 */
	private String balance = "";
	private String lackAmount= "";
	private String showTips= "";
	private String detailUrl= "";
	/**
	 * True when the intent has a "from" extra. It decides whether goBack opens MainActivity.
	 */
	private boolean fromMain=false;
	
    /**
     * The extra keys here must match those read in onCreate: balance, lack, show_tips and
     * show_detail_url.
     */
    public static void start(Activity context, String balance, String lack, String tip, String detailUrl) {
    	Intent intent = new Intent(context, ActivityMyDeposits.class);
    	intent.putExtra("balance", balance);
    	intent.putExtra("lack", lack);
    	intent.putExtra("show_tips", tip);
    	intent.putExtra("show_detail_url", detailUrl);
        context.startActivity(intent);
    }
    
	@Override
	protected void getViews() {
	}

	@Override
	protected void initViews() {
		TextView titleLabelView = (TextView) findViewById(R.id.tv_head_title);
		titleLabelView.setText(getString(R.string.deposits_title));
		
		backButton = (ImageView) findViewById(R.id.tv_head_left);
		balanceView = (TextView) findViewById(R.id.deposits_balances);
		shouldPayView = (TextView) findViewById(R.id.deposits_should_pay);
		paymentButton = (TextView) findViewById(R.id.ipayment);
		detailJumpView = (JumpVIew) findViewById(R.id.depositesDetail);
		withdrawView = (TextView) findViewById(R.id.withdraw);
		withdrawView.setText(showTips);
		detailCheckView = (TextView) findViewById(R.id.tv_checkdetail);
		// The label is wrapped in <u> and parsed by Html.fromHtml, so it renders underlined like a
		// link.
		detailCheckView.setText(Html.fromHtml("<u>"+getString(R.string.deposits_checkdetail)+"</u>"));
		if (!TextUtils.isEmpty(balance)) {
			balanceView.setText(balance);			
		}
		if (!TextUtils.isEmpty(lackAmount)) {							
			shouldPayView.setText(lackAmount);
		}
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(this);	
		detailJumpView.setOnClickListener(this);
		detailCheckView.setOnClickListener(this);
		paymentButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read first so that they are already set whenever initViews runs.
		if (getIntent() != null) {
			balance=getIntent().getStringExtra("balance");
			lackAmount=getIntent().getStringExtra("lack");
			showTips=getIntent().getStringExtra("show_tips");
			detailUrl = getIntent().getStringExtra("show_detail_url");
		}
		setContentView(R.layout.activity_mydeposits);
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
		    Intent intent = getIntent();
		    fromMain = intent.hasExtra("from");
		    if (fromMain) {
                PushUtil.onPushClicked(intent);
            }
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.tv_head_left:
			goBack();
			break;
		case R.id.tv_checkdetail:
			// Request code 56 is shared with ActivityPayDeposits, and a RESULT_OK from either one
			// leads onActivityResult to refresh the server config.
			startActivityForResult(WebIntents.createIntent(this,detailUrl,"保证金说明",2), 56);
		break;
		case R.id.ipayment:
			// Payment needs cached group info with a main category. Without cached data the tap
			// does nothing, and without a category the user is told to pick one first.
			HomeIndexShopBaseModel groupInfo = GroupInfoCache.loadGroupInfo();
            if (groupInfo != null && groupInfo.data != null) {
                if (TextUtils.isEmpty(groupInfo.data.main_category_name)) {
                    AppToast.showLongToast("您需要选择主营类目后再交纳保证金");
                    return;
                }
                ActivityPayDeposits.start(this,lackAmount);
            }
			break;
		case R.id.depositesDetail:
				ActivityDepositsDetail.start(this);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result under code 56 with RESULT_OK stops here, for example ActivityPayDeposits
		// finishing with setResult(RESULT_OK, data).
		if (resultCode == RESULT_OK && requestCode==56) {
	         HiGirl.getInstance().requestServerConfig();
	        return;
		 } 
		 if (data==null) return;
		 String str = "";
		 boolean yes=false;
         Bundle bundle = data.getExtras();         
         // Other results are read as a pay_result of success, fail or cancel, compared
         // case-insensitively. Any other value leaves the dialog message empty.
         String payResult = bundle.getString("pay_result");
         if(payResult.equalsIgnoreCase("success")){
             str = "支付成功！";
             yes=true;
         }else if(payResult.equalsIgnoreCase("fail")){
             str = "支付失败！";
         }else if(payResult.equalsIgnoreCase("cancel")){
             str = "用户取消了支付";
         }            
         AlertDialog.Builder dialog = new AlertDialog.Builder(this);
         dialog.setTitle("支付结果通知");
         dialog.setMessage(str);
         dialog.setInverseBackgroundForced(true);
         final boolean toback=yes;
         dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {               
             @Override
             public void onClick(DialogInterface dialog, int which) {                
                 dialog.dismiss();
                 if (toback){
                     
                 }
             }
         });
         dialog.create().show();
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // The data is reloaded on every resume, so the balances update after the user returns
	        // from payment or the web page.
	        loadDepositInfo();
	        
	    }
	private void loadDepositInfo() {
		List<NameValuePair> nvps = new ArrayList<>();
         RequestHelper.getWithLogin(this, nvps, ApiEndpoints.guarantyAccountQueryPath, new ApiCallback<String>() {
             @Override
             public void onComplete(String o) {
                 handleResponse(o);
             }

             @Override
             public void onException(ApiException e) {
                 Resources res = ActivityMyDeposits.this.getResources();
                 // A network failure only shows a toast, and the figures on screen stay as they
                 // were.
                 AppToast.makeToast(ActivityMyDeposits.this.getApplicationContext(),
                         res.getString(R.string.network_error_hint),
                         0).show();
           
             }

             public void handleResponse(String result) {            	
             	DepositSummaryResponse response = HiGirl.getInstance().getHelper().fromJson(result, DepositSummaryResponse.class);
             	if (response != null){
             		// Code 0 means success. The balance and the lack are each updated only when
             		// non-empty, so a blank field keeps the previous text. Any other code shows
             		// the server message, and an unparseable response is ignored without a
             		// message.
             		if (response.code == 0) {
             			if (response.data!=null) {
             				if (!TextUtils.isEmpty(response.data.balance)) {
             					balanceView.setText(response.data.balance);
							}
             				if (!TextUtils.isEmpty(response.data.lack)) {
             					shouldPayView.setText(response.data.lack);
							}
             			}
                     } else {
                         AppToast.showShortToast(response.message);
                     }
             		
             	}
             }
         });
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    goBack();
	}
	
	private void goBack() {
	    if (!fromMain) {
	        finish();
	    } else {
	        // Opening MainActivity before finishing means a page reached from a push lands on the
	        // main screen instead of just closing.
	        Intent intent = new Intent(this, MainActivity.class);
	        startActivity(intent);
	        finish();
	    }
	}
}

/*
 * A form for binding a new bank card or changing a bound one; the mode comes from the "model"
 * intent extra. The bank is picked on a wheel filled from the bank list stored in AppPrefs.
 * Province and city come from a picker fed by the region list that loadCities fetches on creation.
 * Two checkboxes choose a personal or a company account, and exactly one stays checked. On submit
 * the fields are checked in order and then sent to createBankcardPath with login. The inherited
 * isRequestServer flag blocks a second submit while one is pending, and a success reply closes the
 * screen.
 */
package com.valnorix.higirl.ui.income;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.json.JsonParser;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.BankModel;
import com.valnorix.higirl.background.model.SimpleModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.wheelview.DensityUtils;
import com.valnorix.higirl.widget.wheelview.TosAdapterView;
import com.valnorix.higirl.widget.wheelview.TosGallery;
import com.valnorix.higirl.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 绑定、更换银行卡Activity
 *
 */
public class ActivityBankCardBind extends BaseActivity implements View.OnClickListener, ViewSelectProvinceCity.OnSelectListener {

    private EditText bankUserInput;
    private EditText bankCardNumInput;
    private TextView bankTypeText;
    private TextView provinceText;
    private TextView cityText;
    private EditText subbranchInput;
    private CheckBox personAccountCheck;
    private CheckBox companyAccountCheck;
    
    private WheelView countryWheel;
    private BankModel selectedBank;
    /**
     * True while the bank wheel is hidden and may be opened. It is set false while the wheel is
     * shown and back to true by confirmBankSelection.
     */
    private boolean bankSelectOpen = true;
    private View selectBankView;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Mode from the "model" extra: 1 pre-fills the form from the card being changed, and 0 opens
     * the bank wheel at once.
     */
    private int bindType;
    private View personAccountTab;
    private View companyAccountTab;
    private View overlayView;
    private ArrayList<BankModel> bankList;

    private ViewSelectProvinceCity provinceCityPicker;
    /**
     * Region list from loadCities; it stays null until that request completes.
     */
    private RegionResponse cityList;
    
    
    /**
     * Runs when a fling on the wheel ends. It records the bank under the wheel's selection, and
     * the label changes only when the choice is confirmed.
     */
    private TosGallery.GallerySelectionListener bankSelectionListener = new TosGallery.GallerySelectionListener() {
		@Override
		public void onItemSelected(TosGallery curGallery) {
			if (bankList != null) {
				selectedBank = bankList.get(curGallery.getSelectedItemPosition());
			}
		}
	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_cards_bind);
        bindType = getIntent().getIntExtra("model", 0);
        // Bank list stored in AppPrefs; it also backs the wheel's adapter.
        bankList = (ArrayList<BankModel>) AppPrefs.getBankList();
        // The first bank is preselected. With no stored list, an empty list and a blank BankModel
        // are used so selectedBank is never null.
        if (bankList != null && bankList.size() > 0){
        	selectedBank = bankList.get(0);
        } else {
        	bankList = new ArrayList<BankModel>();
        	selectedBank = new BankModel();
        }
        bindViews();
        setListeners2();
        addActivity(this);
        // Runs after bindViews, so the picker and fields exist when the region reply arrives.
        loadCities();
    }

    @Override
    public void onDestroy() {
    	// Detaches this activity from the picker's listener before the activity goes away.
    	if (provinceCityPicker != null) {
    		provinceCityPicker.clearSelectListener();
    	}
    	removeActivity(this);
    	super.onDestroy();
    }
    
    
    private void bindViews() {
    	this.hideSoftInputOutsideEditText();
    	
        bankUserInput = (EditText) findViewById(R.id.et_bank_user);
        bankCardNumInput = (EditText) findViewById(R.id.et_bank_cards_num);
        bankTypeText = (TextView) findViewById(R.id.et_bank_cards_type);
        provinceText = (TextView) findViewById(R.id.et_bank_cards_province);
        provinceText.setOnClickListener(this);
        cityText = (TextView) findViewById(R.id.et_bank_cards_city);
        subbranchInput = (EditText) findViewById(R.id.et_bank_subbranch_name);

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_out);

        countryWheel = (WheelView) findViewById(R.id.wheelview_country);
        countryWheel.setOnEndFlingListener(bankSelectionListener);
        countryWheel.setSoundEffectsEnabled(true);
        countryWheel.setAdapter(new BankAdapter(this));
        // Tapping a wheel item confirms the selection, just like the OK button.
        countryWheel.setOnItemClickListener(new TosAdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(TosAdapterView<?> parent, View view, int position, long id) {
				confirmBankSelection();
			}
        	
        });
        
        ((BankAdapter) countryWheel.getAdapter()).setBankModels(bankList);
        selectBankView = findViewById(R.id.select_bank_view);

        // 1: 更换已绑定的银行卡，0: 绑定新银行卡
        if (bindType == 1){
            ((TextView) findViewById(R.id.tv_head_title)).setText(getString(R.string.bank_cards_change));
            // In change mode every field is pre-filled from the intent extras of the card being
            // replaced.
            String bankUser = getIntent().getStringExtra("bankcard_name");
            bankUserInput.setText(bankUser);
            String bankNum = getIntent().getStringExtra("bankcard_no");
            bankCardNumInput.setText(bankNum);
            provinceText.setText(getIntent().getStringExtra("opening_bank_province"));
            cityText.setText(getIntent().getStringExtra("opening_bank_city"));
            subbranchInput.setText(getIntent().getStringExtra("opening_bank_subbranch"));
            String openingBank = getIntent().getStringExtra("opening_bank");
            // Finds the bank whose code equals the "opening_bank" extra and selects it. If none
            // matches, the first stored bank stays selected and the bank label stays empty.
            for(BankModel item : bankList){
            	if (item.bank_code.equals(openingBank)){
            		selectedBank = item;
            		bankTypeText.setText(item.bank_name);
            		break;
            	}
            }
        } else if (bindType == 0){
            ((TextView) findViewById(R.id.tv_head_title)).setText(getString(R.string.bank_cards_bind));
            // In new-card mode the bank wheel slides in straight away, and the flag is cleared so
            // the label tap does not open it twice.
            selectBankView.setVisibility(View.VISIBLE);
            selectBankView.startAnimation(slideInAnimation);
            bankSelectOpen = false;
        }

        personAccountCheck = (CheckBox) findViewById(R.id.cb_person_account);
        companyAccountCheck = (CheckBox) findViewById(R.id.cb_company_account);
        // Keeps the two checkboxes exclusive. Checking personal unchecks company; that change
        // fires the company listener, which calls setChecked(true) on the already-checked personal
        // box, so no further event fires and the chain stops.
        personAccountCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    companyAccountCheck.setChecked(false);
                }else{
                    companyAccountCheck.setChecked(true);
                }
            }
        });
        companyAccountCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    personAccountCheck.setChecked(false);
                }else{
                    personAccountCheck.setChecked(true);
                }
            }
        });
        // Labels next to the checkboxes; tapping one sets both boxes directly.
        personAccountTab = findViewById(R.id.tv_bank_person_account);
        companyAccountTab = findViewById(R.id.tv_bank_company_account);
        overlayView = findViewById(R.id.over);

        provinceCityPicker = (ViewSelectProvinceCity) findViewById(R.id.selectProCity);
        provinceCityPicker.setOnSelectListener(this);
    }

    /**
     * Wires the header buttons, the wheel's OK button, the bank label, the account tabs and the
     * overlay to onClick.
     */
    private void setListeners2() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        findViewById(R.id.tv_head_right).setOnClickListener(this);
        findViewById(R.id.bn_ok).setOnClickListener(this);
        bankTypeText.setOnClickListener(this);
        personAccountTab.setOnClickListener(this);
        companyAccountTab.setOnClickListener(this);
        overlayView.setOnClickListener(this);
    }

    /**
     * Fetches the province and city list with login while a dialog is shown; the dialog is
     * dismissed on both success and error.
     */
    private void loadCities(){
        showDialog();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        RequestHelper.getWithLogin(this, nameValuePairs, ApiEndpoints.provinceCityPath, new ApiCallback<String>() {

			@Override
			public void onComplete(String result) {
				handleResponse(result);
			}

			@Override
			public void onException(ApiException ex) {
				dismissDialog();
				AppToast.showError(ex, "获取城市列表失败");
			}
			
			public void handleResponse(String response){
				dismissDialog();
				// Parses the reply with the application helper; a nonzero statusCode shows the
				// server's message, and the parsed list is kept either way.
				cityList = HiGirl.getInstance().getHelper().parse(response, RegionResponse.class);
		        if (cityList.statusCode != 0){
		            AppToast.showShortToast(cityList.message);
		        }
			}
        });
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_head_left:
                finish();
                break;
            case R.id.bn_ok:
                confirmBankSelection();
                break;
            case R.id.et_bank_cards_type:
                // Opens the bank wheel only while it is closed, so repeated taps do not restart
                // the slide-in.
                if (selectBankView != null && bankSelectOpen == true){
                    selectBankView.setVisibility(View.VISIBLE);
                    selectBankView.startAnimation(slideInAnimation);
                    bankSelectOpen = false;
                }
                break;
            case R.id.et_bank_cards_province:
            	// The picker gets whatever cityList holds when tapped, which is null if the region
            	// request has not finished.
            	provinceCityPicker.setVisibility(View.VISIBLE);
            	provinceCityPicker.setData(cityList);
                break;
            case R.id.tv_bank_person_account:
                personAccountCheck.setChecked(true);
                companyAccountCheck.setChecked(false);
                break;
            case R.id.tv_bank_company_account:
                personAccountCheck.setChecked(false);
                companyAccountCheck.setChecked(true);
                break;
            // A tap on the overlay view starts the form submission.
            case R.id.over:
                submitForm();
                break;
        }
    }

    /**
     * Hides the wheel with the slide-out animation and copies the selected bank's name to the
     * label. It then sets the flag so the wheel can be opened again.
     */
    private void confirmBankSelection() {
    	selectBankView.setVisibility(View.GONE);
    	selectBankView.startAnimation(slideOutAnimation);
    	bankTypeText.setVisibility(View.VISIBLE);
    	bankTypeText.setText(selectedBank.bank_name);
    	bankSelectOpen = true;
	}

	/**
	 * First checks: the account holder (only in modes 1 and 2), the card number and the bank
	 * label. The first empty one shows a toast and stops.
	 */
	private void submitForm() {
        String bankNo = selectedBank.bank_code;
        String bankUser = bankUserInput.getText().toString().trim();
        String bankNum = bankCardNumInput.getText().toString().trim();
        String bankType = bankTypeText.getText().toString().trim();
        String provinceName = provinceText.getText().toString().trim();
        String cityName = cityText.getText().toString().trim();
        String subbranchName = subbranchInput.getText().toString().trim();

        if (bindType == 1 || bindType == 2){
            if (TextUtils.isEmpty(bankUser)){
                AppToast.showShortToast(getResources().getText(R.string.bank_cards_user_null));
                return;
            }
        }
        if (TextUtils.isEmpty(bankNum)){
            AppToast.showShortToast(getResources().getText(R.string.bank_cards_num_null));
            return;
        }
        if (TextUtils.isEmpty(bankType)){
            AppToast.showShortToast(getResources().getText(R.string.bank_cards_type_null));
            return;
        }
        // selectedBank's code goes with the displayed bank name, so the two must stay in step
        // through confirmBankSelection.
        submitBankCard(bankUser, bankNum, bankNo, bankType, provinceName, cityName, subbranchName);
    }

    /**
     * Sends the card to the server once the flag shows no request is pending. The flag is set
     * first and cleared again on every early return, so a failed check does not block the next
     * try.
     */
    private void submitBankCard(String bankUser, final String bankNum, String bankNo, final String bankType, String provinceName, String cityName, String subbranchName) {
        if (!isRequestServer){
            isRequestServer = true;

            // Checks run in form order: holder, number, bank, province, city, branch. Only the
            // first missing one is reported.
            if (TextUtils.isEmpty(bankUser)) {
                AppToast.showShortToast("请先填写银行名称");
                isRequestServer = false;
                return;
            }  else if (TextUtils.isEmpty(bankNum)) {
                AppToast.showShortToast("请先填写银行卡号");
                isRequestServer = false;
                return;
            } else if (TextUtils.isEmpty(bankType)){
                AppToast.showShortToast("请先填写开户银行");
                isRequestServer = false;
                return;
            } else if (TextUtils.isEmpty(provinceName)){
                AppToast.showShortToast("请先填写开户银行省份");
                isRequestServer = false;
                return;
            }  else if (TextUtils.isEmpty(cityName)){
                AppToast.showShortToast("请先填写开户银行城市");
                isRequestServer = false;
                return;
            } else if (TextUtils.isEmpty(subbranchName)){
                AppToast.showShortToast("请先填写开户银行支行信息");
                isRequestServer = false;
                return;
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("bankcard_name", bankUser));
            nameValuePairs.add(new BasicNameValuePair("bankcard_no", bankNum));
            nameValuePairs.add(new BasicNameValuePair("opening_bank", bankType));
            nameValuePairs.add(new BasicNameValuePair("opening_bank_code", bankNo));
            nameValuePairs.add(new BasicNameValuePair("opening_bank_province", provinceName));
            nameValuePairs.add(new BasicNameValuePair("opening_bank_city", cityName));
            nameValuePairs.add(new BasicNameValuePair("opening_bank_subbranch", subbranchName));
            
            // 对公账户为20，个人账户为10
            String acctType = companyAccountCheck.isChecked() ? "20" : "10";
            nameValuePairs.add(new BasicNameValuePair("bankcard_acctype", acctType));

            RequestHelper.getWithLogin(this, nameValuePairs, ApiEndpoints.createBankcardPath, new ApiCallback<String>() {
				
				@Override
				public void onComplete(String result) {
					handleResponse(result);
				}

				@Override
				public void onException(ApiException ex) {
					// Failures are sent to the inherited handler as message 10001.
					handler.sendEmptyMessage(10001);
				}
				
				public void handleResponse(String response) {
					// The pending flag is cleared as soon as any reply arrives, whatever its
					// content.
					isRequestServer = false;
					if (!TextUtils.isEmpty(response)) {
						JsonParser jp = new JsonParser();
						SimpleModel model = jp.parse(response,SimpleModel.class);
						if (model != null && model.code == 0) {
							// On code 0, mode 0 reports RESULT_OK to the caller before finishing;
							// the other modes only show their toast and finish.
							if (bindType == 0) {
								AppToast.makeToastFromResource(getApplicationContext(),R.string.bank_cards_update_success, Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
							} else {
								AppToast.makeToastFromResource(getApplicationContext(),R.string.bank_cards_add_success, Toast.LENGTH_SHORT).show();
								finish();
							}
						} else if (model != null && !TextUtils.isEmpty(model.message)) {
							AppToast.makeToast(getApplicationContext(), model.message,Toast.LENGTH_SHORT).show();
						} else {
							handler.sendEmptyMessage(10002);
						}
					} else {
						handler.sendEmptyMessage(10002);
					}
				}
			});
        }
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


    /**
     * Feeds bank names to the wheel. It reads only the list passed to setBankModels, and getItem
     * and getItemId return placeholders.
     */
    protected class BankAdapter extends BaseAdapter {

        ArrayList<BankModel> bankModels = null;
        int selectedPosition = -1;
        int itemWidth = 50;
        Context context = null;

        public BankAdapter(Context context){
            this.context = context;
            // Turns 50 dp into pixels for the row height.
            itemWidth = (int)DensityUtils.dipToPx(this.context, itemWidth);
        }

        public void setBankModels(ArrayList<BankModel> bankModels) {
			this.bankModels = bankModels;
			notifyDataSetChanged();
		}

        @Override
        public int getCount() {
            // With no list set the wheel shows no rows.
            return bankModels != null ? bankModels.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null){
                view = new TextView(context);
                // New rows are built once and reused. selectedPosition's value (-1) is passed as
                // the width and itemWidth as the height.
                view.setLayoutParams(new TosGallery.LayoutParams(selectedPosition, itemWidth));
                ((TextView) view).setGravity(Gravity.CENTER);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                ((TextView) view).setTextColor(Color.BLACK);
            }
            ((TextView) view).setText(bankModels.get(i).bank_name);
            return view;
        }
    }

	@Override
	public void onSelected(String proName, String proCode) {
		provinceText.setText(proName);
		cityText.setText(proCode);
	}
}

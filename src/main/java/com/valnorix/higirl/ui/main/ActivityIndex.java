/*
 * A splash screen that waits two seconds and then sends the user to login or to the main screen.
 * If the stored account has both an id and a token, it asks the server for the account summary and
 * sets a three-second timeout. The first of the reply, the error or the timeout calls
 * goToNextScreen. That method cancels the pending timeout and finishes the screen, and later
 * arrivals find the screen finishing. The reply can refresh the stored account fields, or it can
 * clear the token and mark the user logged out before the target is chosen.
 */
package com.valnorix.higirl.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.util.Logger;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.utils.DisplayConstants;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityIndex extends BaseActivity {
    /**
     * Decides the target in goToNextScreen. It starts false, is set when message 1 arrives, and is
     * reset to false by a summary reply whose code is not zero.
     */
    private boolean loggedIn = false;
    private Account account;
    private int loginState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be called before any content is set, so it comes before super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // On KitKat and later, the status and navigation bars are made translucent so the layout
        // draws behind them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }


        account = HiGirl.getInstance().getAccount();


        // Message 1 reaches the base handler after two seconds and is passed on to
        // handleDefaultMessage below.
        handler.sendEmptyMessageDelayed(1, 2000);
    }


    @Override
    protected void handleDefaultMessage(Message msg) {
    	// The base handler calls this for every message, including NET_EORROR after it shows its
    	// toast; codes other than 1 and 2 do nothing here.
    	switch(msg.what){
    	case 1:
            updateScreenWidth();
            // The user counts as logged in only when both account_id and token are non-empty; if
            // either is missing, the next screen is login.
            loggedIn = !(TextUtils.isEmpty(account.account_id) || TextUtils.isEmpty(account.token));
            if(loggedIn){
                requestAccountSummary();
            	// Message 2 is the timeout: if no summary reply has arrived within three seconds,
            	// the screen moves on with loggedIn still true.
            	handler.sendEmptyMessageDelayed(2, 3000);
            } else{
                goToNextScreen();
            }

    		break;
        case 2:
            goToNextScreen();
    		break;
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

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        // Stores the display width in a shared static field for other code to read.
        DisplayConstants.defaultWidth = display.getWidth();
    }

    private void requestAccountSummary(){
	    RequestHelper.getWithLogin(this, new ArrayList<>(), ApiEndpoints.accountSummaryPath, new ApiCallback<String>() {
	       @Override
	       public void onComplete(String object) {
	           handleSummary(object);
	       }

	       @Override
	       public void onException(ApiException e) {
               // On failure the screen moves on with loggedIn unchanged, and then the network
               // error toast is queued through the base handler.
               goToNextScreen();
               handler.sendEmptyMessage(NET_EORROR);
	       }

	    	public void handleSummary(String jsonInfo){
	            Logger.logInfo("getAccountSummary"+jsonInfo);
	    		if(TextUtils.isEmpty(jsonInfo)){
                    goToNextScreen();
                    return;
	    		}

	    		// If parsing gives null, all account updates are skipped and the screen moves on.
	    		JSONObject jsonObject = ApiEndpoints.parseJsonObject(jsonInfo);
	    		if(jsonObject != null){
		    		String code = jsonObject.optString("code");
		    		// Any code except "40001" copies shop and account fields from data, when there is
		    		// one, into the stored account.
		    		JSONObject data = jsonObject.optJSONObject("data");
		    		if(!code.equals("40001") && data != null){
		    			Account account = HiGirl.getInstance().getAccount();
		    			account.shop_id = data.optString("shop_id");
		    			account.account_id = data.optString("account_id");
		    			account.shop_inited = data.optBoolean("shop_inited");
		    			account.bankcard_inited = data.optBoolean("bankcard_inited");
		    			account.saveToPreference();
		    		}
		    		
		    		// optInt returns 0 when "code" is missing or not numeric, so such a reply
		    		// counts as success and keeps the user logged in.
		    		if(jsonObject.optInt("code") == 0){
		    			loginState = 0;
		    		} else{
                        // Any other code logs the user out: the token on the account field is
                        // cleared and saved, so the next launch also starts at login.
                        loggedIn = false;
		    			account.token = "";
		    			account.saveToPreference();
		    		}
		    		
	    		}

                goToNextScreen();
	    	}
	    	
	    });
	}

    private void goToNextScreen() {
        // Whichever of the timeout and the summary reply comes second finds the splash finishing.
        if (isFinishing()) {
            return;
        }
        // Removing message 2 stops the timeout from calling this method again after the reply has
        // already moved on.
        handler.removeMessages(2);
        Intent intent = new Intent();
        if (!loggedIn) {
            startActivity(new Intent(this, ActivityLogin.class));
        } else {
                // 已登录，跳转到主页
            intent.setClass(ActivityIndex.this, MainActivity.class);
            startActivity(intent);
        }


        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}

/*
 * A debug screen with three buttons that switch the server environment to 0, 1 or 2, save that
 * choice under "url_type_key", and then log out. It also shows the current base URL and channel.
 * Logout calls the logout endpoint behind a progress dialog. Codes 0 and 40001 reset chat state,
 * finish every listed activity, clear the account and open login, while other codes and request
 * errors only show a toast.
 */
package com.valnorix.higirl.ui.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.DeviceInfo;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.chat.GroupChatMessageContract;
import com.valnorix.higirl.background.chat.PrivateChatMessageContract;
import com.valnorix.higirl.background.chat.SessionManager;
import com.valnorix.higirl.background.model.LoginGson;
import com.valnorix.higirl.im.FreeGroupManager;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.utils.AppToast;

import java.util.ArrayList;

public class DebugActivity extends BaseActivity {

    @Override
    protected void getViews() {
        // The content view is set in getViews, which BaseActivity.onCreate runs before initViews,
        // so the buttons exist when initViews attaches their listeners.
        setContentView(R.layout.layout_debug);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.btn_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch and the saved value take effect before logout starts, and they stay
                // in place whether or not the logout then succeeds.
                ApiEndpoints.switchServerEnvironment(0);
                // The saved number matches the one passed to the switch, so "url_type_key" holds
                // 0, 1 or 2.
                AppPrefs.saveInt("url_type_key", 0);

                logout();
            }
        });

        findViewById(R.id.btn_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiEndpoints.switchServerEnvironment(1);
                AppPrefs.saveInt("url_type_key", 1);
                logout();
            }
        });

        findViewById(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiEndpoints.switchServerEnvironment(2);
                AppPrefs.saveInt("url_type_key", 2);
                logout();
            }
        });

        TextView urlTextView = (TextView) findViewById(R.id.tv_url);
        // The text is read once when the screen is built and is not refreshed after a button
        // switches the environment.
        urlTextView.setText(String.format("环境:%s", ApiEndpoints.currentBaseUrl));

        TextView channelTextView = (TextView) findViewById(R.id.tv_channel);
        channelTextView.setText(String.format("渠道:%s", DeviceInfo.channel));
    }

    @Override
    protected void setListeners() {

    }

    private void logout() {
        // The dialog is dismissed in both callbacks before any toast or navigation.
        showDialog(getString(R.string.register_verify));

        RequestHelper.getWithLogin(this, new ArrayList<>(), ApiEndpoints.logoutPath,
                new ApiCallback<String>() {
                    @Override
                    public void onComplete(String object) {
                        handleResponse(object);
                    }

                    @Override
                    public void onException(ApiException e) {
                        dismissDialog();

                        // An error code of -1 shows the network hint. Any other code parses the
                        // detail body as LoginGson and shows its message, falling back to the busy
                        // toast; a code other than -1 with an empty detail shows nothing.
                        if (e.getErrorCode() != -1) {
                            if (!TextUtils.isEmpty(e.getDetail())) {
                                LoginGson info = HiGirl.getInstance().getHelper().fromJson(e.getDetail(), LoginGson.class);
                                if (info != null && !TextUtils.isEmpty(info.message)) {
                                    AppToast.makeToast(getApplicationContext(), info.message, Toast.LENGTH_SHORT).show();
                                } else {
                                    AppToast.makeToastFromResource(
                                                    getApplicationContext(), R.string.serverbusy, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        } else {
                            AppToast.makeToast(getApplicationContext(),
                                            getResources().getString(R.string.network_error_hint),
                                            Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    public void handleResponse(String jsonInfo) {
                        dismissDialog();

                        if (TextUtils.isEmpty(jsonInfo)) {
                            return;
                        }

                        LoginGson info = HiGirl.getInstance().getHelper().fromJson(jsonInfo, LoginGson.class);
                        // A reply that does not parse ends silently, with only the dialog
                        // dismissed.
                        if (info != null) {
                            // 40001 is handled the same as 0 here, so either code runs the full
                            // local logout.
                            if (info.code == 0 || info.code == 40001) {
                                // Chat state, the free-group data and the session are reset before
                                // the activities close.
                                GroupChatMessageContract.reset();
                                PrivateChatMessageContract.reset();
                                FreeGroupManager.clear();
                                SessionManager.getInstance().resumeSession();
                                // This finishes every listed activity, this one included. The code
                                // below still runs because finish only requests the close, so the
                                // login screen is started after the old screens have been told to
                                // finish.
                                killActivity();// 关闭所有Activity
                                HiGirl.getInstance().getAccount().clear();

                                Intent intent = new Intent(DebugActivity.this, ActivityLogin.class);
                                startActivity(intent);
                                finish();
                            } else {
                                AppToast.makeToast(getApplicationContext(), info.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                });
    }

}

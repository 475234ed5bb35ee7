/*
 * Lets the user authorize a third-party logistics service with an email address. onCreate parses a
 * JSON "logistics" extra into an OrderLogisticsModel, and the view methods read the first entry of
 * its data list. The click handler keeps the agreement checkbox state in the view's tag.
 * Completing requires the box ticked, a non-empty email and a confirmation dialog before
 * requestAuthorize sends the email and the entry's thirdPartyLogistics value. A response with code
 * 0 returns RESULT_OK with authorize=true and closes the screen.
 */
package com.valnorix.higirl.ui.my_order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.order.Authorize4ThirdModel;
import com.valnorix.higirl.background.model.order.OrderLogisticsModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.UrlOpener;
import com.valnorix.higirl.widget.dialog.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityAuthorize extends BaseActivity implements View.OnClickListener {

    /**
     * Parsed from the intent extra. Only data.get(0) is ever read, for the icon, title, email,
     * info rows, agreement link and request parameter.
     */
    private OrderLogisticsModel logistics;

    private LayoutInflater inflater;

    private ImageView appIcon;

    private ImageView expressIcon;

    private ImageView checkbox;

    private TextView expressName;

    private TextView agreement;

    private TextView completeBtn;

    private LinearLayout expressInfo;

    private EditText email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String lt = getIntent().getStringExtra("logistics");
        // A missing or empty extra, unparseable JSON, or an empty data list each show the retry
        // toast and call finish.
        if (!TextUtils.isEmpty(lt)) {
            logistics = HiGirl.getInstance().getHelper().fromJson(lt, OrderLogisticsModel.class);
            if (logistics == null || logistics.data == null || logistics.data.size() == 0) {
                AppToast.showShortToast("信息获取失败，请重新再试。");
                finish();
            }
        } else {
            AppToast.showShortToast("信息获取失败，请重新再试。");
            finish();
        }

        inflater = LayoutInflater.from(this);
        setContentView(R.layout.view_express_authorize);
        // The inflater and content view are set before super.onCreate, so both already exist when
        // the base class's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getViews() {
        appIcon = (ImageView) findViewById(R.id.app_icon);
        expressIcon = (ImageView) findViewById(R.id.express_icon);
        checkbox = (ImageView) findViewById(R.id.checkbox);
        expressName = (TextView) findViewById(R.id.express_name);
        agreement = (TextView) findViewById(R.id.agreement);
        completeBtn = (TextView) findViewById(R.id.complete_btn);
        email = (EditText) findViewById(R.id.email);
        expressInfo = (LinearLayout) findViewById(R.id.express_info);
    }

    @Override
    protected void initViews() {
        try {
            // Exceptions while binding are caught and printed, so a malformed entry leaves the
            // screen partly filled instead of crashing.
            final OrderLogisticsModel.LogisticsModel lm = logistics.data.get(0);
            ((TextView) findViewById(R.id.tv_head_title)).setText("授权");
            HiGirl.getInstance().getImageWrapper().displayImage(lm.image_icon_url, expressIcon);
            expressName.setText(lm.title);
            // An email supplied with the entry is shown and locked; otherwise the user types one.
            if (!TextUtils.isEmpty(lm.email)) {
                email.setText(lm.email);
                email.setEnabled(false);
            }
            // Adds one inflated title and description row per brief entry, in list order.
            for (OrderLogisticsModel.LogisticsCompanyInfo info : lm.brief) {
                View infoView = inflater.inflate(R.layout.express_authorize_info, null);
                ((TextView) infoView.findViewById(R.id.info_title)).setText(info.title);
                ((TextView) infoView.findViewById(R.id.info_desc)).setText(info.desc);
                expressInfo.addView(infoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        checkbox.setOnClickListener(this);
        agreement.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the checkbox state: null means never tapped and counts as unticked, then
        // "yes" and "no" alternate. It is read before the switch so complete_btn sees the state at
        // click time.
        Object tag = checkbox.getTag();
        switch (v.getId()) {
            case R.id.checkbox:
                // The first tap from null ticks the box; later taps flip between "yes" and "no".
                if (tag == null) {
                    checkbox.setTag("yes");
                    checkbox.setImageResource(R.drawable.icon_selected_square);
                } else {
                    String checked = tag.toString();
                    if ("yes".equals(checked)) {
                        checkbox.setTag("no");
                        checkbox.setImageResource(R.drawable.icon_select_square);
                    } else if ("no".equals(checked)) {
                        checkbox.setTag("yes");
                        checkbox.setImageResource(R.drawable.icon_selected_square);
                    }
                }
                break;
            case R.id.tv_head_left:
                finish();
                break;
            case R.id.agreement:
                UrlOpener.openUrl(logistics.data.get(0).auth_agreement_url, this);
                break;
            case R.id.complete_btn:
                // Passes only when the tag is "yes", because null and "no" both mean the agreement
                // is not ticked.
                if (tag != null && !"no".equals(tag.toString())) {
                    final String emailText = email.getText().toString();
                    // Only emptiness is checked here.
                    if (TextUtils.isEmpty(emailText)) {
                        AppToast.showShortToast("请填写邮箱");
                    } else {
                        AlertDialogs.showAlert("", "您登陆斑马和接收斑马收款信息的邮箱是：" + emailText + ",确认使用吗？",
                                this, new AlertDialogs.AlertClickListener() {
                                    @Override
                                    public void onAlertDlgClicked(boolean isLeftBtnClicked) {
                                        // Only the left dialog button starts the request.
                                        if (isLeftBtnClicked) {
                                            requestAuthorize(emailText);
                                        }
                                    }
                                }, false);
                    }
                } else {
                    AppToast.showShortToast("请签订授权协议");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the email and the first entry's thirdPartyLogistics key as a GET, with a progress
     * dialog shown until either callback dismisses it.
     */
    public void requestAuthorize(String email) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("thirdPartyLogistics", logistics.data.get(0).thirdPartyLogistics));
        showDialog("授权中");
        RequestHelper.get(this, params, ApiEndpoints.authorizeThirdPath, new ApiCallback<String>() {
            @Override
            public void onException(ApiException apiException) {
                // On failure only the dialog is dismissed, and the screen stays open for another
                // try.
                dismissDialog();
            }

            @Override
            public void onComplete(String s) {
                handleResponse(s);
            }

            public void handleResponse(String json) {
                dismissDialog();
                try {
                    Authorize4ThirdModel result = HiGirl.getInstance().getHelper().fromJson(json, Authorize4ThirdModel.class);
                    if (result != null) {
                        // A non-zero code shows the server's message if there is one and keeps the
                        // screen open. A null parse result only dismisses the dialog.
                        if (result.code == 0) {
                            Intent data = new Intent();
                            data.putExtra("authorize", true);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(result.message)) {
                                AppToast.showShortToast(result.message);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

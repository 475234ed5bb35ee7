/*
 * Lets the user pick which server set the app talks to. initViews requests the host list by POST.
 * A reply with at least one server is shown and cached raw under key_network_host, while an error,
 * an empty body or an empty list falls back to that cache and then to the bundled host.txt asset.
 * Tapping a row stores its non-blank URLs in AppPrefs, switches ApiEndpoints to the environment
 * the preferences select, and finishes with RESULT_OK. The progress dialog opened for the request
 * is closed on each of these paths.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.util.Logger;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.shop_setting.response.EndpointResponse;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.utils.PreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ActivityNetworkSetting extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout layoutNetwork;
    private TextView tvResult;

    /**
     * Opened for a result: RESULT_OK means a server was picked, and backing out sets no result.
     */
    public static void start(Activity ctx, int requestCode) {
        Intent intent = new Intent(ctx, ActivityNetworkSetting.class);
        ctx.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_network_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getViews() {
        ivBack = (ImageView) findViewById(R.id.tv_head_left);
        tvTitle = (TextView) findViewById(R.id.tv_head_title);
        layoutNetwork = (LinearLayout) findViewById(R.id.layout_network);
        tvResult = (TextView) findViewById(R.id.tv_result);
    }

    @Override
    protected void initViews() {
        tvTitle.setText(R.string.network_setting);

        loadHostList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void setListeners() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The request carries no parameters. Failures are never shown to the user; they only switch
     * the page to loadLocalHosts.
     */
    private void loadHostList() {
        showDialog();
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        RequestHelper.postWithLogin(
                this,
                paramList,
                "server_config/NetworkHost",
                new ApiCallback<String>() {

                    @Override
                    public void onComplete(String result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onException(ApiException exception) {
                        loadLocalHosts();
                    }

                    public void handleResponse(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            EndpointResponse response = HiGirl.getInstance().getHelper()
                                    .parse(result, EndpointResponse.class);
                            // The cache is written only when the reply parsed into a non-empty
                            // list, so a bad reply never replaces earlier cached data.
                            if (null != response && response.servers != null && response.servers.size() > 0) {
                                showHostList(response.servers);
                                AppPrefs.saveString("key_network_host", result);
                                dismissDialog();
                            } else {
                                loadLocalHosts();
                            }
                        } else {
                            loadLocalHosts();
                        }
                    };
                });
    }

    /**
     * Rebuilds the list from scratch on each call, and servers without an endpoint get no row. The
     * server whose baseUrl matches the current base URL is drawn red and the others grey; a null
     * baseUrl simply fails the equals check.
     */
    private void showHostList(List<EndpointResponse.ServerItem> endpoints) {
        layoutNetwork.removeAllViews();
        // 8dp of vertical padding per row, converted to pixels for this screen.
        int height = DensityUtils.dip2px(this, 8.0F);
        int width = LinearLayout.LayoutParams.MATCH_PARENT;

        for (int i = 0; i < endpoints.size(); i++) {
            final EndpointResponse.ServerItem item = endpoints.get(i);
            if (null == item.endpoint) {
                continue;
            }

            TextView v = new TextView(this);
            v.setPadding(0, height, 0, height);
            v.setText(item.name);
            v.setTextSize(14);
            if (ApiEndpoints.currentBaseUrl.equals(item.endpoint.baseUrl)) {
                v.setTextColor(getResources().getColor(R.color.common_red));
            } else {
                v.setTextColor(getResources().getColor(R.color.common_999999));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lp);
            layoutNetwork.addView(v);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Only non-blank URLs are saved, so a blank field keeps whatever value was
                    // stored before instead of clearing it.
                    if (!TextUtils.isEmpty(item.endpoint.baseUrl)) {
                        AppPrefs.saveString("key_base_url", item.endpoint.baseUrl);
                    }
                    if (!TextUtils.isEmpty(item.endpoint.baseNewUrl)) {
                        AppPrefs.saveString("key_base_new_url", item.endpoint.baseNewUrl);
                    }
                    if (!TextUtils.isEmpty(item.endpoint.imUrl)) {
                        AppPrefs.saveString("key_im_url", item.endpoint.imUrl);
                    }
                    
                    if (!TextUtils.isEmpty(item.endpoint.imPushUrl)) {
                        AppPrefs.saveString("key_im_push_url", item.endpoint.imPushUrl);
                    }
                    
                    // With logging on, the debug flag is stored and the environment comes from
                    // url_type_key, which defaults to 0 when unset. With logging off, environment
                    // 0 is forced.
                    if (Logger.enabled) {
                        PreferenceUtil.putBoolean2("key_debug", Logger.enabled);
                        ApiEndpoints.switchServerEnvironment(AppPrefs.getInt2("url_type_key",
                                0));
                    } else {
                        ApiEndpoints.switchServerEnvironment(0);
                    }

                    setResult(RESULT_OK);
                    finish();
                }
            });

            // Dividers follow the index, not the rows drawn. With three servers, rows 0 and 1 each
            // get one below them and row 2 gets none.
            if (i < endpoints.size() - 1) {
                TextView line = new TextView(this);
                line.setBackgroundColor(getResources().getColor(R.color.line_color));
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                layoutNetwork.addView(line);
            }
        }
    }

    /**
     * Prefers the list last cached from the server, then the asset. If neither parses into
     * servers, the list area stays as it was; the dialog is dismissed either way.
     */
    private void loadLocalHosts() {
        String result = AppPrefs.getString2("key_network_host", "");
        if (TextUtils.isEmpty(result)) {
            result = readAssetText(this, "host.txt");
        }
        if (!TextUtils.isEmpty(result)) {
            EndpointResponse response = HiGirl.getInstance().getHelper()
                    .parse(result, EndpointResponse.class);
            if (null != response && response.servers != null && response.servers.size() > 0) {
                showHostList(response.servers);
            }
        }
        dismissDialog();
    }

    /**
     * Joins the asset's lines with no separator, so lines "{" and "}" become "{}". Returns null
     * when the file cannot be opened or read, and loadLocalHosts treats that the same as empty
     * text.
     */
    private static String readAssetText(Context context, String fileName) {
        String result = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            do {
                line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
            } while (line != null);
            reader.close();
            is.close();

            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream here as well, so it is also closed when reading throws.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }
}

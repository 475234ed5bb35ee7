/*
 * Hosts one order-list fragment under a header whose right button opens the refund list and shows
 * a badge with a count fetched from the server on each resume. Launch extras are read before the
 * base class runs. A "from" extra marks an outside launch. A "which_tab" extra (default 2) picks
 * the tab: it goes to the fragment as arguments when the fragment is first built, or through
 * setCurrentTab later. Back navigation is ignored while the settle-down preference equals 10;
 * otherwise an outside launch first opens MainActivity.
 */
package com.valnorix.higirl.ui.my_order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.my_order.FragmentOrderListNew;
import com.valnorix.higirl.ui.my_order.model.RefundCountResponse;
import com.valnorix.higirl.utils.IntentUtil;
import com.valnorix.higirl.widget.dialog.InputDialog;

import java.util.ArrayList;

public class OrderListActivity extends BaseActivity implements View.OnClickListener, InputDialog.OnInputListener {

    private TextView titleView;
    private ImageView leftButton;

    private TextView rightButton;
    private TextView rightTipView;

    private FragmentOrderListNew orderFragment;
    /**
     * Set when the intent carries a "from" extra. It decides whether the fragment gets tab
     * arguments and whether leaving opens MainActivity.
     */
    private boolean fromExternal = false;
    /**
     * Tab requested by the latest intent; 2 when the extra is absent.
     */
    private int whichTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so both fields are set before any fragment is
        // built. An outside launch intent is handed to IntentUtil first.
        if (getIntent() != null) {
            Intent intent = getIntent();
            fromExternal = intent.hasExtra("from");
            whichTab = intent.getIntExtra("which_tab", 2);

            if (fromExternal) {
                IntentUtil.handleLaunchIntent(intent);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        bindViews();
        setClickListeners();
        // The 0 only becomes the fragment tag; the tab itself comes from the whichTab field.
        showFragment(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUnreadCount();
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getIntent() != null) {
            fromExternal = intent.hasExtra("from");
            whichTab = intent.getIntExtra("which_tab", 2);
        }
        // The fragment already exists here, so only the new tab is applied, through setCurrentTab.
        showFragment(0);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_head_title);
        leftButton = (ImageView) findViewById(R.id.tv_head_left);
        titleView.setText(R.string.order_manange);
        rightButton = (TextView) findViewById(R.id.tv_head_right);
        rightButton.setVisibility(View.VISIBLE);
        rightTipView = (TextView) findViewById(R.id.tv_head_right_tip);
        rightButton.setText(R.string.service_apply);
    }

    private void setClickListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * The parameter shadows the field. It only forms the tag "0" that other lookups use, while
     * this.whichTab picks the tab. The first call adds the fragment, with arguments only for an
     * outside launch; later calls switch its tab and show it again after the hide below.
     */
    private void showFragment(int whichTab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentOrderListNew fragmentHide=(FragmentOrderListNew) fragmentManager.findFragmentByTag("0");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // On the first call nothing carries the tag yet, so nothing is hidden.
        if(fragmentHide!=null){
            fragmentTransaction.hide(fragmentHide);
        }
        if (orderFragment == null) {
            orderFragment = new FragmentOrderListNew();
            if (fromExternal) {
                Bundle bundle = new Bundle();
                bundle.putInt("which_tab", this.whichTab);
                orderFragment.setArguments(bundle);
            }
            fragmentTransaction.add(R.id.fragment, orderFragment, whichTab+"");
        } else {
            orderFragment.setCurrentTab(this.whichTab);
            fragmentTransaction.show(orderFragment);
        }
        fragmentTransaction.commit();
    }

    private void handleBack() {
        // While the preference equals 10 the header button does nothing and the screen stays open.
        if (AppPrefs.getSettleDown() != 10) {
            if (!fromExternal) {
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                handleBack();
                break;
            case R.id.tv_head_right:
                Intent intent = new Intent(this, RefundListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same gate as handleBack. MainActivity is started before super finishes this screen, so
        // an outside launch does not drop the user out of the app.
        if (AppPrefs.getSettleDown() != 10) {
            if (fromExternal) {
                startActivity(new Intent(this, MainActivity.class));
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onInputConfirmed(String action, String content, int requestCode) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only successful results are forwarded, to the fragment found under the tag "0" that
            // showFragment assigns.
            FragmentOrderListNew fragmentOrderList = (FragmentOrderListNew) getSupportFragmentManager().findFragmentByTag("0");
            if (fragmentOrderList != null) {
                fragmentOrderList.onActivityResult(requestCode, resultCode, data);
            }
            if (orderFragment != null) {
            }
        }
    }

    /**
     * Runs from onResume, so the badge updates after returning from the refund list. Failures
     * leave the badge unchanged.
     */
    private void loadUnreadCount() {
        RequestHelper.getWithLogin(this, new ArrayList<>(), ApiEndpoints.uncompletedRefundCountPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                handleResponse(o);
            }

            @Override
            public void onException(ApiException ce) {
            }

            public void handleResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    RefundCountResponse countRst = HiGirl.getInstance().getHelper().parse(response, RefundCountResponse.class);
                    if (countRst != null && countRst.code == 0) {
                        int count = countRst.data.totalCount;
                        // A count of 0 hides the badge; a count of 3 shows "3".
                        if (count == 0) {
                            rightTipView.setVisibility(View.GONE);
                        } else {
                            rightTipView.setVisibility(View.VISIBLE);
                            rightTipView.setText("" + count);
                        }
                    }
                }
            }
        });
    }
}

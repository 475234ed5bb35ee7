/*
 * A Fragment in ActivitySendGoods where the user records a shipment for an order. The user picks
 * an express company in ActivityExpressCompany and types or scans a tracking number with
 * CaptureActivity; both results come back through onActivityResult, keyed by the two request
 * codes. The chosen company id is kept as the tag of companyView. After the user confirms,
 * submitShipment checks that tag and the number field, sends them with the order id to
 * sendOrderPath, and on a zero response code closes the host with a true result.
 */
package com.valnorix.higirl.ui.my_order.send_goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.zxing.CaptureActivity;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentBsqTrans extends Fragment implements View.OnClickListener
{
    private ImageView qrCodeView;
    private EditText expressNumberView;
    private JumpVIew companyView;
    private TextView zoneView;
    
    /**
     * Set by a cast in onCreateView, so the host must be ActivitySendGoods. It supplies the order
     * id, the progress dialog and the result.
     */
    private ActivitySendGoods activity;
    
    /**
     * These codes tell onActivityResult which of the two launched screens has returned; they only
     * need to differ.
     */
    private final int REQUEST_EXPRESS_COMPANY = 1004;
    private final int REQUEST_QR_CODE = 1005;
    
    /**
     * The empty defaults keep zoneView from being given null when setZone was never called.
     */
    private String zoneId = "";
    private String zoneName = "";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        activity = (ActivitySendGoods) getActivity();
        
        View view = inflater.inflate(R.layout.fragment_bsq_trans, container, false);
        qrCodeView = (ImageView) view.findViewById(R.id.qr_code);
        expressNumberView = (EditText) view.findViewById(R.id.express_number);
        companyView = (JumpVIew) view.findViewById(R.id.company);
        zoneView = (TextView) view.findViewById(R.id.baoshuiqu);
        // The zone text is set only here, so it is copied into the view once, when the view is
        // created.
        zoneView.setText(zoneName);
        
        qrCodeView.setOnClickListener(this);
        companyView.setOnClickListener(this);
        view.findViewById(R.id.complete_btn).setOnClickListener(this);
        return view;
    }
    
    /**
     * This only stores the values; to be displayed they must be set before onCreateView runs.
     */
    public void setZone(String zoneId, String zoneName)
    {
        this.zoneId = zoneId;
        this.zoneName = zoneName;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.qr_code:
                Intent qrIntent = new Intent(getActivity(), CaptureActivity.class);
                // Starting from the fragment routes the result to this fragment's
                // onActivityResult.
                startActivityForResult(qrIntent, REQUEST_QR_CODE);
                break;
            case R.id.company:
                Intent companyIntent = new Intent(getActivity(), ActivityExpressCompany.class);
                startActivityForResult(companyIntent, REQUEST_EXPRESS_COMPANY);
                break;
            case R.id.complete_btn:
                confirmSend();
                break;
        }
    }
    
    @Override
    public void onActivityResult(int arg0, int arg1, Intent data)
    {
        super.onActivityResult(arg0, arg1, data);
        Activity activity = getActivity();
        // A cancelled screen or a missing Intent is ignored, so the earlier company and number
        // stay.
        if(activity.RESULT_OK == arg1 && null != data)
        {
            switch (arg0)
            {
                case REQUEST_EXPRESS_COMPANY:
                    // These keys match the extras set by ExpressCompanyPagerItem on a tap.
                    String companyId = data.getStringExtra("expressId");
                    String companyName = data.getStringExtra("expressName");
                    if(!TextUtils.isEmpty(companyId)&&!TextUtils.isEmpty(companyName))
                    {
                        companyView.setRightText(companyName);
                        // The tag is the only place the company id is kept; submitShipment reads
                        // it from here.
                        companyView.setTag(companyId);
                    }
                    break;

                case REQUEST_QR_CODE:
                    String code = data.getStringExtra("code");
                    if(!TextUtils.isEmpty(code))
                    {
                        // A scanned code replaces whatever number was typed.
                        expressNumberView.setText(code);
                    }
                    break;
            }
        }
    }

    private void confirmSend()
    {
        // The shipment is sent only on the positive button; any other answer does nothing.
        AlertDialogs.showAlert(
                "",
                "确定要发货吗？",
                activity,
                new AlertDialogs.AlertClickListener()
                {

                    @Override
                    public void onAlertDlgClicked(boolean isPositive)
                    {
                        if(isPositive)
                        {
                            submitShipment();
                        }
                        
                    }
                });
    }
    
    private void submitShipment()
    {
        // Each check below returns before the request starts, so no request leaves with a missing
        // field.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", activity.getOrderId()));
        // The same express_type value is sent with every request from this screen.
        params.add(new BasicNameValuePair("express_type", "104"));
        Object companyId = companyView.getTag();
        // The tag stays null until a company has been picked in this fragment's view.
        if(null == companyId)
        {
            AppToast.showShortToast("请选择快递公司");
            return;
        }
        params.add(new BasicNameValuePair("exp_company_id", companyId.toString()));
        String expressNumber= expressNumberView.getText().toString();
        // Only an empty field is rejected; a number of spaces passes.
        if(TextUtils.isEmpty(expressNumber))
        {
            AppToast.showShortToast("请填写快递单号");
            return;
        }
        params.add(new BasicNameValuePair("express_number", expressNumber));
        
        // Both callback paths dismiss this dialog.
        activity.showDialog("通信中");
        RequestHelper.get(activity, params, ApiEndpoints.sendOrderPath, new ApiCallback<String>() {
            
            @Override
            public void onException(ApiException exception)
            {
                // On failure the dialog closes and no message is shown, so the user can submit
                // again.
                activity.dismissDialog();
            }
            
            @Override
            public void onComplete(String data)
            {
                handleResponse(data);
            }

            public void handleResponse(String response)
            {
                activity.dismissDialog();
                if(!TextUtils.isEmpty(response))
                {
                    // An empty response or a failed parse only closes the dialog.
                    CommonModel cm = HiGirl.getInstance().getHelper().fromJson(response, CommonModel.class);
                    if(null != cm)
                    {
                        // A zero code counts as success; the host closes with result true for its
                        // own caller.
                        if(0 == cm.code)
                        {
                            Intent intent = new Intent();
                            intent.putExtra("result", true);
                            activity.setResult(activity.RESULT_OK, intent);
                            activity.finish();
                        }
                        else if(!TextUtils.isEmpty(cm.message))
                        {
                            // A non-zero code shows the server's message, and shows nothing if
                            // that message is empty.
                            AppToast.showShortToast(cm.message);
                        }
                    }
                    
                }
            }
            
            
        });
        
    }
}

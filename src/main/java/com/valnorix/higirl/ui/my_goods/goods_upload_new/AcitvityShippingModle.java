/*
 * Lets the user pick a shipping-fee template, or a fixed custom option, and returns the choice.
 * The templates come from a TransFeeModel passed as JSON in the launching intent. open starts this
 * screen for result with request code 1110. The adapter lists the custom entry first and then each
 * template with a non-empty title, keeping titles and templates in two lists offset by one. A row
 * tap finishes with RESULT_OK and the id and title extras; the header's left view finishes without
 * setting a result.
 */
package com.valnorix.higirl.ui.my_goods.goods_upload_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.goods.TransFeeModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;

/**
 * 选择运费模版
 */
public class AcitvityShippingModle extends BaseActivity implements View.OnClickListener
{
    /**
     * Intent extra that carries the template list as a JSON string.
     */
    public static String TRANSFEEMODEL="transFeeModel";
    /**
     * Result extras: the chosen template id, or an empty string for the custom option, and its
     * title.
     */
    public static String TRANSFEEMODELRESULT_ID="transfeemodelresult_id";
    public static String TRANSFEEMODELRESULT_TITLE="transfeemodelresult_title";
    private ListView listView;
    private TransFeeModel transFeeModel;

    public static void open(BaseActivity activity,String transFeeModel)
    {
        Intent intent=new Intent(activity,AcitvityShippingModle.class);
        intent.putExtra(TRANSFEEMODEL,transFeeModel);
        activity.startActivityForResult(intent,1110);
    }

    @Override
    protected void getViews()
    {
    }

    @Override
    protected void initViews()
    {
        ((TextView) findViewById(R.id.tv_head_title)).setText("运费模版");
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        listView=(ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setListeners()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Uses the same layout as AcitvityBaoWare, which provides listView and the header views.
        setContentView(R.layout.acitivity_shippingfee);
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // If the JSON cannot be parsed to a model, no adapter is set and the list stays empty.
        transFeeModel=HiGirl.getInstance().getHelper().fromJson(intent.getStringExtra(TRANSFEEMODEL),TransFeeModel.class);
        if(transFeeModel!=null)
        {
            ShippingFeeAdapter shippingFeeAdapter=new ShippingFeeAdapter(transFeeModel);
            listView.setAdapter(shippingFeeAdapter);
        }
    }

    private class ShippingFeeAdapter extends android.widget.BaseAdapter
    {
        private ArrayList<String> modelTitles=new ArrayList<>();
        private ArrayList<TransFeeModel.Data> modelData=new ArrayList<>();
        public ShippingFeeAdapter(TransFeeModel transFeeModel)
        {
            // The custom entry is added only when at least one template exists, so null or empty
            // data gives zero rows.
            if(transFeeModel!=null&&transFeeModel.data!=null&&transFeeModel.data.size()>0)
            {
                modelTitles.add("自定义运费");
                for(TransFeeModel.Data data:transFeeModel.data)
                {
                    // Templates with an empty title are skipped in both lists, keeping the offset
                    // at one. For example, titles "x", "", "y" give rows ["自定义运费", "x", "y"] and
                    // modelData [x, y]; tapping row 2 picks modelData[1], the "y" template.
                    if(!TextUtils.isEmpty(data.trans_title))
                    {
                        modelTitles.add(data.trans_title);
                        modelData.add(data);
                    }
                }
            }
        }

        @Override
        public int getCount()
        {

            // modelTitles is created with the adapter and never reassigned, so the null check
            // always passes.
            return modelTitles!=null?modelTitles.size():0;
        }

        @Override
        public Object getItem(int position)
        {
             return modelTitles!=null&&modelTitles.size()>position?modelTitles.get(position):null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

             if(convertView==null)
            {
                LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(R.layout.category_item,null,true);
                convertView.findViewById(R.id.bn_front).setVisibility(View.GONE);
            }
            if(modelTitles!=null&&modelTitles.size()> position)
            {
                JumpVIew itemName = (JumpVIew) convertView.findViewById(R.id.category_item_text);
                itemName.leftText.setText(modelTitles.get(position));
                itemName.setLeftTextColor(R.color.text_gray_656074);
            }
            // A new listener is set on every getView call, so a recycled row uses the position it
            // is currently bound to.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The choice is made from the row's displayed text. The custom row returns an
                    // empty id; other rows use the listed template at position - 1.
                    String text = ((JumpVIew) v.findViewById(R.id.category_item_text)).leftText.getText().toString();
                    if(!TextUtils.isEmpty(text))
                    {
                        if("自定义运费".equals(text))
                                setResult("","自定义运费");
                        else
                            setResult(modelData.get(position-1).trans_id,modelData.get(position-1).trans_title);
                    }
                    else
                    {
                        // A row with no text shows an error toast and stays on the screen.
                        AppToast.showShortToast("数据错误，请重新选择类目");
                    }
                }
            });
            return convertView;
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_head_left:
                // Finishing without setResult gives the caller Android's default RESULT_CANCELED.
                finish();
                break;
        }
    }

    /**
     * Packs the template id and title into the result intent and closes the screen.
     */
    private void setResult(String id,String title)
    {
        Intent intent=new Intent();
        intent.putExtra(TRANSFEEMODELRESULT_ID,id);
        intent.putExtra(TRANSFEEMODELRESULT_TITLE,title);
        setResult(RESULT_OK,intent);
        finish();
    }

}

/*
 * Shows a list of server templates for either a highlight description or a shopping notice, and
 * returns the one the user picks to the caller. open1 or open2 passes a type extra, onCreate reads
 * it, and requestCommonData sends it to ApiEndpoints.mapListPath. A good reply goes through
 * updateListData into CommonAdapter. Tapping a row calls setResultBack, which finishes with that
 * row's id and name.
 */
package com.valnorix.higirl.ui.my_goods.goods_upload_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 亮点描述和购物须知
 *
 */
public class AcitvityShopNoticAndLightspot extends BaseActivity implements View.OnClickListener{
    /**
     * Sent as the request's type parameter and used to pick the title: "1" gives the highlight
     * title, "2" the shopping-notice title, and any other value keeps the layout's title. onCreate
     * replaces the default with the intent extra, which is null if the extra is absent.
     */
    private String type="0";
    private ListView listView;

    /**
     * Starts the screen for a result with request code 1112. open2 differs only in using 1111, so
     * the caller can tell the two replies apart.
     */
    public static void open1(BaseActivity from, String type) {
        Intent intent=new Intent(from,AcitvityShopNoticAndLightspot.class);
        intent.putExtra("type",type);
        from.startActivityForResult(intent,1112);
    }
    public static void open2(BaseActivity from, String type) {
        Intent intent=new Intent(from,AcitvityShopNoticAndLightspot.class);
        intent.putExtra("type",type);
        from.startActivityForResult(intent,1111);
    }

    @Override
    protected void getViews() {

    }

    @Override
    protected void initViews() {
        TextView textView=(TextView)findViewById(R.id.tv_head_title);

        if("2".equals(type)){
            textView.setText("购物须知");
        }

        if("1".equals(type)){
            textView.setText("亮点描述");
        }

        findViewById(R.id.tv_head_left).setOnClickListener(this);
        listView=(ListView)findViewById(R.id.listView);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // type and the content view are set before super.onCreate because initViews depends on
        // both: it reads type for the title and finds its views in this layout.
        type=getIntent().getStringExtra("type");
        setContentView(R.layout.acitivity_shippingfee);
        super.onCreate(savedInstanceState);
        requestCommonData();
    }

    CommonModel model;
    private void requestCommonData() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("type", type));
        // Failures reach the user only as toasts. onException covers a failed request. In
        // onComplete, a null model, a nonzero code, null data or a parse exception all show the
        // same error text.
        RequestHelper.getWithLogin(this, nvps, ApiEndpoints.mapListPath, new ApiCallback<String>() {
            @Override
            public void onException(ApiException e) {
                AppToast.showError(e,"获取数据错误");
            }

            @Override
            public void onComplete(String content) {
                try {
                    model = HiGirl.getInstance().getHelper().parseJson(content, CommonModel.class);
                    if (model != null && model.code == 0 && model.data != null) {
                        // An empty list means no templates exist, so the user is told where to set
                        // them up. The list stays empty, and no "no template" row is added.
                        if(model.data.size()==0){
                            AppToast.showShortToast("请到“PC版商家后台—补充说明”中设置模板");
                        }else {
                            updateListData(model.data);
                        }
                    } else {
                        AppToast.showShortToast("获取数据错误");
                    }
                } catch (Exception e) {
                    AppToast.showShortToast("获取数据错误");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_head_left:
                // Back returns RESULT_OK with an empty intent, so the caller gets success but no
                // id or name extras, unlike a row tap.
                setResult(Activity.RESULT_OK,new Intent());
                finish();
                break;
        }
    }

    private void updateListData(List<CommonModel.DataEntity> data) {
        // Puts an entry with id "-1" at index 0 as the "no template" choice, so the first row lets
        // the user clear the selection. The insert changes the list that model.data holds.
        // Example: two server templates give three rows, and the first has id "-1".
        CommonModel.DataEntity unModelInt=new CommonModel.DataEntity();
        unModelInt.id="-1";
        unModelInt.name="不使用模版";
        data.add(0, unModelInt);
        CommonAdapter adapter=new CommonAdapter(data);
        listView.setAdapter(adapter);
    }

    private class CommonAdapter extends BaseAdapter{
        private  List<CommonModel.DataEntity> models;

        CommonAdapter(List<CommonModel.DataEntity> models){
            this.models=models;
        }

        @Override
        public int getCount() {
            return models!=null?models.size():0;
        }

        @Override
        public Object getItem(int i) {
            return models!=null&& models.size()>i?models.get(i):null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The click listener is attached only when a row is first inflated. It reads the item
            // from the tag, which is set again on every bind, so a recycled view reports the item
            // it currently shows.
            if(view==null){
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view=inflater.inflate(R.layout.category_item,null,true);
                view.findViewById(R.id.bn_front).setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonModel.DataEntity address= (CommonModel.DataEntity) v.getTag();
                        setResultBack(address.id,address.name);
                    }
                });
            }
            view.setTag(getItem(i));

            JumpVIew jumpView=(JumpVIew)view.findViewById(R.id.category_item_text);
            jumpView.setLeftText(models.get(i).name);
            jumpView.setLeftTextColor(R.color.text_gray_656074);
            return view;
        }
    }

    /**
     * Returns the chosen id under "id" and the name under "name" with RESULT_OK, then closes the
     * screen.
     */
    private void setResultBack(String address_id, String name) {
        Intent intent=new Intent();
        intent.putExtra("id",address_id);
        intent.putExtra("name",name);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
}

/*
 * Collects a welfare gift from a form (one photo, description, theme, quantity, a winning rate
 * picked on a wheel, and an expiry date picked on year, month and day wheels), then uploads the
 * photo and posts the gift. publish validates the form and fills a GiftPublishRequest. After the
 * user confirms, uploadImage sends each chosen photo and gathers the returned ids in the shared
 * imageIds string, and the response for the last photo triggers GiftPublishRequest.submit. The
 * wheel listeners keep the selected* strings current and rebuild the day list whenever year or
 * month changes, while WheelItemAdapter renders every wheel's strings.
 */
package com.valnorix.higirl.ui.my_message.group_chat.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.goods.UpdaLoadImageInfoModel;
import com.valnorix.higirl.ui.photo.PhotoChooseActicity;
import com.valnorix.higirl.ui.photo.PhotoChooseView4addGoods;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.wheelview.DensityUtils;
import com.valnorix.higirl.widget.wheelview.TosGallery;
import com.valnorix.higirl.widget.wheelview.WheelView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityPublishGift extends PhotoChooseActicity implements View.OnClickListener {

    /**
     * Held in a static field rather than passed in the Intent, so it is shared by every instance
     * and lasts only as long as the process.
     */
    private static String sourceId;
    public static void start(Activity activity, String sourceId) {
        ActivityPublishGift.sourceId = sourceId;
        Intent intent = new Intent(activity, ActivityPublishGift.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that any view lookup done while the base
        // class is being created already finds this layout's views.
        setContentView(R.layout.activity_publish_gift);
        super.onCreate(savedInstanceState);
    }

    private PhotoChooseView4addGoods photoView;
    private EditText descInput;
    private EditText themeInput;
    private EditText numInput;
    private WheelView percentWheel;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private TextView publishButton;
    private TextView selectedPercentView;
    private TextView selectedYearView;
    private TextView selectedMonthView;
    private TextView selectedDayView;
    private ArrayList<String> percentItems = new ArrayList<String>();
    private ArrayList<String> yearItems = new ArrayList<String>();
    private ArrayList<String> monthItems = new ArrayList<String>();
    private ArrayList<String> dayItems = new ArrayList<String>();
    private String selectedPercent = "";
    private String selectedYear = "";
    private String selectedMonth = "";
    private String selectedDay = "";
    private String imageIds = "";

    @Override
    protected void getViews() {
        photoView = (PhotoChooseView4addGoods)findViewById(R.id.pic_choose);
        // Caps the photo picker at one photo through its adapter.
        photoView.getAdapter().setMaxCount(1);
        descInput = (EditText)findViewById(R.id.desc);
        themeInput = (EditText)findViewById(R.id.theme);
        numInput = (EditText)findViewById(R.id.num);
        percentWheel = (WheelView)findViewById(R.id.wheelview);
        publishButton = (TextView)findViewById(R.id.publish_btn);
        yearWheel = (WheelView)findViewById(R.id.wheel_year);
        monthWheel = (WheelView)findViewById(R.id.wheel_month);
        dayWheel = (WheelView)findViewById(R.id.wheel_day);
    }

    /**
     * Offers only the current year, plus the next one when the current month is December, so an
     * expiry date can cross into the new year. Calendar.MONTH is zero-based, so December is 11.
     * For example, in November this yields one entry, Y, and in December two, Y and Y+1.
     */
    private String[] currentYears() {
        String[] years = new String[1];
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        years[0] = year + "";
        if(month == Calendar.DECEMBER){
            years = new String[2];
            years[0] = year + "";
            years[1] = (year + 1) + "";
        }
        return years;
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.tv_head_title)).setText("添加福利内容");
        yearWheel.setOnEndFlingListener(yearSelectListener);
        yearWheel.setSoundEffectsEnabled(true);
        yearWheel.setAdapter(new WheelItemAdapter(this));
        // 初始化年items
        String[] years = currentYears();
        for (int i = 0; i < years.length; i++) {
            yearItems.add(years[i]);
        }
        ((WheelItemAdapter)yearWheel.getAdapter()).setItems(yearItems);

        monthWheel.setOnEndFlingListener(monthSelectListener);
        monthWheel.setSoundEffectsEnabled(true);
        monthWheel.setAdapter(new WheelItemAdapter(this));
        // 初始化月items
        for (int i = 1; i <= 12; i++) {
            if (i < 10) {
                monthItems.add("0" + i);
            } else {
                monthItems.add(i + "");
            }
        }
        ((WheelItemAdapter)monthWheel.getAdapter()).setItems(monthItems);

        dayWheel.setOnEndFlingListener(daySelectListener);
        dayWheel.setSoundEffectsEnabled(true);
        dayWheel.setAdapter(new WheelItemAdapter(this));
        // 初始化日items
        updateDays(yearItems.get(0), monthItems.get(0));

        percentWheel.setOnEndFlingListener(percentSelectListener);
        percentWheel.setSoundEffectsEnabled(true);
        percentWheel.setAdapter(new WheelItemAdapter(this));
        // init items
        for (int i = 10; i <= 100; i += 10) {
            percentItems.add(i + "%");
        }
        ((WheelItemAdapter)percentWheel.getAdapter()).setItems(percentItems);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        publishButton.setOnClickListener(this);
    }

    /**
     * Rebuilds dayItems for the given year and month. An empty argument falls back to the first
     * wheel entry, which covers the case where the user has flung only one of the two wheels.
     */
    private void updateDays(String year, String month){
        try {
            if(TextUtils.isEmpty(year)){
                year = yearItems.get(0);
            }
            if(TextUtils.isEmpty(month)){
                month = monthItems.get(0);
            }
            int iYear = Integer.parseInt(year);
            int iMonth = Integer.parseInt(month);
            int days = CommonUtils.getDaysInMonth(iYear, iMonth);
            dayItems.clear();
            for (int i = 1; i <= days; i++) {
                if (i < 10) {
                    dayItems.add("0" + i);
                } else {
                    dayItems.add(i + "");
                }
            }
            // Clamps a previously chosen day that no longer exists to the last day of the new
            // list. For example, if 31 was chosen and the new list ends at 30, selectedDay becomes
            // 30. An empty selectedDay stays empty, so publish later defaults it to the first
            // entry.
            if(!TextUtils.isEmpty(selectedDay) && !dayItems.contains(selectedDay)){
                selectedDay = dayItems.get(dayItems.size() - 1);
            }
            ((WheelItemAdapter)dayWheel.getAdapter()).setItems(dayItems);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                confirmExit();
                break;
            case R.id.publish_btn:
                publish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the photo grid each time the screen comes back to the foreground.
        photoView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onChoosePhoto(Bitmap bitmap) {

    }

    @Override
    public void onChoosePhoto(String path) {
        // Chosen paths go straight into the picker adapter, and publish later reads them back
        // through getPaths.
        photoView.getAdapter().addPath(path);
    }

    @Override
    public void onChoosePhoto(String[] path) {
        for (String p : path) photoView.getAdapter().addPath(p);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }


    /**
     * Every wheel listener follows the same pattern: it stores the string at the settled position,
     * resets the previously highlighted row to gray, and marks the new row red. The selected*View
     * field holds the last highlighted row so it can be reset next time.
     */
    private TosGallery.OnEndFlingListener percentSelectListener = new TosGallery.OnEndFlingListener() {
        @Override
        public void onEndFling(TosGallery gallery) {
            selectedPercent = percentItems.get(gallery.getSelectedItemPosition());
            if (selectedPercentView != null) {
                selectedPercentView.setTextColor(getResources().getColor(
                        R.color.text_gray_656074));
            }
            selectedPercentView = (TextView)gallery.getSelectedView();
            selectedPercentView.setTextColor(getResources().getColor(
                    R.color.common_red));
        }
    };

    private TosGallery.OnEndFlingListener yearSelectListener = new TosGallery.OnEndFlingListener() {

        @Override
        public void onEndFling(TosGallery gallery) {
            selectedYear = yearItems.get(gallery.getSelectedItemPosition());
            if (selectedYearView != null) {
                selectedYearView.setTextColor(getResources().getColor(
                        R.color.text_gray_656074));
            }
            selectedYearView = (TextView)gallery.getSelectedView();
            selectedYearView.setTextColor(getResources().getColor(
                    R.color.common_red));
            // A change of year can alter February's length, so the day list is rebuilt. An empty
            // selectedMonth falls back to January inside updateDays.
            updateDays(selectedYear, selectedMonth);
        }
    };

    private TosGallery.OnEndFlingListener monthSelectListener = new TosGallery.OnEndFlingListener() {

        @Override
        public void onEndFling(TosGallery gallery) {
            selectedMonth = monthItems.get(gallery.getSelectedItemPosition());
            if (selectedMonthView != null) {
                selectedMonthView.setTextColor(getResources().getColor(
                        R.color.text_gray_656074));
            }
            selectedMonthView = (TextView)gallery.getSelectedView();
            selectedMonthView.setTextColor(getResources().getColor(
                    R.color.common_red));
            // Rebuilt with the current year, or with the first offered year if none has been
            // picked.
            updateDays(selectedYear, selectedMonth);
        }
    };

    private TosGallery.OnEndFlingListener daySelectListener = new TosGallery.OnEndFlingListener() {

        @Override
        public void onEndFling(TosGallery gallery) {
            // selectedDay is the only day state publish reads, and updateDays may overwrite it
            // with a clamped value after a later year or month change.
            selectedDay = dayItems.get(gallery.getSelectedItemPosition());
            if (selectedDayView != null) {
                selectedDayView.setTextColor(getResources().getColor(
                        R.color.text_gray_656074));
            }
            selectedDayView = (TextView)gallery.getSelectedView();
            selectedDayView.setTextColor(getResources().getColor(
                    R.color.common_red));
        }
    };

    /**
     * Validates the form in screen order and stops at the first problem with a toast: photo,
     * description, theme, then quantity, which must parse as an int. For example, 3 passes, while
     * 3.5 or 99999999999 fail. Uploads start only after every check passes and the user confirms.
     */
    private void publish(){
        final GiftPublishRequest request = new GiftPublishRequest();
        final ArrayList<String> images = photoView.getAdapter().getPaths();
        if(images == null || images.size() == 0){
            AppToast.showShortToast("请添加图片");
            return;
        }
        request.desc = descInput.getText().toString().trim();
        if(TextUtils.isEmpty(request.desc)){
            AppToast.showShortToast("请填写商品描述");
            return;
        }
        request.title = themeInput.getText().toString().trim();
        if(TextUtils.isEmpty(request.title)){
            AppToast.showShortToast("请填写福利主题");
            return;
        }
        request.numbers = numInput.getText().toString().trim();
        if(TextUtils.isEmpty(request.numbers)){
            AppToast.showShortToast("请正确输入发放数量");
            return;
        } else {
            try {
                Integer.parseInt(request.numbers);
            } catch (NumberFormatException e) {
                AppToast.showShortToast("请正确输入发放数量");
                e.printStackTrace();
                return;
            }
        }
        if(!TextUtils.isEmpty(selectedPercent)){
            // Strips the sign, so 30% becomes 30. If the percent wheel was never flung, the first
            // entry, 10, is sent.
            request.winningRate = selectedPercent.replaceAll("%", "");
        } else {
            request.winningRate = percentItems.get(0).replaceAll("%", "");
        }

        // Untouched wheels default to their first entries. An untouched date therefore resolves to
        // January 01 of the first offered year, which is rejected below once that day has ended.
        if(TextUtils.isEmpty(selectedYear)){
            selectedYear = yearItems.size() > 0 ? yearItems.get(0) : "";
        }
        if(TextUtils.isEmpty(selectedMonth)){
            selectedMonth = monthItems.size() > 0 ? monthItems.get(0) : "";
        }
        if(TextUtils.isEmpty(selectedDay)){
            selectedDay = dayItems.size() > 0 ? dayItems.get(0) : "";
        }
        // The expiry is the end of the chosen day, for example Y-03-07 23:59:59, read by
        // Timestamp.valueOf in the device's default time zone.
        String dateInString = selectedYear + "-" + selectedMonth + "-" + selectedDay + " 23:59:59";
        Timestamp ts;

        // Timestamp.valueOf throws IllegalArgumentException when any part is empty or malformed,
        // and that is reported as a bad deadline.
        try {
            ts = Timestamp.valueOf(dateInString);
        } catch (Exception e) {
            AppToast.showShortToast("福利截止时间异常");
            return;
        }

        // A deadline that has already passed at submit time is refused.
        if(ts != null && ts.getTime() < System.currentTimeMillis()){
            AppToast.showShortToast("福利截止时间异常");
            return;
        }
        if(ts != null){
            // Sent as whole seconds: the milliseconds are divided by 1000 and the remainder is
            // dropped, so 5999 ms becomes 5.
            request.expireTime = (ts.getTime() / 1000) + "";
        }
        if(TextUtils.isEmpty(request.expireTime)){
            AppToast.showShortToast("福利截止时间异常");
            return;
        }

        // The dialog warns that a published gift cannot be edited. Uploads start only on the
        // positive button, and not at all if the activity is already finishing.
        AlertDialogs
                .showAlert("温馨提示", "礼物一经发布，无法修改哦！", this,
                        new AlertDialogs.AlertClickListener() {
                            @Override
                            public void onAlertDlgClicked(boolean isPositive) {
                                if (isPositive) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    // Only the last path is flagged, so the response to its upload
                                    // is what triggers submission.
                                    for(int i = 0; i < images.size(); i++){
                                        if(i == images.size() - 1){
                                            uploadImage(images.get(i), true, request);
                                        } else {
                                            uploadImage(images.get(i), false, request);
                                        }
                                    }
                                }
                            }
                        }).setButtonTexts("再看一眼", "马上发布");
    }

    /**
     * Uploads one file to image/upload with an empty form payload and shows a progress dialog
     * while it runs. On success the returned image_id is appended to imageIds, comma-separated, so
     * ids a then b give a,b, and the upload flagged as last then calls request.submit. An
     * exception, an empty body or a non-zero code never submits, and imageIds keeps whatever
     * earlier responses added.
     */
    private void uploadImage(String filePath, final boolean isLast, final GiftPublishRequest request){
        final List<NameValuePair> payloads = new ArrayList<NameValuePair>();
        showDialog("正在上传...");
        RequestHelper.request(this, payloads, filePath, "image/upload", new ApiCallback<String>() {

            @Override
            public void onComplete(String response) {
                handleUploadResponse(response);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                showErrorMessage(e);
            }

            public void handleUploadResponse(String responseText) {
                dismissDialog();
                if (!TextUtils.isEmpty(responseText)) {
                    UpdaLoadImageInfoModel responseData = HiGirl.getInstance()
                            .getHelper().fromJson(responseText, UpdaLoadImageInfoModel.class);
                    // Code 0 with a data block marks success; any other response is dropped
                    // without a message.
                    if (responseData != null && responseData.code == 0 && responseData.data != null) {
                        if(TextUtils.isEmpty(imageIds)){
                            imageIds = responseData.data.image_id;
                        } else {
                            imageIds = imageIds + "," + responseData.data.image_id;
                        }
                        if(isLast){
                            request.submit();
                        }
                    }
                }
            }
        }) ;
    }

    // 确职退出活动编辑页面
    private void confirmExit() {
        // Asks before leaving. Both the back key and the header's left button come here, and
        // finish is skipped if the activity is already finishing.
        AlertDialogs.showAlert("", "确认放弃本次编辑吗？",
                this, new AlertDialogs.AlertClickListener() {
                    @Override
                    public void onAlertDlgClicked(boolean isPositive) {
                        if (isPositive) {
                            if (isFinishing()) {
                                return;
                            }
                            finish();
                        }
                    }
                });
    }

    /**
     * Carries the validated form values from publish to submit. Image ids are not stored here;
     * submit reads them from the activity's imageIds when posting.
     */
    private class GiftPublishRequest{
        String title;
        String desc;
        String winningRate;
        String numbers;
        String expireTime;

        private void submit(){
            showDialog("正在通讯...");
            List<NameValuePair> payloads = new ArrayList<NameValuePair>();
            payloads.add(new BasicNameValuePair("welfare_title", title));
            payloads.add(new BasicNameValuePair("image_ids", imageIds));
            payloads.add(new BasicNameValuePair("welfare_desc", desc));
            payloads.add(new BasicNameValuePair("winning_rate", winningRate));
            payloads.add(new BasicNameValuePair("numbers", numbers));
            payloads.add(new BasicNameValuePair("welfare_expire_time", expireTime));
            // Posts to ApiEndpoints.createWelfarePath. imageIds is cleared on both success and
            // error, so another publish re-uploads the photo and collects ids from scratch.
            RequestHelper.post(ActivityPublishGift.this, payloads,
                    ApiEndpoints.createWelfarePath, new ApiCallback<String>() {
                        @Override
                        public void onComplete(String response) {
                            handleSubmitResponse(response);
                        }

                        @Override
                        public void onException(ApiException e) {
                            dismissDialog();
                            imageIds = "";
                            showErrorMessage(e);
                        }

                        public void handleSubmitResponse(String responseText) {
                            dismissDialog();
                            imageIds = "";
                            CommonModel responseData = HiGirl.getInstance()
                                    .getHelper().fromJson(responseText, CommonModel.class);
                            // Code 0 closes the screen, and a failure carrying a server message
                            // shows that message. A null parse or a failure without a message only
                            // dismisses the dialog.
                            if (responseData != null && responseData.code == 0) {
                                AppToast.showShortToast("发布成功");
                                finish();
                            } else if (responseData != null
                                    && !TextUtils.isEmpty(responseData.message)) {
                                AppToast.showShortToast(responseData.message);
                            }
                        }

                    }
            );
        }
    }

    /**
     * Shared by all four wheels; it renders a list of strings as centered gray 14dip rows.
     * setItems keeps the caller's list by reference, so updateDays mutates dayItems and then calls
     * setItems again to trigger a refresh.
     */
    private class WheelItemAdapter extends BaseAdapter{
        ArrayList<String> items = null;
        /**
         * -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so each row fills the wheel's width.
         */
        int itemWidth = -1;
        int itemHeight = 40;
        Context context = null;
        public WheelItemAdapter(Context context){
            this.context = context;
            // The 40 is passed through DensityUtils.dipToPx before it is used as a pixel height
            // for each row.
            itemHeight = (int)DensityUtils.dipToPx(
                    context, itemHeight);
        }

        public void setItems(ArrayList<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TextView textView = null;
            // Fresh rows are created and styled here; recycled rows are reused as they are, and
            // only their text is replaced.
            if (convertView == null) {
                textView = new TextView(context);
                textView.setLayoutParams(new TosGallery.LayoutParams(
                        itemWidth, itemHeight));
                view = textView;
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(getResources().getColor(
                        R.color.text_gray_656074));
            }
            if(textView == null){
                textView = (TextView)view;
            }
            textView.setText(items.get(position));
            return view;
        }

    }
}

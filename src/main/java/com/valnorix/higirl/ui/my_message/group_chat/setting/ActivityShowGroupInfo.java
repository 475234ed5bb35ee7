/*
 * Shows a group's picture, name, description and tag chips from a JSON model passed in as
 * "model_string". The edit button passes that same JSON on to ActivityEditGroupInfo with request
 * code 1001. When that screen returns RESULT_OK, its data is parsed again and initViews redraws
 * the screen. The back button returns the most recent JSON to the caller, so edits made here reach
 * the screen that opened it.
 */
package com.valnorix.higirl.ui.my_message.group_chat.setting;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.widget.views.DynamicViewGroup;
import com.valnorix.higirl.widget.views.GroupTagView;
import com.squareup.picasso.ImageWrapper;

public class ActivityShowGroupInfo extends BaseActivity implements View.OnClickListener {

    private ImageView leftButton;
    private TextView titleView;
    private TextView rightButton;

    private TextView nameView;
    private TextView descView;
    private ImageView mainImage;
    private DynamicViewGroup tagContainer;

    private GroupChatResponse groupInfo;

    /**
     * Raw JSON kept so it can be handed on to the editor and back to the caller without
     * re-serialising groupInfo.
     */
    private String modelJson;
    private String imageUrl;
    private String groupName;
    private String groupDesc;
    private String[] tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadGroupInfo(getIntent());

        setContentView(R.layout.activity_show_group_info);
        super.onCreate(savedInstanceState);
    }

    /**
     * Fills the display fields only when the intent has a non-empty "model_string". Otherwise the
     * fields keep their earlier values, so a result without that extra redraws the old data.
     */
    private void loadGroupInfo(Intent intent){
        if(intent != null) {
            modelJson = intent.getStringExtra("model_string");
            if(!TextUtils.isEmpty(modelJson)){
                groupInfo = HiGirl.getInstance().getHelper().fromJson(modelJson, GroupChatResponse.class);

                imageUrl = groupInfo.data.groupHeader;
                groupName = groupInfo.data.groupName;
                groupDesc = groupInfo.data.groupDesc;
                // The tag string is split on commas, so "a,b,c" gives three tags and an empty
                // string gives a single empty tag.
                tags = groupInfo.data.groupTags.split(",");
            }
        }
    }

    @Override
    protected void getViews() {
        leftButton = (ImageView) findViewById(R.id.tv_head_left);
        titleView = (TextView) findViewById(R.id.tv_head_title);
        rightButton = (TextView) findViewById(R.id.tv_head_right);

        nameView = (TextView) findViewById(R.id.group_name);
        descView = (TextView) findViewById(R.id.group_desc);
        tagContainer = (DynamicViewGroup) findViewById(R.id.brandTags);

        mainImage = (ImageView) findViewById(R.id.main_image);
    }

    @Override
    protected void initViews() {
        titleView.setText("买手圈简介");
        rightButton.setText(R.string.edit);
        rightButton.setVisibility(View.VISIBLE);

        // With no active network, none of the name, description, picture or tags is set, and the
        // views keep whatever they already show.
        if(isNetworkAvailable(ActivityShowGroupInfo.this)) {
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageWrapper.with(this).load(imageUrl).into(mainImage);
            }
            nameView.setText(groupName);
            descView.setText(groupDesc);

            // Old chips are cleared first because initViews runs again after every successful
            // edit, and without this the tags would pile up.
            tagContainer.removeAllViews();
            if (tags != null && tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    GroupTagView tagView = new GroupTagView(this);
                    tagView.setString(tags[i]);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    // only the last tag shows the trailing point
                    if (i == tags.length - 1) {
                        tagView.frontPoint.setVisibility(View.VISIBLE);
                        tagView.behindPoint.setVisibility(View.VISIBLE);
                    } else {
                        tagView.frontPoint.setVisibility(View.VISIBLE);
                        tagView.behindPoint.setVisibility(View.GONE);
                    }

                    tagContainer.addView(tagView, layoutParams);
                }
            }
        }
    }

    @Override
    protected void setListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                // The result always carries modelJson, which is the updated JSON if an edit came
                // back and the original otherwise.
                Intent data = new Intent();
                data.putExtra("model_string", modelJson);
                setResult(RESULT_OK, data);

                finish();
                break;

            case R.id.tv_head_right:
                ActivityEditGroupInfo.start(this, modelJson, 1001);
                break;
        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * NetworkInfo.isAvailable.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }

        return false;
    }

    /**
     * Only request 1001 with RESULT_OK triggers a reload. Any other result leaves the screen as it
     * is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1001 && resultCode == RESULT_OK){
            loadGroupInfo(data);

            initViews();
        }
    }
}

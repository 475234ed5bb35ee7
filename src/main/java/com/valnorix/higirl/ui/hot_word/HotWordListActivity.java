/*
 * Lets the user tick hot-word tags, up to maxSelectable, and returns the choice to the activity
 * that launched it. Tags and the limit come either from the serialized selection data in the
 * extras or from SelectionCallback, which applies a server response in the same way. Ids in the
 * ":"-joined tag_ids extra are marked selected before the list is shown. selectedCount is shared
 * by markPreselectedTags, the row click handler and updateCompleteButton. Completing returns
 * ":"-joined ids and ","-joined names with RESULT_OK, and the question icon opens HotWordActivity
 * with the same cid.
 */
package com.valnorix.higirl.ui.hot_word;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.DensityUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 热词
 */
public class HotWordListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Started for a result with request code 10123. The serializable selection data lets the
     * screen fill its list without making a request.
     */
    public static void start(Activity fromActivity, String cid, String tagIds, HotWordSelectionResponse.HotWordSelectionData hotWordSelection) {
        Intent intent = new Intent(fromActivity, HotWordListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cid", cid);
        bundle.putString("tag_ids", tagIds);
        bundle.putSerializable("hotword", hotWordSelection);
        intent.putExtras(bundle);
        fromActivity.startActivityForResult(intent, 10123);
    }

    private ListView listView;
    private ImageView rightImage;
    private TextView completeButton;

    TagListAdapter adapter;
    List<HotWordSelectionResponse.HotWordTag> tags;

    private String cid;
    private String tagIds;
    private HotWordSelectionResponse.HotWordSelectionData hotWordSelection;
    /**
     * Number of tags whose selected flag is set; markPreselectedTags and the row click handler
     * keep it in step, and the complete button shows it.
     */
    private int selectedCount = 0;
    /**
     * Upper bound for new ticks; it stays 0 when no selection data arrives, which blocks every new
     * tick.
     */
    int maxSelectable = 0;

    @Override
    public void getViews() {
        setContentView(R.layout.activity_hot_word_list);
    }

    @Override
    public void initViews() {
        Bundle bundle = getIntent().getExtras();
        // Missing keys fall back to empty strings, and an empty tag_ids leaves every tag
        // unselected.
        cid = bundle.getString("cid", "");
        tagIds = bundle.getString("tag_ids", "");
        hotWordSelection = (HotWordSelectionResponse.HotWordSelectionData) bundle.getSerializable("hotword");

        ((TextView) findViewById(R.id.tv_head_title)).setText(R.string.hot_word_list);
        rightImage = (ImageView) findViewById(R.id.right_image);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.questions);
        listView = (ListView) findViewById(R.id.list_view);
        completeButton = (TextView) findViewById(R.id.tv_over);
        TextView headerView = new TextView(this);
        headerView.setTextColor(getResources().getColor(R.color.common_666666));
        headerView.setTextSize(14);
        headerView.setGravity(Gravity.CENTER);
        int margin = DensityUtils.dpToPx(this, 10.0F);
        headerView.setPadding(margin, margin, margin, margin);
        headerView.setText("已选类目支持以下热词");
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        adapter = new TagListAdapter();
        listView.setAdapter(adapter);

        // Tags are marked before the list is assigned and the adapter notified, so the first rows
        // drawn already show the preselected state.
        if (hotWordSelection != null) {
            markPreselectedTags(hotWordSelection.hotWords);
            tags = hotWordSelection.hotWords;
            maxSelectable = hotWordSelection.maxSelection;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        completeButton.setOnClickListener(this);
        rightImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_over:
                submitSelection();
                break;
            case R.id.tv_head_left:
                finish();
                break;
            case R.id.right_image:
                HotWordActivity.start(this, cid);
                break;
            default:
                break;
        }
    }

    /**
     * Joins the selected tags in list order: ids with ":" and names with ",". Selected tags A (id
     * 1) and C (id 3) give "1:3" and "A,C".
     */
    private void submitSelection() {
        StringBuffer tagIds = new StringBuffer();
        StringBuffer tagNames = new StringBuffer();
        for (HotWordSelectionResponse.HotWordTag tag : tags) {
            if (tag.selected) {
                if (tagIds.length() == 0) {
                    tagIds.append(tag.tagId);
                    tagNames.append(tag.tagName);
                } else {
                    tagIds.append(":").append(tag.tagId);
                    tagNames.append(",").append(tag.tagName);
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("tag_ids", tagIds.toString());
        intent.putExtra("tag_names", tagNames.toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Marks the tags whose id is one of the ":"-joined tagIds as selected and recounts them.
     * Nothing changes when tagIds is empty.
     */
    final void markPreselectedTags(List<HotWordSelectionResponse.HotWordTag> tags) {
        if (!TextUtils.isEmpty(tagIds)) {
            selectedCount = 0;
            for (HotWordSelectionResponse.HotWordTag tag : tags) {
                // Ids match whole: "1:3" splits into "1" and "3", so an id of "13" does not match.
                // Flags are only ever set here, never cleared.
                if (Arrays.asList(tagIds.split(":")).contains(tag.tagId)) {
                    tag.selected = true;
                    ++selectedCount;
                }
            }
            if (selectedCount > 0) {
                updateCompleteButton();
            }
        }
    }

    /**
     * Shows "完成(n)" when n is positive; otherwise it hides the button and clamps the count back to
     * 0.
     */
    private void updateCompleteButton() {
        if (selectedCount > 0) {
            completeButton.setText("完成(" + selectedCount + ")");
            completeButton.setVisibility(View.VISIBLE);
        } else {
            selectedCount = 0;
            completeButton.setVisibility(View.GONE);
        }
    }

    private class TagViewHolder {
        TextView nameView;
        ImageView checkView;
    }

    class TagListAdapter extends BaseAdapter {

        private TagListAdapter() {
        }

        @Override
        public int getCount() {
            return tags != null ? tags.size() : 0;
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
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are reused through the holder, so the check image and the click listener are
            // set on every call for the tag now at this position.
            final HotWordSelectionResponse.HotWordTag tag = tags.get(position);
            TagViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(HotWordListActivity.this).inflate(R.layout.layout_hotword_list_item, null);
                holder = new TagViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.checkView = (ImageView) view.findViewById(R.id.iv_check);
                view.setTag(holder);
            } else {
                holder = (TagViewHolder) view.getTag();
            }

            holder.nameView.setText(tag.tagName);

            if (tag.selected) {
                holder.checkView.setImageResource(R.drawable.checkbox_red);
            } else {
                holder.checkView.setImageResource(R.drawable.checkbox_gray);
            }
            final ImageView checkImage = holder.checkView;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The limit is checked only when adding, and unticking is always allowed, so a
                    // preselected count above maxSelectable can only go down. With maxSelectable 3
                    // and 3 selected, a fourth tap shows the toast and changes nothing.
                    if (!tag.selected && selectedCount >= maxSelectable) {
                        AppToast.showShortToast("最多选择" + maxSelectable + "个热词");
                        return;
                    }
                    tag.selected = !tag.selected;
                    if (tag.selected) {
                        checkImage.setImageResource(R.drawable.checkbox_red);
                        selectedCount++;
                    } else {
                        checkImage.setImageResource(R.drawable.checkbox_gray);
                        selectedCount--;
                    }
                    updateCompleteButton();
                }
            });

            return view;
        }
    }

    /**
     * Both callbacks dereference the activity field, so it must be set before either one runs.
     */
    static class SelectionCallback extends ApiCallback {

        HotWordListActivity activity;

        /**
         * 返回数据
         */
        @Override
        public void onComplete(Object result) {
            handleSelectionLoaded((HotWordSelectionResponse) result);
        }

        /**
         * 异常处理
         */
        @Override
        public void onException(ApiException arg0) {
            activity.dismissDialog();
        }

        /**
         * Closes the dialog first. A null response, a non-zero code or missing data leaves the
         * list unchanged and shows no message.
         */
        public void handleSelectionLoaded(HotWordSelectionResponse result) {
            activity.dismissDialog();
            if (result != null) {
                if (result.code == 0 && result.data != null) {
                    activity.markPreselectedTags(result.data.hotWords);
                    activity.tags = result.data.hotWords;
                    activity.maxSelectable = result.data.maxSelection;
                    activity.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}

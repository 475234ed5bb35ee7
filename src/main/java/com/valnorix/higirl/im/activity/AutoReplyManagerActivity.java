/*
 * Shows the user's auto-replies in a pull-to-refresh list and lets them add, edit or delete
 * entries. loadReplies fetches the whole list in one request and hands it to ReplyAdapter. It runs
 * on create, on pull-to-refresh, after each delete response and whenever AutoReplyEditActivity
 * returns RESULT_OK. A long press on a row opens an edit/delete menu: edit starts
 * AutoReplyEditActivity for a result, and delete calls deleteReply. The progress dialog shown
 * before every request is dismissed in each of its callbacks.
 */
package com.valnorix.higirl.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.SimpleModel;
import com.valnorix.higirl.im.adapter.base.BaseListAdapter;
import com.valnorix.higirl.im.adapter.base.BaseViewHolder;
import com.valnorix.higirl.im.model.autoreply.AutoReplyResponse;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AutoReplyManagerActivity extends BaseActivity implements View.OnClickListener {

    RefreshListView listView;
    ReplyAdapter adapter;
    /**
     * Set to this before super.onCreate; used as the context for the long-press menu dialog.
     */
    Context context;
    /**
     * Menu labels; index 0 is edit and index 1 is delete, matching the which values checked in
     * bindItem.
     */
    private String[] options = {"编辑", "删除"};

    public static void start(Context context) {
        Intent i = new Intent(context, AutoReplyManagerActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_reply_manager);
        ((TextView) findViewById(R.id.tv_head_title)).setText("自动回复");
        listView = (RefreshListView) findViewById(R.id.listView);
        adapter = new ReplyAdapter(this);
        listView.setAdapter(adapter);
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        // The whole list arrives in one request, so only pull-to-refresh is enabled, not loading
        // more pages.
        listView.setCanLoadMore(false);
        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadReplies();
            }
        });
        findViewById(R.id.tv_add_auto_reply).setOnClickListener(this);
        loadReplies();
    }


    /**
     * Fetches every auto-reply. Both callbacks call onRefreshComplete, so the list leaves its
     * refreshing state after a failure as well as after success.
     */
    private void loadReplies() {
        showDialog();
        RequestHelper.get(this, null, "im/open_autoreply_get", new ApiCallback<AutoReplyResponse>() {
            @Override
            public void onComplete(AutoReplyResponse obj) {
                AutoReplyResponse res = obj;
                handleReplies(res);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                AppToast.showShortToastRes(R.string.network_error);
                listView.onRefreshComplete();
            }

            public void handleReplies(AutoReplyResponse res) {
                dismissDialog();
                listView.onRefreshComplete();
                // A missing list does not touch the adapter, so the rows already on screen stay
                // as they are; an empty list clears them.
                if (res != null && res.data != null && res.data.autoreplyList != null) {
                    adapter.setItems(res.data.autoreplyList);
                }

            }
        });
    }

    /**
     * Deletes one reply by id, then reloads the list once the server answers, whatever the answer.
     * A network failure shows a toast and does not reload.
     */
    private void deleteReply(String replyId) {
        showDialog();
        List<NameValuePair> arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair("reply_id", replyId));
        RequestHelper.get(this, arrayList, "im/open_autoreply_delete", new ApiCallback<SimpleModel>() {
            @Override
            public void onComplete(SimpleModel obj) {
                SimpleModel res = obj;
                handleResult(res);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                AppToast.showShortToastRes(R.string.network_error);
            }

            public void handleResult(SimpleModel res) {
                dismissDialog();
                if (res != null) {
                    AppToast.showShortToast(res.message);
                }
                // Reload runs even for a null response or a refused delete, so the list is read
                // again from the server after any answer.
                loadReplies();

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_auto_reply:
                // Started for a result from this activity, so onActivityResult reloads the list
                // after a successful save.
                AutoReplyEditActivity.start(this);
                break;
            case R.id.tv_head_left:
                onBackPressed();
                break;
        }
    }


    /**
     * Binds AutoReplyItem rows into item_auto_reply views. createViewHolder and bindViewHolder
     * only delegate to the typed createHolder and bindItem.
     */
    class ReplyAdapter extends BaseListAdapter {

        public ReplyAdapter(Context context) {
            super(context, R.layout.item_auto_reply);
        }

        @Override
        protected ReplyViewHolder createViewHolder(View view, int viewType) {
            return createHolder(view, viewType);
        }

        @Override
        protected void bindViewHolder(BaseViewHolder baseHolder, int position) {
            bindItem((ReplyViewHolder) baseHolder, position);
        }

        protected ReplyViewHolder createHolder(View view, int viewType) {
            return new ReplyViewHolder(view);
        }

        protected void bindItem(ReplyViewHolder holder, int position) {
            // The adapter's items are the list passed to setItems in loadReplies, so each one is
            // an AutoReplyItem.
            final AutoReplyResponse.AutoReplyData.AutoReplyItem item = (AutoReplyResponse.AutoReplyData.AutoReplyItem) getItem(position);
            holder.contentText.setText(item.content);
            holder.timeRangeText.setText(item.timeRange);
            // Only activate == 1 shows as enabled in common_red; any other value shows as disabled
            // in common_999999.
            if (item.activate == 1) {
                holder.typeText.setText("已启用");
                holder.typeText.setTextColor(getResources().getColor(R.color.common_red));
            } else {
                holder.typeText.setText("未启用");
                holder.typeText.setTextColor(getResources().getColor(R.color.common_999999));
            }

            // long press offers edit / delete for the item
            holder.itemView2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener is set again on every bind, so a recycled row acts on the item
                    // now at its position, held in the final local item.
                    DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {//edit
                                AutoReplyEditActivity.start(AutoReplyManagerActivity.this, item);
                            } else if (which == 1) {//del
                                deleteReply(item.replyId);
                            }
                        }
                    };

                    // Built with the activity context and shown before its window attributes are
                    // changed. It is then widened to 80 percent of the screen width, for example
                    // 864 px on a display 1080 px wide, with its height wrapping the content.
                    AlertDialog dialog = new AlertDialog.Builder(context).setItems(options, dialogOnclicListener).create();
                    dialog.show();
                    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                    p.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                    p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(p);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });

        }

    }

    /**
     * Holds the row views; itemView2 keeps the row root so the long-press listener covers the
     * whole row.
     */
    class ReplyViewHolder extends BaseViewHolder {

        View itemView2;
        TextView contentText;
        TextView timeRangeText;
        TextView typeText;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            itemView2 = itemView;
            contentText = (TextView) findView(R.id.tv_content);
            timeRangeText = (TextView) findView(R.id.tv_time_range);
            typeText = (TextView) findView(R.id.tv_type);
        }
    }

    /**
     * Any RESULT_OK reloads, whatever the request code. An edit left with back or the header
     * button returns another code and leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            loadReplies();
        }
    }
}

/*
 * Lists the stored quick replies in a RecyclerView and lets the user add, edit or delete them. The
 * list adapter is passed through dragManager.a, and the adapter it returns is what the
 * RecyclerView shows. dragManager is also attached to the RecyclerView and torn down in onDestroy.
 * A long press opens an edit or delete menu: deletions reload the list at once, while added or
 * edited replies appear when onResume reloads from QuickReplyManager after the edit screen closes.
 */
package com.valnorix.higirl.im.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.a.k;
import com.h6ah4i.android.widget.advrecyclerview.b.d;
import com.valnorix.higirl.R;
import com.valnorix.higirl.im.adapter.QuickReplyAdapter;
import com.valnorix.higirl.im.model2.QuickReply;
import com.valnorix.higirl.im.quickreply.QuickReplyManager;
import com.valnorix.higirl.ui.main.BaseActivity;

public class QuickReplyManageActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private View addButton;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private QuickReplyAdapter adapter;
    private RecyclerView.Adapter wrappedAdapter;
    private k dragManager;

    /**
     * Menu order matters: index 0 opens the editor and index 1 deletes, matching the which checks
     * in the long-press handler.
     */
    private String[] dialogItems = {"编辑", "删除"};

    public static void start(Context context) {
        Intent intent = new Intent(context, QuickReplyManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.im_activity_quick_reply);
        ((TextView) findViewById(R.id.tv_head_title)).setText("快捷回复");

        addButton = findViewById(R.id.tv_add_quick_reply);
        addButton.setOnClickListener(this);
        findViewById(R.id.tv_head_left).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        dragManager = new k();

        // The nine-patch drawable is given to dragManager before the adapter is passed through it
        // and before it is attached to the RecyclerView.
        final NinePatchDrawable drawable = (NinePatchDrawable)
                ContextCompat.getDrawable(this, R.drawable.drag_item_shadow);

        dragManager.a(drawable);

        adapter = new QuickReplyAdapter(this, true, new QuickReplyAdapter.QuickReplyListener() {
            @Override
            public boolean onQuickReplyLongClick(final QuickReply reply) {
                // A fresh menu is built for each long press and captures that reply, so the chosen
                // action applies to its replyId.
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setItems(dialogItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    QuickReplyEditActivity.startEdit(context, reply.replyId);
                                } else if (which == 1) {
                                    QuickReplyManager.getInstance().delete(reply.replyId);
                                    adapter.setItems(QuickReplyManager.getInstance().getQuickReplies());
                                }
                            }
                        }).create();
                dialog.show();
                // The window size is set after show(). The dialog is widened to 80% of the screen
                // width, e.g. 864 px on a 1080 px wide display, and its height wraps the content.
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(params);
                return true;
            }

            @Override
            public void onQuickReplyClick(QuickReply reply) {
            }
        });

        // The RecyclerView gets the adapter returned by dragManager.a rather than the
        // QuickReplyAdapter itself, while item updates still go through adapter.setItems.
        wrappedAdapter = dragManager.a(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);

        dragManager.a(recyclerView);
    }

    @Override
    protected void onResume() {
        // Reloading here refreshes the list each time the screen returns to the front, including
        // after QuickReplyEditActivity adds or edits a reply.
        adapter.setItems(QuickReplyManager.getInstance().getQuickReplies());
        super.onResume();
    }

    @Override
    public void onPause() {
        dragManager.d();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in order: dragManager first, then the RecyclerView's animator and adapter
        // are cleared, then the wrapped adapter is passed to d.a. Each field is nulled after its
        // step, and each null check skips a step whose field is already null.
        if (dragManager != null) {
            dragManager.b();
            dragManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            d.a(wrappedAdapter);
            wrappedAdapter = null;
        }
        adapter = null;
        layoutManager = null;

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                onBackPressed();
                break;
            case R.id.tv_add_quick_reply:
                QuickReplyEditActivity.start(context);
                break;
        }
    }
}

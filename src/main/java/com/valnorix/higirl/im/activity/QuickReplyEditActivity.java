/*
 * Edits one quick reply. Started with an id, it loads that reply's text for updating; without one,
 * it creates a new reply. The input is focused and the keyboard raised shortly after creation, and
 * both header buttons hide the keyboard and close the screen, but only the done button saves,
 * through QuickReplyManager.
 */
package com.valnorix.higirl.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.im.model2.QuickReply;
import com.valnorix.higirl.im.quickreply.QuickReplyManager;
import com.valnorix.higirl.ui.main.BaseActivity;

public class QuickReplyEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;

    /**
     * Null or empty means a new reply; otherwise it is the id of the reply being edited.
     */
    private String replyId;

    public static void start(Context context) {
        Intent intent = new Intent(context, QuickReplyEditActivity.class);
        context.startActivity(intent);
    }

    public static void startEdit(Context context, String id) {
        Intent intent = new Intent(context, QuickReplyEditActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_edit_quick_reply);

        replyId = getIntent().getStringExtra("id");

        contentEdit = (EditText) findViewById(R.id.et_quick_reply);
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        // The keyboard request is posted to run 100 ms later rather than being made right away,
        // after focus has already been requested on the field.
        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) QuickReplyEditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(contentEdit, 0);

            }
        }, 100);

        TextView titleView = (TextView) findViewById(R.id.tv_head_title);
        TextView submitView = (TextView) findViewById(R.id.tv_head_right);
        submitView.setVisibility(View.VISIBLE);
        submitView.setText("完成");
        titleView.setText("快捷回复");
        submitView.setOnClickListener(this);
        findViewById(R.id.tv_head_left).setOnClickListener(this);

        // If the id matches no stored reply, the field stays empty, and saving still calls update
        // with that id.
        if(!TextUtils.isEmpty(replyId)) {
            QuickReply reply = QuickReplyManager.getInstance().findById(replyId);
            if(reply != null) {
                contentEdit.setText(reply.content);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                hideKeyboard(v);
                finish();
                break;
            case R.id.tv_head_right:
                // Empty text saves nothing but still closes the screen. Non-empty text updates the
                // existing reply when an id was given, and otherwise adds a new one.
                if(contentEdit.length() > 0) {
                    String content = contentEdit.getText().toString();
                    if(!TextUtils.isEmpty(replyId)) {
                        QuickReplyManager.getInstance().update(replyId, content);
                    } else {
                        QuickReplyManager.getInstance().add(content);
                    }
                }
                hideKeyboard(v);
                finish();
                break;
        }
    }

    private void hideKeyboard(View view) {
        if (view != null) {
            IBinder token = view.getWindowToken();
            // A view that is not attached to a window has no token, in which case the keyboard is
            // left alone.
            if (token != null) {
                InputMethodManager im = ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                im.hideSoftInputFromWindow(token, 0);
            }
        }
    }
}

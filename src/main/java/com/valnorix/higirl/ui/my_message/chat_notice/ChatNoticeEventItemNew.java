/*
 * A notice row variant with a read-state circle, a title, a raw time string, content, and top and
 * bottom connector lines. setNotice stores the item and the click listener, then binds. A click
 * notifies the listener, opens the notice URL through WebIntents, and asks ChatNoticeHelper to
 * mark the notice read. The caller passes the row position to setLineVisible so that the first row
 * drops its top line.
 */
package com.valnorix.higirl.ui.my_message.chat_notice;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.my_message.chat_notice.NoticeListResponse.NoticeItem;
import com.valnorix.higirl.web.WebIntents;

public class ChatNoticeEventItemNew extends LinearLayout implements View.OnClickListener {
    private Context context;
    private ImageView statusIcon;
    private TextView titleView, timeView, contentView;
    private View topLine, bottomLine;
    private NoticeItem notice;
    private OnNewNoticeClickListener listener;
    
    public ChatNoticeEventItemNew(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ChatNoticeEventItemNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_chat_notice_event_item_new, this, true);  
        
        statusIcon = (ImageView) findViewById(R.id.red_gray_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        contentView = (TextView) findViewById(R.id.tv_content);
        
        topLine = findViewById(R.id.topLine);
        bottomLine = findViewById(R.id.bottomLine);
        
        setOnClickListener(this);
    }
    
    /**
     * Position 0 hides the top line and every other position shows it. The bottom line is never
     * changed here.
     */
    public void setLineVisible(int position) {
    	if(position == 0) {
    		topLine.setVisibility(View.GONE);
    	} else {
    		topLine.setVisibility(View.VISIBLE);
    	}
    }

    private void bindNotice() {
    	if(notice != null) {
    		// "0" selects the unread circle image; any other value, including null, selects the
    		// read one.
    		if("0".equals(notice.isRead)) {
    			statusIcon.setImageResource(R.drawable.circle_3x);
    		} else {
    			statusIcon.setImageResource(R.drawable.circle2_3x);
    		}

    		if(!TextUtils.isEmpty(notice.title)) {
    			titleView.setText(notice.title);
    		}

    		if(!TextUtils.isEmpty(notice.cTime)) {
    			// The time is shown exactly as received, without the month-day formatting
    			// ChatNoticeEventItem applies.
    			timeView.setText(notice.cTime);
    		}

    		if(!TextUtils.isEmpty(notice.content)) {
    			contentView.setText(notice.content);
    		}
    	}
    }

	@Override
	public void onClick(View v) {
		// The listener runs first so that the caller can update its list before the web page
		// opens. It is called without a null check, so setNotice must receive a non-null listener.
		// The context must be an Activity because of the casts.
		if(notice != null) {
			listener.onNoticeClick(notice);
			context.startActivity(WebIntents.createIntent((Activity)context, notice.url));
			
			ChatNoticeHelper.markAsRead((Activity)context, notice.nId);
		}
	}
    
    public void setNotice(NoticeItem notice, OnNewNoticeClickListener listener) {
		this.notice = notice;
		this.listener = listener;
		bindNotice();
	}
	
	public interface OnNewNoticeClickListener {
		public void onNoticeClick(NoticeItem noticeItem);
	}
}

/*
 * A notice row for ActivityChatNotice. It inflates its own layout and shows an unread red dot, an
 * icon, a title, a month-day time and content from a NoticeItem. Clicking it tells the listener,
 * which marks the item read in the list. It then opens the notice URL in a web page and asks
 * ChatNoticeHelper to mark the notice read by id.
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
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.my_message.chat_notice.NoticeListResponse.NoticeItem;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.web.WebIntents;

public class ChatNoticeEventItem extends LinearLayout implements View.OnClickListener {
    private Context context;
    private ImageView iconView, redDot;
    private TextView titleView, timeView, contentView;
    private NoticeItem notice;
    /**
     * Package-private field that NoticeAdapter assigns directly before each bind. It must be set
     * before a click.
     */
    OnNoticeClickListener listener;
    
    public ChatNoticeEventItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ChatNoticeEventItem(Context context, AttributeSet attrs) {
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
        LayoutInflater.from(context).inflate(R.layout.layout_chat_notice_event_item, this, true);  
        
        iconView = (ImageView) findViewById(R.id.iv_icon);
        
        redDot = (ImageView) findViewById(R.id.red_image);
        
        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        contentView = (TextView) findViewById(R.id.tv_content);
        
        setOnClickListener(this);
    }

    private void bindNotice() {
    	if(notice != null) {
    		// Only the exact string "0" counts as unread. Any other value, including null, hides
    		// the dot.
    		if("0".equals(notice.isRead)) {
    			redDot.setVisibility(View.VISIBLE);
    		} else {
    			redDot.setVisibility(View.GONE);
    		}
    		
    		// An empty icon URL skips loading, so a reused row can keep the previous image.
    		if(!TextUtils.isEmpty(notice.icon)) {
    			HiGirl.getInstance().getImageWrapper().displayImage(notice.icon, iconView, ImageOptions.defaultOptions);
    		}
    		
    		if(!TextUtils.isEmpty(notice.title)) {
    			titleView.setText(notice.title);
    		}

    		if(!TextUtils.isEmpty(notice.cTime)) {
    			timeView.setText(CommonUtils.formatMonthDay(notice.cTime));
    		}

    		if(!TextUtils.isEmpty(notice.content)) {
    			contentView.setText(notice.content);
    		}
    	}
    }

	@Override
	public void onClick(View v) {
		if(notice != null) {
			listener.onNoticeClick(notice);
			// The context is cast to Activity, so this row must be created with an Activity
			// context.
			context.startActivity(WebIntents.createIntent((Activity)context, notice.url));
			
			ChatNoticeHelper.markAsRead((Activity)context, notice.nId);
		}
	}
    
    public void setData(NoticeItem notice) {
		this.notice = notice;
		bindNotice();
	}
	
	public interface OnNoticeClickListener {
		public void onNoticeClick(NoticeItem noticeItem);
	}
}

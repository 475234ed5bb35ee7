/*
 * Maps the JSON reply of the group notice requests by the names given in JsonField. It holds a
 * code, which the activity treats as success when 0, a message shown in toasts, and a data object
 * holding the notice list.
 */
package com.valnorix.higirl.ui.my_message.group_chat.group_notice;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class NoticeResponse {
	@JsonField(name = "code")
	public int code;

	@JsonField(name = "data")
	public NoticeList data;

	@JsonField(name = "message")
	public String message;

	public static class NoticeList {
		@JsonField(name = "list")
		public List<NoticeItem> notices;
	}

	public static class NoticeItem {
		@JsonField(name = "content")
		public String content;
		@JsonField(name = "content_id")
		public String contentId;
		@JsonField(name = "type")
		public String type;
		@JsonField(name = "start_time")
		public String startTime;
		@JsonField(name = "end_time")
		public String endTime;
	}
}

/*
 * Holds a guild's profile, members and list-ordering values. isMine checks the creator against the
 * account held by the HiGirl singleton, toJson writes a subset of fields as a JSON string, and
 * compareTo sorts guilds by TextType and then message count. getOtherGuild makes entries that
 * carry only a label for mixed lists.
 */
package com.valnorix.higirl.background.model.chat;

import android.text.TextUtils;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Guild implements Serializable, Comparable<Guild> {
	public static final int TYPE_TEXT = 0;

	private static final long serialVersionUID = -2164716197736984075L;

	/**
	 * 公会id
	 */
	public String id;
	/**
	 * 聊天室jid
	 */
	public String jid;
	/**
	 * 公会名
	 */
	public String name;

	/**
	 * 公会描述
	 */
	public String description;
	/**
	 * 公会背景
	 */
	public String background;
	/**
	 * 公会分类
	 */
	public String cat_id;

	/**
	 * 公会成员数
	 */
	public String member_num;
	/**
	 * 公会头像
	 */
	public String avatar;
	/**
	 * 公会类型
	 */
	public String type;
	/**
	 * 公会级别
	 */
	public String level;

	/**
	 * 最新一条消息的内容
	 */
	public String msg_now;

	/**
	 * 是否加入
	 */
	public int is_join;

	/**
	 * 所属APP信息
	 */
	public App app;

	public String room_id;

	/**
	 * 排序方式：自动
	 */
	public String display_sort_auto;

	/**
	 * 人工排序字段
	 */
	public String display_sort_manual;

	/**
	 * 私有判断字段
	 */
	public String flag_private;

	/**
	 * 创建用户Id
	 */
	public String creator_id;

	/**
	 * 创建用户头像
	 */
	public String creator_avatar;

	/**
	 * 创建用户昵称
	 */
	public String creator_name;

	/**
	 * 公会状态
	 */
	public String status;

	/**
	 * 成员列表
	 */
	public ArrayList<Profile> members;

	/**
	 * 创建时间
	 */
	public String create_time;

	/**
	 * 更新时间
	 */
	public String update_time;

	/**
	 * 判断当前用户是否是公会的创建者
	 */
	public boolean isMine() {
		// Depends on HiGirl holding the current account. It returns false when creator_id is empty
		// or no account is present.
		Account account = HiGirl.getInstance().getAccount();
		if (!TextUtils.isEmpty(this.creator_id) && account != null) {
			return this.creator_id.equals(account.account_id);
		}
		return false;
	}

	/**
	 * Row kind used as the first sort key; real guilds default to 1, so getOtherGuild entries with
	 * a smaller type sort ahead of them.
	 */
	public int TextType = 1;

	public static Guild getOtherGuild(int type, String text) {
		Guild other = new Guild();
		other.TextType = type;
		other.name = text;

		return other;
	}

	/**
	 * The jid field goes out under the key "xmpp_chatroom", and "game" holds App.toString() text,
	 * not nested JSON. app must be non-null: a NullPointerException here is not caught, since only
	 * JSONException is. Fields such as members, room_id and creator details are not written.
	 */
	public String toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", id);
			jo.put("xmpp_chatroom", jid);
			jo.put("name", name);
			jo.put("description", description);
			jo.put("cat_id", cat_id);
			jo.put("member_num", member_num);
			jo.put("avatar", avatar);
			jo.put("type", type);
			jo.put("level", level);
			jo.put("game", app.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo.toString();
	}

	/**
	 * Second sort key in compareTo; a higher count sorts first.
	 */
	public int msgcount;

	/**
	 * Same rule as App.compareTo: for example, TextType 0 comes before 1, and within TextType 1 a
	 * msgcount of 7 comes before 3.
	 */
	@Override
	public int compareTo(Guild another) {
		if (this.TextType > another.TextType) {
			return 1;
		} else if (this.TextType < another.TextType) {
			return -1;
		} else {
			if (this.msgcount > another.msgcount) {
				return -1;
			} else if (this.msgcount < another.msgcount) {
				return 1;
			} else if (this.msgcount == another.msgcount) {
				return 0;
			}
		}

		return 0;
	}
}

package com.valnorix.higirl.background.model.chat;

import java.io.Serializable;

/**
 * 用户资料模型
 */
public class Profile implements Serializable {
	// 账号ID
	public String account_id;

	// 聊天ID
	public String mls_account_id;

	// 昵称
	public String nickname;

	// 内容
	public String content;

	// VIP等级
	public int vipLevel;

	// 用户头像
	public String avatar_url;
}

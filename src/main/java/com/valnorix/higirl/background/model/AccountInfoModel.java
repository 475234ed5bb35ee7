/*
 * Maps an account response of code, message and a data section to fields; each JsonField value
 * names the JSON key a field is read from. Account.setAccountInfo copies the token from Data and
 * the profile values from AccountInfo into the shared account.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.buyergroup.GroupInfoModel;

import java.util.List;

public class AccountInfoModel {
	@JsonField(value = "data")
	public Data data;

	@JsonField(value = "code")
	public int code;

	@JsonField(value = "message")
	public String message;

	/**
	 * Non-static inner class, so an instance is tied to an enclosing AccountInfoModel. Only token
	 * and account_info are read by Account.setAccountInfo.
	 */
	public class Data 
	{
		@JsonField(value = "account_id")
		public String account_id;

		@JsonField(value = "account_info")
		public AccountInfo account_info;

		@JsonField(value = "passwd")
		public String passwd;

		@JsonField(value = "token")
		public String token;
		
		@JsonField(value = "jid")
		public String jid;
		
		@JsonField(value = "server")
		public String server;
		
		@JsonField(value = "groupList")
		public List<GroupInfoModel> groupList;

	}
	
	
	/**
	 * Profile fields that Account.setAccountInfo copies one by one into the account.
	 */
	public class AccountInfo{
		@JsonField(value = "account_id")
		public String account_id;
		
		/**
		 * The JSON key nick_name feeds Account.nickname.
		 */
		@JsonField(value = "nick_name")
		public String nick_name;
		
		@JsonField(value = "avatar")
		public String avatar;
		
		@JsonField(value = "account_mobile")
		public String account_mobile;
		
		@JsonField(value = "account_status")
		public String account_status;
		
		@JsonField(value = "shop_video")
		public String shop_video;
		
		@JsonField(value = "shop_id")
		public String shop_id;

		@JsonField(value = "country_name")
		public String country_name;

		@JsonField(value = "city_name")
		public String city_name;

		@JsonField(value = "shop_desc")
		public String shop_desc;

		@JsonField(value = "bankcard")
		public String bankcard;

		@JsonField(value = "shop_weixin")
		public String shop_weixin;
	}
	

}

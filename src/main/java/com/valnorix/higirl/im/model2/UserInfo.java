/*
 * Maps a cached user profile to the ORMLite user table, keyed by accountId, with nickname, avatar
 * URL, VIP level, shop and group ids and a cache timestamp.
 */
package com.valnorix.higirl.im.model2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user")
public class UserInfo extends BaseRecord {

    /**
     * As the id column, accountId is the primary key, and the rowId inherited from BaseRecord is
     * stored as a plain column.
     */
    @DatabaseField(columnName = "accountId", id = true, index = true)
    public String accountId;
    @DatabaseField(columnName = "nickName")
    public String nickName;
    @DatabaseField(columnName = "avatar")
    public String avatarUrl;
    @DatabaseField(columnName = "vipLevel")
    public int vipLevel;
    @DatabaseField(columnName = "shopId")
    public String shopId;
    @DatabaseField(columnName = "higoGroupId")
    public String higoGroupId;
    @DatabaseField(columnName = "uid")
    public String uid;
    @DatabaseField(columnName = "imGroupId")
    public String imGroupId;
    /**
     * When the entry was fetched from the server (ms); UserInfoCache refetches older ones.
     */
    @DatabaseField(columnName = "cachedTime")
    public long cachedTime;
}

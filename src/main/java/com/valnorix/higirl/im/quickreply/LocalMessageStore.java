/*
 * Keeps one text draft per friend in the draft table of the current account's database. The text
 * is held in the message's extras field under the id "local_" plus the friend id, so each save for
 * the same friend replaces the previous draft. Both methods reach the table through
 * IMManager.getDatabase inside their try blocks. Without an open database, saving does nothing and
 * reading returns an empty string.
 */
package com.valnorix.higirl.im.quickreply;

import com.j256.ormlite.dao.Dao;
import com.valnorix.higirl.im.model2.PrivateMessage;

public class LocalMessageStore {

    private static LocalMessageStore instance;

    public static LocalMessageStore getInstance() {
        if (instance == null) {
            instance = new LocalMessageStore();
        }
        return instance;
    }

    /**
     * createOrUpdate with the fixed per-friend message id means at most one draft row per friend,
     * and the newest call wins.
     */
    public void saveLocalMessage(String friendId, String friendName) {
        PrivateMessage message = new PrivateMessage();
        try {
            message.messageId = "local_" + friendId;
            message.targetId = friendId;
            message.extras = friendName;
            message.messageType = PrivateMessage.MessageType.TEXT;
            getDao().createOrUpdate(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the extras of the first row whose targetId matches. Returns "" when there is no row,
     * or when the query or the database lookup throws.
     */
    public String getMessageText(String friendId) {
        try {
            PrivateMessage privateMessage = getDao()
                    .queryBuilder().where().eq("targetId", friendId).queryForFirst();
            if (privateMessage != null) {
                return privateMessage.extras;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private Dao<PrivateMessage, String> getDao() {
        return IMManager.getInstance().getDatabase().getDraftDao();
    }

}

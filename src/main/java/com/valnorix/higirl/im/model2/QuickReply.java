/*
 * Maps one quick reply text to the ORMLite table quick_reply, keyed by replyId, with a stored sort
 * order; updateTime is not persisted.
 */
package com.valnorix.higirl.im.model2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "quick_reply")
public class QuickReply implements Comparable {

    @DatabaseField(columnName = "replyId", id = true, index = true)
    public String replyId;
    @DatabaseField(columnName = "order")
    public int sortOrder;
    @DatabaseField(columnName = "content")
    public String content;

    public long updateTime;

    @Override
    public int compareTo(Object o) {
        return compareByOrder((QuickReply) o);
    }

    /**
     * Sorts ascending by sortOrder: 2 against 5 gives -3.
     */
    public int compareByOrder(QuickReply another) {
        return sortOrder - another.sortOrder;
    }
}

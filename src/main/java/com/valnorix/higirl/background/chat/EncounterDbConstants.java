/*
 * Names the database table and the columns for stored encounter records. updateEncounter is the
 * entry point that takes an Encounter together with its Account.
 */
package com.valnorix.higirl.background.chat;

import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.chat.Encounter;

public class EncounterDbConstants {
    public static String tableName = "table_encounter";
    public static String cloIdColumn = "clo_id";

    /**
     * Data columns in storage order; cloIdColumn is kept apart from this list.
     */
    private static final String[] columns = new String[]{
            "chat_avatar",
            "chat_name",
            "create_at",
            "chat_id",
            "higo_group_id",
            "friend_higo_id",
            "content",
            "msg_type",
            "type",
            "from_id"
    };

    public static void updateEncounter(Encounter encounter, Account account) {

    }
}

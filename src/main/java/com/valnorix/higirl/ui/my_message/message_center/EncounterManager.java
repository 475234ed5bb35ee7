/*
 * Keeps one process-wide, ordered list of chat encounters that all callers share through static
 * methods. addEncounter either merges an incoming encounter into the stored one with the same
 * msg_type ("1" or "2") and chat_id, or appends it. It then reorders the whole list and sends
 * ActivityMessageCenter.refreshDataAction through LocalBroadcastManager. clear empties the list
 * and sends the same broadcast. The order depends on accountId, filled lazily from GroupInfoCache,
 * and on excludedSenderId, which callers set directly.
 */
package com.valnorix.higirl.ui.my_message.message_center;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.ui.account.GroupInfoCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class EncounterManager {
    private static List<Encounter> encounters;

    static  {
        encounters = new ArrayList<>();
    }

    public static String accountId = "";

    /**
     * organize pins encounters whose from_id equals this value. With the default empty string,
     * only encounters with an empty from_id match.
     */
    public static String excludedSenderId = "";

    public static void clear(){
        encounters.clear();
        LocalBroadcastManager.getInstance(HiGirl.getInstance()).sendBroadcast(new Intent(ActivityMessageCenter.refreshDataAction));
    }

	public static void addEncounter(Encounter encounter,boolean notify){
		try{
			// Loaded only while accountId is empty, so the first non-empty id read from
			// GroupInfoCache is kept until something resets the field.
			if(TextUtils.isEmpty(accountId) == true){
				if(GroupInfoCache.loadGroupInfo() != null && GroupInfoCache.loadGroupInfo().data != null && !TextUtils.isEmpty(GroupInfoCache.loadGroupInfo().data.id))
					accountId = GroupInfoCache.loadGroupInfo().data.id;
			}
			Encounter en = findEncounter(encounter);
			if (en == null)
				encounters.add(encounter);
			else
				mergeEncounter(en, encounter,notify);
			organize();
			LocalBroadcastManager.getInstance(HiGirl.getInstance()).sendBroadcast(new Intent(ActivityMessageCenter.refreshDataAction));
		}catch(Exception e){
			// Exceptions are printed, not rethrown. One thrown in findEncounter, such as equals
			// called on a null chat_id of a stored encounter, skips organize and the broadcast.
			e.printStackTrace();
		}
	}

    /**
     * The final order is: the self-chat (type "1" whose chat_id is accountId), then the pinned
     * encounter from excludedSenderId, then all the rest newest first by create_at. Both pinned
     * entries get ishigospeciel set, as does every type "1" entry. The self-chat is taken out with
     * continue, so it is never also tested against excludedSenderId.
     */
    private static void organize() {
        Encounter higirs = null;
        if (encounters.size() > 0) {
            Encounter filterHiGoSelf = null;
            for (Iterator<Encounter> iterator = encounters.iterator(); iterator.hasNext(); ) {
                Encounter encounter = iterator.next();
                if ("1".equals(encounter.msg_type) && accountId.equals(encounter.chat_id)) {
                    filterHiGoSelf = encounter;
                    iterator.remove();
                    continue;
                }
                if ("1".equals(encounter.msg_type)) {
                    encounter.ishigospeciel = true;
                }
                // Each encounter from excludedSenderId is removed before sorting. If several
                // match, only the last one seen is put back, and the others stay removed.
                if (excludedSenderId.equals(encounter.from_id)) {
                    iterator.remove();
                    higirs = encounter;
                }
            }
            Collections.sort(encounters,new Comparator(){
            	@Override
				public int compare(Object lhs, Object rhs) {
					return compareByCreateTime((Encounter)lhs,(Encounter)rhs);
				}
            	
				public int compareByCreateTime(Encounter one,Encounter another){
					// Sorts by descending create_at, so 100, 300, 200 becomes 300, 200, 100. It
					// never returns 0; ties compare as 1.
					return one.create_at>another.create_at?-1:1;
				}
            });
            if (higirs != null) {
            	higirs.ishigospeciel = true;
				encounters.add(0, higirs);
            }
            if (filterHiGoSelf != null) {
            	filterHiGoSelf.ishigospeciel = true;
				encounters.add( 0,filterHiGoSelf);
            }

        }
    }

    // notify为true时保留已有的头像、昵称和内容
    private static void mergeEncounter(Encounter preEncounter, Encounter lastEncounter,boolean notify) {
        // Whatever notify is, create_at, chat_id, msg_type, type and from_id take the newer value
        // when it is non-empty or non-zero. With notify false, the newer avatar, name and content
        // also win. A blank newer value never clears an older one.
        if (!TextUtils.isEmpty(lastEncounter.chat_avatar) && (notify == false || TextUtils.isEmpty(preEncounter.chat_avatar)))
			preEncounter.chat_avatar = lastEncounter.chat_avatar;
        if (!TextUtils.isEmpty(lastEncounter.chat_name) && (notify == false || TextUtils.isEmpty(preEncounter.chat_name)))
			preEncounter.chat_name = lastEncounter.chat_name;
        if (lastEncounter.create_at != 0)
            preEncounter.create_at = lastEncounter.create_at;
        if (!TextUtils.isEmpty(lastEncounter.chat_id))
            preEncounter.chat_id = lastEncounter.chat_id;
        if (!TextUtils.isEmpty(lastEncounter.content) && (notify == false || TextUtils.isEmpty(preEncounter.content)))
			preEncounter.content = lastEncounter.content;
        if (!TextUtils.isEmpty(lastEncounter.msg_type))
            preEncounter.msg_type = lastEncounter.msg_type;
        if (!TextUtils.isEmpty(lastEncounter.type))
            preEncounter.type = lastEncounter.type;
        if (!TextUtils.isEmpty(lastEncounter.from_id))
            preEncounter.from_id = lastEncounter.from_id;
    }


    private static Encounter findEncounter(Encounter encounter) {
        for (Encounter en : encounters) {
            // Only stored encounters of msg_type "1" or "2" can match, and both branches apply the
            // same test. A stored encounter of any other type is never merged, so a repeat of it
            // is appended.
            if ("1".equals(en.msg_type)) {
                if (en.msg_type.equals(encounter.msg_type) && en.chat_id.equals(encounter.chat_id))
                    return en;
            } else if ("2".equals(en.msg_type)) {
                if (en.msg_type.equals(encounter.msg_type) && en.chat_id.equals(encounter.chat_id))
                    return en;
            }
        }
        return null;
    }
	
}

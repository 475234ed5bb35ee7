/*
 * Copies the given conversations into its own list and, for each row, turns one into an Encounter
 * that a MessageItemView shows. Rows are plain MessageItemViews, reused when the list offers one
 * back. Each bind installs a fresh action listener tied to that row's position and session. A row
 * tap is sent back through the hosting list's performItemClick, so the screen's item click
 * listener handles it; a trash tap goes to SessionManager.removeSession.
 */
package com.valnorix.higirl.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.im.model2.Conversation;
import com.valnorix.higirl.im.quickreply.SessionManager;
import com.valnorix.higirl.ui.my_message.message_center.MessageItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list of the message center. Each session is shown in a MessageItemView: the
 * life-circle entry with its own icon, the pinned group with the group icon, the others with their
 * unread badge. Swiping a row open and tapping its trash removes the session.
 */
public class SessionListAdapter extends BaseAdapter {

    private Context context;
    private List<Conversation> sessions = new ArrayList<Conversation>();

    public SessionListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows a copy of the given sessions, in their order.
     */
    public void setSessions(List<Conversation> sessions) {
        this.sessions.clear();
        if (sessions != null) {
            this.sessions.addAll(sessions);
        }
        notifyDataSetChanged();
    }

    /**
     * The session at this adapter position, or null outside the list (e.g. a header row).
     */
    public Conversation getSession(int position) {
        // Returns null instead of throwing, so getItem also gives null for a bad position.
        if (position < 0 || position >= sessions.size()) {
            return null;
        }
        return sessions.get(position);
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return getSession(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so a session gets a new id when it moves in the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final MessageItemView itemView;
        // A recycled view of any other class is dropped and a new row is made.
        if (convertView instanceof MessageItemView) {
            itemView = (MessageItemView) convertView;
        } else {
            itemView = new MessageItemView(context, null);
        }
        final Conversation session = sessions.get(position);
        itemView.setEncounter(toEncounter(session));
        // Replaced on every bind, so a recycled row calls back with its current session and
        // position.
        itemView.setListener(new MessageItemView.ItemActionListener() {
            @Override
            public void onItemClick(Encounter encounter) {
                // The row takes the click itself; it is passed on to the list's item click
                // listener, with the list position that counts the header rows.
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    // For example, with one header row, adapter position 0 becomes list position
                    // 1.
                    int listPosition = position;
                    if (list instanceof android.widget.ListView) {
                        listPosition += ((android.widget.ListView) list).getHeaderViewsCount();
                    }
                    // The id passed is the adapter position, without the header offset.
                    list.performItemClick(itemView, listPosition, getItemId(position));
                }
            }

            @Override
            public void onTrashClick(Encounter encounter) {
                SessionManager.getInstance().removeSession(session.sessionId);
            }

            @Override
            public void onItemLongClick(View view, Encounter encounter) {
            }
        });
        return itemView;
    }

    /**
     * The row model MessageItemView shows. msg_type "1" marks the pinned group row; create_at is
     * in seconds.
     */
    private Encounter toEncounter(Conversation session) {
        Encounter encounter = new Encounter();
        // The session whose id equals SessionManager.maxKey gets chat id "life_entry"; every other
        // session keeps its own id.
        encounter.chat_id = SessionManager.maxKey.equals(session.sessionId) ? "life_entry" : session.sessionId;
        encounter.chat_avatar = session.avatar;
        encounter.chat_name = session.title;
        encounter.content = session.lastMessage;
        // Converts milliseconds to whole seconds, truncated: 5,999 becomes 5.
        encounter.create_at = session.lastTime / 1000;
        // Every session that is not pinned gets "2".
        encounter.msg_type = session.pinned ? "1" : "2";
        encounter.unReadCount = session.unreadCount;
        encounter.vipLevel = session.type;
        // True for both pinned and muted sessions.
        encounter.ishigospeciel = session.pinned || session.muted;
        return encounter;
    }
}

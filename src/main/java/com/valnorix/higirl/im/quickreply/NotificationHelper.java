/*
 * Posts system notifications for new chat messages and unread counts, and mirrors notification
 * settings with the server through syncSettings and the two upload methods. Each private or group
 * chat gets a stable notification id from its own counter, so later messages replace that chat's
 * notification instead of piling up. A message is shown only if isNotificationAllowed passes, the
 * global switch and quiet hours, and then a per-chat check against the muted flag and the chat
 * currently open. setActivePrivateChat, setActiveGroupChat and setMuted update that per-chat state
 * and cancel notifications that no longer apply.
 */
package com.valnorix.higirl.im.quickreply;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.im.FreeGroupManager;
import com.valnorix.higirl.im.convert.MessageConverter;
import com.valnorix.higirl.im.model.NoDisturbResponse;
import com.valnorix.higirl.im.model2.Conversation;
import com.valnorix.higirl.im.model2.PrivateMessage;
import com.valnorix.higirl.im.model2.UserInfo;
import com.valnorix.higirl.im.preference.ImPreferences;
import com.valnorix.higirl.ui.my_message.group_chat.ActivityGroupChat;
import com.valnorix.higirl.ui.my_message.message_center.ActivityMessageCenter;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromList;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityPrivateBaseChat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 系统层面的消息推送Helper
 */
public class NotificationHelper {
    private static NotificationHelper instance;

    private NotificationManager notificationManager = (NotificationManager) HiGirl.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

    // private chat id counter
    private Map<String, Integer> privateNotificationIds = new HashMap<String, Integer>();
    /**
     * Private chat ids start at 10000 and group ids at 100000, so the two ranges cannot collide
     * until 90000 private chats have been seen. The fixed unread-summary id 9000 lies below both
     * ranges.
     */
    private AtomicInteger privateIdCounter = new AtomicInteger(10000);

    // group chat id counter
    private Map<String, Integer> groupNotificationIds = new HashMap<String, Integer>();
    private AtomicInteger groupIdCounter = new AtomicInteger(100000);

    /**
     * When true, all group notifications are suppressed and existing ones are cancelled; private
     * chats are not affected.
     */
    private boolean muted = false;

    /**
     * "0" means no chat is open; the id of an open chat suppresses notifications for that chat
     * only.
     */
    private String activePrivateUserId = "0";
    private String activeGroupId = "0";

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }


    /**
     * Pulls the server copy of the notification and quiet-hours settings into ImPreferences.
     * Errors are ignored, so local settings stay as they were.
     */
    public void syncSettings() {
        RequestHelper.get(null, null, "im/settings", new ApiCallback<NoDisturbResponse>() {
            @Override
            public void onComplete(NoDisturbResponse o) {
                applySettings(o);
            }

            @Override
            public void onException(ApiException e) {

            }

            public void applySettings(NoDisturbResponse response) {
                // A missing section leaves that group of preferences unchanged; within a section,
                // only the value 1 counts as on.
                if (response == null || response.data == null) return;

                ImPreferences prefs = ImPreferences.getInstance();
                if (response.data.messageTip != null) {
                    //收消息提示
                    prefs.setMessageNoticeEnabled(response.data.messageTip.switchOn == 1);
                    prefs.setMessageNoticeSoundEnabled(response.data.messageTip.sound == 1);
                    prefs.setMessageNoticeVibrateEnabled(response.data.messageTip.vibrate == 1);
                }
                if (response.data.noDisturb != null) {
                    //勿扰模式
                    prefs.setNightModeEnabled(response.data.noDisturb.switchOn == 1);
                    prefs.setNightModeStartTime(response.data.noDisturb.beginTime);
                    prefs.setNightModeEndTime(response.data.noDisturb.endTime);
                }
            }
        });
    }

    public void uploadMessageTipSettings() {
        ImPreferences prefs = ImPreferences.getInstance();
        List<NameValuePair> params = new ArrayList<>();
        // Booleans are sent as "1" or "0", matching how syncSettings reads them back.
        params.add(new BasicNameValuePair("switch", prefs.isMessageNoticeEnabled() ? "1" : "0"));
        params.add(new BasicNameValuePair("sound", prefs.isMessageNoticeSoundEnabled() ? "1" : "0"));
        params.add(new BasicNameValuePair("vibrate", prefs.isMessageNoticeVibrateEnabled() ? "1" : "0"));
        RequestHelper.get(null, params, "im/open_messagetip_setting", null);
    }

    public void uploadNoDisturbSettings() {
        ImPreferences prefs = ImPreferences.getInstance();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("switch", prefs.isNightModeEnabled() ? "1" : "0"));
        params.add(new BasicNameValuePair("begin_time", prefs.getNightModeStartTime()));
        params.add(new BasicNameValuePair("end_time", prefs.getNightModeEndTime()));
        // The device time zone id goes with the times, since the begin and end times are stored as
        // bare HH:mm strings.
        params.add(new BasicNameValuePair("time_zone", TimeZone.getDefault().getID()));
        RequestHelper.get(null, params, "im/open_nodisturb_setting", null);
    }


    /**
     * Unmuting does not bring back notifications that were cancelled, and private chat
     * notifications are left untouched.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (muted) {
            for (int id : groupNotificationIds.values()) {
                notificationManager.cancel(id);
            }
        }
    }

    /**
     * Opening a chat cancels its existing notification, if an id was ever assigned. Closing sets
     * the active id back to "0" whatever userId is passed.
     */
    public void setActivePrivateChat(String userId, boolean active) {
        activePrivateUserId = active ? userId : "0";
        if (active) {
            Integer id = privateNotificationIds.get(userId);
            if (id != null) {
                notificationManager.cancel(id);
            }
        }
    }

    public void setActiveGroupChat(String groupId, boolean active) {
        activeGroupId = active ? groupId : "0";
        if (active) {
            Integer id = groupNotificationIds.get(groupId);
            if (id != null) {
                notificationManager.cancel(id);
            }
        }
    }

    /**
     * Only the mute and active-chat state is reset; the assigned notification ids and counters are
     * kept.
     */
    public void resetState() {
        muted = false;
        activePrivateUserId = "0";
        activeGroupId = "0";
    }

    public void notifyNewMessage(final PrivateMessage message) {

        // The global switch and quiet hours are checked before the user lookup, so no lookup
        // happens while notifications are off.
        if (!isNotificationAllowed())
            return;

        // The sender's user info is resolved from message.body before anything is shown; the
        // notification is built inside onSuccess, so nothing appears if the lookup never succeeds.
        UserInfoCache.getInstance().getUserInfo(null, message.body,
                new ResultCallback2<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo user) {
                        // pendingRetry selects the group path, which is keyed by localFilePath as
                        // the group id; otherwise message.body is used as the user id.
                        if (message.pendingRetry) {
                            // 群消息
                            if (!shouldNotifyPrivate(message.localFilePath)) {
                                return;
                            }

                            // Falls back to a generic title when no session exists for that group
                            // id. The body is prefixed with the sender's nickname, since a group
                            // notification collects several senders.
                            Conversation session = SessionManager.getInstance().get(message.localFilePath);
                            String title = session == null ? "新的群消息" : session.title;
                            String content = user.nickName + ":" + MessageConverter.toPreviewText(message);
                            // getNotificationId uses the same pendingRetry branch, so the id comes
                            // from the group map here and from the private map in the other
                            // branch.
                            int id = getNotificationId(message);

                            Context context = HiGirl.getInstance();
                            Intent intent = new Intent(context, ActivityGroupChat.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("group_id", message.localFilePath);
                            //此处的from_push_intent是定义的一个key，值给一个string即可。
                            intent.putExtra("from_push_intent", "push_intent");

                            showChatNotification(title, content, id, intent);
                        } else {
                            if (!shouldNotifyGroup(message.body)) {
                                return;
                            }

                            String title = user.nickName;
                            String content = MessageConverter.toPreviewText(message);
                            int id = getNotificationId(message);

                            Context context = HiGirl.getInstance();
                            Intent intent = new Intent(context, ActivityChatFromList.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra(ActivityPrivateBaseChat.friendIdKey, message.body);
                            intent.putExtra("enter_style", "enter_with_mls_user_id");
                            //此处的from_push_intent是定义的一个key，值给一个string即可。
                            intent.putExtra("from_push_intent", "push_intent");

                            showChatNotification(title, content, id, intent);
                        }
                    }
                }
        );
    }

    public void notifyUnreadCount(int unreadCount) {
        if (isNotificationAllowed()) {
            String title = "新消息提醒";
            String content = "您有" + unreadCount + "未读消息，点击查看";
            // The fixed id 9000 means each unread-count notification replaces the previous one
            // rather than adding a new one.
            int id = 9000;

            Context context = HiGirl.getInstance();
            Intent intent = new Intent(context, ActivityMessageCenter.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            showChatNotification(title, content, id, intent);
        }
    }

    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");


    /**
     * Returns false when message notices are off. Otherwise it also returns false during quiet
     * hours, when night mode is on. The times are compared as strings, which orders them correctly
     * only for zero-padded HH:mm values like the ones timeFormat produces.
     */
    private boolean isNotificationAllowed() {
        ImPreferences prefs = ImPreferences.getInstance();
        if (prefs.isMessageNoticeEnabled()) {
            if (prefs.isNightModeEnabled()) {
                String fromTime = prefs.getNightModeStartTime();
                String toTime = prefs.getNightModeEndTime();
                String currentTime = timeFormat.format(new Date());
                // A start later than the end means the quiet period wraps past midnight. For 22:00
                // to 07:00, both 23:30 (≥ 22:00) and 06:10 (≤ 07:00) are blocked, while 12:00
                // passes. With 13:00 to 15:00 only times between them, both ends included, are
                // blocked.
                if (fromTime.compareTo(toTime) > 0) {
                    //勿扰消息跨天勿扰，在fromTime和toTime之间有消息到来不弹通知
                    if (currentTime.compareTo(fromTime) >= 0 || currentTime.compareTo(toTime) <= 0) {
                        return false;
                    }
                } else {
                    //勿扰消息不跨天勿扰，在fromTime和toTime之间有消息到来不弹通知
                    if (currentTime.compareTo(toTime) <= 0 && currentTime.compareTo(fromTime) >= 0) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Used on the group path: it blocks groups that FreeGroupManager reports as free, everything
     * while muted, and the group currently open.
     */
    private boolean shouldNotifyPrivate(String groupId) {
        return !FreeGroupManager.isFree(groupId) && !muted && !activeGroupId.equals(groupId);
    }

    /**
     * Used on the private path: it blocks everything while muted and the chat with the user
     * currently open.
     */
    private boolean shouldNotifyGroup(String userId) {
        return !muted && !activePrivateUserId.equals(userId);
    }

    private int getNotificationId(PrivateMessage message) {
        if (message.pendingRetry) {
            return resolveNotificationId(groupNotificationIds, message.localFilePath, groupIdCounter);
        } else {
            return resolveNotificationId(privateNotificationIds, message.body, privateIdCounter);
        }
    }

    /**
     * Assigns a new id on first sight of a key and reuses it afterwards. For example, the first
     * two private chats get 10000 and 10001, and a later message from the first chat again gets
     * 10000.
     */
    private int resolveNotificationId(Map<String, Integer> maps, String id, AtomicInteger idCounter) {
        Integer nid = maps.get(id);
        if (nid == null) {
            nid = idCounter.getAndIncrement();
            maps.put(id, nid);
        }
        return nid;
    }

    private void showChatNotification(String title, String content, int id, Intent intent) {
        postNotification(
                HiGirl.getInstance(),
                title, content,
                id,
                ImPreferences.getInstance().isMessageNoticeSoundEnabled(),
                ImPreferences.getInstance().isMessageNoticeVibrateEnabled(),
                intent);
    }

    /**
     * 弹一个系统级通知，点击后跳转
     *
     * @param notificationId 通知id
     * @param intent         点击后跳转的 Intent
     */
    public void postNotification(Context context, String title, String content,
                                 int notificationId, boolean soundEnabled, boolean vibrateEnabled,
                                 Intent intent) {

        // Using the notification id as the request code gives each chat its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras when the same chat posts again.
        PendingIntent pending = PendingIntent.getActivity(context,
                notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager im = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pending);
        // Lights are always on; sound and vibration are added only when their preference is
        // enabled, giving four combinations.
        if (soundEnabled && vibrateEnabled) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else if (soundEnabled) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
        } else if (vibrateEnabled) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        } else {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        // Posting with an id already shown replaces that notification, which is what keeps one
        // notification per chat.
        im.notify(notificationId, builder.getNotification());
    }
}

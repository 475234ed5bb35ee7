/*
 * Receives instant-messaging callbacks as one shared listener and turns them into app reactions. A
 * kickout clears the stored account and free groups, and when login is required it shows one
 * conflict dialog at a time, tracked by dialogShowing; the dialog's confirm action opens the login
 * screen. Sync, send-sync and unread batches are converted to PrivateMessage lists and posted on
 * the default EventBus as ChatMessageEvent. Unread batches also raise notifications and unread
 * events. A comment system message is parsed from JSON and handed to the quick-reply
 * SessionManager.
 */
package com.valnorix.higirl.background.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.valnorix.json.JsonParser;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.im.FreeGroupManager;
import com.valnorix.higirl.im.ImManager;
import com.valnorix.higirl.im.convert.MessageConverter;
import com.valnorix.higirl.im.model2.PrivateMessage;
import com.valnorix.higirl.im.event.ChatMessageEvent;
import com.valnorix.higirl.im.event.UnreadEventType;
import com.valnorix.higirl.im.listener.IMListenerAdapter;
import com.valnorix.higirl.im.model.ChatHistoryResponse;
import com.valnorix.higirl.im.model.ChatMessageListResponse;
import com.valnorix.higirl.im.model.ChatSyncResponse;
import com.valnorix.higirl.im.model.KickerResponse;
import com.valnorix.higirl.im.model.life.MessageItem;
import com.valnorix.higirl.im.quickreply.NotificationHelper;
import com.valnorix.higirl.im.quickreply.SessionManager;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.ui.my_message.group_chat.ActivityGroupChat;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityPrivateBaseChat;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.views.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImEventHandler extends IMListenerAdapter {
    private static ImEventHandler instance;
    private String account;
    private String loginDevice;
    /**
     * Set when the kickout dialog is shown and cleared by either callback, so repeated kickouts
     * while it is open do not stack dialogs.
     */
    private boolean dialogShowing = false;
    private static Map<String, Integer> localIdBases = new HashMap<String, Integer>();
    public static int localIdBase = 10000;
    private static Map<String, Integer> retryCounts = new HashMap<String, Integer>();
    public static int localIdLimit = 1000000;
    /**
     * Parses comment system-message bodies in onSysMessage.
     */
    private JsonParser gson = new JsonParser();
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Created lazily; the second null check inside the class lock stops two threads that both saw
     * null from each building an instance.
     */
    public static ImEventHandler getInstance() {
        if (instance == null) {
            synchronized (ImEventHandler.class) {
                if (instance == null) {
                    instance = new ImEventHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void onKickout(KickerResponse resp, String dataJson) {
        if (HiGirl.getInstance().isLoginRequired()) {
            if (!dialogShowing) {
                final ConfirmDialog dialog = new ConfirmDialog(HiGirl.getInstance(), buildConflictMessage(resp.kickerUa), "", "重新登录");
                // The dialog is built on the application object rather than an Activity, so it is
                // given a system alert window type to appear outside any activity's window.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                        dialogShowing = false;
                        Activity activity = HiGirl.getInstance().getCurrentActivity();
                        if (activity instanceof ActivityGroupChat) {
                            activity.finish();
                        }
                        if (activity instanceof ActivityPrivateBaseChat) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        dialogShowing = false;
                        Activity activity = HiGirl.getInstance().getCurrentActivity();
                        if (activity instanceof ActivityGroupChat) {
                            activity.finish();
                        }
                        if (activity instanceof ActivityPrivateBaseChat) {
                            activity.finish();
                        }

                        // Started from the application object, which has no task of its own, so
                        // FLAG_ACTIVITY_NEW_TASK is required.
                        Intent intent = new Intent(HiGirl.getInstance().getApplicationContext(), ActivityLogin.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        HiGirl.getInstance().startActivity(intent);
                    }
                });
                dialog.show();
                dialog.setButtonsVisible(false);
                dialogShowing = true;
            }
        }
        // Runs on every kickout, whether or not a dialog was shown.
        HiGirl.getInstance().getAccount().clear();
        // On devices whose manufacturer reports Xiaomi, the login screen is opened directly and
        // the conflict text is also shown as a toast.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            Intent intent = new Intent(HiGirl.getInstance().getApplicationContext(), ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            HiGirl.getInstance().startActivity(intent);
            AppToast.showShortToast(buildConflictMessage(resp.kickerUa));
        }
        FreeGroupManager.clear();
    }

    /**
     * 即时通讯被踢出时，显示的消息内容
     */
    private String buildConflictMessage(String msgKickUa) {
        String result = null;
        parseDeviceInfo(msgKickUa);
        if (TextUtils.isEmpty("")) {
            result = "另一个设备正在登录此账号，请核对是否为本人操作。";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("另一台设备").append('[').append("").append(']').append("正在登录此账号，请核对是否为本人操作。");
            result = builder.toString();
        }
        return result;
    }

    private String parseDeviceInfo(String msgKickUa) {
        String result = "";
        String platformTag = null;
        String versionTag = null;

        if (!TextUtils.isEmpty(msgKickUa)) {
            try {
                // Group 1 captures the text after each opening parenthesis up to the next closing
                // one. Only the first non-empty capture is used, after which the loop breaks.
                Pattern subPat = Pattern.compile("\\(([^\\)]+)");
                Matcher matcher = subPat.matcher(msgKickUa);
                while (matcher.find()) {
                    String kickUa = matcher.group(1);
                    // android;4.0.8;OPPO R7tm;R7tm
                    if (!TextUtils.isEmpty(kickUa)) {
                        // A capture of android;4.0.8;OPPO R7tm;R7tm splits into four parts, so the
                        // output is R7tm,android 4.0.8. A capture of ios;5.1 gives ios 5.1. A
                        // capture with no semicolon makes args[1] throw, and the catch leaves the
                        // result empty.
                        String[] args = kickUa.split(";");

                        platformTag = args[0];
                        versionTag = args[1];

                        StringBuilder builderForOutput = new StringBuilder();
                        if ("android".equalsIgnoreCase(platformTag)) {
                            if (args.length == 4) {
                                if (!TextUtils.isEmpty(args[3])) {
                                    builderForOutput.append(args[3]).append(",");
                                }
                            }
                        }

                        builderForOutput.append(platformTag).append(" ").append(versionTag);
                        result = builderForOutput.toString();
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    @Override
    public void onReceiveSync(ChatMessageListResponse response, String dataJson) {
        // Messages flagged pendingRetry are skipped; the rest are posted in list order as
        // received-sync events.
        List<PrivateMessage> messages = MessageConverter.toChatMessages(response.data);
        for (PrivateMessage message : messages) {
            if (!message.pendingRetry) {
                EventBus.getDefault().post(new ChatMessageEvent(ChatMessageEvent.ChatEventKind.SYNC_RECEIVE_PRIVATE_MESSAGE, message));
            }
        }
    }

    @Override
    public void onSendSync(ChatSyncResponse response, String json) {

        // Uses the same pendingRetry filter as onReceiveSync, but posts sent-sync events.
        List<PrivateMessage> messages = MessageConverter.toChatMessages(response.data);
        for (PrivateMessage message : messages) {
            if (!message.pendingRetry) {
                EventBus.getDefault().post(new ChatMessageEvent(ChatMessageEvent.ChatEventKind.SYNC_SEND_PRIVATE_MESSAGE, message));
            }
        }
    }

    @Override
    public void onUnreadMessages(ChatHistoryResponse response, String dataJson) {
        // A null response, null data or an empty batch posts nothing.
        if (response != null && response.data != null && response.data.size() > 0) {
            // The user id is read once per batch and compared with each message below; a match
            // suppresses that message's unread event.
            String activeChattingTo = ImManager.getInstance().getUserId();
            List<PrivateMessage> messages = MessageConverter.toChatMessages(response.data);
            for (PrivateMessage message : messages) {
                // pendingRetry chooses the event kind: true posts a group message event and false
                // a private one. A notification is raised for every message either way.
                EventBus.getDefault().post(new ChatMessageEvent(message.pendingRetry ? ChatMessageEvent.ChatEventKind.RECEIVE_GROUP_MESSAGE : ChatMessageEvent.ChatEventKind.RECEIVE_PRIVATE_MESSAGE, message));

                NotificationHelper.getInstance().notifyNewMessage(message);
                // Group-kind messages are matched on localFilePath and private ones on body, each
                // against activeChattingTo; only a mismatch posts NEW_UNREAD_MESSAGE.
                if (message.pendingRetry) {
                    if (!message.localFilePath.equals(activeChattingTo)) {
                        EventBus.getDefault().post(UnreadEventType.NEW_UNREAD_MESSAGE);
                    }
                } else {
                    if (!message.body.equals(activeChattingTo)) {
                        EventBus.getDefault().post(UnreadEventType.NEW_UNREAD_MESSAGE);
                    }
                }
            }
        }
    }

    @Override
    public void onSysMessage(String type, String body) {
        // Any other type is ignored.
        if ("comment".equals(type)) {

            MessageItem item = gson.fromJson(body, MessageItem.class);

            if (item != null) {
                EventBus.getDefault().post(UnreadEventType.NEW_UNREAD_MESSAGE);
                // 1000L keeps the product in long arithmetic even if timestamp is an int, so
                // 1500000000 becomes 1500000000000 without overflow.
                SessionManager.getInstance().onReply(item.nickname, item.msg, item.timestamp * 1000L);
            }
        }
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLoginDevice(String loginDevice) {
        this.loginDevice = loginDevice;
    }
}

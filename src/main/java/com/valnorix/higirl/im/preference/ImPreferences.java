/*
 * Stores chat settings in the preferences file im: the life word limit, the unread count, the
 * notice, sound and vibrate switches, and night mode with its start and end times. One lazily
 * created instance serves all callers, and each getter has a fallback default.
 */
package com.valnorix.higirl.im.preference;

import com.valnorix.higirl.im.quickreply.IMManager;

public class ImPreferences extends SharedPrefs {
    private static ImPreferences instance;

    /**
     * The instance is created on the first call, and IMManager must already supply a context at
     * that point.
     */
    public static ImPreferences getInstance() {
        if (instance == null) {
            instance = new ImPreferences();
        }

        return instance;
    }

    private ImPreferences() {
        super("im", IMManager.getInstance().getContext());
    }

    public void setLifeMaxWordCount(int value) {
        // Zero or negative values fall back to 140, so setting 0 stores 140.
        if (value <= 0) {
            value = 140;
        }
        // This key spelling is what is stored on disk, and changing it loses saved values.
        setInt("life_max_word_cound", value);
    }

    public int getLifeMaxWordCount() {
        return getInt("life_max_word_cound", 140);
    }

    public void setUnreadCount(int unreadCount) {
        setInt("unread_count", unreadCount);
    }

    public int getUnreadCount() {
        return getInt("unread_count", 0);
    }

    /**
     * This writes the same key as setUnreadCount, so the two overwrite each other and
     * getUnreadCount returns whichever ran last.
     */
    public void setUnreadBadge(int number) {
        setInt("unread_count", number);
    }

    public void setMessageNoticeEnabled(boolean value) {
        setBoolean("message_notice_switch", value);
    }

    public boolean isMessageNoticeEnabled() {
        return getBoolean("message_notice_switch", true);
    }

    public boolean isMessageNoticeSoundEnabled() {
        return getBoolean("message_notice_sound_switch", true);
    }

    public void setMessageNoticeSoundEnabled(boolean value) {
        setBoolean("message_notice_sound_switch", value);
    }

    public boolean isMessageNoticeVibrateEnabled() {
        return getBoolean("message_notice_vibrate_switch", true);
    }

    public void setMessageNoticeVibrateEnabled(boolean value) {
        setBoolean("message_notice_vibrate_switch", value);
    }

    public void setNightModeEnabled(boolean value) {
        setBoolean("night_model_switch", value);
    }

    public boolean isNightModeEnabled() {
        return getBoolean("night_model_switch", true);
    }

    /**
     * Times are strings in HH:mm form, defaulting to 22:00 here and 07:00 for the end.
     */
    public String getNightModeStartTime() {
        return getString("night_model_start_time", "22:00");
    }

    public void setNightModeStartTime(String timeStr) {
        setString("night_model_start_time", timeStr);
    }

    public String getNightModeEndTime() {
        return getString("night_model_end_time", "07:00");
    }

    public void setNightModeEndTime(String timeStr) {
        setString("night_model_end_time", timeStr);
    }
}

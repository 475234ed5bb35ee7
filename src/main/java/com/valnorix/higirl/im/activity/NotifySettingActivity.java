/*
 * Lets the user change message-notification settings and night quiet hours. Each value is written
 * straight into the ImPreferences singleton as soon as a switch flips or a time is picked.
 * onCreate snapshots both setting groups as strings before the views are set up. initViews fills
 * the switches and time labels from the stored values, and setListeners writes changes back.
 * onDestroy builds fresh snapshots and uploads, through NotificationHelper, only the group whose
 * snapshot differs from the initial one.
 */
package com.valnorix.higirl.im.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.im.convert.TimeUtils;
import com.valnorix.higirl.im.preference.ImPreferences;
import com.valnorix.higirl.im.quickreply.NotificationHelper;
import com.valnorix.higirl.ui.main.BaseActivity;

public class NotifySettingActivity extends BaseActivity implements View.OnClickListener {

    SwitchCompat noticeSwitch;
    SwitchCompat soundSwitch;
    SwitchCompat vibrateSwitch;
    SwitchCompat nightModelSwitch;
    TextView quietStartText, quietEndText;

    View noticeArea, nightSettingArea;

    /**
     * Preference store that the views, the listeners and both snapshot strings all read from or
     * write to.
     */
    ImPreferences settings = ImPreferences.getInstance();
    // snapshots compared in onDestroy to decide which settings need uploading
    String initialNotifyState, initialQuietState;

    public static void start(Context context) {
        // When the token is empty no screen opens and the caller gets no signal.
        if (!HiGirl.getInstance().isTokenEmpty()) {
            Intent i = new Intent(context, NotifySettingActivity.class);
            context.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.im_activity_notify_setting);
        // Taken before super.onCreate, and so before any listener can change a setting; these are
        // the baseline that onDestroy compares against.
        initialNotifyState = notifyStateString();
        initialQuietState = quietStateString();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        TextView title = (TextView) findViewById(R.id.tv_head_title);
        title.setText("新消息通知");
        noticeSwitch = (SwitchCompat) findViewById(R.id.switch_notice);
        noticeSwitch.setChecked(settings.isMessageNoticeEnabled());
        noticeArea = findViewById(R.id.notice_area);
        // The sound and vibrate rows are hidden while notices are off, and the quiet-time rows
        // while night mode is off; the listeners below keep this in step with the switches.
        noticeArea.setVisibility(settings.isMessageNoticeEnabled() ? View.VISIBLE : View.GONE);

        soundSwitch = (SwitchCompat) findViewById(R.id.switch_sound);
        soundSwitch.setChecked(settings.isMessageNoticeSoundEnabled());
        vibrateSwitch = (SwitchCompat) findViewById(R.id.switch_vibrate);
        vibrateSwitch.setChecked(settings.isMessageNoticeVibrateEnabled());

        nightModelSwitch = (SwitchCompat) findViewById(R.id.switch_night_model);
        nightModelSwitch.setChecked(settings.isNightModeEnabled());
        nightSettingArea = findViewById(R.id.night_model_setting_area);
        nightSettingArea.setVisibility(settings.isNightModeEnabled() ? View.VISIBLE : View.GONE);
        quietStartText = (TextView) findViewById(R.id.tv_quiet_start_time);
        quietStartText.setText(settings.getNightModeStartTime());
        quietEndText = (TextView) findViewById(R.id.tv_quiet_end_time);
        quietEndText.setText(settings.getNightModeEndTime());

    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        findViewById(R.id.start_time_wrap).setOnClickListener(this);
        findViewById(R.id.end_time_wrap).setOnClickListener(this);
        // Each listener both toggles its dependent area and stores the new value, so there is no
        // separate save step.
        noticeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                noticeArea.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                settings.setMessageNoticeEnabled(isChecked);
            }
        });
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setMessageNoticeSoundEnabled(isChecked);
            }
        });
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setMessageNoticeVibrateEnabled(isChecked);

            }
        });
        nightModelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nightSettingArea.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                settings.setNightModeEnabled(isChecked);
            }
        });

    }

    /**
     * Concatenates the three booleans, for example "truetruefalse"; only equality with the
     * snapshot matters, not the format.
     */
    private String notifyStateString() {
        return "" + settings.isMessageNoticeEnabled() + settings.isMessageNoticeSoundEnabled()
                + settings.isMessageNoticeVibrateEnabled();
    }

    /**
     * For example "true22:0008:00" for night mode on from 22:00 to 08:00.
     */
    private String quietStateString() {
        return "" + settings.isNightModeEnabled() + settings.getNightModeStartTime()
                + settings.getNightModeEndTime();
    }

    @Override
    protected void onDestroy() {
        // Turning a switch on and back off gives the same string again, so nothing is uploaded for
        // it; each group uploads at most once per visit.
        if (!initialNotifyState.equals(notifyStateString())) {
            NotificationHelper.getInstance().uploadMessageTipSettings();
        }
        if (!initialQuietState.equals(quietStateString())) {
            NotificationHelper.getInstance().uploadNoDisturbSettings();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time_wrap:
                showTimePicker(true);
                break;
            case R.id.end_time_wrap:
                showTimePicker(false);
                break;
            case R.id.tv_head_left:
                onBackPressed();
                break;
        }
    }

    /**
     * Opens a 24-hour picker prefilled from the stored start or end time, then stores and shows
     * the chosen time in the same HH:mm form.
     */
    private void showTimePicker(final boolean start) {
        // stored times are in "HH:mm" form
        String current = start ? settings.getNightModeStartTime() : settings.getNightModeEndTime();
        // Needs at least five characters, with hours at positions 0-1 and minutes at 3-4: "22:30"
        // gives hour 22 and minute 30.
        int hour = TimeUtils.parseInt(current.substring(0, 2));
        int minute = TimeUtils.parseInt(current.substring(3, 5));
        TimePickerDialog dialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int h, int m) {
                        StringBuilder builder = new StringBuilder();
                        // Zero-pads both parts so the stored value keeps the HH:mm layout that the
                        // substrings above rely on; for example 7 and 5 give "07:05".
                        if (h < 10) {
                            builder.append("0");
                        }
                        builder.append(h).append(":");
                        if (m < 10) {
                            builder.append("0");
                        }
                        builder.append(m);
                        String time = builder.toString();
                        if (start) {
                            settings.setNightModeStartTime(time);
                            quietStartText.setText(time);
                        } else {
                            settings.setNightModeEndTime(time);
                            quietEndText.setText(time);
                        }

                    }
                }, hour, minute, true);
        dialog.setTitle("");
        // Passes the dialog itself as the button listener. TimePickerDialog's own click handling
        // then reports the time to onTimeSet on the positive button and just closes on the
        // negative one.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", dialog);
        dialog.show();
    }
}

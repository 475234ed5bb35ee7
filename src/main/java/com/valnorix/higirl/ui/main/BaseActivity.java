/*
 * An abstract base for the app's activities. onCreate runs fixed hooks in order: preCreate,
 * super.onCreate, optional EventBus registration, getViews, getIntentData, initViews and
 * setListeners. It then adds the activity to a static list so that killActivity can finish them
 * all. A shared handler turns NET_EORROR and NET_BUSY into toasts and passes every message on to
 * handleDefaultMessage. The lifecycle callbacks keep process-wide state: a count of started
 * activities drives HiGirl's login-required flag, and onResume, onPause and onDestroy track the
 * current activity.
 */
package com.valnorix.higirl.ui.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.tracking.agent.TrackingAgent;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.loading.LoadingView;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * A subclass message that reuses one of these what values also gets the toast and the dialog
	 * dismissal before it reaches handleDefaultMessage.
	 */
	protected static final int NET_EORROR = 10001;
	protected static final int NET_BUSY = 10002;
	protected static final int UPDATA_VIEW = 10003;
	/**
	 * Counts activities between onStart and onStop across all instances; when the count drops to
	 * zero, no screen is started and the login-required flag is cleared.
	 */
	private static int activeActivities = 0;
	/**
	 * Soft references let the collector clear entries under memory pressure; killActivity and
	 * removeActivity then see null for those activities.
	 */
	private static List<SoftReference<Activity>> activityList = new ArrayList<SoftReference<Activity>>();
	/**
	 * The activity that last set itself as current in onResume.
	 */
	private static Activity resumedActivity = null;
	private ProgressDialog waitting_dialog;
	private boolean mhideSoftOutsideEditText = false;
	protected boolean isRequestServer = false;
	protected boolean isBottom = false;
	protected boolean isRefresh = false;
	protected boolean isHasData = false;

	private boolean isUseEventBus = false;//是否需要使用eventbus

	public SharedPreferences mSp = null;
	/**
	 * The handler is bound to the thread that constructs the activity, normally the main thread,
	 * so handleMessage and the toasts run there.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NET_EORROR:
					AppToast.makeToastFromResource(
									getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT)
							.show();
					dismissDialog();
					isRequestServer = false;
					break;
				case NET_BUSY:
					AppToast.makeToastFromResource(
									getApplicationContext(), R.string.serverbusy, Toast.LENGTH_SHORT)
							.show();
					dismissDialog();
					isRequestServer = false;
					break;
				default:
					break;
			}

			// This runs after the built-in cases, so subclasses also see the network messages.
			handleDefaultMessage(msg);
		}
	};

	/**
	 * 在super.onCreate()执行之前回调
	 */
	protected void preCreate() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preCreate();
		super.onCreate(savedInstanceState);

		// The flag is read once here, and onDestroy checks the same flag before unregistering, so
		// it must be set before this line and not changed afterwards.
		if (isUseEventBus) {
            // 注册事件
            EventBus.getDefault().register(this);
        }

		mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// getViews runs before initViews and setListeners, so a subclass that calls setContentView
		// in getViews can look up its views in the later hooks.
		getViews();
		getIntentData();
		initViews();
		setListeners();
		// The activity is added to the list only after the hooks return; an exception thrown in a
		// hook skips the registration.
		addActivity(this);
	}

	/**
	 * activity里handler的默认消息会回调
	 *
	 * @param msg
	 */
	protected void handleDefaultMessage(Message msg) {

	}

	/**
	 * 点击其他区域时候是否隐藏软键盘
	 */
	protected void hideSoftInputOutsideEditText() {
		mhideSoftOutsideEditText = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event is dispatched first, so views handle the touch before the keyboard is
		// considered for hiding.
		boolean bool = super.dispatchTouchEvent(ev);
		if (mhideSoftOutsideEditText && getCurrentFocus() != null) {
			boolean shouldhide = false;
			int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Down and move events hide the keyboard only after the gesture has lasted
					// more than 100 ms. A down event has the same event and down time, so in
					// practice only moves and the up event qualify.
					if (ev.getEventTime() - ev.getDownTime() > 100) {
						shouldhide = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					shouldhide = true;
					break;
			}

			if (shouldhide) {
				View v = getCurrentFocus();
				// The keyboard stays up only when the focus is an EditText and the touch lands
				// inside it; a touch anywhere else, or a focused view that is not an EditText,
				// hides it.
				if (!(v instanceof EditText) || !isTouchInsideView(ev, v)) {
					((InputMethodManager) this.getApplicationContext()
							.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return bool;
	}

	protected void gotoBottomWithInputMethod() {
	}

	/**
	 * 判断触摸点是否在view范围内
	 */
	private boolean isTouchInsideView(MotionEvent ev, View v) {
		int[] pos = new int[2];
		v.getLocationOnScreen(pos);

		// The comparisons are strict, so a touch exactly on an edge, such as at x equal to pos[0],
		// counts as outside.
		return ev.getX() > pos[0] && ev.getY() > pos[1]
				&& ev.getX() < pos[0] + v.getWidth() && ev.getY() < pos[1] + v.getHeight();

	}

	public void showDialog() {
		this.showDialog(true);
	}

	public void showDialog(String text) {
		this.showDialog(text, true);
	}

	public void showDialog(boolean cancelable) {
		this.showDialog("", cancelable);
	}

	/**
	 * One dialog is created on first use and then reused, so cancelable is fixed at creation;
	 * later calls with a different value only update the message.
	 */
	public void showDialog(String text, boolean cancelable) {
		try {
			if (waitting_dialog == null) {
				waitting_dialog = new ProgressDialog(this, R.style.progress_dialog);
				waitting_dialog.setMessage(text);
				waitting_dialog.setCancelable(cancelable);
				waitting_dialog.setCanceledOnTouchOutside(cancelable);
				waitting_dialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
			}

			// Everything below runs only when the dialog is not already showing, so repeated calls
			// while it is up change nothing. Any exception is caught and printed.
			if (!waitting_dialog.isShowing()) {
				waitting_dialog.setMessage(text);
				if (!isFinishing()) {
					if (!waitting_dialog.isShowing()) {
						waitting_dialog.show();
					}
				}

				// The dialog's content is replaced with a LoadingView each time it is shown.
				waitting_dialog.setContentView(new LoadingView(this));

				// Cancelling only dismisses the dialog, and the same instance stays in the field
				// for the next showDialog.
				waitting_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissDialog() {
		// Does nothing when the activity is finishing or when no dialog is up.
		if (!isFinishing() && waitting_dialog != null && waitting_dialog.isShowing()) {
			waitting_dialog.dismiss();
		}
	}

	/**
	 * 加入Activity列表
	 *
	 * @param activity
	 */
	protected void addActivity(Activity activity) {
		if (activityList == null) {
			activityList = new ArrayList<SoftReference<Activity>>();
		}
		activityList.add(new SoftReference<Activity>(activity));
	}

	/**
	 * 从Activity列表中移除
	 *
	 * @param activity
	 */
	protected void removeActivity(Activity activity) {
		if (activityList != null) {
			// Searches from the end, where the newest entries are, and removes only the first
			// match.
			for (int m = activityList.size() - 1; m >= 0; m--) {
				Activity ct = activityList.get(m).get();
				if (ct == activity) {
					activityList.remove(m);
					return;
				}
			}
		}
	}

	/**
	 * 结束列表中的所有Activity
	 */
	protected void killActivity() {
		if (activityList != null) {
			// Entries are taken from the front, so activities finish oldest first. Because each
			// entry is removed before finish, the later removeActivity in onDestroy finds nothing
			// to remove.
			while (activityList.size() > 0) {
				Activity ct = activityList.remove(0).get();
				if (ct != null) {
					ct.finish();
				}
			}
		}
	}

	protected void showErrorMessage(ApiException e) {
		// Server errors that come with a detail body show the busy toast; an error code of -1 or
		// an empty detail shows the network hint.
		if (e.getErrorCode() != -1 && !TextUtils.isEmpty(e.getDetail())) {
			AppToast.makeToastFromResource(
							getApplicationContext(), R.string.serverbusy, Toast.LENGTH_SHORT)
					.show();
		} else {
			AppToast.makeToast(getApplicationContext(),
							getResources().getString(R.string.network_error_hint),
							Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 获取携带数据
	 */
	protected void getIntentData() {
	}

	/**
	 * 获取UI控件
	 */
	protected void getViews() {
	}

	/**
	 * 初始化界面
	 */
	protected void initViews() {
	}

	/**
	 * 初始化监听
	 */
	protected void setListeners() {
	}

	/** Makes the header's back button (tv_head_left) close the screen. */
	protected void finishOnHeadLeft() {
		findViewById(R.id.tv_head_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 是否使用EventBus 需要在 super.onCreate() 前设置，较为适宜
	 */
	protected void useEventbus() {
        this.isUseEventBus = true;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// HiGirl's current activity is set on every resume and cleared on pause. resumedActivity
		// keeps pointing to this activity until another one resumes or this one is destroyed.
		HiGirl.getInstance().setCurrentActivity(this);
		resumedActivity = this;
		TrackingAgent.onResume(this);
		if (!HiGirl.getInstance().inForeground) {
			HiGirl.getInstance().inForeground = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		HiGirl.getInstance().setCurrentActivity(null);

		TrackingAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		activeActivities++;

		// Every start sets the flag, and only the stop that brings the count to zero clears it.
		HiGirl.getInstance().setLoginRequired(true);

		if (activeActivities == 1) {
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		activeActivities--;
		if (activeActivities == 0) {
			HiGirl.getInstance().setLoginRequired(false);
		}

		// The foreground flag is cleared only when the process is no longer at foreground
		// importance after this stop.
		if (!isAppOnForeground()) {
			HiGirl.getInstance().inForeground = false;
		}
	}

	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		if (isUseEventBus) {
            // 去注册
            EventBus.getDefault().unregister(this);
        }
        
		super.onDestroy();
		// Only the activity still recorded as resumed clears the current activity, so destroying a
		// background screen leaves the visible screen's entry in place.
		if (resumedActivity == this) {
			resumedActivity = null;
			HiGirl.getInstance().setCurrentActivity(null);
		}
		removeActivity(this);
	}

	/**
	 * The cast is unchecked, so a wrong T for the id throws ClassCastException where the caller
	 * assigns the result.
	 */
	public <T extends View> T getViewById(int id) {
		return (T) findViewById(id);
	}
}

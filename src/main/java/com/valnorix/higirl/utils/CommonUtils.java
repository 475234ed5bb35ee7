/*
 * Static helpers for screen-unit conversion, date and timestamp formatting, keyboard and clipboard
 * access, saving images to the gallery and file writing. Most date methods take Unix seconds and
 * multiply by 1000 before formatting. They use the device's default time zone unless a method sets
 * GMT+8 itself. The only shared state is the last-click time read and written by
 * isFastDoubleClick; every other method is independent and can be called in any order.
 */
package com.valnorix.higirl.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.util.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class CommonUtils {

	/**
	 * Falls back to a freshly constructed DisplayMetrics, whose fields are all zero, if reading
	 * resources throws, so dpToPx then returns 0.
	 */
	public static DisplayMetrics getDisplayMetrics2(Context context) {
		DisplayMetrics px = new DisplayMetrics();
		try {
			Resources resources = context.getResources();
			px = resources.getDisplayMetrics();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return px;
	}

	public static float pxToDp(float px, Context context) {
		int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		// Density is densityDpi divided by the 160 dpi baseline; at 240 dpi it is 1.5, so 30 px
		// gives 20 dp.
		float density = densityDpi / 160.0f;
		float dp = px / density;
		return dp;
	}

	/**
	 * 將dp值轉換為px值，保證尺寸大小不變
	 * @param context
	 * @param dpValue
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = getDisplayMetrics2(context).density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3 dp at
		// density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Shared across every caller, so a click anywhere in the app counts against the next click
	 * anywhere else.
	 */
	private static long lastClickTime;
	
	/**
	 * 检测是否快速点击
	 * @return boolean
	 */
	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;   
	    // A click within one second returns true without updating lastClickTime, so the one-second
	    // window stays anchored to the last accepted click; a zero gap, within the same
	    // millisecond, is accepted.
	    if ( 0 < timeD && timeD < 1000 ) {   
	        return true;   
	    }   
	    lastClickTime = time;   
	    return false;   
	}
	
	/**
	 * 拷贝文字到剪切板
	 * @param context
	 * @param text
	 */
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String text){
		((android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
		AppToast.showShortToast("已复制");
	}

	public static void saveImageToGallery(Context context, Bitmap bmp) {
		File appDir = AreaFileLocator.getPictureDir();
		// The file name is the current time in milliseconds, so two saves in the same millisecond
		// write to the same file.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);

		// 保存失败时直接返回
		 boolean hasSwap = BitmapUtil.saveBitmap(bmp, file, CompressFormat.JPEG, 100);
		  if (!hasSwap) {
		   return;
		  }

		// 其次把文件插入到系统图库
		try {
			// Registers a copy with MediaStore; a FileNotFoundException is only printed, and the
			// scan broadcast below still runs.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 最后通知图库更新
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ file.getAbsolutePath())));
		AppToast.showShortToast(file.getAbsolutePath());
	}

	public static String formatMonthDay(String dataline) {
		String time = "";
		if (TextUtils.isEmpty(dataline)) {
			return time;
		}
		// The string must hold Unix seconds as a decimal number; non-numeric text makes
		// Long.valueOf throw NumberFormatException.
		Long datatime = Long.valueOf(dataline);
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		time = format.format(datatime * 1000);
		return time;
	}

	public static String formatDate(String dataline) {
		String time = "";
		if (TextUtils.isEmpty(dataline)) {
			return time;
		}
		Long datatime = Long.valueOf(dataline);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		time = format.format(datatime * 1000);
		return time;
	}

	public static String formatTimeSmart(Long dataline) {
		java.text.DateFormat formateDate = new SimpleDateFormat("yyyyMMdd");
		java.text.DateFormat formateTimeforDate = new SimpleDateFormat("MM-dd HH:mm");
		java.text.DateFormat formatTime = new SimpleDateFormat("HH:mm");
		Date date1 = new Date(dataline * 1000);
		Date date2 = new Date();

		// Dates rendered as yyyyMMdd compare correctly as integers, so a negative difference means
		// an earlier calendar day even across month or year boundaries; today and any later day
		// take the "今天" branch.
		int difference = Integer.valueOf(formateDate.format(date1)).intValue()
				- Integer.valueOf(formateDate.format(date2)).intValue();
		if (difference < 0) {
			return formateTimeforDate.format(date1);
		} else {
			return "今天 " + formatTime.format(date1);
		}

	}

	public static String formatDateTime(Long dataline) {
		java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(dataline * 1000);
	}

	public static void hideKeyboard(Context context, View view) {

		try {
			InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputmanger != null) {
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
	}

	public static void showKeyboard(Context context, View view){
		try{
			InputMethodManager inputmanger = (InputMethodManager) context
			.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputmanger != null) {
				inputmanger.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			}
		}catch(Exception e){}
	}
	
	public static void toggleKeyboard(Context context) {
		try{
			InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputmanger != null) {
				inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}catch(Exception e){}
	}

	public static float measureTextWidth(TextView textView) {
		// A fresh Paint takes only the view's text size, not its typeface, and the result adds a
		// fixed 10 pixels.
		Paint textViewPaint = new Paint();
		textViewPaint.setTextSize(textView.getTextSize());
		String text = textView.getText().toString();
		float width = textViewPaint.measureText(text) + 10;
		return width;
	}

	public static String formatDateTimeShort(Long dataline) {
		java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(dataline * 1000);
	}

	public static String parseChineseDateToSeconds(String chineseDate) {
		String dateStr = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		Date d1;
		try {
			d1 = sdf.parse(chineseDate);
			long mill = d1.getTime();
			// Keeps the first ten digits of the millisecond value, which equals seconds only while
			// the millisecond count has exactly thirteen digits; on a parse failure the empty
			// string is returned.
			dateStr = String.valueOf(mill).substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateStr;

	}

	public static float getDrawableWidth(ImageView textView) {
		Drawable drawable = textView.getDrawable();
		// Throws if the view has no drawable, and returns -1 for a drawable with no intrinsic
		// width.
		return drawable.getIntrinsicWidth();
	}

	public static String formatDateOrTime(Long dataline) {
		java.text.DateFormat formateDate = new SimpleDateFormat("yyyyMMdd");
		java.text.DateFormat formateTimeforDate = new SimpleDateFormat("MM-dd");
		java.text.DateFormat formatTime = new SimpleDateFormat("HH:mm");
		Date date1 = new Date(dataline * 1000);
		Date date2 = new Date();

		int difference = Integer.valueOf(formateDate.format(date1)).intValue()
				- Integer.valueOf(formateDate.format(date2)).intValue();
		// Same day comparison as formatTimeSmart: earlier days show only month and day, while
		// today or later days show only the time.
		if (difference < 0) {
			return formateTimeforDate.format(date1);
		} else {
			return formatTime.format(date1);
		}

	}

	/**
	 * Unix时间戳转换
	 * 
	 * @param time
	 */
	public static String toUnixTimestamp(String time) {
		String longTime = "";
		SimpleDateFormat formatDate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			// Parses in the device's default time zone and truncates milliseconds to whole
			// seconds; a parse failure leaves the empty string.
			longTime = formatDate.parse(time).getTime() / 1000 + "";
			if (TextUtils.isEmpty(longTime)) {
				longTime = "";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return longTime;
	}
	
	public static int getScreenWidth(Activity activity) {
		
		Display mDisplay = activity.getWindowManager().getDefaultDisplay();
		int mScreenWidth = mDisplay.getWidth();
		return mScreenWidth;
	}
	
	public static int getDaysInMonth(int year, int month) {  
		  Calendar cal = Calendar.getInstance();  
		  cal.set(Calendar.YEAR, year);  
		  cal.set(Calendar.MONTH, month - 1);  
		  // Starting from day 1 and rolling DATE back by one wraps to the month's last day without
		  // changing the month, so month 2 of a leap year gives 29; month is 1-based here.
		  cal.set(Calendar.DATE, 1);  
		  cal.roll(Calendar.DATE, -1);  
		  int maxDate = cal.get(Calendar.DATE);  
		  return maxDate; 
	}
	public static String getCurrentDateChinese(){
		Calendar calendar = Calendar.getInstance();
		// The zone is set before any field is read, so year, month, day and weekday are all
		// computed in GMT+8.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		String day = String.valueOf(calendar.get(Calendar.DATE));
		String weekDay =String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, mapped to the Chinese weekday
		// characters with Sunday as 日.
		if("1".equals(weekDay))
		{
		 weekDay="日";
		}
		else if("2".equals(weekDay))
		{
		  weekDay="一";
		}
		else if("3".equals(weekDay))
		{
	      weekDay="二";
		}
		else if("4".equals(weekDay))
		{
	       weekDay="三";
		}
		else if("5".equals(weekDay))
		{
	       weekDay="四";
		}
		else if("6".equals(weekDay))
		{
	      weekDay="五";
		}
		else if("7".equals(weekDay))
		{
	       weekDay="六";
		}
		return year+"年"+month+"月"+day+"日  星期"+weekDay;
	}
	
	public static String formatYearMonth(Long month) {
		Calendar clear = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// Unlike the other formatters, this input is in milliseconds, and the month is
		// zero-padded, so a March value gives year-03.
		clear.setTimeInMillis(month);

		int year = clear.get(Calendar.YEAR);
		int moth = clear.get(Calendar.MONTH) + 1;
		String result = year + "-";
		String monthString = String.valueOf(moth);
		if (monthString.length() == 1) {
			result += "0" + monthString;
		} else {
			result += monthString;
		}
		return result;
	}
	
	public static void deleteRecursively(final File f) {
		if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			// Children are deleted depth-first before the directory itself; an empty or unlistable
			// directory is deleted directly, and a path that does not exist is left alone.
			final File[] files = f.listFiles();
			if (files != null && files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
			} else {
				f.delete();
				return;
			}
			f.delete();
		}
	}
	
	public static boolean writeBytesToFile(byte[] buf, String filePath) {
		boolean result = false;
		// Null bytes or an empty path return false without touching the disk.
		if (buf == null || TextUtils.isEmpty(filePath))
			return result;

		File file = new File(filePath);
		if(file.exists()) {
			file.delete();
		}
		
		if (file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return result;
			}
		}

		FileOutputStream out = null;
		try {
			// FileOutputStream creates the file if needed but not its parent directories; a
			// missing parent ends up in the FileNotFoundException branch and returns false.
			out = new FileOutputStream(filePath);
			out.write(buf);
			out.flush();
			out.close();
			// True is set only after write, flush and close have all succeeded.
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * 转换数字
	 * @param num 
	 */
	public static String formatCount(int num){
		String format = "0";
		
		// Negative counts fall through every branch and return "0".
		if(num >= 0 && num <= 999){
			format = num + "";
		}else if( num > 999 && num <= 9999){
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			// Values 1000 to 9999 are shown in thousands with one decimal using DecimalFormat's
			// half-even rounding: 1500 gives 1.5K, and 9999 rounds to 10.0K.
			format = decimalFormat.format((double)num / 1000) + "K";
		}else if(num > 9999){
			format = "10K+";
		}
		
		// Strips a trailing zero decimal, so 2000 gives 2K instead of 2.0K.
		if (format.endsWith(".0K")) {
			return format.replace(".0K", "K");
		} else {
			return format;
		}
	}
	
	/**
	 * 时间戳转换
	 * @param time 秒
	 */
	public static String formatTimeAgo(long time){
		time = System.currentTimeMillis() / 1000 - time;
		
		// The cast applies to time before division, and a year is treated as 360 days and a month
		// as 30 days; the variable named second holds whole minutes.
		int year = (int) time / (12 * 30 * 24 * 60 * 60);
		int month = (int) time / (30 * 24 * 60 * 60);
		int day = (int) time / (24 * 60 * 60);
		int hour = (int) time / (60 * 60);
		int second = (int) time / 60;
		
		// Checks run from the largest unit down, so 90000 seconds ago has year and month at 0 and
		// day at 1, giving 1天前.
		if (year != 0) {
			return year + "年前";
		}
		
		if(month != 0){
			return month + "月前";
		}
		
		if(day != 0){
			return day + "天前";
		}
		
		if(hour != 0){
			return hour + "小时前";
		}
		
		if(second >= 1){
			return second + "分钟前";
		}
		
		// Gaps under a minute, and future timestamps whose minute count is zero or negative,
		// return 刚刚.
		if(second < 1){
			return "刚刚";  
		}
		return "";
	}

}

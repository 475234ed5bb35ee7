/*
 * Downloads an APK in the background into the app's external files directory, shows its progress
 * in a notification, and opens the system package installer once the file is complete.
 * startDownload runs DownloadTask, whose onPreExecute posts the notification. doInBackground then
 * reads the content length, deletes any old file and streams the new one to disk. Progress goes
 * through progressHandler to update the notification's progress bar, and onPostExecute decides
 * between installing and failing. The task and the handler share the progress counters,
 * contentLength, notification and remoteViews fields.
 */
package com.valnorix.higirl.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.valnorix.higirl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class ApkUpdater {
	private Activity activity;
	private RemoteViews remoteViews;
	private Notification notification;
	private NotificationManager notificationManager;
	private PendingIntent pendingIntent;
	private int downloadedChunk = 0;
	private int progress;
	private long contentLength;
	private String downloadUrl = "https://files.example/downloads/app.apk";
	private String apkPath;

    /**
     * The context must be an Activity because of the cast. Every download writes to the same fixed
     * file path, replacing the last one.
     */
    public ApkUpdater(Context context) {
        this.activity = (Activity) context;
        this.apkPath = context.getExternalFilesDir(null) + "/higirl.apk";
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A null or empty path keeps the previous URL, which starts as the default. Each call starts a
     * new task.
     */
    public void startDownload(String path) {
        if (!TextUtils.isEmpty(path)) {
            downloadUrl = path;
        }
        new DownloadTask().execute();
    }

    /**
     * The notification and remoteViews set here are reused by progressHandler, so this must run
     * before any progress message. Notify id 0 is shared, so later updates replace this
     * notification.
     */
    private void showNotification() {
        notification = new Notification(R.drawable.ic_launcher, "HIGIRL", System.currentTimeMillis());
        notification.icon = R.drawable.ic_launcher;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent();
        pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        notification.contentIntent = pendingIntent;
        remoteViews = new RemoteViews(activity.getPackageName(), R.layout.notification_progress_layout);
        notification.contentView = remoteViews;
        notificationManager.notify(0, notification);
    }

	class DownloadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
            showNotification();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
		    File apkFile = new File(apkPath);
		    try {
                // This first connection only reads the length. downloadFile overwrites
                // contentLength with the entity's length, which is the value onPostExecute
                // compares. On an exception the download still goes ahead.
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                contentLength = conn.getContentLength();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (apkFile.exists()) {
                apkFile.delete();
            }
            downloadFile();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
            File apkFile = new File(apkPath);
            // Success means the byte count on disk equals the server's length. An unknown length
            // of -1 never matches, so it falls to the failure branch.
            if (apkFile.exists() && apkFile.length() == contentLength) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                        "application/vnd.android.package-archive");
                activity.startActivity(intent);
                notificationManager.cancelAll();
            } else {
                // The download failed or stopped part way: the partial file and the progress
                // notification go, and the user is told.
                apkFile.delete();
                notificationManager.cancelAll();
                AppToast.showShortToast("新版本下载失败，请稍后重试");
            }
		}

		/**
		 * Any exception is ignored here. The size check in onPostExecute is what notices a failed
		 * or partial download.
		 */
		private void downloadFile() {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet(downloadUrl);
				HttpResponse response = httpClient.execute(request);
				HttpEntity entity = response.getEntity();
                contentLength = entity.getContentLength();
				InputStream is = entity.getContent();
				if (null != is) {
				    File file = new File(apkPath);
					FileOutputStream fos = new FileOutputStream(file);
					byte buf[] = new byte[1024];
					int numread;
					while ((numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						downloadedChunk += buf.length;
						// The counter adds the buffer size, 1024, per read. With a contentLength
						// of 1,000,000 the threshold is 100,000, so about every 98 reads progress
						// rises by 10 and the counter resets. Progress stops at 100, so there are
						// at most ten updates.
						if (downloadedChunk >= contentLength/10) {
							downloadedChunk = 0;
							if (progress < 100) {
								progress += 10;
								progressHandler.sendEmptyMessage(1);
							}
						}

					}
					fos.flush();
					if (null != fos) {
						fos.close();
					}
					is.close();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds ApkUpdater. Messages
	 * from the background thread are therefore handled there.
	 */
	Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only message 1, sent by downloadFile, updates the bar. It re-notifies id 0 with the
            // current progress out of 100.
            if (msg.what == 1) {
                remoteViews.setProgressBar(R.id.progressBar1, 100, progress, false);
                notification.contentView = remoteViews;
                notificationManager.notify(0, notification);
            }
            super.handleMessage(msg);
        }
	};
}

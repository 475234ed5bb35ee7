/*
 * Counts the bytes read through a wrapped stream and passes the fraction of total read so far to
 * the listener's onUpload. A report fires once at least one hundredth of total has been read since
 * the last one, or when the count reaches total.
 */
package com.valnorix.api;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 进度通知
 * 
 */
public class ProgressInputStream extends FilterInputStream {
	/**
	 * Expected length; with total 0 the step is 0 and the fraction is NaN or infinite, so the
	 * range check suppresses every report.
	 */
	private long total;

	private long bytesRead;
	private long lastReported;

	private final ApiCallback<?> listener;

	public ProgressInputStream(InputStream in, long total, ApiCallback<?> listener) {
		super(in);
		this.total = total;
		this.listener = listener;
		this.bytesRead = 0;
		this.lastReported = 0;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int dataRead = super.read(buffer, offset, length);
		onProgress(dataRead);
		return dataRead;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		// FilterInputStream.read(byte[]) goes through read(byte[], int, int), which already reports progress
		int dataRead = super.read(buffer);
		return dataRead;
	}

	@Override
	public int read() throws IOException {
		int dataRead = super.read();
		// read() returns the byte value, not a count
		onProgress(dataRead == -1 ? -1 : 1);
		return dataRead;
	}

	private void onProgress(int dataRead) {
		if (dataRead != -1) {
			bytesRead += dataRead;

			// With total 2000, a report fires every 20 bytes or more.
			if ((bytesRead - lastReported) >= (total / 100) || bytesRead == total) {
				lastReported = bytesRead;

				final float progress = (1.0f * bytesRead) / total;
				if (progress >= 0 && progress <= 1 && listener != null) {
					// Each report starts a new thread, so onUpload calls arrive off the reading
					// thread and may arrive out of order.
					runAsync(new Runnable() {
						public void run() {
							listener.onUpload(progress);
						}
					});
				}
			}
		}
	}

	private void runAsync(final Runnable task) {
		new Thread() {
			public void run() {
				try {
					if (task != null) {
						task.run();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

}

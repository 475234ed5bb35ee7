/*
 * Serves canned response text from files in the app's "api" asset folder by matching a request URL
 * against their names. On first use, loadApi caches the folder listing in a static array.
 * findApiFile then picks a matching name, and readAsset returns that file's lines joined together.
 */
package com.valnorix.api;

import android.content.Context;
import android.text.TextUtils;

import com.valnorix.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LocalApiUtil {
	private static String[] apiNames = null;
	private static String findApiFile(String url) {
		// An empty result means no match, and loadApi turns it into null.
		if (apiNames == null || TextUtils.isEmpty(url)) {
			return "";
		}
		for (String name : apiNames) {
			// Only the first underscore becomes a slash, so "user_get_info" matches a URL ending
			// in "user/get_info".
			if (url.endsWith(name.replaceFirst("_", "/"))) {
				return name;
			}
		}
		return "";
	}
	public static String loadApi(Context context, String apiName) {
		// If listing fails or context is null, apiNames stays null, so a later call tries the
		// listing again.
		if (apiNames == null && context != null) {
			try {
				apiNames = context.getAssets().list("api");
			} catch (IOException e) {
				Logger.logErrorTagged("LocalApiUtil", e.getMessage());
			}
		}
		String fileName = findApiFile(apiName);
		if (!"".equals(fileName)) {
			return readAsset(context, "api/" + fileName);
		}
		return null;
	}
	private static String readAsset(Context context, String assetFile) {
		InputStream in = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			in = context.getAssets().open(assetFile);
			isr = new InputStreamReader(in);
			br = new BufferedReader(isr);
			String line = null;
			// readLine strips line endings, so lines are joined with no separator; after a read
			// failure, whatever text was read so far is returned.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			Logger.logErrorTagged("LocalApiUtil",  e.getMessage());
		}  finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

}

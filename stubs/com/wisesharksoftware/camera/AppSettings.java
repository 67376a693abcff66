// Stand-in for the maker's camera settings (com.wisesharksoftware.camera): sizes and options kept in
// the app's settings, with defaults; a saved photo is larger than the preview.
package com.wisesharksoftware.camera;

import android.content.Context;

import com.smsbackupandroid.lib.SettingsHelper;

public class AppSettings {

	public static int getWidth(Context context) {
		return SettingsHelper.getInt(context, "photo_width", 1600);
	}

	public static int getHeight(Context context) {
		return SettingsHelper.getInt(context, "photo_height", 1200);
	}

	public static int getPreviewWidth(Context context) {
		return SettingsHelper.getInt(context, "preview_width", 800);
	}

	public static int getPreviewHeight(Context context) {
		return SettingsHelper.getInt(context, "preview_height", 600);
	}

	public static boolean isSaveOriginal(Context context) {
		return SettingsHelper.getBoolean(context, "save_original", true);
	}
}

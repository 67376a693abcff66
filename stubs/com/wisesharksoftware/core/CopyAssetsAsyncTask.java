// Stand-in for the maker's processing library (com.wisesharksoftware.core): copies the files of
// each asset folder given ("" is the root) to <external files>/assets/<folder>; a folder that
// doesn't exist is skipped. The result is true when every file was copied.
package com.wisesharksoftware.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAssetsAsyncTask extends AsyncTask<String, Void, Boolean> {
	private final Context context;

	public CopyAssetsAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... folders) {
		AssetManager assets = context.getAssets();
		File target = new File(context.getExternalFilesDir(null), "assets");
		boolean copied = true;
		for (String folder : folders) {
			try {
				for (String name : assets.list(folder)) {
					String path = folder.length() == 0 ? name : folder + "/" + name;
					if (assets.list(path).length == 0) {
						copied &= copy(assets, path, new File(target, path));
					}
				}
			} catch (IOException e) {
				copied = false;
			}
		}
		return copied;
	}

	private static boolean copy(AssetManager assets, String path, File file) {
		file.getParentFile().mkdirs();
		try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}

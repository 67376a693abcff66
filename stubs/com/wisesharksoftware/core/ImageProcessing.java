// Stand-in for the maker's native processing library (com.wisesharksoftware.core), written from its
// callers: it decodes the first input scaled to fit the given size, applies the steps of the presets
// JSON (the camera's, then the filter's) to the pixels and writes a JPEG.
package com.wisesharksoftware.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageProcessing {
	private final String presetsJson;
	private final int width;
	private final int height;
	private final ProcessingCallback callback;

	public ImageProcessing(Context context, Preset camera, Preset filter, String presetsJson,
			int width, int height, ProcessingCallback callback) {
		this.presetsJson = presetsJson;
		this.width = width;
		this.height = height;
		this.callback = callback;
	}

	public void processPictureAsync(final List<String> inputs, final String output) {
		callback.onStart();
		new AsyncTask<Void, Void, Throwable>() {
			@Override
			protected Throwable doInBackground(Void... params) {
				try {
					process(inputs.get(0), output);
					return null;
				} catch (Throwable e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Throwable error) {
				if (error == null) {
					callback.onSuccess(output);
				} else {
					callback.onFail(error);
				}
			}
		}.execute();
	}

	private void process(String input, String output) throws Exception {
		Bitmap source = Utils.getThumbnailFromPath(input, width, height);
		if (source == null) {
			throw new IOException("can't read " + input);
		}
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Presets presets = Presets.fromJSON(presetsJson);
		for (Preset[] list : new Preset[][] {presets.getCameraPresets(), presets.getProcessingPresets()}) {
			for (Preset preset : list) {
				JSONArray steps = preset.getSteps();
				for (int i = 0; i < steps.length(); i++) {
					apply(steps.getJSONObject(i), pixels, w, h);
				}
			}
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		FileOutputStream out = new FileOutputStream(output);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("can't write " + output);
			}
		} finally {
			out.close();
		}
	}

	// one step: saturation, contrast (factors), brightness (added), tint (color and amount) or vignette (strength)
	private static void apply(JSONObject step, int[] pixels, int w, int h) {
		String type = step.optString("type");
		double value = step.optDouble("value", 0);
		int tint = step.has("color") ? Color.parseColor(step.optString("color")) : 0;
		double[] tintRgb = {Color.red(tint), Color.green(tint), Color.blue(tint)};
		double radius2 = (w * w + h * h) / 4.0;
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			double[] rgb = {Color.red(p), Color.green(p), Color.blue(p)};
			double gray = 0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2];
			double dx = i % w - w / 2.0;
			double dy = i / w - h / 2.0;
			double shade = 1 - value * (dx * dx + dy * dy) / radius2;
			for (int k = 0; k < 3; k++) {
				double c = rgb[k];
				if (type.equals("saturation")) {
					c = gray + (c - gray) * value;
				} else if (type.equals("contrast")) {
					c = (c - 128) * value + 128;
				} else if (type.equals("brightness")) {
					c = c + value;
				} else if (type.equals("tint")) {
					c = c * (1 - value) + tintRgb[k] * value;
				} else if (type.equals("vignette")) {
					c = c * shade;
				}
				rgb[k] = Math.max(0, Math.min(255, Math.round(c)));
			}
			pixels[i] = Color.argb(Color.alpha(p), (int) rgb[0], (int) rgb[1], (int) rgb[2]);
		}
	}
}

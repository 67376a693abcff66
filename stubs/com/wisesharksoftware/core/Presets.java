// Stand-in for the maker's processing library (com.wisesharksoftware.core): the cameras and the
// filters, read from and written to the presets JSON ({"cameras": [...], "filters": [...]}).
package com.wisesharksoftware.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Presets {
	private final Preset[] cameraPresets;
	private final Preset[] processingPresets;

	// the third list is not used here (its only caller passes null)
	public Presets(Preset[] cameraPresets, Preset[] processingPresets, Preset[] otherPresets) {
		this.cameraPresets = cameraPresets;
		this.processingPresets = processingPresets;
	}

	public static Presets fromJSON(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		return new Presets(read(root.getJSONArray("cameras")), read(root.getJSONArray("filters")), null);
	}

	private static Preset[] read(JSONArray array) throws JSONException {
		Preset[] presets = new Preset[array.length()];
		for (int i = 0; i < presets.length; i++) {
			presets[i] = new Preset(array.getJSONObject(i));
		}
		return presets;
	}

	private static JSONArray write(Preset[] presets) throws JSONException {
		JSONArray array = new JSONArray();
		for (Preset preset : presets) {
			array.put(new JSONObject(preset.convertToJSON()));
		}
		return array;
	}

	public Preset[] getCameraPresets() {
		return cameraPresets;
	}

	public Preset[] getProcessingPresets() {
		return processingPresets;
	}

	public String convertToJSON() {
		try {
			return new JSONObject().put("cameras", write(cameraPresets))
				.put("filters", write(processingPresets)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

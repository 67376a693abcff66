// Stand-in for the maker's processing library (com.wisesharksoftware.core): a camera or filter
// preset as the presets data gives it (name, images, packs and processing steps).
package com.wisesharksoftware.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Preset {
	private final JSONObject json;

	public Preset(JSONObject json) {
		this.json = json;
	}

	public String getName() {
		return json.optString("name");
	}

	public String getImageResourceName() {
		return json.optString("image");
	}

	public String getImageLockName() {
		return json.optString("lock");
	}

	public List<String> getPackIds() {
		List<String> packIds = new ArrayList<String>();
		JSONArray packs = json.optJSONArray("packs");
		for (int i = 0; packs != null && i < packs.length(); i++) {
			packIds.add(packs.optString(i));
		}
		return packIds;
	}

	JSONArray getSteps() {
		JSONArray steps = json.optJSONArray("steps");
		return steps != null ? steps : new JSONArray();
	}

	public String convertToJSON() {
		return json.toString();
	}
}

/*
 * Turns JSON into the data classes with Jackson: the bundled config.json asset into ConfigData,
 * and a stored text into a list of HighScore. Both methods log and return null on an IOException
 * instead of throwing, so every caller must check for null.
 */
package com.miritor.kidsmemorygamecarstrucks.json;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritor.kidsmemorygamecarstrucks.data.ConfigData;
import com.miritor.kidsmemorygamecarstrucks.data.HighScore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class JsonProcessor {

	private static final String TAG = "JsonProcessor";
	private static final String CONFIG_FILE = "config.json";

	/* Reads the levels configuration from the assets */
	public static ConfigData readConfig(Context context) {
		try {
			InputStream is = context.getAssets().open(CONFIG_FILE);
			try {
				return new ObjectMapper().readValue(is, ConfigData.class);
			} finally {
				// Closes the asset stream whether parsing returned or threw.
				is.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + CONFIG_FILE, e);
			return null;
		}
	}

	/* Reads the stored high scores, null when the text is no such list */
	public static ArrayList<HighScore> readHighScores(String json) {
		try {
			// The anonymous TypeReference keeps the element type, so Jackson builds HighScore
			// objects rather than maps; Jackson's parse errors are IOExceptions and land in the
			// catch below.
			return new ObjectMapper().readValue(json, new TypeReference<ArrayList<HighScore>>() {});
		} catch (IOException e) {
			Log.d(TAG, "unreadable high scores: " + json);
			return null;
		}
	}
}

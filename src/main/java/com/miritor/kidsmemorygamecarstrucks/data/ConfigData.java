/*
 * Level configuration that JsonProcessor.readConfig fills from config.json: a level count and the
 * list of levels.
 */
package com.miritor.kidsmemorygamecarstrucks.data;

import java.util.ArrayList;

public class ConfigData {

	private int noLevels;
	private ArrayList<LevelData> levels;

	public int getNoLevels() {
		return noLevels;
	}

	public ArrayList<LevelData> getLevels() {
		return levels;
	}
}

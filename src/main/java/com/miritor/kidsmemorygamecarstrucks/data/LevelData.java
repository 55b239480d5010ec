/*
 * One level as read from config.json: its id, its board grid in rows and columns, a dependsOn
 * value and its level text.
 */
package com.miritor.kidsmemorygamecarstrucks.data;

public class LevelData {

	private int id;
	private int rows;
	private int columns;
	private int dependsOn;
	private String levelText;

	public int getId() {
		return id;
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	public int getDependsOn() {
		return dependsOn;
	}

	public String getLevelText() {
		return levelText;
	}
}

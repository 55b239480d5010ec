package com.miritor.kidsmemorygamecarstrucks;

import android.util.DisplayMetrics;

import com.miritor.kidsmemorygamecarstrucks.data.LevelData;

/* Sizes the game board: the largest square box that fits the level's grid on the screen */
public class ObjectsResizeManager {

	/* activity_game's moves and level bar and its ad banner, in dp */
	private static final int BAR_HEIGHT_DP = 48;
	private static final int BANNER_HEIGHT_DP = 50;

	private int screenWidth;
	private int screenHeight;
	private int dpi;
	private LevelData level;
	private int aditionalLayoutsHeight;
	private int boxSize;

	public ObjectsResizeManager(int screenWidth, int screenHeight, int dpi) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.dpi = dpi;
	}

	public void setLevel(LevelData level) {
		this.level = level;
	}

	public void calculateAditionalLayoutsHeight() {
		aditionalLayoutsHeight = (BAR_HEIGHT_DP + BANNER_HEIGHT_DP) * dpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	public void calculateBoardDimensions() {
		int boardHeight = screenHeight - aditionalLayoutsHeight;
		boxSize = Math.min(screenWidth / level.getColumns(), boardHeight / level.getRows());
	}

	public int getBoxSize() {
		return boxSize;
	}

	public int getBoardWidth() {
		return boxSize * level.getColumns();
	}

	public int getBoardHeight() {
		return boxSize * level.getRows();
	}
}

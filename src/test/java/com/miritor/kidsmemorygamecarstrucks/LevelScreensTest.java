/*
 * Checks the level chooser, success and high-score screens through the MemoryGame preferences they
 * share: LEVELn flags mark completed levels, LEVEL holds the chosen level and HIGHSCORES holds the
 * JSON list of HighScore records, read back with JsonProcessor. rows and cell address one row and
 * one column in a screen's list.
 */
package com.miritor.kidsmemorygamecarstrucks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miritor.kidsmemorygamecarstrucks.data.HighScore;
import com.miritor.kidsmemorygamecarstrucks.json.JsonProcessor;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("MemoryGame", 0);

	/* The rows that LevelChooserActivity and HighScoresActivity put in their ScrollView */
	private static ViewGroup rows(android.app.Activity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrolllevels)).getChildAt(0);
	}

	/**
	 * Each row is a ViewGroup whose children are TextViews, one per column.
	 */
	private static TextView cell(ViewGroup rows, int row, int column) {
		return (TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(column);
	}

	@Test
	public void levelChooserShowsStatusAndStartsChosenLevel() {
		// With only LEVEL1 set, level 1 must read completed, level 2 not completed and level 3
		// locked.
		prefs.edit().putBoolean("LEVEL1", true).commit();
		LevelChooserActivity activity = Robolectric.buildActivity(LevelChooserActivity.class).setup().get();
		ViewGroup rows = rows(activity);

		assertEquals(3, rows.getChildCount());
		assertEquals("1", cell(rows, 0, 0).getText().toString());
		assertEquals(context.getString(R.string.txt_completed), cell(rows, 0, 1).getText().toString());
		assertEquals(context.getString(R.string.txt_not_completed), cell(rows, 1, 1).getText().toString());
		assertEquals(context.getString(R.string.txt_locked), cell(rows, 2, 1).getText().toString());

		// Clicking row 1's status cell stores 2 as LEVEL and opens GameActivity.
		cell(rows, 1, 1).performClick();
		assertEquals(2, prefs.getInt("LEVEL", 0));
		assertEquals(GameActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private SuccessActivity success(int id, int moves) {
		// Same ID and MOVES extras that GameActivity sends when a level ends.
		Intent intent = new Intent(context, SuccessActivity.class).putExtra("ID", id).putExtra("MOVES", moves);
		return Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();
	}

	private int storedMoves(int index) {
		// The list is read by index; the test finds level 1 at index 0 and level 2 at index 1.
		return JsonProcessor.readHighScores(prefs.getString("HIGHSCORES", "")).get(index).getMoves();
	}

	@Test
	public void successMarksLevelAndKeepsLowestMoves() {
		// First success on level 2 with 10 moves: LEVEL2 is set, the message puts the count
		// between two strings, level 1's entry stays 0 and the button offers a new high score.
		SuccessActivity activity = success(2, 10);
		assertEquals(true, prefs.getBoolean("LEVEL2", false));
		assertEquals(context.getString(R.string.lbl_level_completed_1) + " 10 " + context.getString(R.string.lbl_level_completed_2),
				((TextView) activity.findViewById(R.id.success_message)).getText().toString());
		assertEquals(10, storedMoves(1));
		assertEquals(0, storedMoves(0));
		assertEquals(context.getString(R.string.lbl_new_high_score), ((Button) activity.findViewById(R.id.success_board)).getText().toString());

		// Fewer moves is better: 12 keeps the stored 10 and the button only views scores, while 8
		// replaces 10 and again announces a new high score.
		activity = success(2, 12);
		assertEquals(10, storedMoves(1));
		assertEquals(context.getString(R.string.lbl_view_high_score), ((Button) activity.findViewById(R.id.success_board)).getText().toString());

		activity = success(2, 8);
		assertEquals(8, storedMoves(1));
		assertEquals(context.getString(R.string.lbl_new_high_score), ((Button) activity.findViewById(R.id.success_board)).getText().toString());

		// Each button must open its screen and finish the success screen, so a fresh screen is
		// built for every button.
		int[] buttons = { R.id.success_play, R.id.success_levels, R.id.success_board };
		Class<?>[] screens = { GameActivity.class, LevelChooserActivity.class, HighScoresActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			activity = success(1, 4);
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertEquals(true, activity.isFinishing());
		}
	}

	private ViewGroup highScoreRows(String stored) {
		// Written before the screen is created, so the screen reads it while starting.
		prefs.edit().putString("HIGHSCORES", stored).commit();
		return rows(Robolectric.buildActivity(HighScoresActivity.class).setup().get());
	}

	@Test
	public void highScoresBuildPadOrRebuildTheList() {
		String moves = " " + context.getString(R.string.txt_highscore_moves);

		// Empty text: the screen shows three rows with 0 moves and saves a three-entry list.
		ViewGroup rows = highScoreRows("");
		assertEquals(3, rows.getChildCount());
		assertEquals("3", cell(rows, 2, 0).getText().toString());
		assertEquals("0" + moves, cell(rows, 2, 1).getText().toString());
		assertEquals(3, JsonProcessor.readHighScores(prefs.getString("HIGHSCORES", "")).size());

		// A one-entry list is padded to three, the last entry with id 3.
		rows = highScoreRows("[{\"id\":1,\"moves\":5}]");
		assertEquals(3, rows.getChildCount());
		assertEquals("5" + moves, cell(rows, 0, 1).getText().toString());
		ArrayList<HighScore> padded = JsonProcessor.readHighScores(prefs.getString("HIGHSCORES", ""));
		assertEquals(3, padded.size());
		assertEquals(3, padded.get(2).getId());

		// Text that is no list reads as null, and the screen rebuilds a list of zero-move rows.
		rows = highScoreRows("not a list");
		assertEquals(3, rows.getChildCount());
		assertEquals("0" + moves, cell(rows, 0, 1).getText().toString());
	}
}

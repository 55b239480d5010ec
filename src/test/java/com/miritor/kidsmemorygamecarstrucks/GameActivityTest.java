/*
 * Plays GameActivity and the Game model under Robolectric: a whole level through card clicks, the
 * back-button confirmation, and checkPosition's status at each step of a small level. pairs groups
 * cell positions by matching image paths, so tests click pairs and non-pairs on purpose whatever
 * order the cells are in. Sounds for match and nomatch get shadow media info so the activity's
 * player can load them, and its recorded data source tells which one played.
 */
package com.miritor.kidsmemorygamecarstrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritor.kidsmemorygamecarstrucks.data.Cell;
import com.miritor.kidsmemorygamecarstrucks.data.Game;
import com.miritor.kidsmemorygamecarstrucks.json.JsonProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds the android.resource URI for a raw sound id, compared against the data source the
	 * activity's player was given.
	 */
	private static DataSource sound(int id) {
		return DataSource.toDataSource("android.resource://com.miritor.kidsmemorygamecarstrucks/" + id);
	}

	/* Positions of the cells, each pair's two positions one after the other */
	private static List<Integer> pairs(Game game) {
		// Example: paths 64/car.png at 0 and 64_2/car_2.png at 5 both reduce to 64/car.png once
		// every _2 is removed, so order gets 0 then 5.
		List<Integer> order = new ArrayList<Integer>();
		ArrayList<Cell> cells = game.getCells();
		for (int i = 0; i < cells.size(); i++) {
			// The inner loop stops once i is recorded, and a position already recorded as a twin
			// skips its own search, so each position appears at most once and a cell with no match
			// is left out.
			for (int j = i + 1; j < cells.size() && !order.contains(i); j++) {
				if (cells.get(i).getImagePath().replaceAll("_2", "").equals(cells.get(j).getImagePath().replaceAll("_2", ""))) {
					order.add(i);
					order.add(j);
				}
			}
		}
		return order;
	}

	/**
	 * The resource id the card's current drawable came from, so a face-down card reads as
	 * view_shape_block.
	 */
	private static int face(FlipImageView card) {
		return shadowOf(card.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsLevelToTheEnd() throws Exception {
		// Level 2 with sound on; the board must then hold 3 × 4 = 12 cards, six pairs.
		context.getSharedPreferences("MemoryGame", 0).edit().putInt("LEVEL", 2).putBoolean("SOUNDSETTING", true).commit();
		// MediaInfo with a 100 ms duration and a 0 ms preparation delay lets the shadow player
		// prepare and play these sounds.
		ShadowMediaPlayer.addMediaInfo(sound(R.raw.match), new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.addMediaInfo(sound(R.raw.nomatch), new ShadowMediaPlayer.MediaInfo(100, 0));
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		// The board is the first child of the box container; its children are the cards in cell
		// order, so a position from pairs indexes a card.
		ViewGroup board = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.box)).getChildAt(0);
		assertEquals(3 * 4, board.getChildCount());
		List<Integer> order = pairs(activity.game);
		assertEquals(12, order.size());
		// order.get(0) and order.get(2) belong to different pairs, so clicking both is a mismatch.
		FlipImageView first = (FlipImageView) board.getChildAt(order.get(0));
		FlipImageView other = (FlipImageView) board.getChildAt(order.get(2));
		TextView moves = activity.findViewById(R.id.moves_value);

		first.performClick();
		assertEquals("1", moves.getText().toString());
		assertNotEquals(R.drawable.view_shape_block, face(first));
		other.performClick();
		// The second card of a mismatch plays nomatch.
		assertEquals(sound(R.raw.nomatch), shadowOf(activity.mp).getDataSource());
		// A third click, on another card, turns the two mismatched cards face down again.
		board.getChildAt(order.get(4)).performClick();
		assertEquals(R.drawable.view_shape_block, face(first));
		assertEquals(R.drawable.view_shape_block, face(other));

		// Position 5 is the twin of position 4, so this completes a pair and plays match.
		board.getChildAt(order.get(5)).performClick();
		assertEquals(sound(R.raw.match), shadowOf(activity.mp).getDataSource());
		// Positions 0 to 3 are two pairs; the matched card at position 4 must stay face up.
		for (int i = 0; i < 4; i++) {
			board.getChildAt(order.get(i)).performClick();
		}
		assertNotEquals(R.drawable.view_shape_block, face((FlipImageView) board.getChildAt(order.get(4))));
		for (int i = 6; i < 12; i++) {
			board.getChildAt(order.get(i)).performClick();
		}
		// Clicks total 1 + 1 + 1 + 1 + 4 + 6 = 14, one move per click.
		assertEquals("14", moves.getText().toString());

		Intent result = null;
		// Polls for up to 50 × 100 ms = 5 s of real time, idling the main looper each round, until
		// a started activity appears.
		for (int i = 0; i < 50 && result == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			result = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(result);
		assertEquals(SuccessActivity.class.getName(), result.getComponent().getClassName());
		// SuccessActivity receives the level id and move count as ID and MOVES extras.
		assertEquals(2, result.getIntExtra("ID", 0));
		assertEquals(14, result.getIntExtra("MOVES", 0));
	}

	@Test
	public void backAsksToCloseGame() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Back does not finish at once: it shows the Close Game dialog, and only its positive
		// button finishes the activity.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Close Game", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void checkPositionFollowsTheRules() {
		Game game = new Game();
		// The test expects level 0 from config.json with the 64 card set to give two pairs, four
		// positions.
		game.setLevel(JsonProcessor.readConfig(context).getLevels().get(0));
		game.initialize(context, "64");
		List<Integer> order = pairs(game);
		assertEquals(4, order.size());

		// First card INCOMPLETE, then a card from the other pair RESET; a matching pair gives
		// SUCCESS, and matching the last pair gives FINISHED instead of SUCCESS.
		assertEquals(Game.CheckResult.STATUS_INCOMPLETE, game.checkPosition(order.get(0)).getStatus());
		assertEquals(Game.CheckResult.STATUS_RESET, game.checkPosition(order.get(2)).getStatus());
		assertEquals(Game.CheckResult.STATUS_INCOMPLETE, game.checkPosition(order.get(0)).getStatus());
		assertEquals(Game.CheckResult.STATUS_SUCCESS, game.checkPosition(order.get(1)).getStatus());
		assertEquals(Game.CheckResult.STATUS_INCOMPLETE, game.checkPosition(order.get(2)).getStatus());
		assertEquals(Game.CheckResult.STATUS_FINISHED, game.checkPosition(order.get(3)).getStatus());
	}

	@Test
	public void imageWithoutTwinPairsWithItself() throws Exception {
		// A zip laid out as assets: the 64 folder holds card1 and card2, and only card2 has a twin
		// under 64_2.
		File cards = File.createTempFile("cards", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(cards))) {
			for (String name : new String[] { "assets/64/card1.png", "assets/64/card2.png", "assets/64_2/card2_2.png" }) {
				out.putNextEntry(new ZipEntry(name));
				out.closeEntry();
			}
		}
		// The AssetManager reads images from the zip's assets folder.
		AssetManager assets = new AssetManager();
		assets.addAssetPath(cards.getPath());
		Game game = new Game();
		game.setLevel(JsonProcessor.readConfig(context).getLevels().get(0));
		// Wrapping the context makes Game list and load its images from this zip instead of the
		// app's own assets.
		game.initialize(new ContextWrapper(context) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		}, "64");
		// card1 has no _2 twin, yet the test expects four positions and a finished game, so card1
		// must appear twice and match itself.
		List<Integer> order = pairs(game);
		assertEquals(4, order.size());
		for (int i = 0; i < 3; i++) {
			game.checkPosition(order.get(i));
		}
		assertEquals(Game.CheckResult.STATUS_FINISHED, game.checkPosition(order.get(3)).getStatus());
	}
}

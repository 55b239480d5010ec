/*
 * Drives MainActivity, the launcher's menu, under Robolectric: it shows LEVEL and SOUNDSETTING
 * from the MemoryGame preferences, opens the other screens and store links from its buttons, shows
 * an about dialog, and answers back with a rate prompt on the first three launches and a quit
 * prompt after them. store writes the preferences before a screen is built, since the screen reads
 * them while starting.
 */
package com.miritor.kidsmemorygamecarstrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private void store(int level, boolean sound) {
		context.getSharedPreferences("MemoryGame", 0).edit().putInt("LEVEL", level).putInt("NO_LEVELS", 3)
				.putBoolean("SOUNDSETTING", sound).commit();
	}

	/**
	 * The drawable resource the button's background was created from, to tell sound_on from
	 * sound_off.
	 */
	private static int backgroundOf(ToggleButton toggle) {
		return shadowOf(toggle.getBackground()).getCreatedFromResId();
	}

	@Test
	public void launcherOpensMenuWithStoredLevelAndSound() {
		// The package's launch intent must resolve to MainActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		store(2, true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		MainActivity activity = controller.get();
		// A stored LEVEL of 2, within NO_LEVELS 3, shows as the level button's text.
		assertEquals("2", ((Button) activity.findViewById(R.id.main_level_icon)).getText().toString());
		ToggleButton toggle = activity.findViewById(R.id.togglebutton);
		assertTrue(toggle.isChecked());
		assertEquals(R.drawable.sound_on, backgroundOf(toggle));

		// After destroy, rootView must hold no child views.
		controller.destroy();
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rootView)).getChildCount());

		// LEVEL 5 exceeds NO_LEVELS 3, and the button falls back to level 1.
		store(5, false);
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals("1", ((Button) activity.findViewById(R.id.main_level_icon)).getText().toString());
		toggle = activity.findViewById(R.id.togglebutton);
		assertFalse(toggle.isChecked());
		assertEquals(R.drawable.sound_off, backgroundOf(toggle));
	}

	@Test
	public void toggleStoresSoundSettingAndSwapsIcon() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ToggleButton toggle = activity.findViewById(R.id.togglebutton);

		// Each click flips the toggle, stores the new state as SOUNDSETTING and swaps the
		// background; each read's default is the opposite of the expected value, so a missing key
		// fails.
		toggle.performClick();
		assertTrue(context.getSharedPreferences("MemoryGame", 0).getBoolean("SOUNDSETTING", false));
		assertEquals(R.drawable.sound_on, backgroundOf(toggle));

		toggle.performClick();
		assertFalse(context.getSharedPreferences("MemoryGame", 0).getBoolean("SOUNDSETTING", true));
		assertEquals(R.drawable.sound_off, backgroundOf(toggle));
	}

	private static Intent click(MainActivity activity, int id) {
		// Returns the intent the click started, or null if it started none.
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void buttonsStartScreensLinksAndAbout() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(GameActivity.class.getName(), click(activity, R.id.main_play).getComponent().getClassName());
		assertEquals(LevelChooserActivity.class.getName(),
				click(activity, R.id.layout_main_group_level).getComponent().getClassName());
		assertEquals(LevelChooserActivity.class.getName(),
				click(activity, R.id.main_level_icon).getComponent().getClassName());
		assertEquals(HighScoresActivity.class.getName(),
				click(activity, R.id.btn_highScore).getComponent().getClassName());

		// Two market: URIs, this app's details page and a publisher search, then a web address
		// carrying the package name as its query.
		Intent link = click(activity, R.id.btn_link1);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://details?id=com.miritor.kidsmemorygamecarstrucks", link.getDataString());
		assertEquals("market://search?q=pub:ExamplePublisher", click(activity, R.id.btn_link2).getDataString());
		assertEquals("http://www.publisher.example/?com.miritor.kidsmemorygamecarstrucks",
				click(activity, R.id.btn_link3).getDataString());

		// The about dialog's rate link starts the details URI and dismisses the dialog; in a
		// second dialog the close button only dismisses it.
		activity.findViewById(R.id.btn_aboutUs).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.btn_link4).performClick();
		assertEquals("market://details?id=com.miritor.kidsmemorygamecarstrucks",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(about.isShowing());

		activity.findViewById(R.id.btn_aboutUs).performClick();
		about = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.btn_close).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void backAsksToRateThreeTimesThenToQuit() {
		// Three launches in a row: back shows the rate prompt, answered positive the first time,
		// which opens the details URI, and negative the next two; either way the activity
		// finishes.
		for (int i = 0; i < 3; i++) {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			activity.onBackPressed();
			AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Please Rate Us...", shadowOf(rate).getTitle().toString());
			rate.getButton(i == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			if (i == 0) {
				assertEquals("market://details?id=com.miritor.kidsmemorygamecarstrucks",
						shadowOf(activity).getNextStartedActivity().getDataString());
			}
			assertTrue(activity.isFinishing());
		}

		// On the fourth launch back shows Quit with the exit string; the activity stays open until
		// the positive button is pressed.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit...", shadowOf(quit).getTitle().toString());
		assertEquals(context.getString(R.string.do_you_want_to_exit_), shadowOf(quit).getMessage().toString());
		assertFalse(activity.isFinishing());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}

/*
 * Runs one level of a card-matching game. onCreate reads the config, picks the level saved in
 * preferences and sizes the board through ObjectsResizeManager. It then lays out one FlipImageView
 * per cell, identified by id and tag, whose clicks drive the Game through checkPosition. Clicks
 * share clickCount, flippers and lastStatus to flip a mismatched pair back or lock a matched pair
 * on the next tap. When the level finishes, an interstitial is shown. Once it is closed, or when
 * none is loaded, a background thread waits 500 ms and posts returnRes, which opens
 * SuccessActivity and finishes this activity.
 */
package com.miritor.kidsmemorygamecarstrucks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miritor.kidsmemorygamecarstrucks.data.ConfigData;
import com.miritor.kidsmemorygamecarstrucks.data.Game;
import com.miritor.kidsmemorygamecarstrucks.json.JsonProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GameActivity extends Activity implements AppConstants {
	
	private static final String TAG = "GameActivity";
	RelativeLayout blocksLayout;

	TextView txtMoves;
	Button levelButton;
	/**
	 * Base for the card view ids, which are idStart plus the cell index, so layout rules can refer
	 * to neighbouring cards.
	 */
	int idStart;
	/**
	 * Number of cards turned in the current attempt; a value of 2 means a pair awaits resolution
	 * on the next tap.
	 */
	int clickCount = 0;
	int moves = 0;
	/**
	 * Result of the most recent checkPosition call; the next tap reads it to decide what happens
	 * to the pair already turned.
	 */
	Game.CheckResult lastStatus;
	Game game;
	/**
	 * Cards turned face up in the current attempt, in tap order.
	 */
	ArrayList<FlipImageView> flippers;
	ConfigData config;
	int currentLevel;
	SharedPreferences settings; 
	com.google.android.gms.ads.AdView mainAdMob;
	InterstitialAd mInterstitialAd;
	private Runnable endLevel;
	protected MediaPlayer mp;
	ObjectsResizeManager orm;

	/**
	 * The banner ad's resume, pause and destroy are forwarded from the matching activity lifecycle
	 * calls.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mainAdMob.resume();
	}

	@Override
	protected void onPause() {
		mainAdMob.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mainAdMob.destroy();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		blocksLayout = new RelativeLayout(this);
		txtMoves = (TextView) findViewById(R.id.moves_value);
		levelButton = (Button) findViewById(R.id.button_level);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.box);

		game = new Game();

		//Resume Main adMob
		mainAdMob=(com.google.android.gms.ads.AdView) this.findViewById(R.id.mainAdMob);
		mainAdMob.loadAd(new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("JJTESTID")
		.build());
		
		//Initialize InterstitialAd
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_admob_id));
		// Closing the interstitial shown at the end of the level starts the delayed move to the
		// result screen.
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed() 
			{
				endLevel = new Runnable() {
					@Override
					public void run() {
						try {
							// Wait 0.5 sec before showing the result screen
							Thread.sleep(500); // 0.5 sec
							runOnUiThread(returnRes);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				};

				// The 500 ms sleep runs on this thread so the UI does not freeze; returnRes is
				// posted back to the UI thread.
				Thread thread = new Thread(null, endLevel, "MyBackground");
				thread.start();
			}
			@Override
			public void onAdOpened(){
				super.onAdOpened();
			}
		});
		// Requested now so the interstitial has a chance to be ready when the level ends.
		requestNewInterstitial();
		
		flippers = new ArrayList<FlipImageView>();
		config = JsonProcessor.readConfig(this);

		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// Stores the level count before getLevel, which uses the stored count to wrap an
		// out-of-range level back to 1.
		setLevelsNumbers(config.getNoLevels());

		currentLevel = getLevel();

		levelButton.setText("" + currentLevel);

		// currentLevel is 1-based, so level 1 reads list index 0.
		game.setLevel(config.getLevels().get(currentLevel - 1));

		// Must run after setLevel, because the resizer reads the board dimensions from
		// game.getLevel().
		createObjectResizerManager();
		
		// Picks the image set from the box size: 60 uses "64", 100 uses "128" and 200 uses "256".
		if(orm.getBoxSize()<=64)
			game.initialize(this,"64");
		else
		if(orm.getBoxSize()<=128)
			game.initialize(this,"128");
		else
		game.initialize(this,"256");
		
		RelativeLayout.LayoutParams paramsOver = new RelativeLayout.LayoutParams(
				orm.getBoardWidth(), orm.getBoardHeight());
		paramsOver.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		paramsOver.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		blocksLayout.setLayoutParams(paramsOver);

		// Offsetting from the container's id keeps card ids apart from it.
		idStart = rl.getId() + 5000;

		for (int i = 0; i < game.getLevel().getRows(); i++) {
			for (int j = 0; j < game.getLevel().getColumns(); j++) {
				FlipImageView fiv = new FlipImageView(getContext());
				Drawable blockDrawable = getResources().getDrawable(
						R.drawable.view_shape_block);

				fiv.setDrawable(blockDrawable);
				fiv.setRotationYEnabled(true);
				fiv.setDuration(550);
				fiv.setInterpolator(new BounceInterpolator());
				// Handles a tap on a card: it first settles the previous pair, then turns this
				// card and checks it against the game.
				fiv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "click clickCount=" + clickCount);
						// A tap on a card already face up in the current attempt is ignored and
						// does not count as a move.
						if (!checkFlippers((Integer) v.getTag())) {
							moves++;
							setMoves();
							// Trace: tap A makes clickCount 1, and tap B makes it 2 and sets
							// lastStatus to, say, RESET. Tap C sees 2 > 1, flips A and B back,
							// clears the list and sets the count to 0. C then makes the count 1. A
							// mismatched pair therefore stays visible until the next tap.
							if (clickCount > 1) {
								Log.d(TAG,
										"click>1 current status: "
												+ lastStatus.toString());
								if (lastStatus != null
										&& lastStatus.getStatus() == Game.CheckResult.STATUS_RESET) {

									for (int i = 0; i < flippers.size(); i++) {
										flippers.get(i).toggleFlip();
									}
									flippers.clear();
									clickCount = 0;

								} else if (lastStatus != null
										&& lastStatus.getStatus() == Game.CheckResult.STATUS_SUCCESS) {
									// A matched pair loses its click listeners, so it stays face
									// up and can no longer be tapped.
									for (int i = 0; i < flippers.size(); i++) {
										flippers.get(i).setOnClickListener(null);
									}
									flippers.clear();
									clickCount = 0;
								}
							}
							clickCount++;
							Integer position = (Integer) v.getTag();
							((FlipImageView) v).toggleFlip();
							flippers.add((FlipImageView) v);
							// The cell index is passed to the game, which judges it against the
							// card turned before.
							lastStatus = game.checkPosition(position);
							Log.d(TAG, lastStatus.toString());
							if (lastStatus.getStatus() == Game.CheckResult.STATUS_RESET) {
								
								// Sound plays only when SOUND_SETTING is true, and it defaults to
								// false; each player releases itself once playback completes.
								if(settings.getBoolean(SOUND_SETTING, false)){
									mp = MediaPlayer.create(getContext(), R.raw.nomatch);
									mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											mp.release();
										}
									});
									mp.start();
								}
								
								
							} else if (lastStatus.getStatus() == Game.CheckResult.STATUS_SUCCESS
									|| lastStatus.getStatus() == Game.CheckResult.STATUS_FINISHED) {
								
								if(settings.getBoolean(SOUND_SETTING, false)){
									mp = MediaPlayer.create(getContext(), R.raw.match);
									mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											mp.release();
										}
									});
									mp.start();
								}
								
							}
							
							//Check if the user ends the level
							if (lastStatus.getStatus() == Game.CheckResult.STATUS_FINISHED) {
					        	mInterstitialAd.show(); 
					        	// When isLoaded reports false, the same delayed move to the result
					        	// screen is started here instead of through onAdClosed.
					        	if(!mInterstitialAd.isLoaded()){
					        		endLevel = new Runnable() {
										@Override
										public void run() {
											try {
												// Wait 0.5 sec before showing the result screen
												Thread.sleep(500); // 0.5 sec
												runOnUiThread(returnRes);

											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									};

									Thread thread = new Thread(null, endLevel, "MyBackground");
									thread.start();	
					        	}
							}
						}

					}
				});
				try {
					// Each card's face image comes from the cell at index i*columns+j; if the
					// asset cannot be read, the card keeps no face image.
					Drawable cellDrawable = new BitmapDrawable(
							getResources(),
							getBitmapFromAsset(game.getCells().get(i
									* game.getLevel().getColumns() + j)
									.getImagePath()));

					fiv.setFlippedDrawable(cellDrawable);
				} catch (IOException e) {

					e.printStackTrace();
				}
				// With 4 columns, the card at row 1, column 2 gets tag 6 and id idStart+6.
				fiv.setId(idStart + i * game.getLevel().getColumns() + j);
				fiv.setTag(i * game.getLevel().getColumns() + j);
				Log.d(TAG,
						"setting id=" + fiv.getId() + " tag:"
								+ fiv.getTag().toString());

				RelativeLayout.LayoutParams paramsbtn = new RelativeLayout.LayoutParams(
						orm.getBoxSize(), orm.getBoxSize());

				if (i == 0 && j == 0) {
					paramsbtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					paramsbtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				// Each card is placed below the card with the same column in the row above, and to
				// the right of its left neighbour; the first card is pinned to the top left.
				if (i > 0) {
					paramsbtn.addRule(RelativeLayout.BELOW, idStart + (i - 1)
							* game.getLevel().getColumns() + j);
				}
				if (j > 0) {
					paramsbtn.addRule(RelativeLayout.RIGHT_OF, idStart + i
							* game.getLevel().getColumns() + j - 1);
				}
			
				blocksLayout.addView(fiv, paramsbtn);
			}
		}
		rl.addView(blocksLayout);
	}

	/**
	 * Failures while requesting the interstitial are only logged.
	 */
	private void requestNewInterstitial() {
		try{
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("JJTESTID")
			.build();
			mInterstitialAd.loadAd(adRequest);
		}catch(Exception e){
			Log.d("ExceptionOnAdd", ""+e);
		}
		
	}
	/**
	 * Asks for confirmation: Yes finishes the activity, and No just dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {
	
	    new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle("Close Game")
	        .setMessage("Do you want to exit?")
	        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                finish();    
	            }

	        })
	        .setNegativeButton("No", null)
	        .show();
	}

	/**
	 * Returns true when a card with this tag is already in the current attempt.
	 */
	protected boolean checkFlippers(Integer tag) {
		for (int i = 0; i < flippers.size(); i++) {
			if ((Integer) flippers.get(i).getTag() == tag)
				return true;
		}
		return false;
	}

	protected Context getContext() {
		return this;
	}

	/**
	 * Uses DisplayMetrics pixel sizes on API levels from HONEYCOMB_MR2 on, and the Display getters
	 * below that. It then computes the board size for the current level, which must already be
	 * set.
	 */
	private void createObjectResizerManager() {
		Log.d(TAG, "create ObjectsResizerManager");
		int screenheight, screenwidth;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int dpi = metrics.densityDpi;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Log.d(TAG, "heightpixels:" + metrics.heightPixels + "width Pixels:"
					+ metrics.widthPixels);
			screenheight = metrics.heightPixels;
			screenwidth = metrics.widthPixels;
		} else {
			Display display = getWindowManager().getDefaultDisplay();

			Log.d(TAG, "screenHeight:" + display.getHeight() + "screenWidth:"
					+ display.getWidth());

			screenheight = display.getHeight();
			screenwidth = display.getWidth();
		}

		orm = new ObjectsResizeManager(screenwidth, screenheight, dpi);
		orm.setLevel(game.getLevel());
		orm.calculateAditionalLayoutsHeight();
		orm.calculateBoardDimensions();

	}

	/**
	 * Decodes a bitmap from the app's assets by path; a missing asset throws IOException to the
	 * caller.
	 */
	private Bitmap getBitmapFromAsset(String strName) throws IOException {
		AssetManager assetManager = this.getAssets();

		InputStream istr = assetManager.open(strName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);

		istr.close();

		return bitmap;
	}

	/**
	 * Returns the saved level, default 1, and falls back to 1 when it exceeds a stored level
	 * count. For example, LEVEL 9 with NO_LEVELS 8 gives 1.
	 */
	public int getLevel() {
		int level = settings.getInt(LEVEL, 1);
		int maxLevel = settings.getInt(NO_LEVELS, -1);
		if (maxLevel >= 0 && level > maxLevel)
			level = 1;
		return level;
	}

	/**
	 * Only raises the stored level count and never lowers it: stored 10 with a config of 8 stays
	 * 10 and returns 10, while nothing stored with a config of 8 stores 8.
	 */
	private int setLevelsNumbers(int noLevels) {
		int levels = settings.getInt(NO_LEVELS, -1);
		if (levels < 0 || levels < noLevels) {
			// store the levels number
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(NO_LEVELS, noLevels);
			editor.commit();
			levels = noLevels;
		}
		return levels;
	}

	/**
	 * Shows the move counter in white.
	 */
	private void setMoves() {
		this.txtMoves.setText(moves + "");
		this.txtMoves.setTextColor(Color.parseColor("#FFFFFF"));

	}
	// Create runnable for posting
	private final Runnable returnRes = new Runnable() {
		// Runs on the UI thread and passes the finished level's id and the move count to
		// SuccessActivity. It then finishes this activity, so Back does not return to the
		// completed board.
		@Override
		public void run() {
			Intent i = new Intent(GameActivity.this.getContext(),
					SuccessActivity.class);
			
			i.putExtra("ID", config.getLevels().get(
					currentLevel-1).getId());
			i.putExtra("MOVES", moves);
			GameActivity.this.startActivity(i);
			GameActivity.this.finish();
		}
	};
}

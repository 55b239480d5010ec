/*
 * Home screen. It opens the game, the level chooser, the high scores list, store pages and an
 * about dialog, and keeps the sound toggle and current level in the "MemoryGame" preferences. A
 * second preferences file, "12HourSharePref", holds an app-use counter and two flag/timestamp
 * pairs. On each resume, loadAdView uses these to decide whether to load an interstitial ad, and
 * clears them when it does. Once an ad is loaded, the AdView listener callback can reveal a
 * blinking notification button whose tap shows the ad view. Back presses show a rating prompt
 * while a stored count is below 3, then an exit confirmation.
 */
package com.miritor.kidsmemorygamecarstrucks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class MainActivity extends Activity implements AppConstants, AdView.NotificationListener{
    
	TextView mainLevel;
    Button levelIcon;
    TextView mainVersion ;
    LinearLayout levelLayout;
    Button start;
    SharedPreferences settings;
    TextView  mainTitle;
    ToggleButton toggle;
    
    private InterestitialAd ad;
	private AdView adView;
	private Button mBtnNotification;
	/**
	 * Set to true only in loadAdView when an ad is loaded, and never reset in this class.
	 * notificationBtnShow needs it to reveal the button.
	 */
	private boolean mShowNotificationButton;
	private static final String TAG = "MainActivity";
	private boolean mFlag12Hour;
	public static int PRIVATE_MODE = 0;
	public static final String FLAG_12_HOUR = "Flag12Hour";
	public static final String DATE_12HOUR = "Date12Hour";
	public static final String AppUse_Count = "AppUseCount";
	/**
	 * Static and assigned in onCreate. loadAdView reads it, so loadAdView must run after onCreate,
	 * as it does from onResume.
	 */
	static SharedPreferences sharePre;
	private boolean mFlag30Min;
	public static final String DATE_30MIN = "Date30Min";
	public static final String FLAG_30MIN = "Flag30Min";
	public static final String PREF_NAME = "12HourSharePref";
	public static int AppCount;
	/**
	 * A single editor over sharePre, created in onCreate. Values put on it, including the app-use
	 * count, reach storage only when one of loadAdView's commits runs.
	 */
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onResume() {
		super.onResume();

		loadAdView();

		// This runs after loadAdView, so the ad view always ends up hidden on resume, whatever
		// loadAdView set. It becomes visible again through the notification button's click
		// handler.
		adView.setVisibility(View.GONE);
	}
	
	private void loadAdView() {

		mFlag12Hour = sharePre.getBoolean(FLAG_12_HOUR,false);
		
		long time = sharePre.getLong(DATE_12HOUR, 0);
		
		// A missing timestamp reads as 0, so the elapsed value becomes the whole epoch time in
		// seconds and passes any limit.
		long diff_seconds = (System.currentTimeMillis() - time) / 1000 ;
		
        long checkLimit = 3600*2; //2 hours
		
		mFlag30Min = sharePre.getBoolean(FLAG_30MIN,false);
		long time30Min = sharePre.getLong(DATE_30MIN, 0);

		long diff_seconds_30Min = (System.currentTimeMillis() - time30Min) / 1000 ;
		long checkLimit_30Min = 60*10; //10 minutes 
		// The 10-minute flag is checked first and takes priority over the 2-hour one. Example:
		// DATE_30MIN set 300 seconds ago gives 300 < 600, so nothing is loaded or cleared; at 600
		// seconds or more the ad loads.
		if(mFlag30Min){
			if (checkLimit_30Min <= diff_seconds_30Min) {
				
				ad = new InterestitialAd(this);
				ad.loadAd();

				adView.setVisibility(View.VISIBLE);
				
				// Clearing both flags and both times means the next resume takes the final branch,
				// unless a flag is set again in the meantime.
				editor.putBoolean(FLAG_30MIN, false);
				editor.putLong(DATE_30MIN, 0);
				
				editor.putBoolean(FLAG_12_HOUR, false);
				editor.putLong(DATE_12HOUR, 0);
				
				editor.commit();
				mShowNotificationButton = true;
			}
		}else if(mFlag12Hour)
		{
			if (checkLimit <= diff_seconds) {
				
			
				ad = new InterestitialAd(this);
				ad.loadAd();
				adView.setVisibility(View.VISIBLE);
				
				editor.putBoolean(FLAG_30MIN, false);
				editor.putLong(DATE_30MIN, 0);
				
				editor.putBoolean(FLAG_12_HOUR, false);
				editor.putLong(DATE_12HOUR, 0);
				
				editor.commit();
				mShowNotificationButton = true;
			}
		}else
		{
			// With neither flag set, an ad is loaded and the state is cleared on every resume.
			ad = new InterestitialAd(this);
			ad.loadAd();
			adView.setVisibility(View.VISIBLE);
			editor.putBoolean(FLAG_30MIN, false);
			editor.putLong(DATE_30MIN, 0);
			
			editor.putBoolean(FLAG_12_HOUR, false);
			editor.putLong(DATE_12HOUR, 0);
			
			editor.commit();
			mShowNotificationButton = true;
		}
	}

	/*** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        
		// This is the same file LevelChooserActivity writes LEVEL to.
		settings = getSharedPreferences("MemoryGame", MODE_PRIVATE);
		
		sharePre = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = sharePre.edit();
		// The incremented count is only put here; a later commit on the same editor saves it.
		AppCount = sharePre.getInt(AppUse_Count, 0);
		AppCount++;
		editor.putInt(AppUse_Count, AppCount);
		mBtnNotification  = (Button) findViewById(R.id.btn_notification);
		
		Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
		animation.setDuration(1000); // duration - one second
		animation.setInterpolator(new LinearInterpolator()); // do not alter
																// animation
																// rate
		animation.setRepeatCount(Animation.INFINITE); // Repeat
																		// animation
																		// indefinitely
		animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
		// The animation starts before the button is hidden below; the button's click handler
		// clears it.
		mBtnNotification.startAnimation(animation);
			
		
		adView = (AdView) findViewById(R.id.myAdView);
		
		mBtnNotification.setVisibility(View.GONE);
		
		mBtnNotification.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBtnNotification.clearAnimation();
				mBtnNotification.setVisibility(View.GONE);
				adView.setVisibility(View.VISIBLE);
			}
		});
		
		start = (Button) findViewById(R.id.main_play);
		levelLayout = (LinearLayout) findViewById(R.id.layout_main_group_level);
			
		start.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), GameActivity.class);
				startActivity(intent);
			}
			
		});
		
		mainLevel = (TextView) findViewById(R.id.txt_main_level);
		mainTitle = (TextView) findViewById(R.id.txt_main_title);
		
		levelIcon = (Button) findViewById(R.id.main_level_icon);
			// The whole level group and its icon button both open the level chooser.
			levelLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), LevelChooserActivity.class);
				startActivity(intent);
			}
		});
			
		levelIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), LevelChooserActivity.class);
				startActivity(intent);
			}
		});
		
		toggle = (ToggleButton) findViewById(R.id.togglebutton);
		// Sound defaults to off; onToggleClicked writes the same key.
		toggle.setChecked(settings.getBoolean("SOUNDSETTING", false));
		if(toggle.isChecked()) {
			toggle.setBackgroundResource(R.drawable.sound_on);
		} else {
			toggle.setBackgroundResource(R.drawable.sound_off);
		}
	}
	
	
	
	/**
	 * Lets anonymous listeners pass the activity as a Context, since this inside them refers to
	 * the listener.
	 */
	private MainActivity getContext() {
		return this;
	}
	

    /*******
     * Get Current Level
     * @return the stored level, or 1 if it exceeds the number of levels
     */
    public int getLevel() {
    	// Example: LEVEL 7 with NO_LEVELS 5 returns 1. If NO_LEVELS is absent, the default of -1
    	// skips the check and 7 is returned.
    	int level = settings.getInt("LEVEL", 1);
    	int maxLevel = settings.getInt("NO_LEVELS", -1);
    	if(maxLevel >= 0 && level > maxLevel) {
    		level = 1;
    	}
    	return level;
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// Refreshed on every start, so a level picked in the chooser shows after returning to this
		// screen.
		levelIcon.setText(""+getLevel());
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.rootView));
		System.gc();
	}
    
    /**
     * Works depth first: each child is visited before its parent's removeAllViews runs, and every
     * background drawable's callback is detached from its view.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    
    public void onToggleClicked(View view) {
        // The checked state has already flipped when this runs. The new state is stored and the
        // background is swapped to match.
        boolean on = ((ToggleButton) view).isChecked();
        if (on) {
        	SharedPreferences.Editor editor = settings.edit();
        	editor.putBoolean("SOUNDSETTING", true);
        	editor.commit();
        	toggle.setBackgroundResource(R.drawable.sound_on);
        } else {
        	SharedPreferences.Editor editor = settings.edit();
        	editor.putBoolean("SOUNDSETTING", false);
        	editor.commit();
        	toggle.setBackgroundResource(R.drawable.sound_off);
        }

    }
    public void openUrl(View v) {
    	// The buttons are looked up on each call and compared with v by identity; a view matching
    	// none of them does nothing.
    	Button btnLink1		= (Button) findViewById(R.id.btn_link1);
    	Button btnLink2		= (Button) findViewById(R.id.btn_link2);
    	Button btnLink3		= (Button) findViewById(R.id.btn_link3);
    	Button btnLinkAboutUs		= (Button) findViewById(R.id.btn_aboutUs);
    	Button btnHighScore		= (Button) findViewById(R.id.btn_highScore);
    	if(v ==  btnLink1) {
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.miritor.kidsmemorygamecarstrucks"));
        	startActivity(browserIntent);
    	} else if(v ==  btnLink2) {
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher"));
        	startActivity(browserIntent);
    	} else if(v ==  btnLink3){
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/?com.miritor.kidsmemorygamecarstrucks"));
        	startActivity(browserIntent);
    	} else if( v == btnLinkAboutUs){
    		final Dialog dialogAbout = new Dialog(this);
    		dialogAbout.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialogAbout.setContentView(R.layout.dialog_about);
    		
    		Button linkButton		= (Button) dialogAbout.findViewById(R.id.btn_link4);
    		Button closeButton		= (Button) dialogAbout.findViewById(R.id.btn_close);
    		
    		linkButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.miritor.kidsmemorygamecarstrucks"));
		        	startActivity(browserIntent);
		        	dialogAbout.dismiss();
				}
			});
    		closeButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogAbout.dismiss();
				}
			});
    		dialogAbout.show();
    	} else if(v == btnHighScore) {
    		Intent intent = new Intent(getContext(), HighScoresActivity.class);
			startActivity(intent);
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// The count is incremented before the dialog shows, so the rating prompt appears only
    	// while the stored count is below 3. Later presses show the exit confirmation instead.
    	int count = SecurePreferences.getIntegerPreference(this,"count");
    	if(count<3)
    	{
    		SecurePreferences.savePreferences(this, "count", count+1);
    		
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		alert.setTitle("Please Rate Us...").setIcon(R.drawable.icon72);
    		alert.setMessage("Please take a moment to rate our free app.");
    		alert.setCancelable(false);
    		alert.setPositiveButton("Rate Us", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				Uri uri = Uri.parse("market://details?id=" + getPackageName());
    				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    				// startActivity throws ActivityNotFoundException when no app handles market
    				// URIs; the web store page is opened in that case.
    				try {
    					
    					startActivity(goToMarket);
    					
    				} catch (ActivityNotFoundException e) {
    					startActivity(new Intent(Intent.ACTION_VIEW,
    							Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
    				}
    				
    				dialog.dismiss();
    				// Both rating buttons finish the activity, so the back press exits after
    				// either choice.
    				finish();
    			}
    		});
    		
    		alert.setNegativeButton("Later", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    				finish();
    			}
    		});
    		
    		
    		alert.create();
			alert.show();
    		
    	}else
    	{
    	// The NO button has a null listener, which just dismisses the dialog and keeps the
    	// activity open.
    	new AlertDialog.Builder(this)
    	.setIcon(R.drawable.icon72)
    	.setTitle("Quit...")
    	.setMessage(R.string.do_you_want_to_exit_)
    	.setCancelable(false)
    	.setPositiveButton("YES", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			finish();
    		}
    	})
    	.setNegativeButton("NO", null)
    	.show();
    	}
    }

	@Override
	public void notificationBtnShow(boolean flag) {
		
		// The button shows only when the listener reports true and an ad has been loaded in
		// loadAdView; a false flag always hides it.
		if(flag)
		{
			if(mShowNotificationButton)
			{
				mBtnNotification.setVisibility(View.VISIBLE);
			}else
			{
				mBtnNotification.setVisibility(View.GONE);
			}
			
		}else
		{
			mBtnNotification.setVisibility(View.GONE);
		}
	}
}

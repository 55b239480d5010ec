/*
 * Lists every configured level as a row holding its label and a status button, built in code into
 * the layout's scroll view. Status comes from per-level booleans named "LEVEL" plus the id, stored
 * in the "MemoryGame" preferences. A level whose dependsOn level is not completed is shown as
 * locked. Tapping a status button stores its one-based row position under "LEVEL" and starts
 * GameActivity.
 */
package com.miritor.kidsmemorygamecarstrucks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import com.miritor.kidsmemorygamecarstrucks.data.ConfigData;
import com.miritor.kidsmemorygamecarstrucks.json.JsonProcessor;

public class LevelChooserActivity extends Activity implements AppConstants {
	
	SharedPreferences settings;
	ScrollView	scroll;
	ConfigData	config;
   
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_chooser);

		
		settings =	getSharedPreferences("MemoryGame", Context.MODE_PRIVATE);
		
		config = 	JsonProcessor.readConfig(this);
		
		scroll = (ScrollView) findViewById(R.id.scrolllevels);
		
		LinearLayout layout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		
		for(int i=0;i<config.getLevels().size();i++) {
			/* One row per level */
			
			LayoutParams paramsLevel = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramsLevel.setMargins(20, 5, 20, 5);
			
			
			LinearLayout layoutLevel = new LinearLayout(this);
			layoutLevel.setLayoutParams(paramsLevel);
			layoutLevel.setGravity(Gravity.CENTER);
			layoutLevel.setBackgroundResource(R.drawable.choose_level_shape);
			
				/* Each Level */
				boolean isLocked = false;
				// A dependsOn of 0 or below means the level has no prerequisite. Locking compares
				// the text that getStatus returns with the not-completed string, so both must come
				// from the same resource. Example: dependsOn 2 with "LEVEL2" unset or false locks
				// this row.
				if(config.getLevels().get(i).getDependsOn() > 0) {
					if(getStatus(config.getLevels().get(i).getDependsOn()).equals(this.getResources().getString(R.string.txt_not_completed))) {
						isLocked = true;
					}
				}
				Button levelNumber = (Button) 	this.getLayoutInflater().inflate(R.layout.button_icon_level, null);
				levelNumber.setBackgroundResource(R.drawable.levelmain);
				levelNumber.setText(config.getLevels().get(i).getLevelText());
				LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				levelNumber.setLayoutParams(buttonParams);
				
				Button levelStatus = (Button) 	this.getLayoutInflater().inflate(R.layout.button_level, null);
				LayoutParams statusParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				levelStatus.setLayoutParams(statusParams);
				// The status is looked up by level id; when the row is locked, the locked text
				// replaces it.
				String status = getStatus(config.getLevels().get(i).getId());
				if(isLocked) {
					levelStatus.setBackgroundResource(R.drawable.selector_button_locked);
					status = this.getResources().getString(R.string.txt_locked);
				}
				else {
					levelStatus.setBackgroundResource(R.drawable.selector_button);
				}
				levelStatus.setText(status);
				// The tag is the row position plus one, not the level id. The click handler reads
				// it back as an Integer and stores it as the current level.
				levelStatus.setTag(i+1);
				levelStatus.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setLevel((Integer)v.getTag());
						// getContext() is used because this, inside the listener, refers to the
						// listener rather than the activity.
						Intent intent = new Intent(getContext(), GameActivity.class);
						startActivity(intent);
					}
				});
				layoutLevel.addView(levelNumber);
				layoutLevel.addView(levelStatus);
			
			layout.addView(layoutLevel);
		}

		scroll.addView(layout);
		
    }
	/*******
	 * Get Completed or Not - Status
	 * @param id level id
	 * @return the completed / not completed text
	 */
	private String getStatus(int id) {
		String temp;
		try {
			// A missing key reads as false. getBoolean throws ClassCastException when the key
			// holds a non-boolean value, and the catch below also maps that case to not completed.
			boolean status = settings.getBoolean("LEVEL"+id, false);
			if(status){
				temp = this.getResources().getString(R.string.txt_completed);
			} else {
				temp = this.getResources().getString(R.string.txt_not_completed);
			}
		}catch (Exception e) {
			temp = this.getResources().getString(R.string.txt_not_completed);
		}
		return temp;
	}
	
	/**
	 * Uses commit, so the value is stored before the click handler goes on to start GameActivity.
	 */
	public void setLevel(int level) {
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("LEVEL", level);
    	editor.commit();
    }

    public int getLevel() {
    	return settings.getInt("LEVEL", 1);
    }

    private LevelChooserActivity getContext() {
    	return this;
    }
    
    
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
}

/*
 * Shows one row per stored high score, pairing each level id with its move count inside the
 * layout's scroll view. onCreate opens the "MemoryGame" preferences and reads the level config
 * before loading scores, because getHighScores and its helpers read both fields. Scores are kept
 * as a Jackson-serialized JSON list under "HIGHSCORES". An empty value is replaced by one
 * zero-move entry per configured level and saved, and a shorter stored list is padded the same way
 * and saved back.
 */
package com.miritor.kidsmemorygamecarstrucks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritor.kidsmemorygamecarstrucks.data.ConfigData;
import com.miritor.kidsmemorygamecarstrucks.data.HighScore;
import com.miritor.kidsmemorygamecarstrucks.json.JsonProcessor;

import java.io.IOException;
import java.util.ArrayList;

public class HighScoresActivity extends Activity implements AppConstants {
    private static final String TAG = "HighScoresActivity";
    
    ConfigData config;
    SharedPreferences shared;
    ScrollView scroll;
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_high_scores);
		
		shared =	getSharedPreferences("MemoryGame", Context.MODE_PRIVATE);
		
		/* Read Configs File */
		config = 	JsonProcessor.readConfig(this);
		
		/* Reads the stored high scores */
		ArrayList<HighScore> highScores = getHighScores();
		
		scroll = (ScrollView) findViewById(R.id.scrolllevels);
		
		LinearLayout layout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		
			/* One row per level */
			for (int i = 0; i < highScores.size(); i++) {
			
				LayoutParams paramsLevel = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				paramsLevel.setMargins(20, 2, 20, 2);
				
				
				LinearLayout layoutLevel = new LinearLayout(this);
				layoutLevel.setLayoutParams(paramsLevel);
				layoutLevel.setGravity(Gravity.CENTER);
				layoutLevel.setBackgroundResource(R.drawable.button_shape_highscore);
				
				
				
				// Inflating with a null parent drops the XML layout params of the inflated root,
				// so each inflated view gets its params set explicitly below.
				Button levelNumber = (Button) 	this.getLayoutInflater().inflate(R.layout.button_icon_level, null);
				levelNumber.setBackgroundResource(R.drawable.levelmain);
				levelNumber.setText(""+highScores.get(i).getId());
				LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				levelNumber.setLayoutParams(buttonParams);
				
				TextView levelMoves= (TextView) 	this.getLayoutInflater().inflate(R.layout.text_highscore, null);
				// The width of 250 is in pixels, giving every moves label the same fixed width.
				LayoutParams statusParams = new LayoutParams(250, LayoutParams.WRAP_CONTENT);
				levelMoves.setLayoutParams(statusParams);
				String moves =  highScores.get(i).getMoves() +" "+getResources().getString(R.string.txt_highscore_moves);
				levelMoves.setText(moves);
				
				
				layoutLevel.addView(levelNumber);
				layoutLevel.addView(levelMoves);
				
				
				layout.addView(layoutLevel);
			}
			scroll.addView(layout);
		
    }
	
	private ArrayList<HighScore> getHighScores() {
		// A missing key and an empty string both take the else branch, which builds the defaults
		// and stores them.
		String temp = shared.getString("HIGHSCORES", "");
		Log.d(TAG, "HighScores "+temp);
		ArrayList<HighScore> highscores = null;

		if (temp.length() > 0) {
			highscores = JsonProcessor.readHighScores(temp);
			// A null from the parser is replaced by fresh defaults. That list already has one
			// entry per level, so the size check below does not save it.
			if(highscores == null) {
				highscores = generateHighScores();
			}
			
			// Only a list shorter than the level list is padded and written back; an equal or
			// longer one is returned as read. Example: 3 stored entries and 5 levels give 5
			// entries after conciliation.
			if(highscores.size() < config.getLevels().size()) {
				conciliateHighScores(highscores);
				saveHighScores(highscores);
			}
		} else {
			highscores = generateHighScores();
			saveHighScores(highscores);
		}
		return highscores;
	}
	
	private void saveHighScores(ArrayList<HighScore> highscores) {
    	/* Serialize the high scores to Json */
    	String stringValue = null;
    	ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
    	try {
    		// Any exception leaves stringValue null, so nothing is written and the previously
    		// stored value stays.
    		stringValue = mapper.writeValueAsString(highscores);
    	} catch (JsonParseException e) {
    		e.printStackTrace();
    	} catch (JsonMappingException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    	if(stringValue != null) {
    		SharedPreferences.Editor editor = shared.edit();
    		editor.putString("HIGHSCORES", stringValue);
    		// commit writes synchronously on the calling thread, which here is the UI thread
    		// during onCreate.
    		editor.commit();
    }
	}
	
	/* Appends zero-move entries for levels missing from the stored list */
	private void conciliateHighScores(ArrayList<HighScore> highscores) {
		
		int highscoresSize = highscores.size();

		for(int i=0;i<config.getLevels().size(); i++) {
				// Entries are matched by position, not by id. With 3 stored entries, only config
				// positions 3 and onward get new entries, each taking that level's id and 0 moves.
				if(highscoresSize <= i){
					HighScore temp = new HighScore();
					temp.setId(config.getLevels().get(i).getId());
					temp.setMoves(0);
					highscores.add(temp);
				}
		}
	}
	
    private ArrayList<HighScore> generateHighScores(){
    	ArrayList<HighScore> highScores = new ArrayList<HighScore>();
    	for(int i=0; i<config.getLevels().size();i++) {
    		HighScore highScore = new HighScore();
    		highScore.setId(config.getLevels().get(i).getId());
    		highScore.setMoves(0);
    		highScores.add(highScore);
    	}
    	return highScores;
    }
    
    /**
     * Stores the level under "LEVEL" in the "MemoryGame" file, the same key that getLevel reads
     * with a default of 1.
     */
    public void setLevel(int level) {
    	SharedPreferences.Editor editor = shared.edit();
    	editor.putInt("LEVEL", level);
    	editor.commit();
    }

    public int getLevel() {
    	return shared.getInt("LEVEL", 1);
    }

    private HighScoresActivity getContext() {
    	return this;
    }
    
    
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
}

/*
 * Shows the result screen after a level is won: it marks the level completed in the "MemoryGame"
 * preferences, shows the move count and updates the stored best score per level, then offers
 * buttons to replay, pick a level or view scores. onCreate reads the "MOVES" and "ID" extras,
 * loads stored scores through getHighScores, fills gaps from generateHighScores and writes changes
 * through saveHighScores. All three helpers use the shared and config fields, so onCreate sets
 * both before calling any of them.
 */
package com.miritor.kidsmemorygamecarstrucks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritor.kidsmemorygamecarstrucks.data.ConfigData;
import com.miritor.kidsmemorygamecarstrucks.data.HighScore;
import com.miritor.kidsmemorygamecarstrucks.json.JsonProcessor;

import java.io.IOException;
import java.util.ArrayList;

public class SuccessActivity extends Activity implements AppConstants {

    private static final String TAG = "SuccessActivity";
    TextView txtSuccess;
    Button play;
    Button levels;
    Button board;
    int idLevel;
    /**
     * Set when this run stores a new best score; it picks the label of the board button.
     */
    boolean newHighScore = false;
    SharedPreferences shared ;

    ConfigData config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        config = JsonProcessor.readConfig(this);
        shared = getSharedPreferences("MemoryGame", MODE_PRIVATE);

        txtSuccess = (TextView)findViewById(R.id.success_message);
        play = (Button)findViewById(R.id.success_play);
        levels = (Button)findViewById(R.id.success_levels);
        board = (Button)findViewById(R.id.success_board);

        // Both extras are required, because getExtras() returns null when the intent carries no
        // extras.
        int moves =getIntent().getExtras().getInt("MOVES");
        idLevel = getIntent().getExtras().getInt("ID");

        setStatus(idLevel);

        txtSuccess.setText(getResources().getString(R.string.lbl_level_completed_1)+" "+moves+" "+getResources().getString(R.string.lbl_level_completed_2));
        txtSuccess.setTextColor(Color.parseColor("#FFFFFF"));

        ArrayList<HighScore> highscores = getHighScores();

        if(highscores!=null){
            ArrayList<HighScore> generated = generateHighScores();
            // Pads the stored list by index with default entries for levels beyond its length,
            // e.g. 3 stored and 5 configured appends generated entries 3 and 4. The padding is
            // written only if some entry is updated below.
            for(int i=highscores.size();i<generated.size();i++){
                highscores.add(generated.get(i));
            }
            for(int i=0;i<highscores.size();i++){
                if(highscores.get(i).getId() == idLevel){
                    // A stored 0 means no score yet, so any move count wins. Otherwise only fewer
                    // moves replace it, e.g. stored 12 and now 9 saves 9, while 12 again keeps 12.
                    if(highscores.get(i).getMoves()>moves || highscores.get(i).getMoves()==0){
                        newHighScore=true;
                        highscores.get(i).setMoves(moves);
                        saveHighScores(highscores);
                    }
                }
            }
        }else{
            // Nothing was stored yet, so this first result always counts as a new best and the
            // full default list is saved with it.
            newHighScore = true;
            highscores = generateHighScores();
            for(int i=0;i<highscores.size();i++){
                if(highscores.get(i).getId()==idLevel){
                    highscores.get(i).setMoves(moves);
                    break;
                }
            }
            saveHighScores(highscores);
        }

        // Each button starts its screen and finishes this one, so going back does not return to
        // this result.
        play.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), GameActivity.class);
                startActivity(intent);
                finish();
            }
        });

        levels.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), LevelChooserActivity.class);
                startActivity(intent);
                finish();
            }
        });

      if(newHighScore){
            board.setText(getResources().getString(R.string.lbl_new_high_score));
        }else{
            board.setText(getResources().getString(R.string.lbl_view_high_score));
        }
        board.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), HighScoresActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void setStatus(int id) {
        try{
            // commit writes synchronously, so the completed-level flag is stored before this
            // screen moves on; any failure is only logged.
            SharedPreferences.Editor editor =  shared.edit();
            editor.putBoolean("LEVEL"+id, true);
            editor.commit();
        }catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private ArrayList<HighScore> generateHighScores() {
        // One entry per configured level, in config order, each with 0 moves meaning not yet
        // scored.
        ArrayList<HighScore> highScores = new ArrayList<HighScore>();
        for(int i=0;i<config.getLevels().size();i++){
            HighScore highScore = new HighScore();
            highScore.setId(config.getLevels().get(i).getId());
            highScore.setMoves(0);

            highScores.add(highScore);
        }
        return highScores;
    }

    private void saveHighScores(ArrayList<HighScore> highScores) {

        String stringValue = null;

        ObjectMapper mapper = new ObjectMapper();
        try {
            // If serialization fails, stringValue stays null and the previously stored scores are
            // left as they were.
            stringValue = mapper.writeValueAsString(highScores);
        } catch (JsonParseException e) {
            Log.d(TAG, e.getMessage());
        } catch (JsonMappingException e) {
            Log.d(TAG, e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }

        if(stringValue!=null){
            SharedPreferences.Editor editor =  shared.edit();
            editor.putString("HIGHSCORES", stringValue);
            editor.commit();
        }
    }

    private SuccessActivity getContext() {
        return this;
    }

    private ArrayList<HighScore> getHighScores() {
        ArrayList<HighScore> highscores = null;

        // When no scores were stored the method returns null, which onCreate treats as the first
        // save.
        String temp = shared.getString("HIGHSCORES", "");
        if(temp.length()>0){
            highscores = JsonProcessor.readHighScores(temp);
        }

        return highscores;
    }
}

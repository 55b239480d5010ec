/*
 * Builds and plays one memory board. initialize needs the level to be set first; it pairs each
 * image in an asset folder with its twin in a sibling folder ending in "_2", then lays out and
 * numbers shuffled cells. checkPosition is then called once per tapped cell and keeps the first
 * pick in its fields. It returns a CheckResult telling the caller to wait, reset, keep the pair or
 * end the game.
 */
package com.miritor.kidsmemorygamecarstrucks.data;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Game {

	private static final String TAG = "Game";
	private ArrayList<Cell> cells;
	private LevelData level;

	/**
	 * Index of the first card of the current pair, or -1 when none is waiting.
	 */
	private int checked = -1;
	/**
	 * Count of matched cells, compared with cells.size() to detect the end.
	 */
	private int guessedPositions = 0;

	public ArrayList<Cell> getCells() {
		return cells;
	}

	public void setCells(ArrayList<Cell> cells) {
		this.cells = cells;
	}

	public LevelData getLevel() {
		return level;
	}

	public void setLevel(LevelData level) {
		this.level = level;
	}

	public void initialize(Context context, String root) {
		// load assets
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> paths_2 = new ArrayList<String>();

		try {
			String[] list = context.getAssets().list(root);
			String[] list_2 = context.getAssets().list(root+"_2");

			// Twin files are gathered only when the main folder has entries; a failed listing
			// leaves both lists empty.
			if (list.length > 0) {
				for (String file : list)
					paths.add(root+File.separator+file);
				for (String file : list_2)
					paths_2.add(root+"_2"+File.separator+file);
			}
		} catch (IOException e) {
		}

		Collections.shuffle(paths);		
		ArrayList<String> twinPaths=new ArrayList<String>();

		 for( int i = 0 ;i < paths.size(); i ++ ){
				
		String path = paths.get(i); 
		// Removing every "_2" lines up files of the twin folder, e.g. "cars/bus.png" and
		// "cars_2/bus.png" both become "cars/bus.png".
		path = path.replaceAll("_2", "");
						
		   for (int j = 0; j < paths_2.size(); j++) {
		    String twinPath = paths_2.get(j);
		    twinPath =twinPath.replaceAll("_2", "");
		    
		    if (path.equalsIgnoreCase(twinPath)) {
		    
		     twinPaths.add(i, paths_2.get(j));		     

		    break;
		    }

		   }
		   // an image with no twin in the second folder pairs with itself
		   if (twinPaths.size() == i)
			   twinPaths.add(paths.get(i));

		 }		
		
		cells = new ArrayList<Cell>();
		// Half the board size gives the pair count by integer division, e.g. 4 columns by 3 rows
		// makes 6 pairs and 12 cells; paths must hold at least that many images.
		for (int i = 0; i < (level.getColumns()*level.getRows()/2);i++){
			Cell cell = new Cell();
			Cell pair = new Cell();
			cell.setImagePath(paths.get(i));
			pair.setImagePath(twinPaths.get(i));
			
			cells.add(cell);
			cells.add(pair);			
		}

		Collections.shuffle(cells);
		Collections.shuffle(cells);


		HashMap<String,Cell> bag = new HashMap<String,Cell>();
		for(int i=0;i<cells.size();i++){
			Cell temp = cells.get(i);
			temp.setCellNumber(i);
			temp.setGame(this);

			// Only cells with identical image paths, i.e. an image paired with itself, get linked:
			// the later-numbered cell points at the first, which keeps no pair.
			if(bag.containsKey(temp.getImagePath())){
				temp.setPair(bag.get(temp.getImagePath()));
			}else{
				bag.put(temp.getImagePath(), temp);
			}
		}
	}

	public CheckResult checkPosition(Integer tag) {
		Log.d(TAG, "check tag:"+tag);


		CheckResult cr = new CheckResult();

		if(checked>=0){			    
			String path1 =cells.get(checked).getImagePath();
			
			String path2 = cells.get(tag).getImagePath();
			
			path1=path1.replaceAll("_2", "");		
			path2=path2.replaceAll("_2", "");
		
		
			// Matching ignores the "_2" folder suffix and letter case, in the same way initialize
			// found twins.
			if(path1.equalsIgnoreCase(path2)){    
				Log.d(TAG, "checked image:"+cells.get(tag).getImagePath());

				cr.setFirst(checked);
				cr.setSecond(tag);
				cr.setStatus(CheckResult.STATUS_SUCCESS);
				guessedPositions+=2;
				Log.d(TAG, "guessedPositions "+guessedPositions+" cells="+cells.size());
				if(guessedPositions == cells.size()){
					cr.setStatus(CheckResult.STATUS_FINISHED);
				}
				checked =-1;
			}else{
				cr.setFirst(checked);
				cr.setSecond(tag);
				cr.setStatus(CheckResult.STATUS_RESET);
				checked =-1;
			}
		}else{
			// First pick of a pair: remember it and report second as -1.
			checked = tag;
			cr.setFirst(checked);
			cr.setSecond(-1);
			cr.setStatus(CheckResult.STATUS_INCOMPLETE);
		}
		return cr;
	}

	public class CheckResult{

		private int first;
		private int second;
		private int status;

		public static final int STATUS_RESET = 0;
		public static final int STATUS_SUCCESS = 1;
		public static final int STATUS_INCOMPLETE = 2;
		public static final int STATUS_FINISHED = 3;

		public int getFirst() {
			return first;
		}
		public void setFirst(int first) {
			this.first = first;
		}
		public int getSecond() {
			return second;
		}
		public void setSecond(int second) {
			this.second = second;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		@Override
		public String toString() {
			return "CheckResult [first=" + first + ", second=" + second
					+ ", status=" + status + "]";
		}

	}
}

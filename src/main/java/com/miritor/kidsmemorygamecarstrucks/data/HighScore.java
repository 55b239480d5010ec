/*
 * One level's best result as kept in the stored high-score list: the level id and its move count.
 */
package com.miritor.kidsmemorygamecarstrucks.data;

public class HighScore {

	private int id;
	private int moves;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMoves() {
		return moves;
	}

	public void setMoves(int moves) {
		this.moves = moves;
	}
}

/*
 * Holds one card of the memory board: its image asset path, its shuffled position index, the Game
 * that owns it, a guessed flag and an optional link to a matching card. Game.initialize fills in
 * the position, the game and, for some cards, the pair.
 */
package com.miritor.kidsmemorygamecarstrucks.data;

public class Cell {
	private int cellNumber;
	private String imagePath;
	private Cell pair;

	private Game game;
	private boolean isGuessed;

	public Cell(){
		
	}
	public boolean isGuessed() {
		return isGuessed;
	}

	public void setGuessed(boolean isGuessed) {
		this.isGuessed = isGuessed;
	}

	public int getCellNumber() {
		return cellNumber;
	}

	public void setCellNumber(int cellNumber) {
		this.cellNumber = cellNumber;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public Cell getPair() {
		return pair;
	}
	public void setPair(Cell pair) {
		this.pair = pair;
	}
	public Game getGame() {
		return game;
	}
	public void setGame(Game game) {
		this.game = game;
	}
}

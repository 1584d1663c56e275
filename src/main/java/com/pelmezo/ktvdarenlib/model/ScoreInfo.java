/*
 * Mutable score entry of name, level, count, score and rank. level and count have setters only, so
 * they cannot be read back through this class.
 */
package com.pelmezo.ktvdarenlib.model;

public class ScoreInfo {
	
	private String name;
	private int level;
	private int count;
	private int score;
	private int rank;
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setCount(int count) {
		this.count = count;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
	
}

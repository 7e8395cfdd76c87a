/*
 * Stores the counts and the result list exactly as set, with no checks tying total to gameCount
 * plus softCount or to the list's size.
 */
package com.solnevio.gamecenter.item;

import java.util.ArrayList;

/**
 * One page of search results with the counts of all, game and software hits.
 */
public class Search {
	private int total;
	private int gameCount;
	private int softCount;
	/**
	 * Stays null until set; the getter hands out this same list, so changes made through it show
	 * here too.
	 */
	private ArrayList<ListApp> resultList;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getGameCount() {
		return gameCount;
	}

	public void setGameCount(int gameCount) {
		this.gameCount = gameCount;
	}

	public int getSoftCount() {
		return softCount;
	}

	public void setSoftCount(int softCount) {
		this.softCount = softCount;
	}

	public ArrayList<ListApp> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<ListApp> resultList) {
		this.resultList = resultList;
	}
}

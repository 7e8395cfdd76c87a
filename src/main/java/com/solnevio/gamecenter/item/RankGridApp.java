/*
 * Grid item that adds a name and a count to the id and image held by BannerApp.
 */
package com.solnevio.gamecenter.item;

import com.solnevio.gamecenter.item.base.BannerApp;

import java.util.ArrayList;

public class RankGridApp extends BannerApp {

	private static final long serialVersionUID = 5659306744847731604L;
	private String name;
	private int count;
	
	
	public RankGridApp() {
	}
	
	

	public RankGridApp(int id, String url, String name, int count) {
		super(id, url);
		this.name = name;
		this.count = count;
	}



	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}
	
	/**
	 * Wraps the count in brackets, e.g. 56 gives "(56)".
	 */
	public String getStringCount() {
		return "(" + count + ")";
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * Builds eight entries with ids 0 to 7, taken from the list size before each add; all share
	 * one image, name and count.
	 */
	public static ArrayList<RankGridApp> initGridData(){
		ArrayList<RankGridApp> temp = new ArrayList<RankGridApp>();
		while (temp.size()<8) {
			temp.add(new RankGridApp(temp.size(), "http://img.example/game/20130305/119029/21472/1.jpg", "英雄联盟", 56));
		}
		return temp;
	}

}

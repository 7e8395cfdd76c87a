/*
 * A serializable grid cell for a category, holding an id, an icon, a name and an item count. It
 * also offers a factory for placeholder rows and a formatted form of the count.
 */
package com.solnevio.gamecenter.item;

import java.io.Serializable;
import java.util.ArrayList;

public class CatGridApp implements Serializable {
	private static final long serialVersionUID = 5659306744847731604L;
	private int count;
	/**
	 * Fills the list until it holds eight entries, using the current size as each id, so the ids
	 * run from 0 to 7. Every entry shares the same icon, name and count of 56.
	 */
	public static ArrayList<CatGridApp> initGridData() {
		ArrayList<CatGridApp> temp = new ArrayList<CatGridApp>();
		while (temp.size() < 8)
			temp.add(new CatGridApp(temp.size(),
					"http://images.example/game/20130305/119029/21472/1.jpg", "英雄联盟", 56));
		return temp;
	}
	private String icon;
	private int id;
	private String name;

	public CatGridApp() {
		super();
	}
	public CatGridApp(int id, String icon, String name,int count) {
		super();
		this.id = id;
		this.icon = icon;
		this.name = name;
		this.count = count;
	}

	public String getIcon() {
		return icon;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	
	/**
	 * Wraps the count in parentheses for display; for example, 56 becomes "(56)".
	 */
	public String getStringCount(){
		return "(" + count + ")";
	}
	public void setCount(int count) {
		this.count = count;
	}
}

package com.solnevio.gamecenter.item;

/**
 * One hot search key. type "app" keys show their icon, the others their text.
 */
public class HotKey {
	public String hkey;
	public String type;
	public String icon;

	public String getHkey() {
		return hkey;
	}
}

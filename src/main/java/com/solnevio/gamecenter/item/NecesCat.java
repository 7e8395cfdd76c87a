package com.solnevio.gamecenter.item;

/**
 * A category of the essentials list: its id and name head a group of apps.
 */
public class NecesCat {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

package com.solnevio.gamecenter.item;

import java.io.Serializable;

/**
 * A topic (album) of games: cover, title, number of games, description and creation time.
 */
public class AlbumApp implements Serializable {

	private static final long serialVersionUID = 7316264617426003845L;
	private int id;
	private String logo;
	private String title;
	private int count;
	private String desc;
	private String createdTimeV;

	public AlbumApp() {
		super();
	}

	public AlbumApp(int id, String logo, String title, int count, String desc,
			String createdTimeV) {
		super();
		this.id = id;
		this.logo = logo;
		this.title = title;
		this.count = count;
		this.desc = desc;
		this.createdTimeV = createdTimeV;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCreatedTimeV() {
		return createdTimeV;
	}

	public void setCreatedTimeV(String createdTimeV) {
		this.createdTimeV = createdTimeV;
	}
}

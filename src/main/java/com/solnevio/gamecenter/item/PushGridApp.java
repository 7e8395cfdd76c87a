package com.solnevio.gamecenter.item;

/**
 * A pushed app of the recommended grid: its cover image, name and size as text.
 */
public class PushGridApp {
	private int id;
	private String shortName;
	private String fileSizeV;
	private String cover;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getFileSizeV() {
		return fileSizeV;
	}

	public void setFileSizeV(String fileSizeV) {
		this.fileSizeV = fileSizeV;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}

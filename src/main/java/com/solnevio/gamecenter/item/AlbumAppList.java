/*
 * A serializable album record that adds a list of the album's referenced apps to the fields and
 * constructors it inherits from AlbumApp.
 */
package com.solnevio.gamecenter.item;

import java.util.List;

public class AlbumAppList extends AlbumApp {

	private static final long serialVersionUID = -4648724213818093441L;

	/**
	 * Starts out null, and stays null until setRefApps is called, because neither constructor
	 * fills it.
	 */
	private List<ListApp> refApps;

	public AlbumAppList() {
		super();
	}

	public AlbumAppList(int id, String logo, String title, int gameCount,
			String description, String createdTimeV) {
		super(id, logo, title, gameCount, description, createdTimeV);
	}

	public List<ListApp> getRefApps() {
		return refApps;
	}

	public void setRefApps(List<ListApp> refApps) {
		this.refApps = refApps;
	}

}

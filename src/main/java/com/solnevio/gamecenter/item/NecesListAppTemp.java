/*
 * Pairs one category with its app list, which NessListApp.initItem flattens; getListApp indexes
 * that list directly and throws when it is unset.
 */
package com.solnevio.gamecenter.item;

import java.util.List;

public class NecesListAppTemp {
	private NecesCat cat;
	private List<ListApp> apps ;

	public NecesCat getCat() {
		return cat;
	}

	public void setCat(NecesCat cat) {
		this.cat = cat;
	}

	public List<ListApp> getApps() {
		return apps;
	}

	public void setApps(List<ListApp> apps) {
		this.apps = apps;
	}

	public ListApp getListApp(int postion) {
		return apps.get(postion);
	}

}

package com.solnevio.gamecenter.item;

import com.solnevio.gamecenter.item.base.ItemSelected;

/**
 * A list app that can be ticked in a multi-select list. The tick lives only in memory.
 */
public class MultiListApp extends ListApp implements ItemSelected {

	private static final long serialVersionUID = 2094367236577407012L;
	private transient boolean isSelected;

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}

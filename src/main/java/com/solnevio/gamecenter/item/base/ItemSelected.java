/*
 * Contract for items that carry a readable and writable selected flag.
 */
package com.solnevio.gamecenter.item.base;

public interface ItemSelected {
    public boolean isSelected();
    
    public void setSelected(boolean isSelected);
}

/*
 * One selectable list entry: a title (also returned by toString), a selected flag and a numeric
 * id.
 */
package com.lanviro.ui;

class StateListItem{
	public String itemTitle;
	public Boolean isItemSelected;
    public long id;

	public StateListItem(String itemTitle, long id) {
		this.itemTitle = itemTitle;
		this.isItemSelected = false;
        this.id = id;
	}

	@Override
	public String toString() {
		return itemTitle;
	}
	
}

/*
 * Mutable holder for one navigation drawer entry: a name, a subtitle and an int stored as
 * imgResID, each set by the constructor and readable and replaceable through plain getters and
 * setters.
 */
package com.torvotor.caivirtual.utils;

public class DrawerItem {
	
	String itemName;
	String itemSubtitle;
	int  imgResID;
	
	public DrawerItem(String itemName, String subtitle, int imgResID) {
		
		this.itemName = itemName;
		itemSubtitle = subtitle;
		this.imgResID = imgResID;
	}
	
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getItemSubtitle() {
		return itemSubtitle;
	}
	public void setItemSubtitle(String itemSubtitle) {
		this.itemSubtitle = itemSubtitle;
	}
	public int getImgResID() {
		return imgResID;
	}
	public void setImgResID(int imgResID) {
		this.imgResID = imgResID;
	}
	
	

}

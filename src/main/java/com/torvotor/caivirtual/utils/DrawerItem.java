package com.torvotor.caivirtual.utils;

/**
 * Mutable holder of two strings and an int for one drawer entry. The fields are package-visible,
 * so code in the same package can bypass the setters.
 */
public class DrawerItem {
	
	String ItemName;
	String ItemSubtitle;
	int  imgResID;
	
	public DrawerItem(String itemName, String subtitle, int imgResID) {
		
		this.ItemName = itemName;
		ItemSubtitle = subtitle;
		this.imgResID = imgResID;
	}
	
	public String getItemName() {
		return ItemName;
	}
	public void setItemName(String itemName) {
		ItemName = itemName;
	}
	public String getItemSubtitle() {
		return ItemSubtitle;
	}
	public void setItemSubtitle(String itemSubtitle) {
		ItemSubtitle = itemSubtitle;
	}
	public int getImgResID() {
		return imgResID;
	}
	public void setImgResID(int imgResID) {
		this.imgResID = imgResID;
	}
	
	

}

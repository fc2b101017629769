/*
 * Adds a main image reference to the common ad fields of AdItem.
 */
package com.rentanix.adlib.nativead.aditem;

public class ImageAdItem extends AdItem {
	private String mainImg;

	public String getMainImg() { return mainImg; }
	public void setMainImg(String mainImg) { this.mainImg = mainImg; }
}

/*
 * Abstract holder of the fields that the ad item types share: impression and click URLs, display
 * texts, image references, size and background colour. ImageAdItem and VideoAdItem extend it with
 * their media fields. No accessor checks or converts its value, so whatever is set is returned as
 * is.
 */
package com.rentanix.adlib.nativead.aditem;

public abstract class AdItem {
	private String impUrl;
	private String clkUrl;
	private String btnLabel;
	private String icon;
	private String title;
	private String subtitle;
	private String description;
	/**
	 * Width and height are plain ints with no unit enforced here; both read 0 until set.
	 */
	private int width;
	private int height;
	private String banner;
	private String bgColor;

	public String getImpUrl() { return impUrl; }
	public void setImpUrl(String impUrl) { this.impUrl = impUrl; }

	public String getClkUrl() { return clkUrl; }
	public void setClkUrl(String clkUrl) { this.clkUrl = clkUrl; }

	public String getBtnLabel() { return btnLabel; }
	public void setBtnLabel(String btnLabel) { this.btnLabel = btnLabel; }

	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getSubtitle() { return subtitle; }
	public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }

	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }

	public String getBanner() { return banner; }
	public void setBanner(String banner) { this.banner = banner; }

	public String getBgColor() { return bgColor; }
	public void setBgColor(String bgColor) { this.bgColor = bgColor; }
}

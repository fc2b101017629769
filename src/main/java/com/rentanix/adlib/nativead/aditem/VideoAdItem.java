/*
 * Extends AdItem with video fields: report URLs for start time and viewing time, references to the
 * main video and its thumbnail, and three int settings. All of them are stored without validation,
 * so unset strings read as null and the ints read as 0.
 */
package com.rentanix.adlib.nativead.aditem;

public class VideoAdItem extends AdItem {
	private String viewTimeReport;
	private String startTimeReport;
	private String videoMain;
	private String videoThumb;
	/**
	 * Stored as given; no unit is applied or checked here.
	 */
	private int videoThumbLength;
	private int force;
	private int redirect;

	public String getViewTimeReport() { return viewTimeReport; }
	public void setViewTimeReport(String viewTimeReport) { this.viewTimeReport = viewTimeReport; }

	public String getStartTimeReport() { return startTimeReport; }
	public void setStartTimeReport(String startTimeReport) { this.startTimeReport = startTimeReport; }

	public String getVideoMain() { return videoMain; }
	public void setVideoMain(String videoMain) { this.videoMain = videoMain; }

	public String getVideoThumb() { return videoThumb; }
	public void setVideoThumb(String videoThumb) { this.videoThumb = videoThumb; }

	public int getVideoThumbLength() { return videoThumbLength; }
	public void setVideoThumbLength(int videoThumbLength) { this.videoThumbLength = videoThumbLength; }

	public int getForce() { return force; }
	public void setForce(int force) { this.force = force; }

	public int getRedirect() { return redirect; }
	public void setRedirect(int redirect) { this.redirect = redirect; }
}

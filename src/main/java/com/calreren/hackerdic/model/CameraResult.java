/*
 * Holds one camera capture's result: the image bytes and Uri, a rotation flag, a text result, and
 * matched dictionary items.
 */
package com.calreren.hackerdic.model;

import android.net.Uri;

import com.lorsaTro.dicdata.DicItem;

import java.util.ArrayList;

public class CameraResult {
	public String gogglesData;
	public ArrayList<DicItem> dicdata;

	public byte[] cameragetData;
	public boolean isrotate = false;
	public Uri uri;
	
	@Override
	public String toString() {
		return "CameraResult{" +
				"gogglesData='" + gogglesData + '\'' +
				'}';
	}
}

/*
 * Reads typed settings from a JSON object that AdlibPlatform.init replaces with the server's
 * reply. Until then the object is empty, so every getter returns its fallback of null, 0 or false.
 * The json and filesDir fields are package-private, so only classes in this package can fill them.
 */
package com.rentanix.adlib.platform;

import org.json.JSONObject;

/** 광고 플랫폼의 설정 (키는 AdlibPlatform.init 참고) */
public final class AdConfig {
	JSONObject json = new JSONObject();
	String filesDir = null;

	public String getMainAdUrl() { return json.optString("main_ad_url", null); }
	public String getSubAdUrl() { return json.optString("sub_ad_url", null); }
	public String getAdUrl() { return json.optString("ad_url", null); }
	public String getDemoUrl() { return json.optString("demo_url", null); }
	public String getGappingUrl() { return json.optString("gapping_url", null); }
	public String getGappingDemoUrl() { return json.optString("gapping_demo_url", null); }
	public int getEngineVersion() { return json.optInt("engine_version", 0); }
	public long getEngineLength() { return json.optLong("engine_length", 0); }
	public String getEngineUrl() { return json.optString("engine_url", null); }
	public boolean isWifiOnly() { return json.optBoolean("wifi_only", false); }
	public int getBanner3dMode() { return json.optInt("banner_3d", 0); }
	public int getInters3dMode() { return json.optInt("inters_3d", 0); }

	/** 앱의 files 폴더 안 엔진 파일 (버전별) */
	public String getEnginePath() {
		if (filesDir == null) return null;
		// The engine version is part of the file name, so each version gets its own path; before a
		// config loads, the version part is 0.
		return filesDir + "/tridadrra" + getEngineVersion();
	}
}

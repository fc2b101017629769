/*
 * Mutable record with public fields; intervalSec starts at 60 and retryIndex at 0.
 */
package com.rentanix.adlib.gapping;

import java.util.Date;

/** 광고 요청 결과(실패) 캐시 */
public final class CacheEntry {
	public boolean useServerInterval = false;
	public int serverInterval = 0;
	public int status = 0;
	public Object extra = null;
	public Date time = null;
	public int intervalSec = 60;
	public int retryIndex = 0;
}

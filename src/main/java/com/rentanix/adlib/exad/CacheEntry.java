/*
 * Plain mutable record with public fields and defaults, such as interval 60 and retry step 0.
 */
package com.rentanix.adlib.exad;

import java.util.Date;

/** 광고 요청 결과(실패) 캐시 */
public final class CacheEntry {
	public boolean useServerInterval = false;
	public int serverInterval = 0;
	public int resultCode = 0;
	public Object data = null;
	public Date time = null;
	public int interval = 60;
	public int retryStep = 0;
}

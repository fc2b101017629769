/*
 * Mutable holder of public fields for a cached ad result; ttl starts at 60 and every other field
 * starts at zero, false or null.
 */
package com.rentanix.adlib.nativead;

import java.util.Date;

/** 광고 요청 결과(실패) 캐시 */
public final class AdCacheEntry {
	public boolean useServerInterval = false;
	public int serverInterval = 0;
	public int resultCode = 0;
	public Object data = null;
	public Date timestamp = null;
	public int ttl = 60;
	public int retryIndex = 0;
}

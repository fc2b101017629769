// Stand-in for the adrra TriD engine's notify callback (the engine is a native renderer no registry serves).
package com.rentanix.adlib.adrra.trid;

public interface OnNotifyListener {
	int onNotify(String key, String value);
}

// Stand-in for the adrra TriD engine loader (no registry serves it): it only checks that the engine file
// is on disk. State 0 ready, 2 failed; on a missing file it reports to the states handler.
package com.rentanix.adlib.adrra.trid;

import android.content.Context;
import android.os.Handler;

import java.io.File;

public class TriDLoader {
	private final Handler events, states;
	private final String enginePath;
	private int state = 0;

	public TriDLoader(Context context, Handler events, String version, String enginePath, Handler states) {
		this.events = events;
		this.states = states;
		this.enginePath = enginePath;
	}

	public boolean ready() {
		if (new File(enginePath).exists()) {
			state = 0;
			events.sendEmptyMessage(0);
			return true;
		}
		state = 2;
		states.sendEmptyMessage(state);
		return false;
	}

	public int getState() {
		return state;
	}

	public String getEnginePath() {
		return enginePath;
	}

	public boolean isLocalEngine() {
		return true;
	}
}

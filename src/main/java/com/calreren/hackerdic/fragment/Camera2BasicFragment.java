/*
 * Fragment that switches the torch of the first back-facing camera on or off through
 * CameraManager, keeping the current state itself in isFlashOn.
 */
package com.calreren.hackerdic.fragment;

import android.app.Fragment;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.calreren.hackerdic.util.Log;

public class Camera2BasicFragment extends Fragment {

	boolean isFirst = true;
	boolean isFlashOn = false;

	public boolean isFirst() {
		return isFirst;
	}

	public void toggleFlash() {
		CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
		try {
			for (String id : manager.getCameraIdList()) {
				Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
				if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
					// The torch is requested with the negated flag, and the flag flips only if
					// setTorchMode does not throw. A failed call therefore leaves the stored state
					// unchanged.
					manager.setTorchMode(id, !isFlashOn);
					isFlashOn = !isFlashOn;
					break;
				}
			}
		} catch (CameraAccessException e) {
			Log.e("toggleFlash : " + e.getMessage());
		}
	}
}

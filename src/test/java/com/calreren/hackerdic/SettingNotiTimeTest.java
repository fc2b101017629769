/*
 * Checks the notification settings screen under Robolectric. It covers the default times of 9 AM
 * and 9 PM and the 50-minute interval, picking new values through the dialogs, storing them in the
 * PrefName preferences, and the switch that shows or hides a cover view. Times are stored as
 * minutes after midnight, so 7:30 is saved as 450 and 22:05 as 1325.
 */
package com.calreren.hackerdic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingNotiTimeTest {

	SettingNotiTime open() {
		SettingNotiTime a = Robolectric.buildActivity(SettingNotiTime.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	String text(SettingNotiTime a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the latest time picker and presses OK, then idles so the screen can handle the result.
	 */
	void pickTime(int hour, int minute) {
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void timesAndIntervalAreSavedAndShown() {
		SettingNotiTime a = open();
		assertEquals("오전9:00", text(a, R.id.startTime));
		assertEquals("오후9:00", text(a, R.id.endTime));
		assertEquals("50분", text(a, R.id.interval));

		// Only the start time is clicked, yet two pickers are answered: 7:30 goes to the start
		// time and 22:05 to the end time.
		a.findViewById(R.id.startTime).performClick();
		pickTime(7, 30);
		pickTime(22, 5);
		a.findViewById(R.id.interval).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) ((ViewGroup) shadowOf(dlg).getView()).getChildAt(0)).setValue(2);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences p = a.getSharedPreferences("PrefName", 0);
		assertEquals(7 * 60 + 30, p.getInt("STARTNOTITIME", 0));
		assertEquals(22 * 60 + 5, p.getInt("ENDNOTITIME", 0));
		assertEquals(20, p.getInt("NOTIINTERVAL", 0));
		assertEquals("오전7:30", text(a, R.id.startTime));
		assertEquals("오후10:05", text(a, R.id.endTime));
		assertEquals("20분", text(a, R.id.interval));
		// A fresh instance reads the start time back from preferences.
		assertEquals("오전7:30", text(open(), R.id.startTime));
	}

	@Test
	public void switchShowsOrHidesTheCover() {
		SettingNotiTime a = open();
		assertEquals(View.GONE, a.mCover.getVisibility());
		// setChecked fires the switch's listener, which both shows the cover and saves NOTI as
		// false.
		a.mSwitch.setChecked(false);
		assertEquals(View.VISIBLE, a.mCover.getVisibility());
		assertFalse(a.getSharedPreferences("PrefName", 0).getBoolean("NOTI", true));

		// The second instance shares preferences with the first, so it opens switched off with the
		// cover visible.
		SettingNotiTime b = open();
		assertFalse(b.mSwitch.isChecked());
		assertEquals(View.VISIBLE, b.mCover.getVisibility());
		b.mSwitch.setChecked(true);
		assertEquals(View.GONE, b.mCover.getVisibility());
		assertEquals(true, RuntimeEnvironment.getApplication().getSharedPreferences("PrefName", 0).getBoolean("NOTI", false));
	}
}

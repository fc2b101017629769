/*
 * Lets the user choose a daily notification window, an interval, and whether notifications are on
 * at all. All of these are kept in the private "PrefName" preferences: start and end as minutes
 * since midnight, the interval in minutes, and an on/off flag. Tapping the start or end row opens
 * a TimePickerDialog, and tapping the interval row opens a NumberPicker dialog. The shared field
 * selectTime tells the time callback which key to write. A switch in the action bar stores the
 * flag and shows or hides a cover view that swallows taps on the rows while notifications are off.
 */
package com.calreren.hackerdic;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.util.Log;

public class SettingNotiTime extends ActionBarActivity
{
	Toolbar mToolbar;
	SwitchCompat mSwitch;
	/**
	 * Assigned in onCreate before any read or write. The defaults 9*60 (540), 21*60 (1260) and 50
	 * are repeated at every read and have to stay equal.
	 */
	SharedPreferences prefs;
	/**
	 * Visible while notifications are off. It is assigned in onCreate, and both the switch
	 * listener and onCreateOptionsMenu dereference it.
	 */
	TextView mCover;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_noti_time);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("알림설정");

		prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		boolean canUse = prefs.getBoolean("NOTI", true);

		Const.createRippleEffect(findViewById(R.id.startTime), 10);
		Const.createRippleEffect(findViewById(R.id.endTime), 10);
		Const.createRippleEffect(findViewById(R.id.interval), 10);

		findViewById(R.id.interval).setOnClickListener(onClickListener);
		findViewById(R.id.startTime).setOnClickListener(onClickListener);
		findViewById(R.id.endTime).setOnClickListener(onClickListener);

		// Stored values are minutes since midnight, so the default 540 shows as 9:00 and 1260 as
		// 9:00 in the afternoon.
		setTimeText(1, prefs.getInt("STARTNOTITIME", 9 * 60));
		setTimeText(2, prefs.getInt("ENDNOTITIME", 21 * 60));
		setTimeText(3, prefs.getInt("NOTIINTERVAL", 50));
		mCover = (TextView) findViewById(R.id.cover);
		mCover.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// swallows clicks so the settings below the cover stay inactive
			}
		});
	}

	/**
	 * type 1 writes the start row, 2 the end row, and anything else the interval row. For example,
	 * 1290 gives hour 21 and minute 30, which becomes "오후9:30". 600 stays "오전10:00".
	 */
	private void setTimeText(int type, int time)
	{
		TextView v;
		if (type == 1)
			v = (TextView) findViewById(R.id.startTime);
		else if (type == 2)
			v = (TextView) findViewById(R.id.endTime);
		else
			v = (TextView) findViewById(R.id.interval);
		int hour24hrs = time / 60;
		// This is time modulo 60, e.g. 1290 - 21*60 = 30.
		int minutes = time - (hour24hrs * 60);
		String timeSet = "오전";
		if (hour24hrs >= 12)
		{
			timeSet = "오후";
			// Hour 12 is left alone, so 720 reads "오후12:00" rather than 0:00.
			if (hour24hrs > 12)
			{
				hour24hrs -= 12;
			}
		}
		// The interval is printed raw, e.g. 50 gives "50분". The clock values computed above go
		// unused for it.
		if (type == 3)
		{
			v.setText(time + "분");
		}
		else
			v.setText(timeSet + hour24hrs + ":" + String.format("%02d", minutes));
	}

	/**
	 * 
	 * @param type
	 *            : 1 -> start time, 2 -> end time, 3 -> interval minutes
	 */
	private void saveTime(int type, int hour, int min)
	{
		Log.e("tae", "type : " + type + ",hour : " + hour + ",min : " + min);
		SharedPreferences.Editor edit = prefs.edit();
		if (type == 1)
		{
			// Converts the picked time back to minutes since midnight, e.g. 21:30 gives 21*60+30 =
			// 1290.
			int time = hour * 60 + min;
			edit.putInt("STARTNOTITIME", time);
		}
		else if (type == 2)
		{

			int time = hour * 60 + min;
			edit.putInt("ENDNOTITIME", time);
		}
		else
		{
			// For the interval the hour argument is ignored. Only min is stored, which the caller
			// passes as the interval.
			edit.putInt("NOTIINTERVAL", min);
		}
		// commit writes before returning, so the next getInt in the click listener already sees
		// the new value.
		edit.commit();
	}

	/**
	 * Records the target row in selectTime and then opens a picker seeded from the stored value.
	 * The false argument shows the picker in 12-hour mode.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			if (v.getId() == R.id.startTime)
			{
				selectTime = 1;
				int startTime = prefs.getInt("STARTNOTITIME", 9 * 60);

				int hour24hrs = startTime / 60;
				int minutes = startTime - (hour24hrs * 60);
				TimePickerDialog tpd = new TimePickerDialog(SettingNotiTime.this, timeSetListener, hour24hrs, minutes, false);
				tpd.setTitle("시작시간 설정");
				tpd.show();
			}
			if (v.getId() == R.id.endTime)
			{
				selectTime = 2;
				int endTime = prefs.getInt("ENDNOTITIME", 21 * 60);

				int hour24hrs = endTime / 60;
				int minutes = endTime - (hour24hrs * 60);
				TimePickerDialog tpd = new TimePickerDialog(SettingNotiTime.this, timeSetListener, hour24hrs, minutes, false);
				tpd.setTitle("종료시간 설정");
				tpd.show();
			}
			if (v.getId() == R.id.interval)
			{
				selectTime = 3;
				showIntervalDlg();
			}
		}
	};
	/**
	 * 1 means start, 2 end, 3 interval and -1 idle. Only timeSetListener reads it.
	 */
	int selectTime = -1;
	/**
	 * Any selectTime other than 1 is saved as the end time.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			TextView v;
			String timeSet = "오전";
			if (selectTime == 1)
			{
				v = (TextView) findViewById(R.id.startTime);
				saveTime(1, hourOfDay, minute);
				// Opens the end-time dialog right after the start is chosen, which sets selectTime
				// to 2. The line near the end of this method then resets it to -1, so the end
				// dialog's callback reaches the else branch through -1.
				findViewById(R.id.endTime).performClick();
			}
			else
			{
				v = (TextView) findViewById(R.id.endTime);
				saveTime(2, hourOfDay, minute);
			}
			// Uses the same 12-hour labelling as setTimeText. The two must stay in step.
			if (hourOfDay >= 12)
			{
				timeSet = "오후";
				if (hourOfDay > 12)
				{
					hourOfDay -= 12;
				}
			}
			v.setText(timeSet + hourOfDay + ":" + String.format("%02d", minute));
			selectTime = -1;
		}
	};

	/**
	 * The picker works on indexes 0 to 10 and shows the strings 10 to 60 in steps of 5. The stored
	 * interval is mapped back to an index by matching strings, e.g. 50 gives index 8. If the
	 * stored value is not in the list, setValue is never called.
	 */
	public void showIntervalDlg()
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		final String[] value = { "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60" };
		final NumberPicker np = new NumberPicker(this);
		np.setMaxValue(value.length - 1);
		np.setMinValue(0);
		np.setDisplayedValues(value);

		int defaultValue = prefs.getInt("NOTIINTERVAL", 50);
		for (int i = 0; i < value.length; i++)
		{
			if (value[i].equals(defaultValue + ""))
			{
				np.setValue(i);
				break;
			}
		}

		np.setWrapSelectorWheel(false);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// These padding values are raw pixels, not dp.
		layout.setPadding(250, 50, 250, 50);
		layout.addView(np);

		dlg.setView(layout);
		dlg.setMessage("단어노출 시간을 설정해주세요 (단위 : 분)");
		dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Log.d("String.valueOf(np.getValue()) : " + value[np.getValue()]);
				// Turns the selected index into minutes, e.g. index 2 gives "20" and so 20, then
				// saves it and updates the row label.
				saveTime(3, 0, Integer.valueOf(value[np.getValue()]));
				setTimeText(3, Integer.valueOf(value[np.getValue()]));
			}
		});
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{

			}
		}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_setting_noti_time, menu);

		// replace top-right actionbar menu items with an switch widget
		MenuItem mSwitchOnActionBarItem = menu.findItem(R.id.myswitch);
		// Replaces the item with a layout holding the SwitchCompat that is looked up next.
		mSwitchOnActionBarItem.setActionView(R.layout.switch_layout);

		mSwitch = (SwitchCompat) mSwitchOnActionBarItem.getActionView().findViewById(R.id.switchForActionBar);
		// Stores the new state and hides the cover when notifications are enabled, so the rows
		// take taps again.
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SharedPreferences.Editor edit = prefs.edit();
				boolean canUse = prefs.getBoolean("NOTI", isChecked);

				edit.putBoolean("NOTI", isChecked);
				edit.commit();
				if (isChecked)
					mCover.setVisibility(View.GONE);
				else
					mCover.setVisibility(View.VISIBLE);
			}
		});

		// initial switch state and cover visibility from the saved setting
		if (prefs.getBoolean("NOTI", true))
		{
			// The listener is already attached. The visibility set explicitly here matches what it
			// would do, so the state is right whether or not setChecked fires it.
			mSwitch.setChecked(true);
			mCover.setVisibility(View.GONE);
		}
		else
		{
			mSwitch.setChecked(false);
			mCover.setVisibility(View.VISIBLE);

		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// No item is handled here, and every selection goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Flips the stored flag. invalidateOptionsMenu rebuilds the menu, so onCreateOptionsMenu
	 * rereads NOTI and resets the switch and the cover.
	 */
	public void saveNotiGrade()
	{
		SharedPreferences.Editor edit = prefs.edit();
		boolean canUse = prefs.getBoolean("NOTI", true);
		edit.putBoolean("NOTI", !canUse);
		edit.commit();

		invalidateOptionsMenu();
	}
}

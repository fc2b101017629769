/*
 * Tests DicCamera and its FragmentForVocabCopyCreateCamera. The camera shadow Cam delivers a real
 * 320×240 JPEG and rejects focus modes the camera does not list. setUp points storage at the app's
 * files dir, waits on the dictionary, starts the activity, and fires the surface callbacks itself
 * through openCamera. The tests then cover flash toggling, a failed focus, retaking, accepting
 * through the help screen to the recogniser share intent, and clipboard text read back after a
 * resume turning into saved words. Further tests check how recognised text splits into dictionary
 * words and that clipboard text from before any photo is ignored.
 */
package com.calreren.hackerdic.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ActionMenuView;

import com.calreren.hackerdic.AppHost;
import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.DicCamera;
import com.calreren.hackerdic.Help;
import com.calreren.hackerdic.R;
import com.calreren.hackerdic.model.CameraResult;
import com.calreren.hackerdic.model.Word;
import com.lorsaTro.dicdata.DicItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentForVocabCopyCreateCameraTest.Cam.class)
public class FragmentForVocabCopyCreateCameraTest {
	// ShadowCamera hands over an empty picture; the device's camera gives a 4:3 JPEG
	@Implements(Camera.class)
	public static class Cam extends ShadowCamera {
		/**
		 * Calls the JPEG callback at once with a 320×240 RGB_565 bitmap compressed at quality 90.
		 * The shutter and raw callbacks are never called, and the Camera argument is null.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback r, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, o);
			jpeg.onPictureTaken(o.toByteArray(), null);
		}

		// and refuses a focus mode that it lacks (ShadowCamera's camera has "auto" only)
		@Implementation
		protected void setParameters(Camera.Parameters p) {
			// Throws before delegating whenever the chosen focus mode is missing from the
			// supported list.
			if (!p.getSupportedFocusModes().contains(p.getFocusMode()))
				throw new RuntimeException("setParameters failed");
			super.setParameters(p);
		}
	}

	ActivityController<DicCamera> c;
	DicCamera a;
	FragmentForVocabCopyCreateCamera f;

	/**
	 * Runs every task that is due on the main looper.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() throws Exception {
		Const.BASE_FOLDER = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		// Derived from BASE_FOLDER with a trailing slash.
		Const.BASE_FOLDER_INFO = Const.BASE_FOLDER + "/";
		Const.sServiceMessenger = null;
		Const.USER_LEVEL = 1000;
		ConstWordSet.remove();
		AppHost.awaitDictionary();
		c = Robolectric.buildActivity(DicCamera.class);
		// Set before setup() so the activity is created as a non-root task.
		shadowOf(c.get()).setIsTaskRoot(false);
		c.setup();
		a = c.get();
		openCamera();
	}

	/**
	 * Idles first so the fragment transaction commits. f.camera is read straight after
	 * surfaceCreated, so that call must already have opened the camera. Focus modes are narrowed
	 * to auto before surfaceChanged (480×640, portrait), so any other mode set later makes Cam
	 * throw.
	 */
	void openCamera() {
		idle();
		f = (FragmentForVocabCopyCreateCamera) a.getFragmentManager().findFragmentById(R.id.fragmentView);
		SurfaceHolder h = f.cameraSurfaceView.getHolder();
		for (SurfaceHolder.Callback cb : shadowOf(f.cameraSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(h);
			shadowOf(f.camera.getParameters()).setSupportedFocusModes("auto");
			cb.surfaceChanged(h, 0, 480, 640);
		}
	}

	/**
	 * Tapping the preview starts autofocus. Reporting success makes the fragment take the picture,
	 * which Cam delivers synchronously, and the idle runs what it posts.
	 */
	void shoot() {
		f.cameraSurfaceView.performClick();
		shadowOf(f.camera).invokeAutoFocusCallback(true, f.camera);
		idle();
	}

	/**
	 * Registers a stream for the MediaStore image row with this id, so the photo written on accept
	 * lands in stored. Callers pass 1 for a test's first accepted photo and 2 for the second.
	 * Returns the next activity started, or null.
	 */
	Intent accept(int id) {
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		shadowOf(a.getContentResolver()).registerOutputStream(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), stored);
		a.findViewById(R.id.resultok).performClick();
		assertTrue(stored.size() > 0);
		return shadowOf(a).getNextStartedActivity();
	}

	String flash() {
		assertTrue(a.getSupportActionBar().isShowing());
		// Clicks the first item of each ActionMenuView in the toolbar and returns the flash mode.
		// Called twice it gives torch and then off.
		for (int i = 0; i < a.mToolbar.getChildCount(); i++)
			if (a.mToolbar.getChildAt(i) instanceof ActionMenuView)
				((ActionMenuView) a.mToolbar.getChildAt(i)).getChildAt(0).performClick();
		return f.camera.getParameters().getFlashMode();
	}

	@Test
	public void photographAcceptRecogniseAndSaveHardWords() throws Exception {
		// An existing accept entry in set 1, which the first test later finds in set 4 instead.
		Word old = new Word(1150, "accept", "받아들이다");
		old.doStudy = true;
		ConstWordSet.getWordSet(1, "", "").addWord(old, true);
		assertEquals("torch", flash());
		assertEquals("off", flash());
		// Focus is reported as failed, so no picture is taken and no progress dialog appears.
		f.cameraSurfaceView.performClick();
		shadowOf(f.camera).invokeAutoFocusCallback(false, f.camera);
		assertFalse(f.mProgressDlg.isShowing());
		shoot();
		assertEquals(View.VISIBLE, f.mCameraResultView.getVisibility());
		// refresh throws the shot away: the result view hides and the preview runs again.
		a.findViewById(R.id.refresh).performClick();
		assertEquals(View.GONE, f.mCameraResultView.getVisibility());
		assertTrue(shadowOf(f.camera).isPreviewing());
		shoot();
		// The first accepted photo opens Help with helptype 1. Only after Help returns RESULT_OK
		// is the share to the recogniser started, and it carries the saved photo's URI as
		// EXTRA_STREAM.
		Intent help = accept(1);
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		assertEquals(1, help.getIntExtra("helptype", 0));
		shadowOf(a).receiveResult(help, Activity.RESULT_OK, null);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals("com.google.android.apps.unveil", share.getComponent().getPackageName());
		assertEquals(a.mCameraResults.get(0).uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Stands for the recogniser's text: a hyphen-broken word and two words run together. The
		// pause and resume make the activity read it.
		a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("",
				"The environ-ment was ambiguous; a meticulousphenomenon took it."));
		idle();
		c.pause().resume();
		// Waits at most 5 s for the activity to finish after saving.
		for (int i = 0; i < 250 && !a.isFinishing(); i++) { Thread.sleep(20); idle(); }
		assertEquals("4개가 추가되었습니다.", ShadowToast.getTextOfLatestToast());
		// Set 1 holds only the four words from the text, in this order, and accept now sits in set
		// 4.
		assertEquals("meticulous ambiguous phenomenon environment ", names(ConstWordSet.getWordSet(1, "", "").getWords()));
		assertEquals("accept ", names(ConstWordSet.getWordSet(4, "", "").getWords()));
	}

	@Test
	public void textCopiedBeforeAnyPhotoIsLeftAlone() {
		// No photo has been accepted yet, so the copied text neither finishes the activity nor
		// adds a result.
		a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "ambiguous"));
		idle();
		assertFalse(a.isFinishing());
		assertEquals(0, a.mCameraResults.size());
	}

	/**
	 * Joins the words with a space after each one. An empty list gives "".
	 */
	String names(List<? extends DicItem> items) {
		StringBuilder s = new StringBuilder();
		for (DicItem d : items) s.append(d.getmWord()).append(' ');
		return s.toString();
	}

	/**
	 * Wraps the text as gogglesData, runs analysisGoogleData on it and lists the entries it puts
	 * in dicdata.
	 */
	String words(String text) {
		CameraResult r = new CameraResult();
		r.gogglesData = text;
		a.analysisGoogleData(r);
		return names(r.dicdata);
	}

	@Test
	public void recognisedTextIsSplitIntoDictionaryWords() {
		assertEquals("ambiguous ", words("ambiguous"));
		assertEquals("diligent ", words("diligent"));
		// Worked cases: "every one" joins into everyone, a hyphen inside a word is dropped, and a
		// run-together word splits in two with the repeat counted once. Of the last sentence only
		// take (from took), friend and buy are kept.
		assertEquals("everyone ", words("every one"));
		assertEquals("environment ", words("Environ-ment"));
		assertEquals("good friend ", words("goodfriend Goodfriend"));
		assertEquals("take friend buy ", words("He took my friend's car, went to buy it; can't go."));
	}

	@Test
	public void laterPhotosGoStraightToTheRecogniser() {
		// With help2 false the first accepted photo goes straight to the recogniser and nothing
		// else is started.
		a.getSharedPreferences("PrefName", 0).edit().putBoolean("help2", false).commit();
		shoot();
		assertEquals("com.google.android.apps.unveil", accept(1).getComponent().getPackageName());
		assertNull(shadowOf(a).getNextStartedActivity());
		// no dictionary word in the recognised text: the camera opens again, and its photo is the one shared
		a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "zzz qqq"));
		// The clipboard text matches no word, so after the resume the camera opens again.
		// openCamera fires its new surface callbacks, and the second accepted photo (row 2) is the
		// one that is shared.
		c.pause().resume();
		openCamera();
		shoot();
		Intent share = accept(2);
		assertEquals(a.mCameraResults.get(1).uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}

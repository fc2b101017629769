/*
 * Runs the app once under Robolectric and saves a picture of the first screen. It binds the
 * messenger service, starts MainActivity from the package's launch intent, waits for the
 * dictionary load and drains the main looper. It then prints the dictionary and binding status and
 * renders the window at 1080 by 1920 into target/start.png. It asserts nothing; its output is the
 * printed line and the image.
 */
package com.calreren.hackerdic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calreren.hackerdic.Config.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// Starts the app as the launcher would: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHost.bindService();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		boolean done = AppHost.awaitDictionary();
		// Idling after the wait lets main-thread work posted in the meantime run before the status
		// line is printed and the view is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("dictionary: " + Const.mWordData.dicHash.size() + " words, " + Const.mWordData.dicHashLemma.size() + " lemmas, loaded " + done + ", launched " + launch.getComponent().getShortClassName()
				+ ", service bound " + (Const.sServiceMessenger != null));
		View d = a.getWindow().getDecorView();
		d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		// Measuring and laying out at a fixed size gives the decor view real bounds, which drawing
		// into the bitmap needs.
		d.layout(0, 0, 1080, 1920);
		Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

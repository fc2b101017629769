package com.calreren.hackerdic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.service.MessengerServiceDic;
import com.lorsaTro.dicdata.WordFind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CopiedWordsTest {
	@Test
	public void copiedTextShowsInCopyListAfterButton() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final AtomicBoolean loaded = new AtomicBoolean();
		Const.mWordData = new WordFind(app);
		Const.mWordData.setLoadListener(new WordFind.LoadLinstner() {
			public void loadDone() { loaded.set(true); }
			public void loadFail(String reason) { }
		});
		Const.mWordData.loadDicData();
		for (int i = 0; i < 200 && !loaded.get(); i++) Thread.sleep(20);
		Const.mIsBound = false;
		ConstWordSet.remove();
		MessengerServiceDic svc = Robolectric.buildService(MessengerServiceDic.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MessengerServiceDic.class), svc.onBind(null));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mSetItems[3].performClick();
		shadowOf(Looper.getMainLooper()).idle();

		View fab = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.fab_camera)).getChildAt(0)).getChildAt(0);
		app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "I accept the accident."));
		shadowOf(Looper.getMainLooper()).idle();
		fab.performClick();
		ListView list = (ListView) main.findViewById(R.id.wordlistview);
		assertEquals(2, list.getAdapter().getCount());
		TextView word = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.word);
		assertEquals("accident", word.getText().toString());

		fab.performClick();
		assertEquals("복사한 단어가 없습니다. ", ShadowToast.getTextOfLatestToast());
	}
}

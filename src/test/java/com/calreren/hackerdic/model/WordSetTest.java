/*
 * Checks that WordSet labels its last study time as a count of days, and that
 * ModelLoadAndSave.writeBaseData returns false when the target file cannot be created.
 */
package com.calreren.hackerdic.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.model.util.ModelLoadAndSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WordSetTest {
	@Test
	public void lastStudyDateCountsDays() {
		Const.BASE_FOLDER = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		WordSet set = new WordSet("7", "");
		// The 40L keeps the product long: 40 × 86,400,000 = 3,456,000,000 ms, more than int's
		// maximum of about 2.147e9.
		set.lastOpenTime = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
		assertEquals("40일 전", set.getLastStudyDateStr());
	}

	@Test
	public void aWriteThatFailsSaysSo() throws Exception {
		File notAFolder = File.createTempFile("word", "set");
		assertFalse(ModelLoadAndSave.writeBaseData(new ArrayList<Integer>(), notAFolder.getPath() + "/1.word"));
		notAFolder.delete();
	}
}

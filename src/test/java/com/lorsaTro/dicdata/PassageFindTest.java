/*
 * Loads PassageFind in the background and waits until its listener reports the load is done. It
 * then checks that findWord finds words regardless of case, gives a negative result for words not
 * in the data, and that findWordHash returns the meaning and difficulty.
 */
package com.lorsaTro.dicdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassageFindTest {

    @Test
    public void loadsAndBinarySearches() throws Exception {
        PassageFind pf = new PassageFind(RuntimeEnvironment.getApplication());
        final AtomicBoolean done = new AtomicBoolean();
        pf.setLoadListener(new PassageFind.LoadListener() {
            public void loadDone() { done.set(true); }
            // A failed load is not reported, so it shows up as done still being false after the
            // wait.
            public void loadFail(String reason) { }
        });
        pf.loadDicData();
        // At most 200 rounds of idling plus 25 ms, about 5 s.
        for (int i = 0; i < 200 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.get());

        for (String w : new String[]{"able", "environment", "Remember", "ubiquitous"}) {
            int idx = pf.findWord(w);
            assertTrue(w, idx >= 0);
            // The index points at an entry stored in lower case, even when the query ("Remember")
            // was capitalised.
            assertEquals(w.toLowerCase(), pf.dicData.get(idx).getmWord());
        }
        assertTrue(pf.findWord("aardvark") < 0);
        assertTrue(pf.findWord("zebra") < 0);
        assertEquals("기억하다", pf.findWordHash("remember").getmMeaning());
        assertEquals(2170, pf.findWordHash("environment").getmDifficulty());
    }
}

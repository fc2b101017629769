/*
 * Tests WordFind: load() shares one wait-for-loadDone routine with WordTokenTest. The tests cover
 * direct, lemma and substring lookups, pulling dictionary entries out of a passage, the suffix
 * rules for past tense, gerund and superlative, and where NameAscCompare puts entries that have no
 * word.
 */
package com.lorsaTro.dicdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordFindTest {

    /**
     * Returns only once loadDone has fired, waiting about 5 s at most. A failed load makes the
     * assertion fail.
     */
    static WordFind load() throws InterruptedException {
        WordFind wf = new WordFind(RuntimeEnvironment.getApplication());
        final AtomicBoolean done = new AtomicBoolean();
        wf.setLoadListener(new WordFind.LoadListener() {
            public void loadDone() { done.set(true); }
            public void loadFail(String reason) { }
        });
        wf.loadDicData();
        for (int i = 0; i < 200 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.get());
        return wf;
    }

    @Test
    public void loadsAndFindsWordsInPassage() throws Exception {
        WordFind wf = load();
        assertEquals("환경", wf.findWordHash("environment").getmMeaning());
        // An inflected form resolves through findLemmaHash to an entry whose meaning is its base
        // verb.
        assertEquals("take", wf.findLemmaHash("took").getmMeaning());
        assertEquals("environment", wf.findContains("viron"));

        // take appears three times (once as take, twice as took), yet the result holds two
        // entries. child is shown as "child\n(children)", and take records took as its related
        // word.
        ArrayList<DicItem> r = wf.findPassage("I take notes. She took the children's books, and took them (home)!");
        assertEquals(2, r.size());
        DicItem child = r.get(0), take = r.get(1);
        assertEquals("child\n(children)", child.getmWord());
        assertEquals("아이, 어린이", child.getmMeaning());
        assertEquals("take", take.getmWord());
        assertEquals("took", take.getRelativeWord());
    }

    @Test
    public void inflectionRules() throws Exception {
        WordFind wf = load();
        // Worked rules: a doubled consonant is removed (stopped → stop), ied becomes y, and a
        // final e is put back (achieved → achieve). A word with no past-tense ending gives null.
        assertEquals("stop", wf.checkPastVerb("stopped").getmWord());
        assertEquals("stopped", wf.checkPastVerb("stopped").getRelativeWord());
        assertEquals("study", wf.checkPastVerb("studied").getmWord());
        assertEquals("achieve", wf.checkPastVerb("achieved").getmWord());
        assertNull(wf.checkPastVerb("study"));
        assertEquals("run", wf.checkGerund("running").getmWord());
        assertEquals("study", wf.checkGerund("studying").getmWord());
        assertEquals("lie", wf.checkGerund("lying").getmWord());
        assertEquals("make", wf.checkGerund("making").getmWord());
        // honest ends in est but gives null, so the superlative rule needs a real base word.
        assertEquals("big", wf.checkSuperlative("biggest").getmWord());
        assertEquals("happy", wf.checkSuperlative("happiest").getmWord());
        assertEquals("large", wf.checkSuperlative("largest").getmWord());
        assertNull(wf.checkSuperlative("honest"));
    }

    @Test
    public void entriesWithoutWordSortLast() {
        // NameAscCompare puts an entry with a null word after all named ones.
        ArrayList<DicItem> l = new ArrayList<DicItem>(Arrays.asList(new DicItem(0, "b", ""), new DicItem(0, null, ""), new DicItem(0, "a", "")));
        Collections.sort(l, new WordFind.NameAscCompare());
        assertEquals("a", l.get(0).getmWord());
        assertEquals("b", l.get(1).getmWord());
        assertNull(l.get(2).getmWord());
    }
}

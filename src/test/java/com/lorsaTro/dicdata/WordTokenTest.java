/*
 * WordToken sorts a token into a type using WordFind. A TBD token that matches a word directly or
 * by lemma becomes WORD with a lower-case wordInDict and its dictionary entry, while an unknown
 * one stays TBD with no entry. FILLER text becomes HYPHEN, COMMA or stays FILLER, and toHtmlString
 * marks unknown words with a yellow row.
 */
package com.lorsaTro.dicdata;

import static org.junit.Assert.*;

import com.lorsaTro.dicdata.WordToken.tokenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordTokenTest {

    @Test
    public void classifiesTokens() throws Exception {
        WordFind wf = WordFindTest.load();
        WordToken direct = new WordToken("Environment", tokenType.TBD, wf);
        assertEquals(tokenType.WORD, direct.selectedType);
        assertEquals("environment", direct.wordInDict);
        assertEquals("환경", direct.dicItem.getmMeaning());

        // "Children" is found through its lemma, so both wordInDict and the entry are child.
        WordToken lemma = new WordToken("Children", tokenType.TBD, wf);
        assertEquals(tokenType.WORD, lemma.selectedType);
        assertEquals("child", lemma.wordInDict);
        assertEquals("child", lemma.dicItem.getmWord());

        WordToken unknown = new WordToken("xyzzy", tokenType.TBD, wf);
        assertEquals(tokenType.TBD, unknown.selectedType);
        assertNull(unknown.dicItem);

        assertEquals(tokenType.HYPHEN, new WordToken("-", tokenType.FILLER, wf).selectedType);
        // A period followed by a space is typed COMMA as well.
        assertEquals(tokenType.COMMA, new WordToken(". ", tokenType.FILLER, wf).selectedType);
        assertEquals(tokenType.FILLER, new WordToken(" ", tokenType.FILLER, wf).selectedType);

        assertTrue(direct.toHtmlString().startsWith("<tr bgcolor=''><td>Environment</td><td>environment</td>"));
        assertTrue(unknown.toHtmlString().startsWith("<tr bgcolor='yellow'><td>xyzzy</td>"));
    }
}

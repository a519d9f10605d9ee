/*
 * Feeds SrcNameParser.parseSrcNames a newline-joined list of source names together with a
 * translation response, and checks the pairs it keeps in translations, the count in savedCount and
 * the rows it writes to src_name_2_oth.
 */
package app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SrcNameParserTest {

    @Test
    public void pairsAreSavedOnlyWhenTheCountsMatch() {
        SrcNameParser p = new SrcNameParser();
        // The response holds [translation, source] per line, and both sides are trimmed, so "A \n"
        // and " 甲 " become "A" and "甲".
        p.parseSrcNames(" 甲 \n乙", "[[[\"A \\n\",\"甲\\n\"],[\"B\",\"乙\"]],null,\"zh-CN\"]", "\n");
        assertEquals(2, p.savedCount);
        assertEquals("A", p.translations.get("甲"));
        assertEquals("B", ParseTestSupport.storedEnName("乙"));

        // Two names, one translation: nothing is paired or saved.
        SrcNameParser q = new SrcNameParser();
        // A single translated line covers both names, so the counts differ.
        q.parseSrcNames("丙\n丁", "[[[\"C D\",\"丙\\n丁\"]],null,\"zh-CN\"]", "\n");
        assertEquals(0, q.savedCount);
        assertEquals(0, q.translations.size());
        assertEquals(List.of(), ParseTestSupport.column("SELECT en_name FROM src_name_2_oth WHERE src_name IN (?, ?)",
                "丙", "丁"));
        assertNull(ParseTestSupport.storedEnName("丙"));
    }
}

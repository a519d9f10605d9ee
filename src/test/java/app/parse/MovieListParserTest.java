package app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.data.db.cls.DBMgr;
import com.datas.SrcName2Oth;
import com.datas.VODKind;
import com.datas.VODMovie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieListParserTest {
    /**
     * One parser for the whole test, so movies and usedCache reflect the most recent parseMovies
     * call.
     */
    private final MovieListParser parser = new MovieListParser();

    @Before
    public void setUp() throws Exception {
        ParseTestSupport.useTranslationStandIn();
    }

    /**
     * Builds {"data":{"totalCount":total,"list":[...]}} with ids 1, 2, ... in title order; titles
     * are inserted as they are, so they must not contain quotes.
     */
    private static String page(int total, String... titles) {
        StringBuilder sb = new StringBuilder("{\"data\":{\"totalCount\":" + total + ",\"list\":[");
        for (int i = 0; i < titles.length; i++) {
            // Only the first entry gets a relative poster path, so the test can see it joined to
            // the image host; the rest carry a full URL.
            sb.append(i > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"title\":\"").append(titles[i])
                    .append("\",\"img\":\"").append(i == 0 ? "/p/1.jpg" : "http://cdn/p.jpg").append("\"}");
        }
        return sb.append("]}}").toString();
    }

    // The kind's paging state after parsing: cachePageIndex, uiPageIndex, cache pages, mod, UI pages, total
    private String parse(VODKind kind, int total, boolean refresh) {
        // Each call parses a single-title page, so only the total changes between calls; for
        // example, total 150 on a fresh kind gives "-1,-1 2,6,13,150".
        parser.parseMovies(RuntimeEnvironment.getApplication(), page(total, "甲"), kind, refresh);
        return kind.getCachePageIndex() + "," + kind.getUiPageIndex() + " " + kind.getCachePageTotalNum() + ","
                + kind.getCachePageMod() + "," + kind.getUiPageTotalNum() + "," + kind.getTotalMovieNum();
    }

    private static VODKind kind(int kid) {
        VODKind k = new VODKind();
        k.setKid(kid);
        k.setPid(1);
        // -1 for both indexes means no page has been chosen yet.
        k.setCachePageIndex(-1);
        k.setUiPageIndex(-1);
        // Copies the stored kinds and appends this one, so the insert carries the earlier kinds
        // along with the new one.
        ArrayList<VODKind> kinds = new ArrayList<>(DBMgr.Ins().getVodKinds());
        kinds.add(k);
        DBMgr.Ins().insertVodKinds(kinds);
        // Clears the store's kind cache after the insert, before any kind is read back.
        DBMgr.Ins().clearVodKindCache();
        return k;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void pagingFollowsTheServerTotal() {
        VODKind k = kind(3);
        // 150 movies at 12 per UI page give 13 UI pages, and at 144 per cache page give 2 cache
        // pages with 6 on the last; both indexes stay -1 because none was set.
        assertEquals("-1,-1 2,6,13,150", parse(k, 150, false));
        VODKind stored = DBMgr.Ins().getVodKinds().get(0);
        assertEquals(150, stored.getTotalMovieNum());
        assertEquals(13, stored.getUiPageTotalNum());
        // The list holds the page's movies, the poster path joined to the image host.
        assertEquals("http://img.vod.example/p/1.jpg", parser.movies.get(0).getImg());
        assertEquals("甲", DBMgr.Ins().getVodMovies().get(0).getTitle());

        // Same total: nothing recomputed. Refresh: recomputed, back to cache page 1.
        k.setCachePageIndex(2);
        // The stray UI page count of 99 surviving the next parse is what shows that nothing was
        // recomputed.
        k.setUiPageTotalNum(99);
        assertEquals("2,-1 2,6,99,150", parse(k, 150, false));
        assertEquals("1,-1 2,6,13,150", parse(k, 150, true));

        // Shrinking below the current cache page moves to the last page and uses the cache.
        k.setCachePageIndex(2);
        // Total 100 fits one cache page (mod 100) and 9 UI pages, so cache page 2 no longer
        // exists: the index drops to 1 and the UI index goes to 8, the last of the 9 pages.
        assertEquals("1,8 1,100,9,100", parse(k, 100, false));
        assertTrue(parser.usedCache);
        k.setUiPageIndex(3);
        // 300 gives 3 cache pages, 300 - 288 = 12 on the last, and 25 UI pages; cache page 1 still
        // exists, so both indexes are kept.
        assertEquals("1,3 3,12,25,300", parse(k, 300, false));
        // 200 gives 2 cache pages with 56 on the last and 17 UI pages (200 / 12 rounded up); cache
        // page 1 still exists, so usedCache is false.
        assertEquals("1,3 2,56,17,200", parse(k, 200, false));
        assertFalse(parser.usedCache);
        k.setCachePageIndex(3);
        // Cache page 3 is past the single page that 10 movies need, so the index falls back to 1
        // and the cache is used; here the UI index ends at -1.
        assertEquals("1,-1 1,10,1,10", parse(k, 10, false));
        assertTrue(parser.usedCache);
        // A zero total zeroes every count and is stored as 0.
        assertEquals("1,-1 0,0,0,0", parse(k, 0, false));
        assertEquals(0, DBMgr.Ins().getVodKinds().get(0).getTotalMovieNum());

        // Kind -1 pages by 8 and caches by 96.
        assertEquals("-1,-1 2,4,13,100", parse(kind(-1), 100, false));
        // The -1 kind was stored after kind 3, so it reads back second.
        assertEquals(100, DBMgr.Ins().getVodKinds().get(1).getTotalMovieNum());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideChinaTitlesAreTranslatedOrTakenFromTheStore() {
        // A stored source-to-English pair, so this title is looked up rather than requested.
        SrcName2Oth known = new SrcName2Oth();
        known.setSrcName("老电影");
        known.setEnName("Old Film");
        DBMgr.Ins().insertSrcName2Oths(List.of(known));
        // 150 titles of 10 characters each go out in two requests.
        String[] titles = new String[150];
        // The first title is the stored one; the other 149 are unknown and must be requested.
        titles[0] = "老电影";
        for (int i = 1; i < titles.length; i++) {
            titles[i] = String.format("第%03d部新电影名称", i);
        }
        parser.parseMovies(RuntimeEnvironment.getApplication(), page(150, titles), kind(3), false);
        assertEquals("Old Film", parser.movies.get(0).getTitle());
        for (int i = 1; i < titles.length; i++) {
            assertEquals("EN " + titles[i], parser.movies.get(i).getTitle());
        }
        assertEquals(150, DBMgr.Ins().getVodMovies().size());
        assertEquals("EN 第149部新电影名称", DBMgr.Ins().getVodMovies().get(149).getTitle());

        // An entry that can't be read is left out; each title after it still gets its own translation.
        parser.parseMovies(RuntimeEnvironment.getApplication(), page(3, "老电影", "乙").replace("[", "[null,"), kind(5), false);
        assertEquals("2 Old Film,EN 乙", parser.movies.size() + " " + parser.movies.get(0).getTitle() + ","
                + parser.movies.get(1).getTitle());

        // Known titles need no request: with the service gone they still come out translated.
        ParseTestSupport.useDeadTranslationService();
        // The first title was translated and stored earlier in this test, so it comes out
        // translated without the service, while the unknown one keeps its source text.
        parser.parseMovies(RuntimeEnvironment.getApplication(), page(150, "第001部新电影名称", "未知"), kind(4), false);
        List<String> got = new ArrayList<>();
        for (VODMovie m : parser.movies) {
            got.add(m.getTitle());
        }
        assertEquals(List.of("EN 第001部新电影名称", "未知"), got);
    }
}

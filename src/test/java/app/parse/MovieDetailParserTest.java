package app.parse;

import static org.junit.Assert.assertEquals;

import com.datas.VODMovie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailParserTest {
    /**
     * The title selects the row, so outside China the row is looked up by the translated title,
     * 'EN ' plus the title.
     */
    private static final String FIELDS = "SELECT title || '|' || language || '|' || area || '|' || director || '|' || actor"
            + " || '|' || year || '|' || duration || '|' || play_url_num || '|' || page_titles FROM vod_movie_detail"
            + " WHERE title = ?";

    @Before
    public void setUp() throws Exception {
        ParseTestSupport.useTranslationStandIn();
    }

    private static void parse(int mid, String content, String url, int vurls) {
        // The title is 标题 followed by the mid, so each mid gets its own title; a null content or
        // url leaves its key out of the JSON.
        StringBuilder sb = new StringBuilder("{\"data\":{\"detail\":{\"title\":\"标题" + mid + "\",\"language\":\"国语\","
                + "\"area\":\"大陆\",\"director\":\"导演\",\"actor\":\"演员\",\"year\":\"2001\",\"long\":120,"
                + (content == null ? "" : "\"content\":\"" + content + "\",") + (url == null ? "" : "\"url\":\"" + url + "\",") + "\"vurl\":[");
        for (int i = 0; i < vurls; i++) {
            sb.append(i > 0 ? "," : "").append("{\"url\":\"http://v/").append(i).append(".m3u8\"}");
        }
        VODMovie movie = new VODMovie();
        movie.setKid(3);
        movie.setPid(1);
        movie.setMid(mid);
        new MovieDetailParser().parseMovieDetail(RuntimeEnvironment.getApplication(), movie, sb.append("]}}}").toString());
    }

    private static List<String> urls(int mid) {
        return ParseTestSupport.column("SELECT url_index || ' ' || url FROM vod_movie_url WHERE kid = 3 AND pid = 1"
                + " AND mid = ? ORDER BY url_index", String.valueOf(mid));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChinaStoresDetailAndUrlsAsTheyCame() {
        parse(9, "内容", null, 95);
        // 95 urls give play_url_num 95 and page titles in steps of 40: 1-40, 41-80 and 81-95; a
        // long of 120 is stored as '120 min'.
        assertEquals(List.of("标题9|国语|大陆|导演|演员|2001|120 min|95|1-40,41-80,81-95"),
                ParseTestSupport.column(FIELDS, "标题9"));
        assertEquals(95, urls(9).size());
        // Url indexes start at 0, so the 95th url is stored with index 94.
        assertEquals("94 http://v/94.m3u8", urls(9).get(94));

        // A single url wins over the list and replaces the movie's stored urls.
        parse(9, "内容", "http://v/one.m3u8", 3);
        assertEquals(List.of("标题9|国语|大陆|导演|演员|2001|120 min|1|1-1"), ParseTestSupport.column(FIELDS, "标题9"));
        assertEquals(List.of("0 http://v/one.m3u8"), urls(9));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideChinaTranslatesTheFieldsAndLongContentInChunks() {
        parse(9, "内容", null, 2);
        assertEquals(List.of("EN 标题9|EN 国语|EN 大陆|EN 导演|EN 演员|2001|120 min|2|1-2"),
                ParseTestSupport.column(FIELDS, "EN 标题9"));
        assertEquals(List.of("EN 内容"), ParseTestSupport.column("SELECT content FROM vod_movie_detail"));
        assertEquals(List.of("0 http://v/0.m3u8", "1 http://v/1.m3u8"), urls(9));

        // 6000 characters of content go out as 5000 + 1000, the other fields on their own.
        parse(10, "长".repeat(6000), null, 1);
        assertEquals(List.of("EN " + "长".repeat(5000) + "EN " + "长".repeat(1000)),
                ParseTestSupport.column("SELECT content FROM vod_movie_detail WHERE title = ?", "EN 标题10"));
        assertEquals(List.of("EN 标题10|EN 国语|EN 大陆|EN 导演|EN 演员|2001|120 min|1|1-1"),
                ParseTestSupport.column(FIELDS, "EN 标题10"));

        // A chunk the answer has no entry for (its key comes back trimmed) is kept as it came.
        parse(11, "长".repeat(5000) + " 尾", null, 1);
        // Here the second chunk is the two characters ' 尾' that follow the first 5000.
        assertEquals(List.of("EN " + "长".repeat(5000) + " 尾"),
                ParseTestSupport.column("SELECT content FROM vod_movie_detail WHERE title = ?", "EN 标题11"));
        // A detail without content is still stored.
        parse(12, null, null, 1);
        // One row shows that a detail without content is still stored.
        assertEquals(1, ParseTestSupport.column(FIELDS, "EN 标题12").size());
    }
}

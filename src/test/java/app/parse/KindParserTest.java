package app.parse;

import static org.junit.Assert.assertEquals;

import com.data.db.cls.DBMgr;
import com.datas.VODKind;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KindParserTest {
    /**
     * Two categories: the first has a pid and a name in two parts split by '/', the second has
     * neither, so the asserts show the missing pid stored as -5 and which name part each locale
     * keeps.
     */
    private static final String TWO = "{\"data\":{\"category\":[{\"id\":3,\"pid\":1,\"name\":\"动作/Action\"},"
            + "{\"id\":4,\"name\":\"喜剧\"}]}}";

    @Before
    public void setUp() throws Exception {
        ParseTestSupport.useTranslationStandIn();
    }

    private static List<String> stored() {
        List<String> out = new ArrayList<>();
        for (VODKind k : DBMgr.Ins().getVodKinds()) {
            out.add(k.getKid() + ":" + k.getPid() + ":" + k.getName());
        }
        return out;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChinaKeepsLocalNamesAndReplacesStoredKinds() {
        KindParser p = new KindParser();
        p.parseKinds(RuntimeEnvironment.getApplication(), TWO);
        // Every expected list begins with a '-5:0:All' row ahead of the parsed kinds.
        assertEquals(List.of("-5:0:All", "3:1:动作", "4:-5:喜剧"), stored());

        p.parseKinds(RuntimeEnvironment.getApplication(), "{\"data\":{\"category\":[{\"id\":7,\"pid\":1,\"name\":\"剧情\"}]}}");
        assertEquals(List.of("-5:0:All", "7:1:剧情"), stored());

        // No categories: the stored kinds stay.
        p.parseKinds(RuntimeEnvironment.getApplication(), "{\"data\":{\"category\":[]}}");
        p.parseKinds(RuntimeEnvironment.getApplication(), "{\"data\":null}");
        assertEquals(List.of("-5:0:All", "7:1:剧情"), stored());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideChinaTranslatesTheOtherName() {
        new KindParser().parseKinds(RuntimeEnvironment.getApplication(), TWO);
        assertEquals(List.of("-5:0:All", "3:1:EN Action", "4:-5:EN 喜剧"), stored());
        assertEquals("EN 喜剧", ParseTestSupport.storedEnName("喜剧"));

        // An entry that can't be read is left out; the rest are still translated.
        new KindParser().parseKinds(RuntimeEnvironment.getApplication(), TWO.replace("[", "[null,").replace("喜剧", "剧情"));
        assertEquals(List.of("-5:0:All", "3:1:EN Action", "4:-5:EN 剧情"), stored());

        // Without an answer from the service the names stay as they came.
        ParseTestSupport.useDeadTranslationService();
        new KindParser().parseKinds(RuntimeEnvironment.getApplication(), TWO.replace("喜剧", "科幻"));
        assertEquals(List.of("-5:0:All", "3:1:Action", "4:-5:科幻"), stored());
    }
}

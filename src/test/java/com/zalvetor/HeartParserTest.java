/*
 * Feeds heartbeat answers to one HeartParser per test and checks its getters together with what it
 * writes into the shared UsrInfo and AppAdapter stores. Answers are written with single quotes,
 * and parse turns them into JSON before the parser sees them. Several tests call parse more than
 * once on the same parser to show which results are rebuilt on each call and which depend on
 * values stored by an earlier call.
 */
package com.zalvetor;

import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.heart.HeartParser;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/** The heartbeat's parser: codes, token expiry, notice, images, upgrades, state per parse. */
@RunWith(RobolectricTestRunner.class)
public class HeartParserTest {
    /**
     * Server time sent with each token. Expiries are built as T plus an offset, so each expected
     * duration depends only on that offset.
     */
    private static final long T = 1700000000L;
    private HeartParser p;
    private AppAdapter a;

    @Before
    public void setUp() {
        // With the vod tag, the parser reads the vod entries of the notice and image maps, and the
        // tv entries are skipped.
        Dev.Ins().setContentTag("vod");
        HostUtil.Ins().addDataHost("http://d1/");
        p = new HeartParser(RuntimeEnvironment.getApplication());
        a = AppAdapter.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Clears the process-wide singletons, so flags, tokens and stored keys from one test do
        // not reach the next.
        AppTestSupport.resetProcess();
    }

    private void parse(String json) {
        // Every single quote becomes a double quote, so a case cannot hold a literal single quote.
        // A null answer is passed on as null.
        p.parse(json == null ? null : json.replace('\'', '"'));
    }

    private static String app(String app) {
        // Wraps an app fragment as data.app in an answer with code 0.
        return "{'code':0,'data':{'app':" + app + "}}";
    }

    @Test
    public void codesSetLoginPayAndRestart() {
        // Each expected triple is loginOk, needPay, restart. For example, 10016 gives
        // false,true,true, and the string code 'x' is treated like 10002.
        String[][] cases = {{"0", "true,false,false"}, {"10016", "false,true,true"},
                {"10017", "true,false,false"}, {"10002", "false,false,true"}, {"'x'", "false,false,true"}};
        for (String[] c : cases) {
            UsrInfo u = UsrInfo.Ins();
            String[] e = c[1].split(",");
            // Both flags are preset to the opposite of the expected value, so an assertion passes
            // only if parse wrote the flag.
            u.setLoginOk(!Boolean.parseBoolean(e[0]));
            u.setNeedPay(!Boolean.parseBoolean(e[1]));
            parse("{'code':" + c[0] + "}");
            assertEquals("code " + c[0], c[1], u.isLoginOk() + "," + u.isNeedPay() + "," + p.isRestart());
        }
    }

    private void token(long expiry, String tail) {
        // The number after the first dash is the expiry that the duration is computed from.
        String t = "u-" + expiry + tail;
        // expire_time is always 1 and time is T, so the varying durations come only from the
        // expiry inside the token.
        parse("{'code':0,'data':{'client':{'expire_time':1,'token':'" + t + "','time':" + T + "}}}");
    }

    @Test
    public void tokenExpiryGivesDurationOrRestart() {
        // Pairs of seconds left and expected milliseconds. 3600 gives 3480000, which is (3600 -
        // 120) * 1000. 121 gives 1000. At 120 and below the whole time left is used, so 120 gives
        // 120000, 60 gives 60000 and 0 gives 0.
        long[][] cases = {{3600, 3480000}, {121, 1000}, {120, 120000}, {60, 60000}, {0, 0}};
        for (long[] c : cases) {
            token(T + c[0], "-ab-vod-1");
            assertEquals("expiry +" + c[0], c[1] + ",false", p.getDuration() + "," + p.isRestart());
        }
        // An expiry already in the past asks for a restart.
        token(T - 1, "-ab-vod-1");
        assertEquals("0,true", p.getDuration() + "," + p.isRestart());
        // A token with one dash part fewer gives no duration and no restart, but it is still
        // stored as it came.
        token(T + 3600, "-ab-vod");
        assertEquals("0,false", p.getDuration() + "," + p.isRestart());
        assertEquals("u-" + (T + 3600) + "-ab-vod", UsrInfo.Ins().getUsrTOKEN());
    }

    @Test
    public void noticeStoredAndMarkedOnlyWhenChanged() {
        String first = "{'notice':{'tv':[{'txt':'other','time':'1'}],"
                + "'vod':[{'txt':'hello','time':'5'},{'txt':'second','time':'6'}]}}";
        parse(app(first));
        // Of the two vod entries only the first is used, and it is also saved under the two notice
        // keys.
        assertEquals("hello,5,true", p.getNotice() + "," + p.getNoticeTime() + "," + p.isNoticeUpdated());
        assertEquals("hello,5", a.getStr("KEY_NOTICE") + "," + a.getLong("KEY_NOTICE_TIME"));
        // The same notice again keeps the text but is no longer marked as updated.
        parse(app(first));
        assertEquals("hello,false", p.getNotice() + "," + p.isNoticeUpdated());
        // The time is unchanged and only the text differs, yet this still counts as an update.
        parse(app("{'notice':{'vod':[{'txt':'bye','time':'5'}]}}"));
        assertEquals("bye,true", a.getStr("KEY_NOTICE") + "," + p.isNoticeUpdated());
        // A numeric time is read like the quoted one, and the key order does not matter.
        parse(app("{'notice':{'vod':[{'time':7,'txt':'bye'}]}}"));
        assertEquals("7,true", a.getLong("KEY_NOTICE_TIME") + "," + p.isNoticeUpdated());
        parse(app("{'notice':'plain'}"));
        assertEquals("plain", p.getNotice());
    }

    @Test
    public void imagesPrefixedJoinedAndStoredOnChange() {
        // In the vod list the empty entry is dropped, the absolute URL is kept as it is and the
        // relative one gets the data host.
        String img = app("{'img':{'tv':['t.png'],'vod':['a.png','','http://x/b.png']}}");
        parse(img);
        assertEquals(asList("http://d1/a.png", "http://x/b.png"), p.getUrls());
        // The stored form puts a newline after every URL, the last one included.
        assertEquals("http://d1/a.png\nhttp://x/b.png\n,true", a.getStr("KEY_IMG_URLS") + "," + p.isImgUpdated());
        parse(img);
        assertEquals("false", "" + p.isImgUpdated());
    }

    @Test
    public void plainStringImgKeepsTheRestOfTheAnswer() {
        // img as a plain string comes before client, so the token check shows the parse goes on
        // after that string.
        parse("{'code':0,'data':{'app':{'img':'p.png'},'client':{'token':'tok'}}}");
        assertEquals(asList("http://d1/p.png"), p.getUrls());
        assertEquals("http://d1/p.png\n,true", a.getStr("KEY_IMG_URLS") + "," + p.isImgUpdated());
        assertEquals("client after app", "tok", UsrInfo.Ins().getUsrTOKEN());
    }

    @Test
    public void upgradeListsOwnPackageOnlyWhenNewer() {
        // Only com.hdvod.cr entries count here, and the version 2 entry wins even though its
        // version is a number.
        parse(app("{'upgrade':[{'packagename':'com.hdvod.cr','version':'1','url':'u1'},"
                + "{'packagename':'com.other.app','version':'9','url':'u9'},"
                + "{'packagename':'com.hdvod.cr','version':2,'url':'u2'}]}"));
        assertEquals("[[UpdateApp: com.hdvod.cr 2 u2]]", p.getUpdates().toString());
        // The flat upgrade_version and upgrade_url fields are also read. Version 1 gives an empty
        // list, so the list from the previous call was not kept.
        parse(app("{'upgrade_version':'1','upgrade_url':'v1'}"));
        assertEquals("[]", p.getUpdates().toString());
        parse(app("{'upgrade_url':'v3','upgrade_version':3}"));
        assertEquals("[[UpdateApp: com.hdvod.cr 3 v3]]", p.getUpdates().toString());
    }

    @Test
    public void upgradeOfALaterPackageGetsNoTipWhenTipsRunOut() {
        // The stored package list names com.other.app, so its upgrade is listed as well. Tips are
        // handed out in order, and the second update gets none.
        a.saveObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE", new String[]{"com.other.app-0"});
        a.saveObj("KEY_EX_NEED_CHECK_UPDATE_TIPS", new String[]{"own"});
        parse(app("{'upgrade':[{'packagename':'com.hdvod.cr','version':'2','url':'u2'},"
                + "{'packagename':'com.other.app','version':'9','url':'u9'}]}"));
        assertEquals("[[UpdateApp: com.hdvod.cr 2 u2], [UpdateApp: com.other.app 9 u9]]", p.getUpdates().toString());
        assertEquals("own,null", p.getUpdates().get(0).getTips() + "," + p.getUpdates().get(1).getTips());
    }

    @Test
    public void nullsBooleansAndUnreadValuesAreSkipped() throws Exception {
        // Expected code, message, notice and token. A boolean code or msg is not read, so the code
        // becomes -1, and an app array or a server string is skipped while client is still read.
        String[][] cases = {{"{'msg':null,'code':true,'data':null}", "-1,null,null,null"},
                {"{'msg':false,'data':{'server':{'api':'/a'},'app':[1],'client':{'token':'t1'}},'code':0}", "0,null,null,t1"},
                {"{'code':0,'data':{'server':'s','app':{'upgrade_version':null,'notice':{'vod':[{'time':null,"
                        + "'txt':'n'}]}},'client':{'token':'t2'}}}", "0,null,n,t2"}};
        for (String[] c : cases) {
            // Each parse must return within 5 s.
            AppTestSupport.within5s(() -> {
                parse(c[0]);
                return null;
            });
            assertEquals(c[0], c[1], p.code + "," + p.message + "," + p.getNotice() + "," + UsrInfo.Ins().getUsrTOKEN());
        }
        // A null notice time gives 0 here, unlike the -2 seen when no notice is parsed.
        assertEquals(0, p.getNoticeTime());
    }

    private String state() {
        return p.code + "," + p.message + "," + p.getNotice() + "," + p.getNoticeTime() + "," + p.getDuration()
                + "," + p.isRestart() + "," + p.isNoticeUpdated() + "," + p.isImgUpdated() + "," + p.getUrls()
                + "," + p.getUpdates();
    }

    @Test
    public void eachParseStartsFromAClearState() {
        parse("{'code':0,'msg':'m','data':{'app':{'notice':{'vod':[{'txt':'n','time':'3'}]},'img':{'vod':['a.png']},"
                + "'upgrade_version':2,'upgrade_url':'u'},'client':{'token':'u-" + (T + 60) + "-a-b-c','time':" + T + "}}}");
        assertEquals("0,m,n,3,60000,false,true,true,[http://d1/a.png],[[UpdateApp: com.hdvod.cr 2 u]]", state());
        // A bare code 0 resets every field: notice time -2, duration 0 and empty lists.
        parse("{'code':0}");
        assertEquals("0,null,null,-2,0,false,false,false,[],[]", state());
        // An empty answer gives code -1 and asks for a restart.
        parse("");
        assertEquals("-1,null,null,-2,0,true,false,false,[],[]", state());
    }

}

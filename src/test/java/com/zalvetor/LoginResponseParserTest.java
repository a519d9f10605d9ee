/*
 * Checks LoginResponseParser by feeding it single-quoted login answers and reading back both its
 * getters and the UsrInfo, HostUtil and AppAdapter singletons it writes. parse builds a new parser
 * for each call, so within one test only those singletons carry values from one call to the next.
 * tearDown resets them between tests.
 */
package com.zalvetor;

import android.content.Context;

import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import app.heart.LoginResponseParser;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/** The login answer's parser: codes to flags, client, server hosts, app contact and upgrades. */
@RunWith(RobolectricTestRunner.class)
public class LoginResponseParserTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcess();
    }

    private LoginResponseParser parse(String json) {
        LoginResponseParser p = new LoginResponseParser(ctx);
        // Single quotes become double quotes before parsing, and null passes through unchanged.
        p.parseResponse(json == null ? null : json.replace('\'', '"'));
        return p;
    }

    /**
     * Returns the three flags as loginOk, needPay, needPS, then presets all of them to the given
     * value. Presetting false before a parse and true after it means each later assert checks that
     * the parse overwrote the presets.
     */
    private static String flags(boolean preset) {
        UsrInfo u = UsrInfo.Ins();
        String now = u.isLoginOk() + "," + u.isNeedPay() + "," + u.isNeedPS();
        u.setLoginOk(preset);
        u.setNeedPay(preset);
        u.setNeedPS(preset);
        return now;
    }

    @Test
    public void codesSetLoginPayAndPasswordFlags() {
        // Each of these codes means logged in, needing neither payment nor a password.
        for (int c : new int[]{0, 10012, 10020, 10017}) {
            flags(false);
            parse("{'code':" + c + ",'msg':'m'}");
            assertEquals("code " + c, "true,false,false", flags(true));
        }
        // 10015 asks for a password, 10016 asks for payment and 10002 clears all three flags.
        parse("{'code':10015}");
        assertEquals("false,false,true", flags(true));
        parse("{'code':10016}");
        assertEquals("false,true,false", flags(true));
        parse("{'code':10002}");
        assertEquals("false,false,false", flags(true));
        // The code is read only at the top level, so the nested one is skipped and the code stays
        // -1 while msg is still read.
        LoginResponseParser p = parse("{'msg':'no code','extra':{'code':0}}");
        assertEquals("false,false,false", flags(true));
        assertEquals(-1, p.getCode());
        assertEquals("no code", p.getMessage());
    }

    @Test
    public void clientFieldsGoToUsrInfo() throws Exception {
        // The client array under skip is ignored. The string expire_time is stored as the long
        // 1700000000, and duration is stored as text.
        parse("{'code':0,'data':{'skip':{'client':[1]},'client':{'token':'id-1700000000-a-vod-1','client_id':'id',"
                + "'other':{'x':1},'password':'pw','expire_time':'1700000000','duration':'30 days'}}}");
        UsrInfo u = UsrInfo.Ins();
        // expireTimeStamp and expire are read by reflection.
        assertEquals(asList("id-1700000000-a-vod-1", "id", "pw", 1700000000L, "30 days"),
                asList(u.getUsrTOKEN(), u.getUsrID(), u.getUsrPS(), field(u, "expireTimeStamp"), field(u, "expire")));
    }

    @Test
    public void serverHostsFirstListWinsWithoutRepeats() {
        // Duplicates, empty urls and entries without a url are dropped. Each kept url gets the api
        // path for the api hosts, and keeps its plain form for the data hosts.
        parse("{'code':0,'data':{'server':{'hosts':[{'url':'http://a'},{'url':'http://b'},{'url':'http://a'},"
                + "{'url':''},{'x':1}],'host':[{'url':'http://c'}],'api':'/api','vod':'http://a/vod'}}}");
        HostUtil h = HostUtil.Ins();
        assertEquals(asList("http://a/api", "http://b/api"), h.getApiHosts());
        assertEquals(asList("http://a", "http://b"), h.getDataHosts());
        assertEquals(asList("http://a/api", "http://b/api"), AppAdapter.getInstance(ctx).getHost());
        assertEquals("http://a/vod", h.getVodUrl());
        // With host listed before hosts, the first list wins and only c is kept.
        parse("{'code':0,'data':{'server':{'api':'/api','host':[{'url':'http://c'}],'hosts':[{'url':'http://d'}]}}}");
        assertEquals(asList("http://c/api"), AppAdapter.getInstance(ctx).getHost());
    }

    @Test
    public void appContactAndOnlyNewerOwnUpgrade() {
        // Versions 1 and 0 lose to 2, the other package is skipped, and the package name with
        // spaces still matches.
        String json = "{'code':0,'data':{'app':{'contact':'c@x','upgrade':["
                + "{'packagename':'com.hdvod.cr','version':'1','url':'u1'},"
                + "{'packagename':'com.hdvod.cr','version':'0','url':'u0'},"
                + "{'packagename':'com.other.app','version':'9','url':'u9'},"
                + "{'packagename':' com.hdvod.cr ','version':2,'url':'u2'}]},'client':{'token':'t'}}}";
        assertEquals("[[UpdateApp: com.hdvod.cr 2 u2]]", parse(json).getUpdates().toString());
        AppAdapter a = AppAdapter.getInstance(ctx);
        assertEquals("c@x", a.getStr("contact"));
        // contact is saved and the client block after app is still read.
        assertEquals("data after app is still read", "t", UsrInfo.Ins().getUsrTOKEN());
        // Once the user has refused updates, the same answer gives no upgrade.
        a.saveB("KEY_USR_REFUSE_UPDATE", true);
        assertEquals("[]", parse(json).getUpdates().toString());
    }

    /** Each answer must end, within 5 s, without an exception. */
    @Test
    public void nullsBooleansAndUnreadValuesAreSkipped() throws Exception {
        String[][] cases = {{"{'msg':null,'code':true,'data':null}", "-1,null,null"},
                {"{'msg':'m','data':{'app':null,'server':[1],'client':{'token':'t1'}},'code':0}", "0,m,t1"},
                {"{'data':{'app':{'contact':null,'upgrade':{}},'server':'s','client':{'token':'t2'}}}", "-1,null,t2"}};
        for (String[] c : cases) {
            // within5s hands back the parser, so its getters can be checked.
            LoginResponseParser p = AppTestSupport.within5s(() -> parse(c[0]));
            assertEquals(c[0], c[1], p.getCode() + "," + p.getMessage() + "," + UsrInfo.Ins().getUsrTOKEN());
        }
    }

    @Test
    public void upgradeOfALaterPackageGetsNoTipWhenTipsRunOut() {
        AppAdapter a = AppAdapter.getInstance(ctx);
        // The stored package list names com.other.app, so its upgrade is listed as well. The
        // single tip goes to the first update and the second gets none.
        a.saveObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE", new String[]{"com.other.app-0"});
        a.saveObj("KEY_EX_NEED_CHECK_UPDATE_TIPS", new String[]{"own"});
        List<UpdateApp> u = parse("{'code':0,'data':{'app':{'upgrade':[{'packagename':'com.hdvod.cr','version':'2',"
                + "'url':'u2'},{'packagename':'com.other.app','version':'9','url':'u9'}]}}}").getUpdates();
        assertEquals("[[UpdateApp: com.hdvod.cr 2 u2], [UpdateApp: com.other.app 9 u9]]", u.toString());
        assertEquals("own,null", u.get(0).getTips() + "," + u.get(1).getTips());
    }

    /**
     * Reads a private field by name from the object's own class, not from a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}

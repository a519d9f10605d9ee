/*
 * Starts the real MainActivity under Robolectric against a StandInServer that the translator
 * client also uses, then checks three things: how a login ends, what the heartbeat delivers to the
 * registered listeners, and how the app switches API hosts. enterMainScreen and loginMessage are
 * static so that LoginDialogsTest can reach the same screens. Results arrive from background work,
 * so tests poll for them with AppTestSupport.waitFor. tearDown resets process state before the
 * server is stopped.
 */
package com.zalvetor;

import android.content.Context;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.hdvod.cr.R;
import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.Utils;
import com.rendara.utils.VAL;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ui.MainKindFragment;
import app.ui2.LoginMsgDialog;
import manager.ExActManager;
import stubs.StandInServer;
import translator.TranslatorClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Login after the password gate against the sign-in stand-in, the heartbeat, and the work after
 * login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class LoginTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        TranslatorClient.serviceUrl = server.url() + "/translate";
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcess();
        server.stop();
    }

    /**
     * Launches the app with the account stored, and passes the password gate.
     */
    static MainActivity enterMainScreen(String id, String password) {
        Context app = RuntimeEnvironment.getApplication();
        // A null id stores nothing. commit writes the prefs at once, before the activity is built
        // and reads them.
        if (id != null) {
            app.getSharedPreferences("conf", Context.MODE_PRIVATE).edit()
                    .putString("usr_id", id).putString("usr_ps", password).commit();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The step this method uses to get past the password gate once the activity is set up.
        Utils.sendMsg(MainActivity.getHandler(activity), 25);
        return activity;
    }

    static LoginMsgDialog loginMessage() {
        return AppTestSupport.shown(LoginMsgDialog.class);
    }

    @Test
    public void unpaidDeviceGetsTheLoginMessageAndTheLog() throws Exception {
        MainActivity activity = enterMainScreen(null, null);
        AppTestSupport.waitFor("the login message", () -> loginMessage() != null);

        LoginMsgDialog dialog = loginMessage();
        UsrInfo usr = UsrInfo.Ins();
        // The formatted text gets -C appended. Its first argument is empty, and 10016 with its
        // message is the server's answer for an unpaid device.
        String expected = activity.getString(R.string.no_act_tips, "", usr.getUsrSN(), 10016,
                "This device has no paid account", usr.getUsrMAC(), Dev.Ins().getHardware()) + "-C";
        assertEquals(expected, ((TextView) dialog.findViewById(R.id.login_msg_v)).getText().toString());
        assertEquals(activity.getString(R.string.pay_kind), dialog.confirmButton.getText().toString());
        assertEquals(activity.getString(R.string.cancel), dialog.cancelButton.getText().toString());

        String log = AppTestSupport.loginLog();
        // The log starts with the host, the method and the request's JSON, each on its own line.
        assertTrue(log, log.startsWith("host=" + server.apiUrl() + "\nmethod=1-1-2\njsonStr={"));
        assertTrue(log, log.contains("\"code\":10016"));
    }

    @Test
    public void anAccountTheServerDoesNotHoldIsAskedToChangeUser() throws Exception {
        MainActivity activity = enterMainScreen("2002", "guess");
        AppTestSupport.waitFor("the login message", () -> loginMessage() != null);
        // An account the server does not hold sets needPS and shows the change-user button.
        assertTrue(UsrInfo.Ins().isNeedPS());
        assertEquals(activity.getString(R.string.change_usr), loginMessage().confirmButton.getText().toString());
    }

    @Test
    public void paidAccountLogsInFetchesTheCategoriesShowsAdsAndKeepsTheHeartbeat() throws Exception {
        server.putAccount("1001", "secret", true);
        // Gives the token a short life, because the last step waits for the heartbeat to hand out
        // a new one.
        server.tokenSeconds = 121;
        server.notice = "Maintenance tonight";
        server.images = new String[]{"/img/a.png", "/img/b.png"};
        // Old URLs are stored first, so the server's images differ and count as a change.
        AppAdapter.getInstance(RuntimeEnvironment.getApplication()).saveStr(VAL.KEY_IMG_URLS, "http://old/1.png\nhttp://old/2.png\n");
        Recorder recorder = new Recorder();
        Recorder second = new Recorder();
        ExActManager.getInstance().addActListener(recorder);
        ExActManager.getInstance().addActListener(second);
        // Both recorders listen for actions, and the first one also hears token headers.
        ExActManager.getInstance().addTokenListener(recorder);

        MainActivity activity = enterMainScreen("1001", "secret");
        AppTestSupport.waitFor("the categories", () -> recorder.dataOver > 0);
        assertTrue(UsrInfo.Ins().isLoginOk());
        assertEquals(server.url() + "/vod/category", HostUtil.Ins().getVodUrl());
        assertEquals(Collections.singletonList(server.apiUrl()), AppAdapter.getInstance(activity).getHost());
        assertTrue(activity.getSharedPreferences("conf", Context.MODE_PRIVATE).getString("usr_token", "").startsWith("1001-"));
        List<String> kinds = new ArrayList<>();
        for (VODKind kind : DBMgr.Ins().getVodKinds()) {
            kinds.add(kind.getName());
        }
        assertEquals(Arrays.asList("All", "EN Movies", "EN TV series", "EN Variety", "EN Animation", "EN 纪录片"), kinds);

        MainKindFragment main = MainActivity.getMainKindFragment(activity);
        AppTestSupport.waitFor("the ads", () -> main.adInfo.count == 2 && main.adSlot.count == 2);

        // every listener gets the heartbeat's changes
        AppTestSupport.waitFor("the heartbeat", () -> recorder.images != null && recorder.notice != null
                && recorder.headers != null && second.images != null && second.notice != null);
        assertEquals(Arrays.asList(server.url() + "/img/a.png", server.url() + "/img/b.png"), recorder.images);
        assertEquals("Maintenance tonight", recorder.notice);
        assertEquals(recorder.images, second.images);
        assertEquals(recorder.notice, second.notice);
        // The first two header keys carry the id and the token.
        assertEquals("1001", recorder.headers.get(VAL.HEADER_KEYS[0]));
        assertEquals(UsrInfo.Ins().getUsrTOKEN(), recorder.headers.get(VAL.HEADER_KEYS[1]));
        String token = UsrInfo.Ins().getUsrTOKEN();
        AppTestSupport.waitFor("the next heartbeat's token", () -> !token.equals(UsrInfo.Ins().getUsrTOKEN()));
    }

    @Test
    public void fiveEmptyAnswersSwitchToTheNextApiHost() throws Exception {
        // A stub that answers with an empty body. It is saved as the first host, ahead of the
        // working one.
        HttpServer empty = AppTestSupport.answering("");
        try {
            String emptyApi = AppTestSupport.apiUrl(empty);
            AppAdapter.getInstance(RuntimeEnvironment.getApplication()).saveHost(Arrays.asList(emptyApi, server.apiUrl()));
            enterMainScreen(null, null);
            AppTestSupport.waitFor("the first host", () -> emptyApi.equals(HostUtil.Ins().getCurApiHost()));
            long start = System.currentTimeMillis();
            AppTestSupport.waitFor("the login message", () -> loginMessage() != null);
            assertEquals(server.apiUrl(), HostUtil.Ins().getCurApiHost());
            // The switch comes only after four 3000 ms gaps between the five empty answers.
            assertTrue(System.currentTimeMillis() - start >= 4 * 3000);
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void releasedHostsGiveNoDataHost() {
        HostUtil hosts = HostUtil.Ins();
        hosts.addDataHost("http://d1/");
        // Once released, the host list has no current data host.
        hosts.release();
        assertNull(hosts.getCurDataHost());
    }

    /**
     * The fields are volatile because callbacks set them from other threads while the test thread
     * polls. Lists and maps are copied when they arrive.
     */
    static final class Recorder extends OnSimpleActListener implements OnTokenListener {
        volatile int dataOver;
        volatile List<String> images;
        volatile String notice;
        volatile ArrayMap<String, String> headers;

        @Override
        public void onGetDataOver() {
            dataOver++;
        }

        @Override
        public void onImg(List<String> imgUrls) {
            images = new ArrayList<>(imgUrls);
        }

        @Override
        public void onInfo(String info, long time) {
            notice = info;
        }

        @Override
        public void onToken(ArrayMap<String, String> dataMap) {
            headers = new ArrayMap<>(dataMap);
        }
    }
}

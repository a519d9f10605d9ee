package com.zalvetor;

import android.content.Intent;
import android.os.Looper;

import com.hdvod.cr.R;
import com.rendara.data.UpdateApp;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;
import com.rendara.utils.VAL;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import app.parse.UpdateChecker;
import app.ui2.UpdateDialog;
import manager.ExActManager;
import stubs.StandInServer;
import translator.TranslatorClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update that a login lists: downloaded to the files folder, offered in the update dialog,
 * installed, refused; and UpdateChecker's reading of an update list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class UpdateTest {
    /**
     * A past modification time in milliseconds; a download would reset lastModified to the current
     * time, so if the value is still equal afterwards, nothing was written.
     */
    private static final long OLD_TIME = 1_000_000_000_000L;
    private StandInServer server;
    /**
     * The same resource StandInServer serves at /update/update.apk, kept so the downloaded file
     * can be compared byte for byte.
     */
    private byte[] served;
    /**
     * Where the app is expected to put the download: update.apk in the app's root folder.
     */
    private File apk;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        TranslatorClient.serviceUrl = server.url() + "/translate";
        // If the resource were absent, getResourceAsStream would give null and readAllBytes would
        // throw a NullPointerException.
        try (InputStream in = getClass().getResourceAsStream("/stubs/update.apk")) {
            served = in.readAllBytes();
        }
        apk = new File(Utils.getRootPath(RuntimeEnvironment.getApplication()), "update.apk");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppTestSupport.resetProcess();
    }

    /**
     * With a null id, StandInServer answers 10016 and attaches an update whose URL is whole. The
     * helper polls until a dialog is shown, then looks it up again to return it.
     */
    private UpdateDialog launchUntilTheUpdateDialog(String id, String password) throws Exception {
        activity = LoginTest.enterMainScreen(id, password);
        AppTestSupport.waitFor("the update dialog", () -> AppTestSupport.shown(UpdateDialog.class) != null);
        return AppTestSupport.shown(UpdateDialog.class);
    }

    private void assertDownloaded(UpdateDialog dialog) throws Exception {
        // Checks the path first, then the length, so a short download fails before the slower byte
        // comparison.
        assertEquals(apk, dialog.apkFile);
        assertEquals(served.length, apk.length());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void unpaidLoginDownloadsTheUpdateAndOffersItWithTheStockPrompt() throws Exception {
        UpdateDialog dialog = launchUntilTheUpdateDialog(null, null);
        // The unpaid answer carries no update text of its own, so the dialog must show the stock
        // prompt.
        assertEquals(activity.getString(R.string.update_or_not), dialog.descriptionView.getText().toString());
        assertDownloaded(dialog);
    }

    @Test
    public void paidLoginFetchesARelativeUpdateUrlFromTheDataHost() throws Exception {
        // A paid account signs in with code 0, and withApp then gives the URL relative
        // ("/update/update.apk"); the app must join it to the host from the answer's server part.
        server.putAccount("1001", "secret", true);
        assertDownloaded(launchUntilTheUpdateDialog("1001", "secret"));
    }

    @Test
    public void anApkOnDiskAtTheServersVersionIsOfferedWithoutADownload() throws Exception {
        // The served bytes carry version 2, the server's UPDATE_VERSION, so the file on disk
        // already matches the offer.
        Files.write(apk.toPath(), served);
        assertTrue(apk.setLastModified(OLD_TIME));
        assertEquals(apk, launchUntilTheUpdateDialog(null, null).apkFile);
        // a download would have rewritten the file
        assertEquals(OLD_TIME, apk.lastModified());
    }

    @Test
    public void anInvalidApkOnDiskIsDeletedAndDownloaded() throws Exception {
        // These bytes parse as no package, so the app must delete them before downloading.
        Files.write(apk.toPath(), "not an apk".getBytes());
        assertDownloaded(launchUntilTheUpdateDialog(null, null));
    }

    @Test
    public void anOlderApkOnDiskIsDownloadedAgain() throws Exception {
        // the app's own resource APK: com.hdvod.cr, version 1
        Properties config = new Properties();
        // The Robolectric test configuration on the classpath names the path of the app's resource
        // APK under android_resource_apk.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), apk.toPath());
        // Version 1 is below the offered 2, so the copy on disk counts as outdated.
        assertEquals(1, Utils.getDiskApkPackageInfo(RuntimeEnvironment.getApplication(), apk.getPath()).versionCode);
        assertDownloaded(launchUntilTheUpdateDialog(null, null));
    }

    @Test
    public void okHandsTheApkToTheInstallerThroughTheFileProvider() throws Exception {
        UpdateDialog dialog = launchUntilTheUpdateDialog(null, null);
        // Clicking confirm runs synchronously, so the started activity can be read at once.
        dialog.confirmButton.performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // file_paths.xml names the files folder "apk"
        assertEquals("content://com.hdvod.cr.fileprovider/apk/update.apk", intent.getData().toString());
        // Without the read grant, the installer could not open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void cancelEndsTheProcess() throws Exception {
        UpdateDialog dialog = launchUntilTheUpdateDialog(null, null);
        AppTestSupport.forbidExit();
        // Cancel is expected to end in a SecurityException with message "exit -1". That exception
        // only appears after forbidExit, which is why forbidExit runs first.
        assertEquals("exit -1", assertThrows(SecurityException.class, dialog.cancelButton::performClick).getMessage());
    }

    @Test
    public void closingTheDialogRecordsTheRefusalAndTheNextLoginSkipsTheUpdate() throws Exception {
        UpdateDialog dialog = launchUntilTheUpdateDialog(null, null);
        // Dismissing without a button counts as refusal; idling runs the dismiss handling that
        // stores the flag.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppAdapter.getInstance(activity).getB(VAL.KEY_USR_REFUSE_UPDATE));

        ExActManager manager = ExActManager.getInstance();
        // Keeps the Future of the first download so a second one can be detected by identity.
        Future<?> download = manager.downloadFutures.get("com.hdvod.cr");
        // Deleting must succeed, which also confirms that the first download wrote the file.
        assertTrue(apk.delete());
        manager.startLogin(activity, false);
        // loginTask returns to null when the second login has finished.
        AppTestSupport.waitFor("the next login", () -> manager.loginTask == null);
        // no new startDownload
        assertSame(download, manager.downloadFutures.get("com.hdvod.cr"));
        // The file still being absent shows nothing downloaded it again.
        assertFalse(apk.exists());
    }

    @Test
    public void aHeartbeatWithTwoListenersDownloadsAndOffersTheUpdateOnce() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // This server answers every request with one fixed body. The token follows StandInServer's
        // format, whose second '-' part is the expiry in seconds (an hour ahead), and the update
        // URL is whole.
        HttpServer api = AppTestSupport.answering("{\"code\":0,\"msg\":\"ok\",\"data\":{\"client\":{\"token\":\"u-"
                + (now + 3600) + "-ab-vod-1\",\"time\":" + now + "},\"app\":{\"upgrade_version\":\"2\",\"upgrade_url\":\""
                + server.url() + "/update/update.apk\"}}}");
        try {
            // Saved before login, so both the login and the heartbeats go to the fixed answer.
            AppAdapter.getInstance(RuntimeEnvironment.getApplication()).saveHost(Collections.singletonList(AppTestSupport.apiUrl(api)));
            activity = LoginTest.enterMainScreen(null, null);
            ExActManager manager = ExActManager.getInstance();
            // Two listeners are registered, so a handler that ran once per listener would show two
            // dialogs.
            manager.addActListener(new OnSimpleActListener());
            AtomicInteger tokens = new AtomicInteger();
            manager.addTokenListener(headers -> tokens.incrementAndGet());
            // the heartbeat hands on the token after it has started the updates
            AppTestSupport.waitFor("the heartbeat", () -> tokens.get() > 0);
            AppTestSupport.waitFor("the download", () -> manager.downloadFutures.get("com.hdvod.cr").isDone());
            shadowOf(Looper.getMainLooper()).idle();
            // Counts every dialog shown during the test, so a second offer from the heartbeat
            // would make the count 2.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).count());
        } finally {
            api.stop(0);
        }
    }

    @Test
    public void anUnansweredDownloadRetriesWithAPauseRunsOnceAndEndsOnCancel() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port. The handler closes each exchange without a
        // response, so every download attempt fails.
        HttpServer mute = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mute.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.close();
        });
        mute.start();
        try {
            UpdateApp app = new UpdateApp();
            app.setPackageName("com.hdvod.cr");
            app.setVersion(2);
            app.setUrl("http://127.0.0.1:" + mute.getAddress().getPort() + "/update.apk");
            ExActManager manager = ExActManager.getInstance();
            manager.startDownload(RuntimeEnvironment.getApplication(), app);
            Future<?> download = manager.downloadFutures.get("com.hdvod.cr");
            // offered again while it runs: no wait, no second download
            Thread again = new Thread(() -> manager.startDownload(RuntimeEnvironment.getApplication(), app));
            again.start();
            // The join is bounded, so a second start that blocked on the running download would
            // leave the thread alive and fail the next check.
            again.join(2000);
            assertFalse(again.isAlive());
            assertSame(download, manager.downloadFutures.get("com.hdvod.cr"));
            // Within this short window the retry pause allows at most two attempts.
            assertTrue("requests " + requests, requests.get() <= 2);
            // Cancelling with interrupt must end the retry loop; the executor is then polled until
            // no thread is active.
            download.cancel(true);
            AppTestSupport.waitFor("the download's end", () -> ((ThreadPoolExecutor) manager.executor).getActiveCount() == 0);
        } finally {
            mute.stop(0);
        }
    }

    /**
     * Builds one list entry with the version as a string; nothing is escaped, so arguments must
     * not contain quotes.
     */
    private static String entry(String pkg, String version, String url) {
        return "{\"package_name\":\"" + pkg + "\",\"version\":\"" + version + "\",\"url\":\"" + url + "\"}";
    }

    @Test
    public void updateCheckerKeepsOnlyANewerEntryForThisPackage() {
        UpdateChecker checker = new UpdateChecker();
        assertEquals("com.hdvod.cr", checker.packageName);
        assertEquals(1, checker.currentVersionCode);
        // Each entry here must be skipped without throwing: equal, older, another package, a
        // version that is not a number, a missing url, version or package, and a bare number.
        String ignored = entry("com.hdvod.cr", "1", "/equal") + "," + entry("com.hdvod.cr", "0", "/older")
                + "," + entry("com.other", "9", "/other") + "," + entry("com.hdvod.cr", "2a", "/text")
                + ",{\"package_name\":\"com.hdvod.cr\",\"version\":\"9\"}"
                + ",{\"package_name\":\"com.hdvod.cr\",\"url\":\"/noversion\"}"
                + ",{\"version\":\"9\",\"url\":\"/nopackage\"},7";
        checker.parse("[" + ignored + "]");
        assertNull(checker.updateUrl);
        // A valid newer entry is taken whether it follows the rejected ones or, below, comes
        // before them.
        checker.parse("[" + ignored + "," + entry("com.hdvod.cr", "2", "/new") + "]");
        assertEquals("/new", checker.updateUrl);
        checker.parse("[" + entry("com.hdvod.cr", "3", "/newer") + "," + ignored + "]");
        assertEquals("/newer", checker.updateUrl);
    }

    @Test
    public void updateCheckerTakesTheLastNewerEntryAndKeepsItThroughAnEmptyList() {
        UpdateChecker checker = new UpdateChecker();
        // The later newer entry wins even though its version, 2, is below the earlier 3.
        checker.parse("[" + entry("com.hdvod.cr", "3", "/three") + "," + entry("com.hdvod.cr", "2", "/two") + "]");
        assertEquals("/two", checker.updateUrl);
        checker.parse("[]");
        checker.parse("");
        // The empty array, the empty text and an equal version all leave the stored URL in place.
        checker.parse("[" + entry("com.hdvod.cr", "1", "/equal") + "]");
        assertEquals("/two", checker.updateUrl);
    }
}

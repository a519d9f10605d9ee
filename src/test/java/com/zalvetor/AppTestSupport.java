package com.zalvetor;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.rendara.utils.AppAdapter;
import com.rendara.utils.VAL;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import manager.ExActManager;
import stubs.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in server as the app's API host, a JVM that outlives
 * System.exit, waiting on the app's threads, the dialogs shown and the login log, and the
 * process's singletons dropped between tests as a new process would have them.
 */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start();
        AppAdapter.getInstance(RuntimeEnvironment.getApplication())
                .saveHost(Collections.singletonList(server.apiUrl()));
        return server;
    }

    /**
     * System.exit throws a SecurityException instead of ending the JVM.
     */
    static void forbidExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /**
     * The call's result, run on a daemon thread so that a call that never ends fails after 5 s.
     */
    static <T> T within5s(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return task.get(5, TimeUnit.SECONDS);
    }

    /**
     * The newest showing dialog of the type: the update that a login lists may open its own
     * dialog at any time.
     */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = (T) dialog;
            }
        }
        return found;
    }

    /**
     * An API host of the test's own that answers every request with the body.
     */
    static HttpServer answering(String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String apiUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    /**
     * What the last failed login wrote to its log.
     */
    static String loginLog() throws Exception {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                VAL.LOGIN_LOG_NAME).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Lets the JVM exit again, stops the login manager's threads, and drops the stored settings and
     * the singletons.
     */
    static void resetProcess() throws Exception {
        System.setSecurityManager(null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        ExActManager manager = (ExActManager) get(ExActManager.class, "instance");
        if (manager != null && manager.executor != null) {
            manager.executor.shutdownNow();
        }
        clear(ExActManager.class, "instance");
        clear(com.rendara.utils.HostUtil.class, "ins");
        clear(com.rendara.data.UsrInfo.class, "ins");
        clear(com.rendara.data.Dev.class, "ins");
        clear(AppAdapter.class, "appAdapter");
        clear(AppAdapter.class, "preferences");
        clear(com.data.db.cls.DBMgr.class, "ins");
        helper.FragmentStack.instance = null;
    }

    private static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}

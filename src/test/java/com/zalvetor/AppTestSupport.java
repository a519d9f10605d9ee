package com.zalvetor;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.rendara.utils.AppAdapter;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import manager.ExActManager;
import stubs.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in server as the app's API host, a JVM that outlives
 * System.exit, waiting on the app's threads, and the process's singletons dropped between tests
 * as a new process would have them.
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

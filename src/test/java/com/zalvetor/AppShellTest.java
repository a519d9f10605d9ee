package com.zalvetor;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hdvod.cr.R;
import com.rendara.utils.AppAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.ui.MainKindFragment;
import app.ui.PasswordFragment;
import app.ui.ReliefFragment;
import app.ui2.LoginMsgDialog;
import helper.FragmentStack;
import manager.ExActManager;
import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's shell from its launch: disclaimer, password gate, main screen, back, network, stop
 * and destroy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class AppShellTest {
    /**
     * Set only by the login test; stopped in tearDown when present.
     */
    private StandInServer server;

    @After
    public void tearDown() throws Exception {
        // Drops singletons, settings and the exit guard so that the next test starts from a fresh
        // process state.
        AppTestSupport.resetProcess();
        if (server != null) {
            server.stop();
        }
    }

    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs what setup posted to the main looper, so top() sees the first screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Fragment top() {
        FragmentStack fs = FragmentStack.getInstance();
        // The last of count entries is the screen on top.
        return fs.fragments.get(fs.count - 1);
    }

    private static void store(int keyId, String value) {
        AppAdapter adapter = AppAdapter.getInstance(RuntimeEnvironment.getApplication());
        // Marks the disclaimer as agreed, so launch goes straight to the password gate; keyId 0
        // stores no password, which leaves the gate in set mode.
        adapter.saveB(RuntimeEnvironment.getApplication().getString(R.string.relief_flag), true);
        if (keyId != 0) {
            adapter.saveStr(RuntimeEnvironment.getApplication().getString(keyId), value);
        }
    }

    private static void tick() {
        // One countdown step: each 3000 ms idle lowers the shown count by one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    @Test
    public void disclaimerCountsDownThenAgreeOpensThePasswordGate() {
        MainActivity activity = launch().get();
        ReliefFragment relief = (ReliefFragment) top();
        // The count starts at 3; three ticks bring it to 0 with the buttons still hidden, and the
        // fourth hides the count and shows both buttons with focus on agree.
        assertEquals("3", relief.countView.getText().toString());
        tick();
        assertEquals("2", relief.countView.getText().toString());
        tick();
        tick();
        assertEquals("0", relief.countView.getText().toString());
        assertEquals(View.GONE, relief.agreeButton.getVisibility());
        tick();
        assertEquals(View.GONE, relief.countView.getVisibility());
        assertEquals(View.VISIBLE, relief.agreeButton.getVisibility());
        assertEquals(View.VISIBLE, relief.disagreeButton.getVisibility());
        assertTrue(relief.agreeButton.isFocused());

        // Agree stores relief_flag as true and replaces the disclaimer with the password gate once
        // the looper runs.
        relief.agreeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppAdapter.getInstance(activity).getB(activity.getString(R.string.relief_flag)));
        assertTrue(top() instanceof PasswordFragment);
    }

    @Test
    public void pausingTheDisclaimerEarlyRestartsTheCountAtZeroGoesOnAndDisagreeLeaves() {
        ActivityController<MainActivity> controller = launch();
        ReliefFragment relief = (ReliefFragment) top();
        tick();
        tick();
        // Two ticks: 3, then 2, then 1.
        assertEquals("1", relief.countView.getText().toString());
        // A pause and resume before the count ends restarts it at 3, so one tick shows 2.
        controller.pause().resume();
        tick();
        assertEquals("2", relief.countView.getText().toString());
        tick();
        tick();
        assertEquals("0", relief.countView.getText().toString());
        // At 0 a pause and resume does not restart the count; the next tick shows the buttons.
        controller.pause().resume();
        tick();
        assertEquals(View.VISIBLE, relief.disagreeButton.getVisibility());

        relief.disagreeButton.performClick();
        // After disagree the flag is either absent or false.
        assertFalse(AppAdapter.getInstance(controller.get()).keyExists(controller.get().getString(R.string.relief_flag))
                && AppAdapter.getInstance(controller.get()).getB(controller.get().getString(R.string.relief_flag)));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void passwordGateSetsANewPasswordByItsRules() {
        store(0, null);
        MainActivity activity = launch().get();
        PasswordFragment gate = (PasswordFragment) top();
        assertEquals(activity.getString(R.string.set_ps), gate.titleView.getText().toString());

        // On set, the rules are checked in order: empty new password, missing confirmation, then a
        // mismatch; only a matching pair is saved and opens the main screen.
        gate.okButton.performClick();
        assertTips(gate, R.string.password_not_is_empty);
        gate.newPasswordEdit.setText("1234");
        gate.okButton.performClick();
        assertTips(gate, R.string.please_input_confirm_password);
        gate.confirmPasswordEdit.setText("4321");
        gate.okButton.performClick();
        assertTips(gate, R.string.password_error_twice);
        gate.confirmPasswordEdit.setText("1234");
        gate.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", AppAdapter.getInstance(activity).getStr(activity.getString(R.string.password_key)));
        assertTrue(top() instanceof MainKindFragment);
    }

    @Test
    public void passwordGateChecksTheStoredPasswordAndCancelLeaves() {
        store(R.string.password_key, "1234");
        MainActivity activity = launch().get();
        PasswordFragment gate = (PasswordFragment) top();
        assertEquals(activity.getString(R.string.please_input_password), gate.titleView.getText().toString());

        gate.okButton.performClick();
        assertTips(gate, R.string.password_not_is_empty);
        // A wrong password shows the error tip and keeps the gate on top.
        gate.inputPasswordEdit.setText("12345");
        gate.okButton.performClick();
        assertTips(gate, R.string.input_error_please_again);
        assertTrue(top() instanceof PasswordFragment);

        gate.cancelButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainScreenStartsTheLoginAndANetworkThatComesBackLogsInAgain() throws Exception {
        server = AppTestSupport.startServer();
        store(R.string.password_key, "1234");
        MainActivity activity = launch().get();
        PasswordFragment gate = (PasswordFragment) top();
        gate.inputPasswordEdit.setText("1234");
        gate.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof MainKindFragment);
        assertTrue(MainActivity.getMainKindFragment(activity) == top());

        // The login runs on the app's threads, so the test idles and polls until the failed
        // login's message appears.
        AppTestSupport.waitFor("the failed login's message", () -> LoginTest.loginMessage() != null);
        LoginMsgDialog first = LoginTest.loginMessage();
        // A connectivity broadcast must start another login whose message is a new object, not the
        // first one again.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.waitFor("the next login's message", () -> LoginTest.loginMessage() != null && LoginTest.loginMessage() != first);
    }

    @Test
    public void restoredActivityGoesStraightToTheMainScreen() {
        ActivityController<MainActivity> controller = launch();
        Bundle state = new Bundle();
        // Saving state must record act_restart; a launch with that state skips both the disclaimer
        // and the gate.
        controller.saveInstanceState(state);
        assertTrue(state.containsKey(controller.get().getString(R.string.act_restart)));

        ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class).setup(state);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof MainKindFragment);
        assertTrue(restored.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainKindFragment);
    }

    @Test
    public void backOnTheLastScreenReleasesTheNetworkWatchAndDestroyEndsTheProcess() {
        // Turns System.exit into a SecurityException, so destroy can be tested without ending the
        // JVM.
        AppTestSupport.forbidExit();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // Launch registers exactly one receiver for connectivity changes; back on the only screen
        // unregisters it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());

        ExActManager manager = MainActivity.getExActer(activity);
        // Stopping removes the activity's listener from the manager's listeners.
        controller.pause().stop();
        assertFalse(manager.actListeners.contains(getField(activity)));
        try {
            controller.destroy();
            // Reached only if destroy returns instead of calling System.exit.
            assertTrue("destroy must end the process", false);
        } catch (SecurityException expected) {
            // forbidExit puts the status, here -1, into the message.
            assertEquals("exit -1", expected.getMessage());
        }
        // These singletons are already null when the exception ends destroy, so they are dropped
        // before exit is called.
        assertNull(FragmentStack.instance);
        assertNull(manager.executor);
        assertNull(manager.actListeners);
    }

    private static Object getField(MainActivity activity) {
        try {
            // mOnActListener is private, so it is read by reflection; a missing field fails the
            // test as an AssertionError.
            java.lang.reflect.Field field = MainActivity.class.getDeclaredField("mOnActListener");
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertTips(PasswordFragment gate, int textId) {
        // tipsView is cast to TextView so its text can be compared with the string resource.
        assertEquals(gate.getString(textId), ((TextView) gate.tipsView).getText().toString());
    }
}

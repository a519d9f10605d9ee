/*
 * Drives the real MainActivity against a StandInServer started for each test, reaching
 * LoginMsgDialog through a login that fails, then pressing its confirm button and following the
 * dialog that opens. Which action the button takes is picked by the server's answer: an unknown
 * account leads to the password dialog, an unpaid device to the card dialog and a busy code to the
 * log details. After each click the main looper is idled so that posted dialog work has run before
 * the asserts. Answers that come back over the network are awaited through AppTestSupport.waitFor.
 * tearDown resets process state before the server is stopped.
 */
package com.zalvetor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.hdvod.cr.R;
import com.rendara.data.UsrInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.ui2.CardInputDialog;
import app.ui2.LogDetailsDialog;
import app.ui2.LoginMsgDialog;
import app.ui2.PasswordDialog;
import com.rendara.utils.AppAdapter;
import stubs.StandInServer;

import static com.zalvetor.LoginTest.enterMainScreen;
import static com.zalvetor.LoginTest.loginMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login message's actions, each reached from the app's own failed login: change user, pay by
 * card, details; and the card dialog's touch and click rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class LoginDialogsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcess();
        server.stop();
    }

    /**
     * A null id stores no account, which leads to the unpaid device's message.
     */
    private static LoginMsgDialog failedLogin(String id, String password) throws Exception {
        enterMainScreen(id, password);
        AppTestSupport.waitFor("the login message", () -> loginMessage() != null);
        return loginMessage();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown. The toast's view is expected to be a
        // TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    @Test
    public void changeUserStoresTheTypedAccountAndLogsInAgain() throws Exception {
        // The third argument marks the account as paid.
        server.putAccount("1001", "secret", true);
        // 2002 is not held by the server, so this login fails.
        LoginMsgDialog message = failedLogin("2002", "guess");
        message.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message closes before the password dialog opens.
        assertNull(loginMessage());
        PasswordDialog dialog = AppTestSupport.shown(PasswordDialog.class);
        // The spaces around the id are dropped before it is stored, so the assert below sees 1001.
        dialog.idInput.setText(" 1001 ");
        dialog.psInput.setText("secret");
        dialog.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        AppTestSupport.waitFor("the login", () -> UsrInfo.Ins().isLoginOk());
        // The stored id is now the typed one, not 2002.
        assertEquals("1001", UsrInfo.Ins().getUsrID());
    }

    @Test
    public void changeUserWithEmptyFieldsSendsDigitsOfTheStoredLengths() throws Exception {
        LoginMsgDialog message = failedLogin("2002", "guess");
        message.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.shown(PasswordDialog.class).submitButton.performClick();
        AppTestSupport.waitFor("the second login message", () -> loginMessage() != null);
        String log = AppTestSupport.loginLog();
        // With both fields left empty, the request holds a 4-digit id and a 5-digit password.
        // These match the lengths of the stored 2002 and guess.
        assertTrue(log, log.matches("(?s).*\"client_id\":\"\\d{4}\",\"password\":\"\\d{5}\".*"));
    }

    @Test
    public void cancellingChangeUserKeepsTheAccount() throws Exception {
        LoginMsgDialog message = failedLogin("2002", "guess");
        message.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a login started now gets no answer that would restore the stored account
        server.stop();
        AppTestSupport.shown(PasswordDialog.class).cancelButton.performClick();
        // Cancelling leaves the stored id unchanged.
        assertEquals("2002", UsrInfo.Ins().getUsrID());
    }

    @Test
    public void payByCardThatTheServerRefusesOffersToTryAgainOrLogsInOnCancel() throws Exception {
        LoginMsgDialog message = failedLogin(null, null);
        // With no stored account the confirm button offers payment.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pay_kind), message.confirmButton.getText().toString());
        message.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CardInputDialog card = AppTestSupport.shown(CardInputDialog.class);
        card.cardIdInput.setText("8888");
        card.cardPsInput.setText("1234");
        card.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The paying toast appears as soon as the card is submitted, before any answer comes back.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.paying), toastText());

        AppTestSupport.waitFor("the payment's answer", () -> AppTestSupport.shown(AlertDialog.class) != null);
        AlertDialog alert = AppTestSupport.shown(AlertDialog.class);
        String text = shadowOf(alert).getMessage().toString();
        // The alert shows the error text, a newline, and then the server's raw answer.
        assertTrue(text, text.startsWith(RuntimeEnvironment.getApplication().getString(R.string.card_pay_err) + "\n"));
        assertTrue(text, text.contains("\"code\":10016"));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CardInputDialog again = AppTestSupport.shown(CardInputDialog.class);
        // A new card dialog is opened, not the old one shown again.
        assertNotSame(card, again);

        again.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling sends an empty payment with no second toast.
        assertEquals(1, ShadowToast.shownToastCount());
        // Waits for an alert other than the first one, that is, the answer to the empty payment.
        AppTestSupport.waitFor("the empty payment's answer", () -> AppTestSupport.shown(AlertDialog.class) != null && AppTestSupport.shown(AlertDialog.class) != alert);
        // The positive button of that alert leads back to the login message.
        AppTestSupport.shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor("the login message again", () -> loginMessage() != null);
    }

    @Test
    public void payByCardForAnAccountTheTestSetPaidShowsSuccessAndLogsIn() throws Exception {
        // The account starts unpaid so that the login fails with the pay button. It is made paid
        // before the card is submitted, so the payment succeeds.
        server.putAccount("1001", "secret", false);
        LoginMsgDialog message = failedLogin("1001", "secret");
        message.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        server.putAccount("1001", "secret", true);
        CardInputDialog card = AppTestSupport.shown(CardInputDialog.class);
        card.cardIdInput.setText("8888");
        card.cardPsInput.setText("1234");
        card.submitButton.performClick();
        String success = RuntimeEnvironment.getApplication().getString(R.string.pay_success);
        AppTestSupport.waitFor("the payment's tip", () -> success.equals(toastText()));
        AppTestSupport.waitFor("the login", () -> UsrInfo.Ins().isLoginOk());
    }

    @Test
    public void detailsShowTheLoginLogAndOnlyOneMessageIsOpen() throws Exception {
        // A stub that answers every request with busy code 10002. Saving it as the only host sends
        // the login there.
        HttpServer busy = AppTestSupport.answering("{\"code\":10002,\"msg\":\"Server busy\"}");
        try {
            AppAdapter.getInstance(RuntimeEnvironment.getApplication()).saveHost(
                    Collections.singletonList(AppTestSupport.apiUrl(busy)));
            LoginMsgDialog message = failedLogin(null, null);
            // For this code the confirm button shows details.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.show_detail), message.confirmButton.getText().toString());
            message.confirmButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            LogDetailsDialog details = AppTestSupport.shown(LogDetailsDialog.class);
            // The log text is filled in later, so the wait lasts until it holds the server's
            // message.
            AppTestSupport.waitFor("the log", () -> details.logTextView.getText().toString().contains("Server busy"));
        } finally {
            // The stub is stopped even when a wait fails.
            busy.stop(0);
        }
    }

    @Test
    public void cardDialogTouchBlocksTheClickOfTheSameGesture() throws Exception {
        MainActivity activity = enterMainScreen(null, null);
        CardInputDialog card = new CardInputDialog(activity);
        card.show();
        // A down event at 0,0, reused for every touch below.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);

        card.cardIdInput.setText("1");
        // A touch on the id field clears its text.
        card.cardIdInput.dispatchTouchEvent(down);
        assertEquals("", card.cardIdInput.getText().toString());
        card.cardIdInput.setText("2");
        // The click from the same gesture is ignored, so the text stays.
        card.cardIdInput.performClick();
        assertEquals("2", card.cardIdInput.getText().toString());
        // A later click clears the text again.
        card.cardIdInput.performClick();
        assertEquals("", card.cardIdInput.getText().toString());

        // A touch on cancel closes the dialog without submitting.
        card.cancelButton.dispatchTouchEvent(down);
        assertFalse(card.submitted);
        assertFalse(card.isShowing());
        card.show();
        // ignoreClicks is still set from the cancel touch, so this click does nothing.
        card.submitButton.performClick();
        assertFalse("the cancel touch blocks the click", card.submitted);
        // Clears the flag by hand so the touch below reaches submit.
        card.ignoreClicks = false;
        card.show();
        card.submitButton.dispatchTouchEvent(down);
        // A touch on submit submits, sets ignoreClicks and closes the dialog.
        assertTrue(card.submitted);
        assertTrue(card.ignoreClicks);
        assertFalse(card.isShowing());
    }
}

/*
 * Drives T9Window's key listener directly against a MainPanel hosted in a FragmentActivity. For
 * each key it checks the highlight drawable, the title and index picked on the panel, and message
 * 14 posted to the panel's handler. The five labels set in setUp stand for the keys, and a pick
 * looks up the pressed key's label in primaryTitles, or in secondaryTitles when inputMode is 1.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.ui.MainPanel;

import com.hdvod.cr.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class T9WindowTest {
    private FragmentActivity activity;
    private MainPanel panel;
    private T9Window t9;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        panel = new MainPanel();
        // "B" appears twice, so a pick of "B" shows which index wins; the expected 1 is the first.
        panel.primaryTitles = new String[]{"A", "B", "C", "D", "B"};
        panel.secondaryTitles = new String[]{"E", "D", "C", "B", "A"};
        // commitNow attaches the panel at once, before T9Window is built from it.
        activity.getSupportFragmentManager().beginTransaction().add(panel, "panel").commitNow();
        t9 = new T9Window(panel);
        panel.t9Window = t9;
        // centre, left, up, right, down
        String[] labels = {"A", "B", "C", "D", ""};
        for (int i = 0; i < labels.length; i++) {
            // number[4], the down label, is left empty.
            t9.number[i].setText(labels[i]);
        }
    }

    private boolean press(int action, int keyCode) {
        // Calls the listener with the content view, bypassing key dispatch; the returned value
        // says whether the key was consumed.
        return t9.t9Handler.onKey(t9.contentStub, keyCode, new KeyEvent(action, keyCode));
    }

    private int highlight() {
        Drawable background = t9.contentStub.getBackground();
        // 0 when there is no background; otherwise the resource id the drawable was created from.
        return background == null ? 0 : shadowOf(background).getCreatedFromResId();
    }

    private int rawTextDirection() {
        // getRawTextDirection is hidden API, so it is called by reflection.
        return ReflectionHelpers.callInstanceMethod(t9.contentStub, "getRawTextDirection");
    }

    private void assertPick(int keyCode, int drawable, String title, int index) {
        // Every pick leaves the key unconsumed.
        assertFalse(press(KeyEvent.ACTION_DOWN, keyCode));
        assertEquals(drawable, highlight());
        assertEquals(title, panel.selectedTitle);
        assertEquals(index, panel.selectedIndex);
        assertTrue(panel.handler.hasMessages(14));
        // Removing the message means the next pick's hasMessages check sees only its own post.
        panel.handler.removeMessages(14);
    }

    @Test
    public void eachDirectionPicksItsLabelFromPrimaryTitles() {
        assertPick(KeyEvent.KEYCODE_DPAD_LEFT, R.drawable.bg_t9_left, "B", 1);
        assertPick(KeyEvent.KEYCODE_DPAD_UP, R.drawable.bg_t9_up, "C", 2);
        assertPick(KeyEvent.KEYCODE_DPAD_RIGHT, R.drawable.bg_t9_right, "D", 3);
        assertPick(KeyEvent.KEYCODE_ENTER, R.drawable.bg_t9_middle, "A", 0);
        t9.number[0].setText("C");
        // The centre relabelled "C" now picks index 2.
        assertPick(KeyEvent.KEYCODE_DPAD_CENTER, R.drawable.bg_t9_middle, "C", 2);
        t9.number[4].setText("B");
        // Down labelled "B" matches index 1, not 4.
        assertPick(KeyEvent.KEYCODE_DPAD_DOWN, R.drawable.bg_t9_down, "B", 1);
    }

    @Test
    public void otherInputModeSearchesSecondaryTitles() {
        panel.inputMode = 1;
        // Secondary titles end with "A", so index 4; "D" sits at 1.
        assertPick(KeyEvent.KEYCODE_ENTER, R.drawable.bg_t9_middle, "A", 4);
        assertPick(KeyEvent.KEYCODE_DPAD_RIGHT, R.drawable.bg_t9_right, "D", 1);
    }

    @Test
    public void emptyDownLabelKeyUpAndOtherKeysDoNothing() {
        int before = highlight();
        // Down has an empty label, so nothing is picked or posted.
        assertFalse(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // Key up is ignored, even for a key that picks on key down.
        assertFalse(press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertFalse(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        // The highlight is unchanged by any of the three presses.
        assertEquals(before, highlight());
        assertNull(panel.selectedTitle);
        assertFalse(panel.handler.hasMessages(14));
    }

    @Test
    public void noMatchStillPosts14WhichClosesThePopupAfter300ms() {
        // The posted adjustment waits for attachment; the app has no RTL support, so the raw
        // (unresolved) direction shows it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.TEXT_DIRECTION_INHERIT, rawTextDirection());
        t9.window.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.TEXT_DIRECTION_LTR, rawTextDirection());

        t9.number[3].setText("Z");
        // "Z" is in neither list, so the highlight still shows but no title is picked.
        assertFalse(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(R.drawable.bg_t9_right, highlight());
        assertNull(panel.selectedTitle);
        // At 299 ms the window is still showing; the next millisecond reaches 300 and closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertTrue(t9.window.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(t9.window.isShowing());
    }
}

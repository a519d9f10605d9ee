/*
 * Popup keypad with five labels, center, left, up, right and down, owned by a MainPanel. The
 * constructor inflates the layout, reads offsets and size from dimension resources, and installs a
 * T9ClickHandler as the content view's key listener. It then wraps the view in a focusable,
 * touchable PopupWindow. On each key-down, the handler takes the label in the pressed direction,
 * sets the matching direction background, selects the owner's title equal to that label and sends
 * a message to the owner's handler.
 */
package app.ui2;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ui.MainPanel;
import app.util.RegionUtils;

import com.hdvod.cr.R;
import com.rendara.utils.Utils;

public final class T9Window {
    public MainPanel owner;
    public PopupWindow window;
    public View contentStub;
    /**
     * Indexed 0 center, 1 left, 2 up, 3 right, 4 down; onKey depends on this order when it maps
     * keys to labels.
     */
    public TextView[] number;
    /**
     * Pixel values read from dimension resources in the constructor.
     */
    public int leftOffset;
    public int topOffset;
    public T9ClickHandler t9Handler;

    /**
     * Key listener holding a back reference to its window. Every path returns false, so it never
     * consumes a key.
     */
    public static final class T9ClickHandler implements View.OnKeyListener {
        public T9Window t9Window;

        public T9ClickHandler(T9Window t9Window) {
            this.t9Window = t9Window;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (null == t9Window) return false;
            // Only ACTION_DOWN is handled, so each press acts once and not again on release.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

            // Take the text shown in the pressed direction
            String itemText = "";
            // ENTER and DPAD_CENTER both take the center label. Only DOWN checks for an empty
            // label before changing the background; the other directions switch it anyway.
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    itemText = t9Window.number[0].getText().toString();
                    t9Window.contentStub.setBackgroundResource(R.drawable.bg_t9_middle);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    itemText = t9Window.number[1].getText().toString();
                    t9Window.contentStub.setBackgroundResource(R.drawable.bg_t9_left);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    itemText = t9Window.number[3].getText().toString();
                    t9Window.contentStub.setBackgroundResource(R.drawable.bg_t9_right);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    itemText = t9Window.number[0].getText().toString();
                    t9Window.contentStub.setBackgroundResource(R.drawable.bg_t9_middle);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    itemText = t9Window.number[2].getText().toString();
                    t9Window.contentStub.setBackgroundResource(R.drawable.bg_t9_up);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    itemText = t9Window.number[4].getText().toString();
                    if (!TextUtils.isEmpty(itemText)) {
                        t9Window.contentStub.setBackgroundResource(R.drawable.bg_t9_down);
                    }
                    break;
            }

            // An empty label, or a key outside ENTER and the five directions, skips both the
            // selection and the message.
            if (!TextUtils.isEmpty(itemText)) {
                MainPanel mainPanel = t9Window.owner;
                // inputMode 0 picks primaryTitles and any other value picks secondaryTitles. The
                // first title equal to the label wins: for the label "3" and titles {"1","2","3"},
                // index 2 is selected.
                String[] title = mainPanel.inputMode == 0 ? mainPanel.primaryTitles : mainPanel.secondaryTitles;
                for (int i = 0, size = title.length; i < size; i++) {
                    if (title[i].equals(itemText)) {
                        mainPanel.selectTitle(null, itemText, i);
                        break;
                    }
                }
                // Sent whenever the label is non-empty, whether or not a matching title was found,
                // passing 14 and 300 to Utils.sendMsg.
                Utils.sendMsg(t9Window.owner.handler, 14, 300L);
            }
            return false;
        }
    }

    public T9Window(MainPanel owner) {
        FragmentActivity activity = owner.getActivity();
        this.owner = owner;
        // Inflated without a parent, because the PopupWindow below becomes its container.
        this.contentStub = LayoutInflater.from(activity).inflate(R.layout.t9_window, null);
        Resources resources = owner.getResources();
        this.leftOffset = (int) resources.getDimension(R.dimen.t9_window_lOffset);
        this.topOffset = (int) resources.getDimension(R.dimen.t9_window_tOffset);
        this.number = new TextView[5];
        this.number[0] = contentStub.findViewById(R.id.t9_center_v);
        this.number[1] = contentStub.findViewById(R.id.t9_left_v);
        this.number[2] = contentStub.findViewById(R.id.t9_up_v);
        this.number[3] = contentStub.findViewById(R.id.t9_right_v);
        this.number[4] = contentStub.findViewById(R.id.t9_down_v);
        // The handler receives keys only while this view has focus inside the popup, which is why
        // the window is made focusable below.
        this.contentStub.setOnKeyListener(t9Handler = new T9Window.T9ClickHandler(this));

        this.window = new PopupWindow(contentStub,
                (int) resources.getDimension(R.dimen.t9_window_width),
                (int) resources.getDimension(R.dimen.t9_window_height));
        this.window.setTouchable(true);
        this.window.setFocusable(true);
        this.window.setBackgroundDrawable(new BitmapDrawable());
        // Posting defers adjustView until the view's queue runs it, after the view has been
        // attached.
        contentStub.post(new Runnable() {
            @Override
            public final void run() {
                RegionUtils.adjustView(contentStub, true, true);
            }
        });
    }
}

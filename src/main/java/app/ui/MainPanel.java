package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.ui2.T9Window;
import app.base.BaseFragment;

/**
 * The panel whose titles the T9 window picks from. inputMode 0 picks from primaryTitles, any other
 * value from secondaryTitles; message 14 on its handler closes the T9 window.
 */
public final class MainPanel extends BaseFragment {
    public int inputMode;
    public String[] primaryTitles;
    public String[] secondaryTitles;
    public Handler handler = new PanelHandler(this);
    public T9Window t9Window;
    public String selectedTitle;
    public int selectedIndex = -1;

    /**
     * Records the chosen title and its index in the titles of the current input mode.
     */
    public void selectTitle(View view, String title, int index) {
        this.selectedTitle = title;
        this.selectedIndex = index;
    }

    public static final class PanelHandler extends Handler {
        public MainPanel panel;

        public PanelHandler(MainPanel panel) {
            super(Looper.getMainLooper());
            this.panel = panel;
        }

        @Override
        public final void handleMessage(Message msg) {
            MainPanel panel = this.panel;
            if (panel == null) {
                return;
            }
            switch (msg.what) {
                case 14: {
                    // Closes the T9 window once its pick has been shown for a moment.
                    T9Window t9 = panel.t9Window;
                    if (t9 != null && t9.window != null && t9.window.isShowing()) {
                        t9.window.dismiss();
                    }
                }
                break;
            }
        }
    }
}

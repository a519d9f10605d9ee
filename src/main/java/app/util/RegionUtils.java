package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * What depends on the device's region: whether it is China, tips, and views laid out in the
 * locale's direction.
 */
public final class RegionUtils {

    /**
     * True when the configured locale's country is China.
     */
    public static boolean isChina(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "CN".equalsIgnoreCase(locale.getCountry());
    }

    /**
     * A toast-like tip with the text at the given place and size.
     */
    public static void showTips(Context context, String text, int gravity, int x, int y, int textSize) {
        TextView tipView = new TextView(context);
        tipView.setText(text);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        Toast toast = new Toast(context);
        toast.setView(tipView);
        toast.setGravity(gravity, x, y);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Lays the view out in the locale's direction: its children when layout is set, its text when
     * text is set.
     */
    public static void adjustView(View view, boolean layout, boolean text) {
        int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        if (layout) {
            view.setLayoutDirection(direction);
        }
        if (text) {
            view.setTextDirection(direction == View.LAYOUT_DIRECTION_RTL ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        }
    }
}

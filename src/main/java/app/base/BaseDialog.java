package app.base;

import android.app.Dialog;
import android.content.Context;

import com.hdvod.cr.R;

/**
 * The app's dialogs' base, in the app's dialog style.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.DialogMenu);
    }
}

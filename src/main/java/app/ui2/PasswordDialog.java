/*
 * Dialog for entering a user id and password, wired like the card dialog but with click listeners
 * only and no touch listeners or ignoreClicks guard. The submit and cancel listeners just set
 * submitted and dismiss. The real work happens in onStop: empty fields get generated values, and
 * only when a listener is set and submitted is true are both values written to UsrInfo and a login
 * started through MainActivity. onStop then resets submitted and both fields, so each showing
 * starts fresh.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.hdvod.cr.R;
import com.rendara.data.UsrInfo;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.zalvetor.MainActivity;
import com.zalvetor.PasswordCallback;

/**
 * Asks for a user id and password; on submit stores them and triggers a login.
 */
public final class PasswordDialog extends Dialog implements View.OnFocusChangeListener {
    public EditText idInput;
    public EditText psInput;
    /**
     * Shared with IdClearClickListener and PsClearClickListener, which toggle the keyboard through
     * it.
     */
    public InputMethodManager inputMethodManager;
    public Button cancelButton;
    public Button submitButton;
    /**
     * True only after a submit click; cancel and back leave the stored account as it is.
     */
    public boolean submitted = false;
    /**
     * Must be a PasswordCallback; onStop casts it on submit, and any other implementation would
     * throw ClassCastException there.
     */
    public PasswordResultListener resultListener;
    public Context context;

    public PasswordDialog(Context context) {
        super(context, R.style.DialogMenu);
        // Starts with the soft keyboard hidden; the clear listeners toggle it on demand.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.change_ps_layout);
        this.context = context;
        idInput = findViewById(R.id.change_id_input);
        psInput = findViewById(R.id.change_ps_input);
        submitButton = findViewById(R.id.change_ps_submit);
        cancelButton = findViewById(R.id.change_ps_cancel);
        SpannableString ss = new SpannableString(this.context.getResources().getString(R.string.input_usr_id_tips));
        // Reuses the card dialog's hint size dimension, and one span instance is attached to both
        // hint strings, so both hints share one text size.
        int textSize = (int) this.context.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString spannedString = new SpannedString(ss);
        idInput.setHint(spannedString);
        ss = new SpannableString(this.context.getResources().getString(R.string.input_usr_ps_tips));
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        psInput.setHint(new SpannedString(ss));
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        idInput.setOnFocusChangeListener(this);
        psInput.setOnFocusChangeListener(this);
        submitButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);

        // Without an ignoreClicks guard, every tap on a field empties it and toggles the keyboard,
        // even in the middle of editing.
        idInput.setOnClickListener(new IdClearClickListener(this));
        psInput.setOnClickListener(new PsClearClickListener(this));
        // Submit and cancel both dismiss; onStop acts only on a submit.
        submitButton.setOnClickListener(new PasswordSubmitClickListener(this));
        cancelButton.setOnClickListener(new PasswordCancelClickListener(this));
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // A text field changing focus in either direction asks for the keyboard to be hidden. Each
        // button switches between the focus colour when focused and white when not. Other ids
        // match no case and are ignored.
        switch (v.getId()) {
            case R.id.change_id_input:
                inputMethodManager.hideSoftInputFromWindow(psInput.getWindowToken(), 0);
                break;
            case R.id.change_ps_input:
                inputMethodManager.hideSoftInputFromWindow(psInput.getWindowToken(), 0);
                break;
            case R.id.change_ps_submit:
                if (hasFocus) {
                    submitButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    submitButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.change_ps_cancel:
                if (hasFocus) {
                    cancelButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    cancelButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Trimmed, so input made only of whitespace counts as empty below and gets a generated
        // value.
        String key_id = idInput.getText().toString().trim();
        String key_ps = psInput.getText().toString().trim();
        // Empty fields fall back to generated numbers of the stored length
        if (TextUtils.isEmpty(key_id)) {
            String userId = UsrInfo.Ins().getUsrID();
            MLog.d("CardDialog", "userId=" + userId);
            // The length follows the stored id. Example: a stored id "48213" of 5 characters asks
            // genDiffNum for length 5; with no stored id the default is also 5.
            key_id = Utils.genDiffNum(TextUtils.isEmpty(userId) ? 5 : userId.length());
        }
        if (TextUtils.isEmpty(key_ps)) {
            String usrPs = UsrInfo.Ins().getUsrPS();
            // Logs only whether a stored password exists, never its characters.
            MLog.d("CardDialog", "usrPs=" + (TextUtils.isEmpty(usrPs) ? "" : "***"));
            // No stored password requests length 8; a stored one of 6 characters requests 6.
            key_ps = Utils.genDiffNum(TextUtils.isEmpty(usrPs) ? 8 : usrPs.length());
        }
        // Without a listener or a submit the typed values are dropped and nothing is stored.
        if (null != resultListener && submitted) {
            PasswordCallback callback = (PasswordCallback) resultListener;
            MLog.d("GloalVideo/CR/Main", "id = " + key_id + " passwd = ***");
            UsrInfo info = UsrInfo.Ins();
            info.setUsrID(key_id);
            info.setUsrPS(key_ps);
            // Runs after setUsrID and setUsrPS, so the new values are already stored when
            // startLogin is called with true.
            MainActivity.getExActer(callback.handler.activity).startLogin(callback.handler.activity, true);
        }
        // Reset here so a later dismissal by cancel or back is not taken as a submit.
        submitted = false;
        idInput.setText("");
        psInput.setText("");
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Has no methods; onStop needs the registered instance to be a PasswordCallback.
     */
    public interface PasswordResultListener {
    }

    public void setOnResultListener(PasswordResultListener listener) {
        this.resultListener = listener;
    }
}

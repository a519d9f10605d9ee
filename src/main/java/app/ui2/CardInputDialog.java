/*
 * Modal dialog for entering a card id and card password. The constructor inflates the layout,
 * gives both hints the same size, and wires focus, touch and click listeners. Those listeners talk
 * to the dialog only through the public fields ignoreClicks, submitted, the inputs and
 * inputMethodManager. Every dismissal reaches onStop, which reads both fields, shows a paying tip
 * when submitted, may start a payment through MainActivity, and then empties the fields.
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
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.util.RegionUtils;

import com.hdvod.cr.R;
import com.rendara.data.UsrInfo;
import com.zalvetor.CardCallback;
import com.zalvetor.MainActivity;

public final class CardInputDialog extends Dialog implements View.OnFocusChangeListener {
    public EditText cardIdInput;
    public EditText cardPsInput;
    /**
     * Set by a touch listener once it has acted on a gesture, so the click listener for that same
     * gesture skips its work. The field click listeners set it back to false.
     */
    public boolean ignoreClicks = false;
    public InputMethodManager inputMethodManager;
    /**
     * True when the submit button dismissed the dialog; cancel and back set it false. onStop reads
     * it but does not reset it.
     */
    public boolean submitted = false;
    public Button cancelButton;
    public Button submitButton;
    /**
     * Must be a CardCallback, since onStop casts it; any other implementation would throw
     * ClassCastException there.
     */
    public CardResultListener resultListener;
    public Context context;

    public CardInputDialog(Context context) {
        super(context, R.style.DialogMenu);
        // Starts with the soft keyboard hidden; the field listeners toggle it explicitly.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.register_card_layout);
        this.context = context;
        cardIdInput = findViewById(R.id.card_id_input);
        cardPsInput = findViewById(R.id.card_ps_input);
        submitButton = findViewById(R.id.card_input_submit);
        cancelButton = findViewById(R.id.card_input_cancel);
        SpannableString ss = new SpannableString(this.context.getResources().getString(R.string.input_card_num_tips));
        int textSize = (int) this.context.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
        // This one span instance is attached to both hint strings below, so both hints share one
        // text size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString spannedString = new SpannedString(ss);
        cardIdInput.setHint(spannedString);
        ss = new SpannableString(this.context.getResources().getString(R.string.input_card_ps_tips));
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cardPsInput.setHint(new SpannedString(ss));
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // All four views report focus changes to onFocusChange, which picks its action by view id.
        cardIdInput.setOnFocusChangeListener(this);
        cardPsInput.setOnFocusChangeListener(this);
        submitButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);

        // Touch listeners run before the click listeners on the same view. For the id field, a tap
        // clears it in the touch listener and sets ignoreClicks, then the click sees the flag,
        // skips, and resets it.
        cardIdInput.setOnTouchListener(new IdInputTouchListener(this));
        cardPsInput.setOnTouchListener(new PsInputTouchListener(this));
        cardIdInput.setOnClickListener(new IdInputClickListener(this));
        cardPsInput.setOnClickListener(new PsInputClickListener(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));
        submitButton.setOnTouchListener(new SubmitTouchListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        cancelButton.setOnTouchListener(new CancelTouchListener(this));
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // A text field changing focus in either direction asks for the keyboard to be hidden. Each
        // button switches between the focus colour when focused and white when not.
        switch (v.getId()) {
            case R.id.card_id_input:
                inputMethodManager.hideSoftInputFromWindow(cardPsInput.getWindowToken(), 0);
                break;
            case R.id.card_ps_input:
                inputMethodManager.hideSoftInputFromWindow(cardPsInput.getWindowToken(), 0);
                break;
            case R.id.card_input_submit:
                if (hasFocus) {
                    submitButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    submitButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.card_input_cancel:
                if (hasFocus) {
                    cancelButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    cancelButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Read and trimmed here, before the fields are emptied at the end of this method.
        String key_id = cardIdInput.getText().toString().trim();
        String key_ps = cardPsInput.getText().toString().trim();
        // Without a listener nothing is shown or paid, but the fields are still cleared.
        if (null != resultListener) {
            CardCallback callback = (CardCallback) resultListener;
            // Show the paying tip only when the card was submitted
            if (submitted) {
                Context activity = callback.handler.activity;
                RegionUtils.showTips(activity, activity.getString(R.string.paying), Gravity.CENTER, 0, 0,
                        (int) callback.handler.activity.getResources().getDimension(R.dimen.pay_tips_text_size));
            }
            // This check does not look at submitted. Payment starts when both values are
            // non-empty, or, with either one empty, only when the user is not logged in. Example:
            // id "123" and an empty password while logged in starts nothing.
            if (!TextUtils.isEmpty(key_id) && !TextUtils.isEmpty(key_ps)) {
                MainActivity.getExActer(callback.handler.activity).startPay(callback.handler.activity, key_id, key_ps);
            } else if (!UsrInfo.Ins().isLoginOk()) {
                MainActivity.getExActer(callback.handler.activity).startPay(callback.handler.activity, key_id, key_ps);
            }
        }
        // Emptied on every stop, so a dialog shown again starts blank.
        cardIdInput.setText("");
        cardPsInput.setText("");
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed() dismisses, so onStop sees the cancel.
        submitted = false;
        super.onBackPressed();
    }

    /**
     * Has no methods; onStop needs the registered instance to be a CardCallback.
     */
    public interface CardResultListener {
    }

    public void setOnResultListener(CardResultListener listener) {
        this.resultListener = listener;
    }
}

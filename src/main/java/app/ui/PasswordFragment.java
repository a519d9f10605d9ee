/*
 * Shows a password screen that either checks a typed password against the one stored through
 * AppAdapter or, when none is stored, asks for a new password twice and stores it. onCreateView
 * reads the stored value into savedPassword and picks the mode by showing either the single input
 * row or the new and confirm rows. The click listener tells the modes apart only by whether the
 * input row is shown. Both successful paths send message 25 to the activity's handler, Cancel
 * calls exitApp, and failures only write a tip string.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.hdvod.cr.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;
import app.base.BaseFragment;

public final class PasswordFragment extends BaseFragment {
    public TextView titleView;
    public TextView tipsView;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    public EditText inputPasswordEdit;
    public Button okButton;
    public Button cancelButton;
    public LinearLayout newPasswordRoot;
    public LinearLayout confirmPasswordRoot;
    public LinearLayout inputPasswordRoot;
    /**
     * Read on each onCreateView; the verify path compares against this copy, which the setup path
     * does not update.
     */
    public String savedPassword;
    public View rootView;
    /**
     * Shared by both buttons and created once per view; onDestroyView detaches and drops it.
     */
    public PasswordClickListener clickListener;

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cutting the listener's link makes any later click return at once; nulling the field
        // makes the next onCreateView build a new one.
        if (clickListener != null) {
            clickListener.fragment = null;
            clickListener = null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Read on every call so the mode follows the value stored when the view is made; null or
        // empty both mean no password yet.
        savedPassword = AppAdapter.getInstance(container.getContext()).getStr(getString(R.string.password_key));
        boolean presents = !TextUtils.isEmpty(savedPassword);//密码是否已存在
        // Views are inflated and looked up only while their fields are null; onDestroyView keeps
        // them, so a later call reuses the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.password_fragment, container, false);
        }
        if (titleView == null) {
            titleView = rootView.findViewById(R.id.password_title_v);
        }
        if (tipsView == null) {
            tipsView = rootView.findViewById(R.id.password_tips_v);
        }
        if (newPasswordEdit == null) {
            newPasswordEdit = rootView.findViewById(R.id.new_password_edit_v);
        }
        if (confirmPasswordEdit == null) {
            confirmPasswordEdit = rootView.findViewById(R.id.confirm_password_edit_v);
        }
        if (inputPasswordEdit == null) {
            inputPasswordEdit = rootView.findViewById(R.id.input_password_edit_v);
        }
        if (okButton == null) {
            okButton = rootView.findViewById(R.id.password_ok_v);
        }
        if (cancelButton == null) {
            cancelButton = rootView.findViewById(R.id.password_cancel_v);
        }
        if (newPasswordRoot == null) {
            newPasswordRoot = rootView.findViewById(R.id.new_password_root_v);
        }
        if (confirmPasswordRoot == null) {
            confirmPasswordRoot = rootView.findViewById(R.id.confirm_password_root_v);
        }
        if (inputPasswordRoot == null) {
            inputPasswordRoot = rootView.findViewById(R.id.input_password_root_v);
        }
        // Verify mode leaves only the input row visible, which the listener's isShown check
        // depends on; setup mode shows the new and confirm rows and focuses the new-password
        // field.
        if (presents) {
            titleView.setText(getString(R.string.please_input_password));
            newPasswordRoot.setVisibility(View.GONE);
            confirmPasswordRoot.setVisibility(View.GONE);
            inputPasswordRoot.setVisibility(View.VISIBLE);
            inputPasswordEdit.requestFocus();
        } else {
            titleView.setText(getString(R.string.set_ps));
            newPasswordRoot.setVisibility(View.VISIBLE);
            confirmPasswordRoot.setVisibility(View.VISIBLE);
            inputPasswordRoot.setVisibility(View.GONE);
            newPasswordEdit.requestFocus();
        }
        if (clickListener == null) {
            clickListener = new PasswordClickListener(this);
        }
        // Bound on every call so the buttons get the new listener made after onDestroyView.
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        return rootView;
    }

    /**
     * Static class with a clearable fragment field, so the fragment is held only until
     * onDestroyView.
     */
    public static final class PasswordClickListener implements View.OnClickListener {
        public PasswordFragment fragment;

        public PasswordClickListener(PasswordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            if (fragment == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.password_ok_v:
                    // isShown also needs visible ancestors, so this branch is the verify mode
                    // onCreateView chose for a stored password.
                    if (fragment.inputPasswordRoot.isShown()) {
                        //密码已存在，直接校验
                        String password = fragment.inputPasswordEdit.getText().toString();
                        // A wrong or empty password only writes a tip and leaves the field as
                        // typed.
                        if (TextUtils.isEmpty(password)) {
                            fragment.tipsView.setText(fragment.getString(R.string.password_not_is_empty));
                        } else if (password.equals(fragment.savedPassword)) {
                            // Assumes the host is a BaseActivity; without a handler a correct
                            // password changes nothing on screen.
                            Handler handler = ((BaseActivity) fragment.getActivity()).getHandler();
                            if (handler != null) {
                                Utils.sendMsg(handler, 25, 0L);
                            }
                        } else {
                            fragment.tipsView.setText(fragment.getString(R.string.input_error_please_again));
                        }
                    } else {
                        // Checked in order: empty new, empty confirm, then equality. Example:
                        // "1234" and "" shows please_input_confirm_password, "1234" and "1243"
                        // shows password_error_twice, and "1234" twice is saved and sends message
                        // 25.
                        String newPassword = fragment.newPasswordEdit.getText().toString();
                        String confirmPassword = fragment.confirmPasswordEdit.getText().toString();
                        boolean newPasswordIsNotEmpty = !TextUtils.isEmpty(newPassword);
                        boolean confirmPasswordIsNotEmpty = !TextUtils.isEmpty(confirmPassword);
                        if (!newPasswordIsNotEmpty) {
                            fragment.tipsView.setText(fragment.getString(R.string.password_not_is_empty));
                        } else if (!confirmPasswordIsNotEmpty) {
                            fragment.tipsView.setText(fragment.getString(R.string.please_input_confirm_password));
                        } else if (newPassword.equals(confirmPassword)) {
                            String passwordKey = fragment.getString(R.string.password_key);
                            // Saved under the key onCreateView reads, so the next view creation
                            // opens in verify mode.
                            AppAdapter.getInstance(fragment.getContext()).saveStr(passwordKey, newPassword);
                            Handler handler = ((BaseActivity) fragment.getActivity()).getHandler();
                            if (handler != null) {
                                Utils.sendMsg(handler, 25, 0L);
                            }
                        } else {
                            fragment.tipsView.setText(fragment.getString(R.string.password_error_twice));
                        }
                    }
                    break;
                // Cancel calls exitApp in both modes.
                case R.id.password_cancel_v:
                    ((BaseActivity) fragment.getActivity()).exitApp();
                    break;
                default:
                    break;
            }
        }
    }
}

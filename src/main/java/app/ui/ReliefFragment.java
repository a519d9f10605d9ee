/*
 * Shows a countdown screen that, after a run of delayed ticks on the activity's handler, replaces
 * the number with agree and disagree buttons. ReliefCountdown holds the tick count and reposts
 * itself every 3000 ms until the count passes 3; onResume starts it and onPause removes it. A
 * button press stores whether agree was chosen under the relief_flag key. Agree then sends message
 * 24 to the handler, and disagree calls exitApp.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.base.BaseActivity;
import com.hdvod.cr.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;
import app.base.BaseFragment;

public final class ReliefFragment extends BaseFragment {
    public TextView countView;
    public Button agreeButton;
    public Button disagreeButton;
    public ReliefCountdown countdown;/*数字倒计时*/
    public View rootView;
    public ReliefClickListener clickListener;

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A countdown that has not ended is started again: from the beginning when onPause reset
        // it, else with the tick that shows the buttons. The next tick comes after 3000 ms.
        if (countdown.count <= 3) {
            Handler handler = ((BaseActivity) getActivity()).getHandler();
            if (handler != null) {
                handler.postDelayed(countdown, 3000);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (countdown != null) {
            // Pausing with count below 3 resets it, so the countdown restarts from the beginning
            // on resume; at 3 it resumes with the last tick.
            if (countdown.count < 3) {
                countdown.count = 0;
            }
            Handler handler = ((BaseActivity) getActivity()).getHandler();
            if (handler != null) {
                // Removing the pending tick stops it firing while paused and keeps onResume's post
                // from queuing a second copy, which would double the tick rate.
                handler.removeCallbacks(countdown);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the back references makes any tick or click still queued return at once; the
        // nulled fields are rebuilt by the next onCreateView, with count back at 0.
        if (countdown != null) {
            countdown.fragment = null;
            countdown = null;
        }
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
        // Views are cached in fields and only looked up while null, since onDestroyView keeps
        // rootView and they outlive it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.relief_fragment, container, false);
        }
        if (agreeButton == null) {
            agreeButton = rootView.findViewById(R.id.relief_agree_v);
        }
        if (disagreeButton == null) {
            disagreeButton = rootView.findViewById(R.id.relief_disagree_v);
        }
        if (countView == null) {
            countView = rootView.findViewById(R.id.relief_count_v);
            // The initial 3 is set only when countView is first found; the first tick then shows
            // 2.
            countView.setText(String.valueOf(3));
        }
        if (clickListener == null) {
            clickListener = new ReliefClickListener(this);
            // Listeners are attached only when a new listener is made, which also happens after
            // onDestroyView cleared the old one.
            agreeButton.setOnClickListener(clickListener);
            disagreeButton.setOnClickListener(clickListener);
        }
        if (countdown == null) {
            countdown = new ReliefCountdown(this);
        }
        return rootView;
    }

    public static final class ReliefCountdown implements Runnable {
        public ReliefFragment fragment;
        /**
         * Ticks taken so far, starting at 0; values 1 to 3 show 3 - count, and 4 means the buttons
         * are shown.
         */
        public int count;

        public ReliefCountdown(ReliefFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            if (fragment == null) {
                return;
            }
            // Example from 0 with ticks 3000 ms apart: counts 1, 2 and 3 show 2, 1 and 0, and each
            // posts the next tick. Count 4 swaps the number for the buttons and stops posting,
            // about 12 seconds after onResume.
            count++;
            if (count > 3) {
                fragment.countView.setVisibility(View.GONE);
                fragment.agreeButton.setVisibility(View.VISIBLE);
                fragment.disagreeButton.setVisibility(View.VISIBLE);
                fragment.agreeButton.requestFocus();
            } else {
                fragment.countView.setVisibility(View.VISIBLE);
                fragment.agreeButton.setVisibility(View.GONE);
                fragment.disagreeButton.setVisibility(View.GONE);
                fragment.countView.setText(String.valueOf(3 - count));
                Handler handler = ((BaseActivity) fragment.getActivity()).getHandler();
                if (handler != null) {
                    handler.postDelayed(this, 3000);
                }
            }
        }
    }

    public static final class ReliefClickListener implements View.OnClickListener {
        public ReliefFragment fragment;

        public ReliefClickListener(ReliefFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            if (fragment == null) {
                return;
            }
            Context context = v.getContext();
            // Activity is checked before saving, so a click with no host stores nothing.
            String reliefKey = context.getString(R.string.relief_flag);
            BaseActivity activity = (BaseActivity) fragment.getActivity();
            if (activity == null) {
                return;
            }
            // Only the agree button stores true; disagree stores false before exitApp.
            boolean isAgree = v.getId() == R.id.relief_agree_v;
            AppAdapter.getInstance(context).saveB(reliefKey, isAgree);
            if (isAgree) {
                Handler handler = ((BaseActivity) fragment.getActivity()).getHandler();
                if (handler != null) {
                    Utils.sendMsg(handler, 24, 0L);
                }
            } else {
                activity.exitApp();
            }
        }
    }
}

package com.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hdvod.cr.R;
import com.rendara.utils.Utils;

import helper.FragmentStack;

/**
 * The app's activity base: the screens shown in activity_main's container and kept in
 * FragmentStack, the activity's handler, the network watch, and the hooks that the activity's
 * stop and destroy run.
 */
public abstract class BaseActivity extends FragmentActivity {
    private Handler handler;
    private NetReceiver netReceiver;
    private boolean exiting;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Shows the fragment in place of all that are shown.
     */
    public void changeFragment(Fragment fragment) {
        changeFragment(fragment, false);
    }

    /**
     * Shows the fragment. Pushed, it goes on top of those shown and back returns to them;
     * otherwise it takes the place of them all.
     */
    public void changeFragment(Fragment fragment, boolean push) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentStack fs = FragmentStack.getInstance();
        if (!push) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fs.fragments.clear();
            fs.count = 0;
        }
        FragmentTransaction ft = fm.beginTransaction().replace(R.id.fragment_container, fragment);
        if (push) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
        fs.fragments.add(fragment);
        fs.count++;
    }

    /**
     * Back takes the pushed screens off FragmentStack as the fragment manager pops them.
     */
    @Override
    public void onBackPressed() {
        FragmentStack fs = FragmentStack.getInstance();
        if (fs.count > 1 && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            fs.fragments.remove(--fs.count);
        }
        super.onBackPressed();
    }

    /**
     * True while the activity is being re-created, as on a configuration change, and not left.
     */
    public boolean isActRestarted() {
        return isChangingConfigurations() && !exiting;
    }

    /**
     * Watches the network: each change reaches onNetChanged.
     */
    public void initEnv() {
        if (netReceiver == null) {
            netReceiver = new NetReceiver(this);
            registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void releaseEnv() {
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            netReceiver.activity = null;
            netReceiver = null;
        }
    }

    /**
     * The app is being left: what is posted on the handler is dropped.
     */
    public void prepareExit() {
        exiting = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void exitApp() {
        prepareExit();
        releaseEnv();
        finish();
    }

    public abstract void onNetChanged(boolean hasNet);

    public abstract void execExStop();

    public abstract void execExDestroy();

    @Override
    protected void onStop() {
        super.onStop();
        execExStop();
    }

    /**
     * execExDestroy runs while the fragments are still there to pop.
     */
    @Override
    protected void onDestroy() {
        releaseEnv();
        execExDestroy();
        super.onDestroy();
    }

    public static final class NetReceiver extends BroadcastReceiver {
        public BaseActivity activity;

        public NetReceiver(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity != null) {
                activity.onNetChanged(Utils.isNetAvailable(context));
            }
        }
    }
}

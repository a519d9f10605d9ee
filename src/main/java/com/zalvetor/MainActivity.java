/*
 * Runs the app's main screen. On creation it first drops a redundant launcher start, then installs
 * a message handler, runs native setup and picks the first fragment from saved state or a stored
 * flag. It configures the shared ExActManager once per process, and registers an ActListener while
 * started. That listener turns login, update and payment results into submitted tasks or numbered
 * messages, and MessageHandler acts on those messages on the main thread by showing dialogs or
 * swapping fragments. Both nested classes keep a back reference to the activity that execExDestroy
 * clears; when the destroy is not part of a restart, it also tears down the manager's state and
 * ends the process.
 */
package com.zalvetor;

import utils.StringUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.base.BaseActivity;
import com.hdvod.cr.R;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import androidx.collection.ArrayMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import manager.ExActManager;

import app.main.MainDismissListener;
import app.ui.MainKindFragment;
import app.ui.PasswordFragment;
import app.ui.ReliefFragment;
import app.ui2.CardInputDialog;
import app.ui2.LogDetailsDialog;
import app.ui2.LoginMsgDialog;
import app.ui2.PasswordDialog;
import app.ui2.UpdateDialog;

import helper.FragmentStack;
import app.util.RegionUtils;

public class MainActivity extends BaseActivity {
    private static final String TAG = "GloalVideo/CR/Main";

    static {
        // Runs when the class is first initialized, before any instance exists, so the library
        // that backs the native init() is already loaded when onCreate calls it.
        try {
            System.loadLibrary("globaltv");
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        }
    }

    /**
     * These values reach the shared manager only inside the one-time configuration block in
     * onCreate, as app key, app ID and configuration name.
     */
    private String keyStr = "YOUR_APP_KEY", confStr = "conf", comIdStr = "YOUR_APP_ID";

    /**
     * Starts true and is set once in onCreate. When it is false, onStart, execExStop and
     * execExDestroy return early, so a second instance never registers listeners or tears down the
     * shared manager.
     */
    private boolean actIsTaskRoot = true;
    private View contentV;
    private ExActManager exActer;
    private UsrInfo usrInfo;
    /**
     * Only assigned from saved state in onCreate; onNetChanged uses it to choose between replaying
     * the last login result and starting a fresh login.
     */
    private boolean logined;
    private MessageHandler mHandler;
    private ActListener mOnActListener;
    private TokenListener mOnTokenListener;
    /**
     * Holds at most one dialog: showLoginMessage replaces any existing one, and
     * dismissLoginMessage closes it and clears the field.
     */
    private LoginMsgDialog loginMsgDialog;
    /**
     * Set on restore and by message 25 through setMainKindFragment; ActListener reads it after a
     * successful login to inspect the ad state.
     */
    private MainKindFragment mainKindFragment;
    private AppAdapter appAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MLog.d(TAG, "onCreate " + this);

        // Read before the redundant-start check because that check only applies when this instance
        // sits above another one in the task.
        actIsTaskRoot = isTaskRoot();
        MLog.d(TAG, "actIsTaskRoot " + actIsTaskRoot);

        if (!actIsTaskRoot) {
            // 不是任务栈的根时，判断是否为启动器的重复启动
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                MLog.d(TAG, "intent " + intent);
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    // 此为多余启动
                    finish();
                    // The early return leaves the handler, manager and listeners null; with
                    // actIsTaskRoot false, the lifecycle methods that check it skip all code that
                    // would use them.
                    return;
                }
            }
        }

        // The handler keeps this activity in a public field. execExDestroy nulls that field and
        // removes queued messages, and handleMessage returns when the field is null.
        mHandler = new MessageHandler(this);
        setHandler(mHandler);

        initEnv();
        init();

        appAdapter = AppAdapter.getInstance(this);

        // Walks upward from the content view and clears each view's background resource, since 0
        // means no drawable; the walk stops at the first parent that is null.
        contentV = findViewById(android.R.id.content);
        View view = contentV;
        while (view != null) {
            view.setBackgroundResource(0);
            view = (View) view.getParent();
        }

        // On restore, the value written by onSaveInstanceState becomes logined and the screen goes
        // straight to a new MainKindFragment, also kept in mainKindFragment so ActListener can
        // reach it. A fresh start shows ReliefFragment until appAdapter reports the relief flag as
        // set, and PasswordFragment after that.
        if (savedInstanceState != null) {
            // 表示当前activity重新初始化，同时恢复之前的mFragments和mBackStack
            logined = savedInstanceState.getBoolean(this.getString(R.string.act_restart));
            mainKindFragment = new MainKindFragment();
            super.changeFragment(mainKindFragment);
        } else {
            String relief = this.getString(R.string.relief_flag);
            boolean reliefShowed = appAdapter.getB(relief);
            if (!reliefShowed) {
                super.changeFragment(new ReliefFragment());
            } else {
                super.changeFragment(new PasswordFragment());
            }
        }

        exActer = ExActManager.getInstance();
        usrInfo = UsrInfo.Ins();

        // The initialized flag makes this configuration run once per process. Later instances reuse
        // the manager as it is. The stored update and notice keys are cleared at that same moment.
        if (!exActer.initialized) {
            exActer.apiUrl = "https://api.vod.example/api/endpoint";
            exActer.dev.setDevType(16166161);
            exActer.dev.setAppID(comIdStr);
            exActer.dev.setAppKey(keyStr);
            exActer.dev.setProvider("com.hdvod.cr.fileprovider");
            exActer.dev.setContentTag("vod");
            exActer.dev.setShowTips(true);
            exActer.usrInfo.setConfName(confStr);
            AppAdapter adapter = AppAdapter.getInstance(this);
            adapter.remove("KEY_USR_REFUSE_UPDATE");
            adapter.remove("KEY_EX_NEED_CHECK_UPDATE_TIPS");
            adapter.remove("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
            adapter.remove("KEY_NOTICE_TIME");
            adapter.remove("KEY_NOTICE");
            exActer.initialized = true;
        }

        mOnActListener = new ActListener(this);
        mOnTokenListener = new TokenListener();
    }

    @Override
    public final void onNetChanged(boolean hasNet) {
        // Acts only when the network becomes available and the top of FragmentStack is empty or a
        // MainKindFragment, so relief and password screens are left undisturbed. The top is
        // fragments[count - 1]; for example, a count of 3 reads index 2. With logined true, the
        // current login state is replayed through onAct with an empty message: true resubmits the
        // work, while false pops back to one entry and shows an empty login message.
        if (hasNet) {
            FragmentStack fragmentStack = FragmentStack.getInstance();
            int count = fragmentStack.count;
            Fragment top;
            if (count == 0) {
                top = null;
            } else {
                top = fragmentStack.fragments.get(count - 1);
            }
            if (top == null || top instanceof MainKindFragment) {
                if (logined) {
                    // 网络变化，重新登录
                    mOnActListener.onAct(usrInfo.isLoginOk(), ""); // 执行预登录成功指令
                } else {
                    // 网络变化，重新登录
                    if (exActer != null) {
                        exActer.startLogin(this, false);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 只剩一层时按返回键则退出
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // prepareExit and releaseEnv run before super.onKeyDown, so the base class still
            // handles the back key afterwards; when two or more fragments are recorded, nothing
            // extra happens here.
            FragmentStack fs = FragmentStack.getInstance();
            if (fs.count == 1) {
                prepareExit();
                releaseEnv();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Implemented in the library loaded by the static block; onCreate calls it once, right after
     * initEnv.
     */
    private native void init();

    @Override
    public final void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
        if (!actIsTaskRoot) {
            return;
        }
        // Paired with execExStop, which removes the listener, so callbacks reach this activity
        // only while it is started.
        exActer.addActListener(mOnActListener);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The value saved is the base class's restart flag, and onCreate reads it back into
        // logined; both sides use the act_restart string as the key.
        super.onSaveInstanceState(outState);
        MLog.d(TAG, "onSaveInstanceState");
        // 屏幕横竖切换时会执行（一般销毁重建时）
        outState.putBoolean(this.getString(R.string.act_restart), super.isActRestarted());
    }

    @Override
    public final void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
    }

    @Override
    public final void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public final void execExStop() {
        MLog.d(TAG, "execExStop");
        if (!actIsTaskRoot) {
            return;
        }
        // Mirrors onStart for the act listener; the token listener is removed here too, so the
        // manager keeps neither after the stop.
        exActer.delActListener(mOnActListener);
        exActer.delTokenListener(mOnTokenListener);
    }

    @Override
    public final void execExDestroy() {
        MLog.d(TAG, "execExDestroy");
        if (!actIsTaskRoot) {
            return;
        }

        // Runs once per recorded fragment and uses up fragmentStack.count as it goes. The list and
        // the singleton are then dropped, so the next getInstance() starts empty. A stopped
        // activity's fragment manager refuses pops, and its fragments go with it anyway.
        FragmentStack fragmentStack = FragmentStack.getInstance();
        if (fragmentStack.fragments != null) {
            FragmentManager fm = getSupportFragmentManager();
            while (fragmentStack.count-- > 0) {
                if (!fm.isStateSaved()) fm.popBackStack();
            }
            fragmentStack.fragments.clear();
            fragmentStack.fragments = null;
        }
        FragmentStack.instance = null;

        // Nulling the back reference first means any message already being dispatched sees a null
        // activity in handleMessage and returns.
        if (mHandler != null) {
            mHandler.activity = null;
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // onAct and onPay return on a null activity, and onUpdate checks again on the UI thread,
        // so results that arrive after this point do nothing.
        if (mOnActListener != null) {
            mOnActListener.activity = null;
            mOnActListener = null;
        }
        mOnTokenListener = null;

        // The login message goes with this activity's window.
        dismissLoginMessage(this);

        // On a restart the shared manager keeps its configuration and initialized flag, so the
        // recreated instance reuses it as it is.
        if (super.isActRestarted()) {
            return;
        }

        // The listener lists go first so no result can reach a screen while the rest is being
        // released. Pending downloads are then cancelled with interruption, and the executor's
        // shutdownNow interrupts running work and drops queued tasks, before stopWork and the
        // releases that follow.
        if (exActer != null) {
            ArrayList<?> actListeners = exActer.actListeners;
            if (actListeners != null) {
                actListeners.clear();
                exActer.actListeners = null;
            }
            ArrayList<?> tokenListeners = exActer.tokenListeners;
            if (tokenListeners != null) {
                tokenListeners.clear();
                exActer.tokenListeners = null;
            }
            if (exActer.downloadFutures != null) {
                // 取消所有未完成的任务
                for (String key : exActer.downloadFutures.keySet()) {
                    // Each key is looked up again, and null entries are skipped; the map is
                    // cleared only after the loop, so it is not changed while being iterated.
                    Future<?> future = exActer.downloadFutures.getOrDefault(key, null);
                    if (future != null) {
                        future.cancel(true);
                    }
                }
                exActer.downloadFutures.clear();
                exActer.downloadFutures = null;
            }
            ExecutorService executor = exActer.executor;
            if (executor != null) {
                executor.shutdownNow();
                exActer.executor = null;
            }
            exActer.stopWork();
            UsrInfo info = exActer.usrInfo;
            if (info != null) {
                info.release();
                exActer.usrInfo = null;
            }
            HostUtil hostUtil = exActer.hostUtil;
            if (hostUtil != null) {
                hostUtil.release();
                exActer.hostUtil = null;
            }
            exActer.dev = null;
            ArrayList<?> hostList = exActer.hostList;
            if (hostList != null) {
                hostList.clear();
                exActer.hostList = null;
            }

            // Destroyed after the manager's state is released and before the process exits;
            // nothing later in this method uses it.
            AppAdapter.getInstance(this).destroy();

            ArrayList<?> imgList = exActer.imgList;
            if (imgList != null) {
                imgList.clear();
                exActer.imgList = null;
            }
            ArrayList<?> infoList = exActer.infoList;
            if (infoList != null) {
                infoList.clear();
                exActer.infoList = null;
            }
            exActer = null;
        }
        // Ending the process means every singleton, including the initialized flag, is rebuilt on
        // the next launch.
        System.exit(-1);
    }

    /**
     * Static, so it reaches the activity only through the public field that execExDestroy clears,
     * and private state only through MainActivity's static accessors.
     */
    public static final class ActListener extends OnSimpleActListener {
        public MainActivity activity;

        public ActListener(MainActivity cacheActivity) {
            activity = cacheActivity;
        }

        @Override
        public final void onAct(boolean succeed, String msg) {
            if (activity == null) {
                return;
            }
            // On success the manager gets a new ActTask. The ad job is rescheduled only when both
            // ad objects exist and either count is zero or less: counts of 0 and 5 reschedule,
            // while 3 and 3 do nothing. Any earlier task and future are cancelled first, so the
            // manager tracks at most one ad job.
            if (succeed) {
                ExActManager actManager = MainActivity.getExActer(activity);
                actManager.submit(new ExActManager.ActTask(actManager, activity));

                MainKindFragment mainKindFragment = MainActivity.getMainKindFragment(activity);
                if (mainKindFragment.adInfo != null && mainKindFragment.adSlot != null) {
                    if (mainKindFragment.adInfo.count <= 0 || mainKindFragment.adSlot.count <= 0) {
                        ExActManager exActer = ExActManager.getInstance();
                        Context appContext = mainKindFragment.getAppContext();
                        MainKindFragment.AdCallback adCallback = mainKindFragment.adCallback;

                        if (exActer.showAdTask != null) {
                            exActer.showAdTask.cancel();
                            exActer.showAdTask = null;
                        }
                        if (exActer.showAdFuture != null) {
                            exActer.showAdFuture.cancel(true);
                            exActer.showAdFuture = null;
                        }
                        exActer.showAdTask = new ExActManager.ShowAdTask(exActer, appContext, adCallback);
                        exActer.showAdFuture = exActer.submit(exActer.showAdTask);
                    }
                }

                return;
            }

            // On failure, pops until one back stack entry remains: a count of 4 pops three times,
            // with the loop stopping when 1 > 1 fails. It then posts code 18, which the handler
            // turns into showLoginMessage.
            int backStackEntryCount = activity.getSupportFragmentManager().getBackStackEntryCount();
            while (backStackEntryCount-- > 1) {
                activity.getSupportFragmentManager().popBackStack();
            }

            MessageHandler handler = MainActivity.getHandler(activity);
            Utils.sendMsg(handler, msg, 18);
        }

        /**
         * Info and image callbacks are accepted and ignored by this screen.
         */
        @Override
        public final void onInfo(String info, long time) {
        }

        @Override
        public final void onImg(List<String> imageUrlList) {
        }

        @Override
        public final void onUpdate(final File apkFile, final String description) {
            // The result may arrive off the main thread, so the dialog is built inside
            // runOnUiThread, and the activity is checked again there because execExDestroy may
            // have cleared it in between. The dialog cannot be cancelled, and its size is set
            // after show() so it applies to the created window.
            Activity act = activity;
            if (act == null || apkFile == null) {
                return;
            }

            act.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (activity != null) {
                        UpdateDialog dialog = new UpdateDialog(activity);
                        dialog.setCancelable(false);
                        dialog.apkFile = apkFile;
                        dialog.description = description;
                        dialog.show();
                        dialog.getWindow().setLayout(
                                (int) activity.getResources().getDimension(R.dimen.update_dialog_w),
                                (int) activity.getResources().getDimension(R.dimen.update_dialog_h));
                    }
                }
            });
        }

        @Override
        public final void onPay(boolean succeed, String msg) {
            if (activity == null) {
                return;
            }

            // The keys come from the same string resources that handleMessage case 21 reads, so
            // the two sides must stay in step.
            Bundle data = new Bundle();
            data.putBoolean(activity.getString(R.string.pay_val), succeed);
            data.putString(activity.getString(R.string.pay_msg), msg);

            MessageHandler handler = MainActivity.getHandler(activity);
            Utils.sendMsg(handler, data, 21);
        }
    }

    /**
     * Token data delivered here is ignored.
     */
    public static final class TokenListener implements OnTokenListener {
        @Override
        public final void onToken(ArrayMap<String, String> dataMap) {

        }
    }

    /**
     * Built with the no-argument Handler constructor inside onCreate, so it binds to the main
     * thread's looper and every case below runs on the UI thread.
     */
    public static final class MessageHandler extends Handler {
        public MainActivity activity;

        public MessageHandler(MainActivity cacheActivity) {
            this.activity = cacheActivity;
        }

        @Override
        public final void handleMessage(Message msg) {
            MainActivity act = this.activity;
            if (act == null) {
                return;
            }
            switch (msg.what) {
                // Top-centred and shifted down by the CardDialog_yOffset dimension, not
                // cancellable, with its result sent to PasswordCallback bound to this handler.
                case 16: {
                    PasswordDialog dialog = new PasswordDialog(activity);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    lp.y = (int) activity.getResources().getDimension(R.dimen.CardDialog_yOffset);
                    window.setAttributes(lp);
                    dialog.setCancelable(false);
                    dialog.setOnResultListener(new PasswordCallback(this));
                    dialog.show();
                }
                break;
                case 17: {
                    LogDetailsDialog dialog = new LogDetailsDialog(activity);
                    dialog.show();
                    // The full-screen size is applied after show(), once the dialog's window
                    // exists.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                break;
                case 18: {
                    Object o = msg.obj;
                    // A message with no object shows an empty text, so the dialog still appears
                    // with only the suffix.
                    showLoginMessage(act, o == null ? "" : o.toString());
                }
                break;
                case 22: // 进入输入卡号界面
                    // This case has no braces, so dialog, window and lp are in scope for the whole
                    // switch; the other cases use braces or different names to avoid clashes.
                    CardInputDialog dialog = new CardInputDialog(activity);
                    // 获取dialog的窗口
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    lp.y = (int) activity.getResources().getDimension(R.dimen.CardDialog_yOffset);
                    // 将属性设置给窗体
                    window.setAttributes(lp);
                    dialog.setCancelable(false);
                    dialog.setOnResultListener(new CardCallback(this));
                    dialog.show();
                    break;
                case 21: { // 支付结果
                    Bundle data = msg.getData();
                    boolean isOK = data.getBoolean(activity.getString(R.string.pay_val), false);
                    // Success shows a tip and starts a login only when the user is not yet logged
                    // in. Failure shows a dialog that cannot be cancelled: retry posts code 22 to
                    // reopen card input, and cancel falls back to the same conditional login.
                    if (isOK) {
                        Context context = activity;
                        RegionUtils.showTips(context, context.getString(R.string.pay_success), Gravity.CENTER, 0, 0, (int) activity.getResources().getDimension(R.dimen.pay_tips_text_size));
                        UsrInfo usrInfo = UsrInfo.Ins();

                        if (!usrInfo.isLoginOk()) {
                            MainActivity.getExActer(activity).startLogin(activity, false);
                        }
                    } else { // 支付错误
                        String msgStr = data.getString(activity.getString(R.string.pay_msg));
                        AlertDialog dlg = new AlertDialog.Builder(activity)
                                .setMessage(String.format("%s\n%s", activity.getString(R.string.card_pay_err), msgStr))
                                .setCancelable(false)
                                .setNegativeButton(
                                        activity.getString(R.string.again_input),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Utils.sendMsg(MessageHandler.this, 22); // 进行卡号输入
                                            }
                                        })
                                .setPositiveButton(
                                        activity.getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                UsrInfo usrInfo = UsrInfo.Ins();
                                                if (!usrInfo.isLoginOk()) {
                                                    MainActivity.getExActer(MessageHandler.this.activity).startLogin(MessageHandler.this.activity, false);
                                                }
                                            }
                                        }).create();
                        dlg.show();
                    }
                }
                break;
                case 24: // 进入密码界面
                    activity.changeFragment(new PasswordFragment(), false);
                    break;
                case 25:
                    // Recorded before the switch so that ActListener inspects the new fragment,
                    // then onNetChanged runs with the current network state; when offline, it does
                    // nothing until the network returns.
                    MainKindFragment mdf = new MainKindFragment();
                    // 切换到新的fragment
                    MainActivity.setMainKindFragment(activity, mdf);
                    activity.changeFragment(mdf, false);
                    activity.onNetChanged(Utils.isNetAvailable(activity));
                    break;
                default:
                    break;
            }
        }
    }

    public static void showLoginMessage(MainActivity activity, String msg) {
        if (activity.loginMsgDialog != null) {
            // Its dismiss listener would run later and close the new one.
            activity.loginMsgDialog.setOnDismissListener(null);
            activity.loginMsgDialog.dismiss();
            activity.loginMsgDialog = null;
        }

        UsrInfo usrInfo = UsrInfo.Ins();
        String btnText = "";

        // The button text follows the first matching state: needs PS, then needs pay, then not
        // logged in. When none matches, the text stays empty.
        if (usrInfo.isNeedPS()) {
            btnText = activity.getString(R.string.change_usr);
        } else if (usrInfo.isNeedPay()) {
            btnText = activity.getString(R.string.pay_kind);
        } else if (!usrInfo.isNeedPay() && !usrInfo.isLoginOk()) {
            btnText = activity.getString(R.string.show_detail);
        }

        activity.loginMsgDialog = new LoginMsgDialog(activity);
        // The text shown always ends with "-C"; for example, "timeout" becomes "timeout-C".
        activity.loginMsgDialog.message = StringUtils.concat(msg, "-C");
        activity.loginMsgDialog.confirmText = btnText;
        activity.loginMsgDialog.cancelText = activity.getString(R.string.cancel);

        // The dialog gets this activity's handler, which is null once execExDestroy has run.
        activity.loginMsgDialog.handler = activity.mHandler;
        activity.loginMsgDialog.setOnDismissListener(new MainDismissListener(activity));
        activity.loginMsgDialog.show();
        // Sized after show() so the dimensions apply to the window that show() creates.
        activity.loginMsgDialog.getWindow().setLayout(
                (int) activity.getResources().getDimension(R.dimen.act_dialog_w),
                (int) activity.getResources().getDimension(R.dimen.act_dialog_h)
        );
    }

    public static void dismissLoginMessage(MainActivity activity) {
        // Unlike showLoginMessage, this keeps the dismiss listener, so MainDismissListener still
        // runs for this dismissal.
        if (activity.loginMsgDialog != null) {
            activity.loginMsgDialog.dismiss();
            activity.loginMsgDialog = null;
        }
    }

    /**
     * These static accessors let the static nested classes reach private fields; after a
     * non-restart destroy, getExActer and getHandler return null.
     */
    public static ExActManager getExActer(MainActivity activity) {
        return activity.exActer;
    }

    public static MessageHandler getHandler(MainActivity activity) {
        return activity.mHandler;
    }

    public static MainKindFragment getMainKindFragment(MainActivity activity) {
        return activity.mainKindFragment;
    }

    public static MainKindFragment setMainKindFragment(MainActivity activity, MainKindFragment frag) {
        // Returns the same fragment so the caller can pass it straight on.
        activity.mainKindFragment = frag;
        return frag;
    }
}

/*
 * Runs the account work on a shared pool of ten threads: a login loop, a card payment request and
 * update-package downloads, each reporting results to registered listeners. startLogin needs
 * initialized to be true; it cancels any earlier login and submits a LoginTask. That task posts
 * the first request, and after a successful 1-1-2 login it repeats 1-1-3 at the interval each
 * answer gives, starting downloads through startDownload and passing id and token headers to token
 * listeners. PayTask and DownloadUpdateTask read the same UsrInfo, HostUtil and listener lists
 * through their owner. The add and delete methods keep each count field equal to its list size,
 * and the notify loops are bounded by those counts.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.Params;
import com.rendara.data.REGCls;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.FileLog;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.rendara.utils.VAL;

import androidx.collection.ArrayMap;
import app.heart.HeartParser;
import app.heart.LoginResponseParser;
import http.HttpResult;
import log.LogCallback;
import okhttp3.ResponseBody;
import app.ui2.LogDetailsDialog;
import app.ui2.SetTextRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LoginManager {
    public static final int ZERO = 0;
    /**
     * Extra API hosts separated by semicolons; LoginTask appends each one after the hosts from
     * AppAdapter, so they are tried last.
     */
    public String apiUrl;
    /**
     * Read at the top of each login loop pass; when true the loop cancels its own task and ends.
     */
    public boolean inBackground = false;
    /**
     * startLogin throws IllegalArgumentException unless this is true.
     */
    public boolean initialized;
    public UsrInfo usrInfo;
    public HostUtil hostUtil;
    public Dev dev;
    /**
     * Notify loops walk this list only up to actListenerCount, so the list and that count must
     * change together through addActListener and delActListener.
     */
    public ArrayList<OnActListener> actListeners;
    public ArrayList<OnTokenListener> tokenListeners;
    public ArrayList<OnSpeedListener> speedListeners;
    public ExecutorService executor;
    /**
     * Non-null while a login is queued or running. cancelLoginTasks nulls this and loginFuture,
     * and startLogin checks them to decide whether a new task is needed.
     */
    public LoginTask loginTask;
    public Future<?> loginFuture;
    public PayTask payTask;
    public Future<?> payFuture;
    /**
     * One future per package name, so a package that is still being fetched is not fetched a
     * second time at once.
     */
    public ArrayMap<String, Future<DownloadUpdateTask>> downloadFutures;
    public int actListenerCount;
    public int tokenListenerCount;

    public LoginManager() {
        this.usrInfo = UsrInfo.Ins();
        this.hostUtil = HostUtil.Ins();
        this.dev = Dev.Ins();
        this.actListeners = new ArrayList<>();
        this.tokenListeners = new ArrayList<>();
        this.speedListeners = new ArrayList<>();
        // Ten threads shared by every task submitted here; a running heartbeat loop keeps one of
        // them busy for as long as it lasts.
        this.executor = Executors.newFixedThreadPool(10);
        this.downloadFutures = new ArrayMap();
    }

    /**
     * 开启登陆操作
     *
     * @return 是否已登陆且登陆任务已存在
     */
    public final boolean startLogin(Context context, boolean relogin) {
        if (!this.initialized) {
            throw new IllegalArgumentException("must first call init method");
        }
        // A logged-in user whose task or future is still held returns true and nothing new starts.
        // After a failed login, loginOk is false, so the old task is replaced even if it is still
        // held.
        if (usrInfo.isLoginOk()) {
            if (null != loginFuture || null != loginTask) {
                return true;
            }
        }
        // Clearing first sets the old task's running flag false and interrupts its future, so two
        // login loops never share the same owner state.
        cancelLoginTasks();
        loginTask = new LoginTask(this, context, relogin);
        loginFuture = submit(loginTask);
        return false;
    }

    /**
     * 停止登陆操作
     */
    public final void cancelLoginTasks() {
        // clear() makes the loop stop at its next check, and cancel(true) interrupts any sleep it
        // is in. LoginTask also calls this on itself when it finishes, so both fields are null
        // once a login ends.
        if (null != loginTask) {
            loginTask.clear();
            loginTask = null;
        }
        if (null != loginFuture) {
            loginFuture.cancel(true);
            loginFuture = null;
        }
    }

    /**
     * 开启支付请求
     *
     * @param context 上下文
     * @param cardSn  卡号
     * @param cardPwd 卡密
     */
    public final void startPay(Context context, String cardSn, String cardPwd) {
        // Any earlier pay request is interrupted and released before the new one is built, so only
        // the latest card number and password are sent.
        if (null != payFuture) {
            payFuture.cancel(true);
            payFuture = null;
        }
        if (null != payTask) {
            payTask.clear();
            payTask = null;
        }
        payTask = new PayTask(this, context, cardSn, cardPwd);
        payFuture = submit(payTask);
    }

    /**
     * 开启下载操作
     *
     * @param context 上下文
     */
    public final void startDownload(Context context, UpdateApp app) {
        String packageName = app.getPackageName();
        Future<DownloadUpdateTask> downloadUpdateTaskFuture = downloadFutures.getOrDefault(packageName, null);
        // A download of the package that is still queued or running goes on.
        boolean start = null == downloadUpdateTaskFuture || downloadUpdateTaskFuture.isDone();
        // A finished future is dropped and replaced. For example, a package whose download ended
        // earlier is fetched again, and the new task's disk check then skips the transfer if the
        // saved file is new enough.
        if (start) {
            // Cancelling a future that is already done has no effect; the old entry is removed
            // before the new future is stored under the same package name.
            if (null != downloadUpdateTaskFuture) {
                downloadUpdateTaskFuture.cancel(true);
                downloadFutures.remove(packageName);
            }
            Future future = submit(new DownloadUpdateTask(app, context, this));
            downloadFutures.put(packageName, future);
        }
    }

    /**
     * 后台线程请求任务
     */
    public static final class PayTask implements Runnable {
        public String cardSn;
        public String cardPwd;
        public Context context;
        public LoginManager owner;

        public PayTask(LoginManager owner, Context context, String cardSn, String cardPwd) {
            this.context = context;
            this.cardSn = cardSn;
            this.cardPwd = cardPwd;
            this.owner = owner;
        }

        /**
         * Drops the Context, owner and card data; run calls this in finally, so a PayTask is used
         * for one request only.
         */
        public final void clear() {
            context = null;
            owner = null;
            cardPwd = null;
            cardSn = null;
        }

        @Override
        public final void run() {
            try {
                // The request carries the user's saved id, password, SN, token and MAC together
                // with the card pair; all of them are read from the owner's UsrInfo at run time.
                final REGCls pCls = new REGCls();
                final Params pParams = new Params();
                pParams.setClient_id(owner.usrInfo.getUsrID());
                pParams.setPassword(owner.usrInfo.getUsrPS());
                pParams.setSn(owner.usrInfo.getUsrSN());
                pParams.setToken(owner.usrInfo.getUsrTOKEN());
                pParams.setCard_sn(cardSn);
                pParams.setCard_pwd(cardPwd);
                pParams.setDevice_id(owner.usrInfo.getUsrMAC());
                pParams.setHardware(Dev.Ins().getHardware());
                pParams.setVersion(Dev.Ins().getVerCode());
                final com.rendara.data.System pSystem = new com.rendara.data.System();
                pSystem.setFrom(owner.dev.getAppID());
                pSystem.setVersion("V1");
                pCls.setMethod("1-1-6");
                pCls.setSystem(pSystem);
                pCls.setParams(pParams);
                // genS returns the sign at index 0 and the time at index 1. Both must be set in
                // the system block before serialising, or the JSON goes out without them.
                final String[] payVal = CYUtil.genS("1-1-6");
                final com.rendara.data.System pSystemInner = pCls.getSystem();
                pSystemInner.setTime(payVal[1]);
                pSystemInner.setSign(payVal[0]);
                // toJson2 chooses the Gson version from the device type and, on most types, from
                // method 1-1-6.
                final String regJson = LoginManager.toJson2(owner, "1-1-6", pCls);
                MLog.d("a", String.format("PayTask method -> %s", "1-1-6"));
                final String framework = owner.hostUtil.getCurApiHost();
                // Posts the JSON to the current API host; the raw answer text is handed to
                // HttpResult, which sets its value field from it.
                final String payVal0 = OKHttpUtils.getIns().getJsonUrlStr(framework, regJson);
                MLog.d("a", String.format("PayTask valStr -> %s", payVal0));
                boolean result = false;
                String valStr = "";
                final HttpResult httpResult = new HttpResult(3);
                httpResult.setBody(payVal0);
                final String payTips = context.getString(R.string.pay_success);
                // Success only when the parsed value equals the pay_success string. Otherwise
                // listeners receive the host, the request JSON and the raw answer joined by
                // newlines, which shows exactly what was sent.
                if (!TextUtils.isEmpty(httpResult.value) && httpResult.value.equals(payTips)) {
                    result = true;
                    valStr = payTips;
                } else {
                    valStr = String.format("%s\n%s\n%s", framework, regJson, payVal0);
                }
                OnActListener actListener;
                // Listeners are called on this pool thread, not on the UI thread.
                for (int i = 0; i < owner.actListenerCount; i++) {
                    actListener = owner.actListeners.get(i);
                    if (null != actListener) {
                        actListener.onPay(result, valStr);
                    }
                }
                httpResult.value = null;
                httpResult.error = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * 升级包下载任务
     */
    public static final class DownloadUpdateTask implements Runnable {
        public LoginManager owner;
        public UpdateApp app;
        public boolean active;
        public Context context;

        public DownloadUpdateTask(UpdateApp app, Context context, LoginManager owner) {
            this.app = app;
            this.context = context;
            this.owner = owner;
            this.active = true;
        }

        public final void clear() {
            this.context = null;
            this.active = false;
            this.app = null;
            this.owner = null;
        }

        @Override
        public final void run() {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            ResponseBody resp = null;
            try {
                MLog.d("a", String.format("DownloadUpdateTask %s", app));
                String url = app.getUrl();
                // A relative url is joined to the current data host, adding a slash only when one
                // is missing. For example, "apk/a.apk" becomes host + "/apk/a.apk", and "/a.apk"
                // becomes host + "/a.apk".
                if (!url.startsWith("http")) {
                    url = String.format(url.startsWith("/") ? "%s%s" : "%s/%s", HostUtil.Ins().getCurDataHost(), url);
                }
                MLog.d("a", String.format("DownloadUpdateTask url %s", url));
                // Takes the content length of the answer; it stays 0 if no body was read before an
                // exception.
                long size = 0;
                // The name is the part from the last slash with whitespace removed, e.g. ".../x/my
                // app.apk" gives "/myapp.apk". It keeps its leading slash, so the save path has a
                // doubled separator, which java.io.File normalises.
                final String subStr = url.substring(url.lastIndexOf("/"));
                final String path = subStr.replaceAll("\\s", "");
                final String cachePath = Utils.getRootPath(context);
                final String savePathStr = new StringBuffer().append(cachePath).append(File.separator).append(path).toString();
                final File savePathFile = new File(savePathStr);
                // 下载出错时仍继续做完整性校验
                try {
                    if (savePathFile.exists()) {
                        MLog.d("a", "DownloadUpdateTask " + app);
                        final PackageInfo peekPackageInfo = Utils.getDiskApkPackageInfo(context, savePathStr);
                        MLog.d("a", String.format("DownloadUpdateTask disk version=%d server version=%d", peekPackageInfo == null ? 0 : peekPackageInfo.versionCode,
                                app.getVersion()));
                        // A saved file whose versionCode is at least the server version counts as
                        // done, e.g. disk 12 against server 12 notifies every listener and
                        // returns. A file that cannot be read as a package gives null info and,
                        // like an older version, is deleted.
                        boolean downloadOk = peekPackageInfo == null ? false : peekPackageInfo.versionCode >= app.getVersion();
                        if (downloadOk) {
                            // 已经下载完成
                            OnActListener actListener;
                            for (int i = 0; i < owner.actListenerCount; i++) {
                                actListener = owner.actListeners.get(i);
                                if (null != actListener) {
                                    actListener.onUpdate(savePathFile, app.getTips());
                                }
                            }
                            return;
                        } else {
                            // 删除无效安装包
                            savePathFile.delete();
                        }
                    }
                    // 开始下载
                    int len = 0;
                    // Reads up to 512000 bytes per call and writes only the bytes that read
                    // returned.
                    byte[] buffer = new byte[512000];
                    while (true) {
                        // A non-null body is streamed whole into the file, overwriting it, and the
                        // loop ends. A null body means no answer, so the loop only stops on a body
                        // or an interrupt.
                        resp = OKHttpUtils.getIns().getUrlBody(url);
                        if (null != resp) {
                            inputStream = resp.source().inputStream();
                            outputStream = new FileOutputStream(savePathFile);
                            size = resp.contentLength();
                            while ((len = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, len);
                            }
                            outputStream.flush();
                            break;
                        }
                        // No answer from the update host: try again later; a cancel ends the wait
                        Thread.sleep(VAL.NETWORK_RETRY_TIMEOUT);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                MLog.d("a", "DownloadUpdateTask over");
                // This is reached even when the transfer failed, because errors inside are caught
                // above. checkApkFOK on the saved path must pass before the size is compared.
                boolean downloadOk = Utils.checkApkFOK(context, savePathStr);
                if (downloadOk) {
                    File apkFile = new File(savePathStr);
                    // A chunked answer gives no length to compare
                    downloadOk = apkFile.exists() && (size < 0 || apkFile.length() == size);
                    if (downloadOk) {
                        // 下载完整，仅通知第一个监听者
                        OnActListener actListener;
                        for (int i = 0; i < owner.actListenerCount; i++) {
                            actListener = owner.actListeners.get(i);
                            if (null != actListener) {
                                actListener.onUpdate(apkFile, app.getTips());
                                return;
                            }
                        }
                    }
                }
                // A pending interrupt from cancel surfaces here as InterruptedException and goes
                // to the catch below.
                Thread.sleep(1L);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Each stream may still be null, for example when the file was already current, so
                // every close has its own try to keep the later closes and clear() running.
                try {
                    outputStream.close();
                } catch (Exception ex) {

                }
                try {
                    inputStream.close();
                } catch (Exception ex) {

                }
                try {
                    resp.close();
                } catch (Exception ex) {

                }
                clear();
            }
        }
    }

    /**
     * 异步读取日志
     */
    public static final class LogReadTask implements Runnable {
        public Context context;
        public LogCallback callback;

        public LogReadTask(Context context, LogCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public final void run() {
            // Reads the whole login log that LoginTask writes when a login fails, then posts the
            // text to the dialog on its activity's UI thread.
            FileLog fileLog = null;
            try {
                fileLog = new FileLog(context, VAL.LOGIN_LOG_NAME, VAL.READ_MODE);
                String str = fileLog.readLog();
                // The callback must be a LogDetailsDialog whose context is an Activity; otherwise
                // the cast throws and the catch below only prints it.
                LogDetailsDialog dialog = (LogDetailsDialog) callback;
                Context dialogContext = dialog.context;
                // A dialog whose context has been dropped receives nothing, and the log is still
                // released.
                if (dialogContext != null) {
                    ((Activity) dialogContext).runOnUiThread(new SetTextRunnable(dialog, str));
                }
                Thread.sleep(1L);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != fileLog) {
                    try {
                        fileLog.release();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * 用于处理登陆事务，同时启动心跳操作
     */
    public static final class LoginTask implements Runnable {
        public LoginManager owner;
        /**
         * Set false by clear(); the loop checks it at the top of each pass, so clearing stops the
         * task at the next request rather than mid-request.
         */
        public boolean running;
        public boolean reLogin;
        public Context context;

        public LoginTask(LoginManager owner, Context context, boolean reLogin) {
            this.owner = owner;
            this.running = true;
            this.reLogin = reLogin;
            this.context = context;
        }

        public final void clear() {
            this.context = null;
            this.owner = null;
            this.running = false;
        }

        @Override
        public final void run() {
            // Counts loop passes for the debug log only.
            int retryCountHeadet = 0;
            try {
                Dev.Ins().checkHardware(context);
                final List<String> hostList = AppAdapter.getInstance(context).getHost();
                final HostUtil hostUtil = HostUtil.Ins();
                final int hostListNum = hostList.size();
                // Hosts from AppAdapter take indexes 0 to n-1, and apiUrl hosts are appended after
                // them; e.g. apiUrl "a;b" adds two more hosts at the end.
                for (int i = 0; i < hostListNum; i++) {
                    hostUtil.addApiHost(i, hostList.get(i));
                }
                if (!TextUtils.isEmpty(getApiUrl(owner))) {
                    final String[] hostArr = getApiUrl(owner).split(";");
                    for (String host : hostArr) {
                        hostUtil.addApiHost(host);
                    }
                }
                // A fresh login resets UsrInfo and reloads saved credentials; a relogin keeps what
                // is already in memory.
                if (!reLogin) {
                    // 重置所有状态，用于重新登陆操作
                    getUsrInfo(owner).reset();
                    getUsrInfo(owner).readUserInfo(context);
                }
                // params, system and regCls are built once and reused, and the loop rewrites only
                // the fields that change between passes.
                final Params params = new Params();
                params.setDevice_id(getUsrInfo(owner).getUsrMAC());
                params.setSn(getUsrInfo(owner).getUsrSN());
                params.setClient_id(getUsrInfo(owner).getUsrID());
                params.setPassword(getUsrInfo(owner).getUsrPS());
                params.setVersion(Dev.Ins().getVerCode());
                params.setHardware(Dev.Ins().getHardware());
                final com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(getDev(owner).getAppID());
                system.setVersion("V1");
                final REGCls regCls = new REGCls();
                regCls.setSystem(system);
                regCls.setParams(params);
                int type = getDev(owner).getDevType();
                String method;
                // Device type 17177171 never contacts the server: the package name fills SN,
                // token, password and id, listeners hear success with no message, and the task
                // cancels itself.
                if (type == 17177171) {
                    final String ble_id = context.getPackageName();
                    getUsrInfo(owner).setLoginOk(true);
                    getUsrInfo(owner).setUsrSN(ble_id);
                    getUsrInfo(owner).setUsrTOKEN(ble_id);
                    getUsrInfo(owner).setUsrPS(ble_id);
                    getUsrInfo(owner).setUsrID(ble_id);
                    OnActListener actListener;
                    for (int i = 0; i < getActCount(owner); i++) {
                        actListener = getActListeners(owner).get(i);
                        if (null != actListener) {
                            actListener.onAct(getUsrInfo(owner).isLoginOk(), null);
                        }
                    }
                    cancelLogin(owner);
                    return;
                } else if (type == 17177173) {
                    method = "1-1-9";
                } else {
                    method = "1-1-2";
                }
                final String initMethod = method;
                final ArrayMap<String, String> headers = new ArrayMap<>();
                final HeartParser heartParser = new HeartParser(context);
                // Counts empty answers in a row; it is reset after a host switch, a method change
                // or a handled heartbeat.
                int emptyCount = 0;
                while (true) {
                    if (!running) break;
                    if (isInBackground(owner)) {
                        MLog.e("a", "app switch background, stop thread");
                        cancelLogin(owner);
                        break;
                    }
                    retryCountHeadet++;
                    MLog.d("a", String.format("retryCountHeadet=%d", retryCountHeadet));
                    // 每次循环都做一次数据校准
                    final String[] tempS = CYUtil.genS(method);
                    // 动态更新参数
                    params.setClient_id(getUsrInfo(owner).getUsrID());
                    params.setPassword(getUsrInfo(owner).getUsrPS());
                    system.setTime(tempS[1]);
                    system.setSign(tempS[0]);
                    system.setNonce(Utils.genNonceStr());
                    params.setToken(getUsrInfo(owner).getUsrTOKEN());
                    regCls.setMethod(method);
                    // 将类转换为json字符串
                    final String jsonStr = toJson2(owner, method, regCls);
                    // Each pass reads the current host again, so a switchNextApiHost call takes
                    // effect on the next request.
                    final String valStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), jsonStr);
                    // Holds the full request and answer, which are written to the login log when
                    // the user is not logged in afterwards.
                    final String validInfo = String.format("host=%s\nmethod=%s\njsonStr=%s\nvalStr=%s", HostUtil.Ins().getCurApiHost(), method, jsonStr, valStr);
                    MLog.d("a", String.format("host=%s\nmethod=%s\nvalStr=%s", HostUtil.Ins().getCurApiHost(), method, valStr));
                    // After NETWORK_RETRY_TOTAL empty answers in a row, 1-1-2 and 1-1-9 move to
                    // the next host, while 1-1-3 marks the user logged out and returns to
                    // initMethod. For example, with a total of 3, the third empty heartbeat
                    // restarts login.
                    if (TextUtils.isEmpty(valStr)) {
                        emptyCount++;
                        if (emptyCount == VAL.NETWORK_RETRY_TOTAL) {
                            // 尝试切换服务器，或者重新注册
                            if (method.equals("1-1-2") || method.equals("1-1-9")) {
                                getHostUtil(owner).switchNextApiHost();
                            } else if (method.equals("1-1-3")) {
                                getUsrInfo(owner).setLoginOk(false);
                                method = initMethod;
                            }
                            emptyCount = 0;
                        }
                        MLog.e("a", "server data empty, sleep");
                        Thread.sleep(VAL.NETWORK_RETRY_TIMEOUT);
                        continue;
                    }
                    // Maps the current method to a branch: 0 parses a login answer, 1 a repeating
                    // heartbeat, and 2 a single 1-1-9 answer.
                    int methodCode = -1;
                    switch (method) {
                        case "1-1-2":
                            methodCode = 0;
                            break;
                        case "1-1-3":
                            methodCode = 1;
                            break;
                        case "1-1-9":
                            methodCode = 2;
                            break;
                    }
                    boolean isLoginResp = methodCode == 0;
                    if (isLoginResp) {
                        // 0注册
                        final LoginResponseParser parser = new LoginResponseParser(context);
                        parser.parseResponse(valStr);
                        boolean switchHost = false;
                        // Each listener hears the outcome. An empty parser message that is not the
                        // err_503 text, while a later host remains, breaks out before that
                        // listener is told, so the next host is tried; e.g. host index 0 of 3
                        // gives 0+1<3 and switches.
                        for (int i = 0; i < getActCount(owner); i++) {
                            OnActListener actListener = getActListeners(owner).get(i);
                            String tips = parser.getMessage();
                            // 解析出错
                            if (TextUtils.isEmpty(tips)) {
                                if (valStr.contains(context.getResources().getString(R.string.err_503))) {
                                    tips = "503";
                                } else {
                                    if (hostUtil.getCurApiHostIndex() + 1 < hostUtil.getApiHostNum()) {
                                        switchHost = true;
                                        break;
                                    }
                                }
                            }
                            // When a relogin has failed, the saved credentials are reloaded, so
                            // the message and the next attempt use the stored user rather than the
                            // rejected one.
                            if (reLogin && !getUsrInfo(owner).isLoginOk()) {
                                // 重置所有状态，用于重新登陆操作
                                getUsrInfo(owner).reset();
                                getUsrInfo(owner).readUserInfo(context);
                            }
                            getUsrInfo(owner).setMsgStr(tips);
                            // no_act_tips formats the id, SN, parser code, message, MAC and
                            // hardware into one text for the listener.
                            actListener.onAct(getUsrInfo(owner).isLoginOk(), context.getString(R.string.no_act_tips,
                                    getUsrInfo(owner).getUsrID(),
                                    getUsrInfo(owner).getUsrSN(),
                                    parser.getCode(), tips,
                                    getUsrInfo(owner).getUsrMAC(),
                                    Dev.Ins().getHardware()));
                        }
                        // Each update is started once, not once per listener
                        final List<UpdateApp> updateApps = parser.getUpdates();
                        // A host switch skips downloads, and a null update list counts as none.
                        int updateSize = switchHost || null == updateApps ? 0 : updateApps.size();
                        for (int idx = 0; idx < updateSize; idx++) {
                            owner.startDownload(context, updateApps.get(idx));
                        }
                        parser.reset();
                        if (switchHost) {
                            MLog.d("a", "switch host ,login again");
                            hostUtil.switchNextApiHost();
                            emptyCount = 0;
                            continue;
                        }
                        // A failed login appends validInfo to the login log, which LogReadTask
                        // later shows.
                        if (!getUsrInfo(owner).isLoginOk()) {
                            FileLog fileLog = new FileLog(context, VAL.LOGIN_LOG_NAME, VAL.WRITE_MODE);
                            fileLog.writeLog(validInfo);
                            fileLog.release();
                        }
                        // Only a successful login whose initial method was 1-1-2 saves the
                        // credentials and moves on to the 1-1-3 loop. Any other outcome cancels
                        // the task and leaves the loop.
                        if (initMethod.equals("1-1-2")) {
                            if (getUsrInfo(owner).isLoginOk()) {
                                getUsrInfo(owner).writeUserInfo(context);
                                method = "1-1-3";
                                emptyCount = 0;
                                continue;
                            }
                        }
                        cancelLogin(owner);
                        break;
                    }
                    boolean isHeartResp = methodCode == 1;
                    if (isHeartResp) {
                        // 心跳
                        heartParser.parse(valStr);
                        // Image and notice changes, downloads and token headers go out only while
                        // UsrInfo reports the user as logged in after parsing.
                        if (getUsrInfo(owner).isLoginOk()) {
                            // headers is reused across passes, so each put replaces the previous
                            // id and token instead of adding entries.
                            headers.put(VAL.HEADER_KEYS[0], getUsrInfo(owner).getUsrID());
                            headers.put(VAL.HEADER_KEYS[1], getUsrInfo(owner).getUsrTOKEN());
                            OnActListener actListener;
                            // 通知心跳数据
                            for (int i = 0; i < getActCount(owner); i++) {
                                actListener = getActListeners(owner).get(i);
                                if (null != actListener) {
                                    if (heartParser.isImgUpdated()) {
                                        // 图片有更改
                                        MLog.d("a", "img have update");
                                        actListener.onImg(heartParser.getUrls());
                                    }
                                    if (heartParser.isNoticeUpdated()) {
                                        // 公告有更改
                                        MLog.d("a", "notice have update");
                                        actListener.onInfo(heartParser.getNotice(), heartParser.getNoticeTime());
                                    }
                                }
                            }
                            // Every listener has had the changes; each update is started once
                            heartParser.clearImgUpdated();
                            heartParser.clearNoticeUpdated();
                            final List<UpdateApp> updates = heartParser.getUpdates();
                            final int upcount = updates.size();
                            for (int idx = 0; idx < upcount; idx++) {
                                owner.startDownload(context, updates.get(idx));
                            }
                            // 通知tokens
                            for (int i = 0; i < getTokenCount(owner); i++) {
                                OnTokenListener onTokenListener = getTokenListeners(owner).get(i);
                                if (null != onTokenListener) {
                                    onTokenListener.onToken(headers);
                                }
                            }
                        }
                        // A restart flag sends the next pass straight back to 1-1-2 with no sleep;
                        // the restart check runs whether or not the user is logged in.
                        if (heartParser.isRestart()) {
                            method = "1-1-2";
                            emptyCount = 0;
                            continue;
                        }
                        // Otherwise the next heartbeat waits for the duration this answer gave,
                        // and a cancel interrupts that wait.
                        Thread.sleep(heartParser.getDuration());
                        emptyCount = 0;
                        continue;
                    }
                    // A 1-1-9 answer is handled once: a fresh HeartParser reads it, each listener
                    // gets the outcome along with any image and notice changes, the updates start,
                    // and the task ends.
                    boolean isHeartDownUpdate = methodCode == 2;
                    if (isHeartDownUpdate) {
                        final HeartParser heartParserV2 = new HeartParser(context);
                        heartParserV2.parse(valStr);
                        OnActListener actListener;
                        List<UpdateApp> updates;
                        int upcount;
                        for (int i = 0; i < getActCount(owner); i++) {
                            actListener = getActListeners(owner).get(i);
                            String notice = heartParserV2.getNotice();
                            if (TextUtils.isEmpty(notice) && valStr.contains(context.getResources().getString(R.string.err_503))) {
                                notice = "503";
                            }
                            // Reuses no_act_tips with an empty id, the MAC in the SN slot and the
                            // duration in the code slot.
                            actListener.onAct(getUsrInfo(owner).isLoginOk(), context.getString(R.string.no_act_tips,
                                    "", getUsrInfo(owner).getUsrMAC(),
                                    heartParserV2.getDuration(), notice,
                                    getUsrInfo(owner).getUsrMAC(),
                                    Dev.Ins().getHardware()));
                            // While logged out, the request and answer are appended to the login
                            // log once per listener.
                            if (!getUsrInfo(owner).isLoginOk()) {
                                FileLog fileLog = new FileLog(context, VAL.LOGIN_LOG_NAME, VAL.WRITE_MODE);
                                fileLog.writeLog(validInfo);
                                fileLog.release();
                            }
                            if (heartParserV2.isImgUpdated()) {
                                // 图片有更改
                                MLog.d("a", "img have update");
                                actListener.onImg(heartParserV2.getUrls());
                            }
                            if (heartParserV2.isNoticeUpdated()) {
                                // 公告有更改
                                MLog.d("a", "notice have update");
                                actListener.onInfo(heartParserV2.getNotice(), heartParserV2.getNoticeTime());
                            }
                        }
                        // Every listener has had the changes; each update is started once
                        heartParserV2.clearImgUpdated();
                        heartParserV2.clearNoticeUpdated();
                        updates = heartParserV2.getUpdates();
                        upcount = updates.size();
                        for (int idx = 0; idx < upcount; idx++) {
                            owner.startDownload(context, updates.get(idx));
                        }
                        cancelLogin(owner);
                        break;
                    }
                }
            } catch (Exception ex) {
                // Any exception, including an interrupt from cancel, ends the loop; finally
                // releases the task's references.
                ex.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * These static accessors let the nested tasks read owner state; each returns the field
     * directly.
     */
    public static int getActCount(LoginManager loginManager) {
        return loginManager.actListenerCount;
    }

    public static List<OnActListener> getActListeners(LoginManager loginManager) {
        return loginManager.actListeners;
    }

    /**
     * LoginTask calls this on itself, which clears that same task and interrupts its own future
     * before it breaks out.
     */
    public static void cancelLogin(LoginManager loginManager) {
        loginManager.cancelLoginTasks();
    }

    public static boolean isInBackground(LoginManager loginManager) {
        return loginManager.inBackground;
    }

    public static HostUtil getHostUtil(LoginManager loginManager) {
        return loginManager.hostUtil;
    }

    public static Dev getDev(LoginManager loginManager) {
        return loginManager.dev;
    }

    public static String getApiUrl(LoginManager loginManager) {
        return loginManager.apiUrl;
    }

    public static UsrInfo getUsrInfo(LoginManager loginManager) {
        return loginManager.usrInfo;
    }

    public static int getTokenCount(LoginManager loginManager) {
        return loginManager.tokenListenerCount;
    }

    public static List<OnTokenListener> getTokenListeners(LoginManager loginManager) {
        return loginManager.tokenListeners;
    }

    /**
     * Every task goes through the one pool, and the returned future is what the cancel paths hold.
     */
    public final Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }

    public static String toJson2(LoginManager loginManager, String method, REGCls regCls) {
        int type = Dev.Ins().getDevType();
        GsonBuilder gsonBuilder;
        // Types 17177172 and 17177173 always use 2.0, whatever the method.
        if (type == 17177172 || type == 17177173) {
            gsonBuilder = new GsonBuilder().setVersion(2.0d);
        } else {
            switch (method) {
                case "1-1-2":
                    // Uses 1.2 when both id and password are set, else 1.1; e.g. a first login
                    // with no saved id serialises at 1.1.
                    if (!TextUtils.isEmpty(loginManager.usrInfo.getUsrID()) && !TextUtils.isEmpty(loginManager.usrInfo.getUsrPS())) {
                        gsonBuilder = new GsonBuilder().setVersion(1.2d);
                    } else {
                        gsonBuilder = new GsonBuilder().setVersion(1.1d);
                    }
                    break;
                case "1-1-3":
                    gsonBuilder = new GsonBuilder().setVersion(1.3d);
                    break;
                case "1-1-6":
                    gsonBuilder = new GsonBuilder().setVersion(1.4d);
                    break;
                case "1-1-13":
                    gsonBuilder = new GsonBuilder().setVersion(1.5d);
                    break;
                // Any other method falls back to 1.3 on these device types.
                default:
                    gsonBuilder = new GsonBuilder().setVersion(1.3d);
                    break;
            }
        }
        return gsonBuilder.create().toJson(regCls);
    }

    public void addSpeedListener(OnSpeedListener listener) {
        // Duplicates and null are ignored; unlike the other two lists, this one has no count
        // field.
        if (null == listener || null == speedListeners) {
            return;
        }
        int index = speedListeners.indexOf(listener);
        if (index < 0) {
            speedListeners.add(listener);
        }
    }

    public void delSpeedListener(OnSpeedListener listener) {
        if (null == listener || null == speedListeners) {
            return;
        }
        int index = speedListeners.indexOf(listener);
        if (index < 0) {
            return;
        }
        speedListeners.remove(listener);
    }

    /**
     * Adds only listeners not already in the list and raises actListenerCount with it, so loops
     * bounded by the count stay inside the list.
     */
    public void addActListener(OnActListener listener) {
        if (null == listener || null == actListeners) {
            return;
        }
        int index = actListeners.indexOf(listener);
        if (index < 0) {
            actListeners.add(listener);
            actListenerCount++;
        }
    }

    /**
     * Removes by object and then lowers the count, keeping the two equal; an unknown listener
     * changes nothing.
     */
    public void delActListener(OnActListener listener) {
        if (null == listener || null == actListeners) {
            return;
        }
        int index = actListeners.indexOf(listener);
        if (index < 0) {
            return;
        }
        actListeners.remove(listener);
        actListenerCount--;
    }

    public void addTokenListener(OnTokenListener listener) {
        // A new token listener hears the current id and token at once, before it is added, when
        // both are non-empty, so it need not wait for the next heartbeat. A listener already in
        // the list gets no call.
        if (null != listener && null != tokenListeners) {
            int index = tokenListeners.indexOf(listener);
            if (index < 0) {
                // 已有登陆信息时立即回调token
                final String usrID = usrInfo.getUsrID();
                final String usrTOKEN = usrInfo.getUsrTOKEN();
                if (!TextUtils.isEmpty(usrID) && !TextUtils.isEmpty(usrTOKEN)) {
                    final ArrayMap<String, String> headers = new ArrayMap<>();
                    headers.put(VAL.HEADER_KEYS[0], usrInfo.getUsrID());
                    headers.put(VAL.HEADER_KEYS[1], usrInfo.getUsrTOKEN());
                    listener.onToken(headers);
                }
                tokenListeners.add(listener);
                tokenListenerCount++;
            }
        }
    }

    /**
     * Like delActListener, this lowers the count only when the listener was found and removed.
     */
    public void delTokenListener(OnTokenListener listener) {
        if (null == listener || null == tokenListeners) {
            return;
        }
        int index = tokenListeners.indexOf(listener);
        if (index < 0) {
            return;
        }
        tokenListeners.remove(listener);
        tokenListenerCount--;
    }
}

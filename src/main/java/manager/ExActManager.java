package manager;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.rendara.data.Dev;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.VAL;
import com.zalvetor.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import app.login.LoginManager;
import app.parse.KindParser;
import app.ui.MainKindFragment;

/**
 * The app's one login manager, with the work that follows a login: the catalogue's categories
 * (ActTask) and the ads (ShowAdTask).
 */
public final class ExActManager extends LoginManager {
    private static ExActManager instance;
    public ArrayList hostList = new ArrayList();
    public ArrayList imgList = new ArrayList();
    public ArrayList infoList = new ArrayList();
    public ShowAdTask showAdTask;
    public Future<?> showAdFuture;

    public static ExActManager getInstance() {
        if (instance == null) {
            synchronized (ExActManager.class) {
                if (instance == null) {
                    instance = new ExActManager();
                }
            }
        }
        return instance;
    }

    public static LoginManager getLoginManager() {
        return getInstance();
    }

    /**
     * Cancels the login (with its heartbeat) and the payment.
     */
    public final void stopWork() {
        cancelLoginTasks();
        if (null != payFuture) {
            payFuture.cancel(true);
            payFuture = null;
        }
        if (null != payTask) {
            payTask.clear();
            payTask = null;
        }
    }

    /**
     * After a login: the catalogue's categories from the vod URL, with the token headers, stored
     * by KindParser; then each act listener's onGetDataOver.
     */
    public static final class ActTask implements Runnable {
        public ExActManager owner;
        public MainActivity activity;

        public ActTask(ExActManager owner, MainActivity activity) {
            this.owner = owner;
            this.activity = activity;
        }

        public final void clear() {
            owner = null;
            activity = null;
        }

        @Override
        public final void run() {
            try {
                ArrayMap<String, String> headers = new ArrayMap<>();
                headers.put(VAL.HEADER_KEYS[0], owner.usrInfo.getUsrID());
                headers.put(VAL.HEADER_KEYS[1], owner.usrInfo.getUsrTOKEN());
                headers.put(VAL.HEADER_KEYS[2], Dev.Ins().getAppKey());
                String url = HostUtil.Ins().getVodUrl();
                String json = OKHttpUtils.getIns().getUrlStr(url, headers);
                MLog.d("a", String.format("ActTask url=%s valStr=%s", url, json));
                new KindParser().parseKinds(activity, json);
                for (int i = 0; i < getActCount(owner); i++) {
                    OnActListener actListener = getActListeners(owner).get(i);
                    if (null != actListener) {
                        actListener.onGetDataOver();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Hands the ad images that the heartbeat stored to the main screen's callback.
     */
    public static final class ShowAdTask implements Runnable {
        public ExActManager owner;
        public Context context;
        public MainKindFragment.AdCallback adCallback;

        public ShowAdTask(ExActManager owner, Context context,
                MainKindFragment.AdCallback adCallback) {
            this.owner = owner;
            this.context = context;
            this.adCallback = adCallback;
        }

        public final void cancel() {
            owner = null;
            context = null;
            adCallback = null;
        }

        @Override
        public final void run() {
            ExActManager owner = this.owner;
            Context context = this.context;
            MainKindFragment.AdCallback adCallback = this.adCallback;
            if (owner == null || context == null || adCallback == null) {
                return;
            }
            List<String> urls = AppAdapter.getInstance(context).getImgUrls();
            owner.imgList.clear();
            if (urls != null) {
                owner.imgList.addAll(urls);
            }
            adCallback.onAds(urls);
        }
    }
}

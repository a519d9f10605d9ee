package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hdvod.cr.R;

import java.util.List;

import app.base.BaseFragment;

/**
 * The main screen. adInfo counts the ad images known, adSlot the slots they fill; while either is
 * 0 a successful login has ShowAdTask hand the stored images to adCallback.
 */
public final class MainKindFragment extends BaseFragment {
    public AdCount adInfo = new AdCount();
    public AdCount adSlot = new AdCount();
    public AdCallback adCallback = new AdCallback(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.main_kind_fragment, container, false);
    }

    public static final class AdCount {
        public int count;
    }

    public static final class AdCallback {
        public MainKindFragment fragment;

        public AdCallback(MainKindFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Each image fills one slot; none (null) leaves both counts at 0.
         */
        public final void onAds(List<String> imgUrls) {
            int count = imgUrls == null ? 0 : imgUrls.size();
            fragment.adInfo.count = count;
            fragment.adSlot.count = count;
        }
    }
}

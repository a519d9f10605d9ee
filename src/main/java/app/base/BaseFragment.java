/*
 * Routes the framework's three-argument onCreateView to a two-argument one that subclasses
 * override, and gives them the application context.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment whose view comes from the two-argument onCreateView that each screen overrides.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved state is dropped here, so a subclass that needs it must override the
        // three-argument method instead.
        return onCreateView(inflater, container);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Null means the fragment has no view.
        return null;
    }

    public Context getAppContext() {
        // requireContext throws IllegalStateException when the fragment is not attached, so call
        // this only while it is.
        return requireContext().getApplicationContext();
    }
}

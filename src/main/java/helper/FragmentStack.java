package helper;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The fragments BaseActivity has shown, oldest first: the top one is fragments.get(count - 1).
 */
public class FragmentStack {
    public static FragmentStack instance;
    public int count;
    public ArrayList<Fragment> fragments = new ArrayList<>();

    public static FragmentStack getInstance() {
        if (instance == null) {
            instance = new FragmentStack();
        }
        return instance;
    }
}

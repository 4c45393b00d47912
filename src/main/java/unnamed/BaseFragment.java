package unnamed;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Called on back; subclasses return false when they handled it themselves.
     */
    public boolean onBackPressed() {
        return true;
    }

}

package unnamed;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Subclasses override this to prevent ads while they are shown.
     */
    public boolean isAdAllowed() {
        return true;
    }

}

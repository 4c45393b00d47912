/*
 * Stand-in for the Android support library's FragmentManager. Owned by a FragmentActivity, it
 * adds fragments (attach, create, view, resume when the activity is resumed) and passes the
 * activity's lifecycle on to them.
 */
package android.support.v4.app;

import android.content.Intent;

import java.util.ArrayList;

public class FragmentManager {

    private final FragmentActivity activity;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private boolean resumed;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : fragments) {
            // A null tag throws here, where the support manager returns null.
            if (tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    /** The fragment added last to the container with this id. */
    public Fragment findFragmentById(int id) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).containerId == id) {
                return fragments.get(i);
            }
        }
        return null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void add(Fragment fragment, int containerId, String tag) {
        fragment.host = activity;
        fragment.manager = this;
        fragment.containerId = containerId;
        fragment.tag = tag;
        fragments.add(fragment);
        fragment.onAttach(activity);
        fragment.onCreate(null);
        // Every step runs at once inside commit, while the support manager runs it later.
        fragment.createView();
        if (resumed && fragments.contains(fragment)) {
            resume(fragment);
        }
    }

    /** Pauses (if resumed), destroys and detaches the fragment. */
    void remove(Fragment fragment) {
        if (!fragments.remove(fragment)) {
            return;
        }
        if (fragment.resumed) {
            fragment.resumed = false;
            fragment.onPause();
        }
        fragment.destroyView();
        fragment.onDestroy();
        fragment.onDetach();
        fragment.host = null;
        fragment.manager = null;
    }

    private void resume(Fragment fragment) {
        fragment.resumed = true;
        fragment.onResume();
    }

    void dispatchResume() {
        resumed = true;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (!fragment.resumed) {
                resume(fragment);
            }
        }
    }

    void dispatchPause() {
        resumed = false;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (fragment.resumed) {
                fragment.resumed = false;
                fragment.onPause();
            }
        }
    }

    void dispatchDestroy() {
        for (Fragment fragment : new ArrayList<>(fragments)) {
            remove(fragment);
        }
    }

    void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Every fragment gets every result, while the support library sends one only to the
        // fragment that started that request.
        for (Fragment fragment : new ArrayList<>(fragments)) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

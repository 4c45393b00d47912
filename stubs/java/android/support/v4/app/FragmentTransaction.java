/*
 * Stand-in for the Android support library's FragmentTransaction: commit adds the fragments at
 * once, in order.
 */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {

    private final FragmentManager manager;
    private final ArrayList<Object[]> adds = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        adds.add(new Object[] {containerViewId, fragment, tag});
        return this;
    }

    /** Returns -1: nothing goes on a back stack. */
    public int commit() {
        // Applied at once; the library's commit is applied later.
        for (Object[] add : adds) {
            manager.add((Fragment) add[1], (Integer) add[0], (String) add[2]);
        }
        adds.clear();
        return -1;
    }
}

/*
 * Stand-in for the Android support library's FragmentTransaction: a(container, fragment, tag) add,
 * b() commit. Commit adds the fragments at once, in order.
 */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {

    private final k manager;
    private final ArrayList<Object[]> adds = new ArrayList<>();

    FragmentTransaction(k manager) {
        this.manager = manager;
    }

    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        adds.add(new Object[] {containerViewId, fragment, tag});
        return this;
    }

    /** Returns -1: nothing goes on a back stack. */
    public int b() {
        for (Object[] add : adds) {
            manager.add((Fragment) add[1], (Integer) add[0], (String) add[2]);
        }
        adds.clear();
        return -1;
    }
}

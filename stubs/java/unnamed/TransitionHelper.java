/* Stand-in for the Android support library's transition TransitionManager (support-transition): hands on to android.transition.TransitionManager. */
package unnamed;

import android.transition.TransitionManager;
import android.view.ViewGroup;

public class TransitionHelper {

    public static void beginDelayedTransition(ViewGroup sceneRoot, AutoTransition transition) {
        TransitionManager.beginDelayedTransition(sceneRoot, transition);
    }
}

/* Stand-in for the Android support library's transition AutoTransition (support-transition): hands on to android.transition.AutoTransition. */
package unnamed;

import android.animation.TimeInterpolator;

public class AutoTransition extends android.transition.AutoTransition {

    /** setDuration */
    public AutoTransition a(long duration) {
        setDuration(duration);
        return this;
    }

    /** setInterpolator */
    public AutoTransition a(TimeInterpolator interpolator) {
        setInterpolator(interpolator);
        return this;
    }
}

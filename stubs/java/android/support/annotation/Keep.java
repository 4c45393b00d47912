/* Stand-in for the Android support library's @Keep annotation (support-annotations): marks code to keep. */
package android.support.annotation;

public @interface Keep {
}

/* Stand-in for the Android support library's AppCompatActivity (appcompat-v7): a FragmentActivity. */
package android.support.v7.app;

public class AppCompatActivity extends c {
}

/* Stand-in for the Android support library's AppCompatActivity under its obfuscated name "c" (appcompat-v7). */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class c extends FragmentActivity {
}

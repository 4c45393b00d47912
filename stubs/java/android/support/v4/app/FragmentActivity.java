/*
 * Stand-in for the Android support library's FragmentActivity: an Activity whose
 * getSupportFragmentManager() holds its fragments and passes on resume, pause, destroy and
 * activity results to them.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class FragmentActivity extends Activity {

    private final FragmentManager fragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.dispatchPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatchDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sent to every fragment; the library sends it to the requester only.
        fragments.dispatchActivityResult(requestCode, resultCode, data);
    }
}

/* Stand-in for the Custom Tabs library's CustomTabsCallback: events of a session; the app overrides what it needs. */
package unnamed;

import android.os.Bundle;

public class CustomTabsCallback {
    public void onNavigationEvent(int navigationEvent, Bundle extras) {
    }

    public void a(String callbackName, Bundle args) {
    }

    public void onMessageChannelReady(Bundle extras) {
    }

    public void b(String message, Bundle extras) {
    }
}

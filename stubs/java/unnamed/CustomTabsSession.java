/* Stand-in for the Custom Tabs library's CustomTabsSession: the service, the session's callback and the service's name. */
package unnamed;

import android.content.ComponentName;

public class CustomTabsSession {
    private final ICustomTabsService service;
    private final ICustomTabsCallback callback;
    private final ComponentName componentName;

    CustomTabsSession(ICustomTabsService service, ICustomTabsCallback callback, ComponentName componentName) {
        this.service = service;
        this.callback = callback;
        this.componentName = componentName;
    }
}

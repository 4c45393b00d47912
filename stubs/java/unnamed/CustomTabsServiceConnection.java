/* Stand-in for the Custom Tabs library's CustomTabsServiceConnection: turns the bound service into a CustomTabsClient. */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class CustomTabsServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A binder from another process gives null here, unlike the library.
        onCustomTabsServiceConnected(name, new CustomTabsClient(
                (ICustomTabsService) service.queryLocalInterface(ICustomTabsService.DESCRIPTOR), name));
    }

    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);
}

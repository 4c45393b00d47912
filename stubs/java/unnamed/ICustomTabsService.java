/* Stand-in for the Custom Tabs library's ICustomTabsService (the AIDL interface a browser's Custom Tabs service implements). */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface {
    /** Interface token under which a service binder attaches its implementation. */
    String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    boolean warmup(long flags) throws RemoteException;

    boolean newSession(ICustomTabsCallback callback) throws RemoteException;
}

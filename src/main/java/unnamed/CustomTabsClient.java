/*
 * Wraps a bound Custom Tabs service. A static helper binds to a browser's service, and an instance
 * built from that binding's service interface and component name offers warmup and session
 * creation. newSession wraps the caller's CustomTabsCallback in a binder stub that re-posts every
 * service callback onto the main thread. It then asks the service to register that stub and
 * returns a CustomTabsSession sharing the same service, stub and component. Remote failures become
 * false or null rather than exceptions.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

public class CustomTabsClient {
    private final ComponentName componentName;
    private final ICustomTabsService service;

    /**
     * Package-private, so only code in this package creates instances, once a service connection
     * has supplied the interface.
     */
    CustomTabsClient(ICustomTabsService service, ComponentName name) {
        this.service = service;
        this.componentName = name;
    }

    public static boolean bindCustomTabsService(Context context, String packageName,
                                                CustomTabsServiceConnection connection) {
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        // With an empty or null package name the intent stays implicit and matches any app that
        // handles the Custom Tabs action.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        // BIND_AUTO_CREATE starts the service if needed, and BIND_WAIVE_PRIORITY keeps the binding
        // from raising the browser process's priority. The result only says whether binding
        // started; the connection receives the service later.
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    public boolean warmup(long flags) {
        try {
            // A RemoteException, for example from a browser process that has died, is reported as
            // false.
            return service.warmup(flags);
        } catch (RemoteException e) {
            return false;
        }
    }

    public CustomTabsSession newSession(final CustomTabsCallback callback) {
        // forwards service callbacks to the given callback on the main thread
        ICustomTabsCallback.Stub wrapper = new ICustomTabsCallback.Stub() {
            // Created on the calling thread but bound to the main looper, so callbacks arriving on
            // binder threads run on the UI thread.
            private Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onNavigationEvent(final int navigationEvent, final Bundle extras) {
                // With a null callback every event is dropped, yet the session is still
                // registered.
                if (callback == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNavigationEvent(navigationEvent, extras);
                    }
                });
            }

            @Override
            public void extraCallback(final String callbackName, final Bundle extras) {
                if (callback == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.extraCallback(callbackName, extras);
                    }
                });
            }

            @Override
            public void onMessageChannelReady(final Bundle extras) {
                if (callback == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMessageChannelReady(extras);
                    }
                });
            }

            @Override
            public void onPostMessage(final String message, final Bundle extras) {
                if (callback == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostMessage(message, extras);
                    }
                });
            }
        };
        boolean success = false;
        try {
            success = service.newSession(wrapper);
        } catch (RemoteException e) {
            return null;
        }
        // A false answer from the service yields null, just as a RemoteException does, so callers
        // must check the result before using the session.
        if (!success) return null;
        return new CustomTabsSession(service, wrapper, componentName);
    }
}

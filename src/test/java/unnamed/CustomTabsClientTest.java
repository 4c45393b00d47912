/*
 * Checks the Custom Tabs client against a fake browser service that runs in the same process and
 * is registered with Robolectric's shadow application for the service action and the browser
 * package. Binding hands the client to the connection once the main looper is idled. warmup and
 * newSession then go straight to the fake binder, which records its arguments and can refuse
 * sessions or throw DeadObjectException. Callbacks that the fake fires from another thread must
 * reach the main thread in order. A refused bind or a dead service must come back as false or
 * null, not as an exception.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsClientTest {
    /**
     * The shadow registration uses this same action with the browser package, so a bind for that
     * package reaches the fake.
     */
    private static final String ACTION = "android.support.customtabs.action.CustomTabsService";
    private static final ComponentName BROWSER = new ComponentName("com.browser", "com.browser.TabsService");

    /** The browser's side: a Custom Tabs service binder. */
    private static class FakeService extends Binder implements ICustomTabsService {
        /**
         * accept is the result newSession returns, and dead makes each call throw
         * DeadObjectException.
         */
        boolean accept = true;
        boolean dead;
        /**
         * Starts at -1, so that a warmup call with flags 0 can still be told apart from no call at
         * all.
         */
        long warmedUp = -1;
        /**
         * Kept so the test can invoke the session callback later, as the browser would.
         */
        ICustomTabsCallback callback;

        FakeService() {
            // attachInterface makes a queryLocalInterface lookup for DESCRIPTOR return this object
            // itself.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean warmup(long flags) throws RemoteException {
            if (dead) throw new DeadObjectException();
            warmedUp = flags;
            return true;
        }

        @Override
        public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
            if (dead) throw new DeadObjectException();
            this.callback = callback;
            return accept;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final FakeService service = new FakeService();
    private CustomTabsClient client;
    /**
     * Stores the client handed over on connect; disconnects are ignored.
     */
    private final CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
        @Override
        public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient c) {
            client = c;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Before
    public void registerBrowser() {
        // Maps the browser's intent to its component and the fake binder, so bindService for that
        // package succeeds and the connection's callback is delivered when the main looper is
        // idled.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage("com.browser"), BROWSER, service);
    }

    @Test
    public void boundServiceWarmsUpAndSessionCallbacksArriveOnTheMainThread() throws Exception {
        assertTrue(CustomTabsClient.bindCustomTabsService(app, "com.browser", connection));
        shadowOf(Looper.getMainLooper()).idle();
        // The flags pass through unchanged, so the fake records exactly 3.
        assertTrue(client.warmup(3));
        assertEquals(3, service.warmedUp);

        final List<String> events = new ArrayList<>();
        // accept is true here, so a session is returned and the fake keeps its callback wrapper.
        assertNotNull(client.newSession(new CustomTabsCallback() {
            private void record(String event) {
                // Tags each event with whether it ran on the main looper, so the ordering check
                // below also proves which thread each event ran on.
                events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere"));
            }

            @Override
            public void onNavigationEvent(int navigationEvent, Bundle extras) {
                record("navigation " + navigationEvent);
            }

            @Override
            public void extraCallback(String callbackName, Bundle args) {
                record("extra " + callbackName);
            }

            @Override
            public void onMessageChannelReady(Bundle extras) {
                record("channel ready");
            }

            @Override
            public void onPostMessage(String message, Bundle extras) {
                record("message " + message);
            }
        }));
        // Fires all four callbacks from a separate thread, standing in for a binder thread.
        Thread binderThread = new Thread(() -> {
            try {
                service.callback.onNavigationEvent(5, null);
                service.callback.extraCallback("x", null);
                service.callback.onMessageChannelReady(null);
                service.callback.onPostMessage("hi", null);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        binderThread.start();
        binderThread.join();
        // Nothing has run after join, which shows the calls were posted to the main looper and not
        // run on the calling thread. Idling then runs them in their original order.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("navigation 5 on main", "extra x on main", "channel ready on main", "message hi on main"),
                events);
    }

    @Test
    public void refusedOrDeadServiceGivesFalseOrNull() {
        // Makes any bind for this action fail, so bindCustomTabsService returns false.
        shadowOf(app).declareActionUnbindable(ACTION);
        assertFalse(CustomTabsClient.bindCustomTabsService(app, "com.browser", connection));

        // Built directly on the fake, so the refused and dead paths can be tested without binding.
        CustomTabsClient bound = new CustomTabsClient(service, BROWSER);
        service.accept = false;
        // A refused session gives null rather than a session.
        assertNull(bound.newSession(new CustomTabsCallback()));
        service.dead = true;
        // The DeadObjectException becomes false from warmup and null from newSession, even when
        // the callback is null.
        assertFalse(bound.warmup(0));
        assertNull(bound.newSession(null));
    }
}

/*
 * Robolectric tests for WebViewActivity opened through its static start helper: the toolbar and
 * title follow the given title, the WebView client's callbacks toggle the progress loader and the
 * reload panel, a null URL loads fallback HTML, and the JavaScript interface registered as
 * "Android" shows toasts, starts intents, goes back and finishes. The callbacks are called
 * directly on the client taken from the ShadowWebView, so no page is fetched; the Request and
 * Error classes at the end supply the arguments onReceivedError needs.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanlador.smart.background.changer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import im.delight.android.webview.AdvancedWebView;

public class WebViewActivityTest extends AppTestBase {
    /**
     * No server is started in this class, so only the activity's reaction to callbacks for this
     * address is checked.
     */
    private static final String PAGE = "http://127.0.0.1:8089/help";

    /**
     * A caller activity is built first because start needs one to send its intent from; the intent
     * it fires is taken from the caller's shadow and used to build WebViewActivity, so the extras
     * arrive the same way as in the app.
     */
    private static WebViewActivity start(String title, String url) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.start(caller, title, url);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageWithItsTitleAndOffersAReloadAfterAnError() {
        WebViewActivity activity = start("Help", PAGE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals("Help", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_back).getVisibility());
        AdvancedWebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertNull(shadow.getLastLoadDataWithBaseURL()); // the page is posted to, not the fallback

        // The client is the one the activity installed; calling onPageStarted and then
        // onReceivedError on it drives the activity's UI, which is expected to show the error
        // description in txt_alert, show the reload panel and hide the loader.
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(webView, PAGE, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_loader).getVisibility());
        client.onReceivedError(webView, new Request(PAGE), new Error("net::ERR_CONNECTION_REFUSED"));
        assertEquals("net::ERR_CONNECTION_REFUSED", ((TextView) activity.findViewById(R.id.txt_alert)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reload_parent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_loader).getVisibility());

        // The reload button must load PAGE again, and the following onPageFinished must hide the
        // reload panel.
        activity.findViewById(R.id.img_reload).performClick();
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        client.onPageFinished(webView, PAGE);
        assertEquals(View.GONE, activity.findViewById(R.id.reload_parent).getVisibility());
    }

    @Test
    public void withoutTitleOrUrlTheFallbackPageLoads() {
        // With both extras null the toolbar is hidden and the WebView is loaded through
        // loadDataWithBaseURL with the text/html type.
        WebViewActivity activity = start(null, null);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals("text/html", shadowOf((AdvancedWebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().mimeType);
    }

    @Test
    public void thePageScriptsTalkToTheApp() throws Exception {
        WebViewActivity activity = start("Help", PAGE);
        AdvancedWebView webView = activity.findViewById(R.id.webview);
        // The interface object is looked up by its JavaScript name and cast, so the test calls the
        // same methods page scripts would.
        WebViewFragment.JavaScriptInterface page = (WebViewFragment.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");

        // After join the main looper is idled so that any work posted from the other thread to the
        // main thread runs before the toast text is read.
        Thread bridge = new Thread(() -> page.onToast("Saved")); // WebView's JavaBridge thread
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // A market: link is expected to start an activity with exactly that data; an https link
        // yields ACTION_VIEW with CATEGORY_BROWSABLE.
        page.onRedirect("market://details?id=com.example");
        assertEquals("market://details?id=com.example", shadowOf(activity).getNextStartedActivity().getDataString());
        page.onRedirect("https://example.com/a");
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(browse.hasCategory(Intent.CATEGORY_BROWSABLE));

        // onIntent starts nothing for an ftp URL, while an https URL opens a new WebViewActivity
        // carrying the URL under arg_url.
        page.onIntent("Other", "ftp://example.com");
        assertNull(shadowOf(activity).getNextStartedActivity());
        page.onIntent("Other", "https://example.com/b");
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("https://example.com/b", other.getStringExtra("arg_url"));

        // onShare is expected to send plain text with the message in EXTRA_TEXT.
        page.onShare("Look at this");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT));

        // canGoBack is set true first so onBack goes back in the WebView exactly once; onFinish
        // must then finish the activity.
        shadowOf(webView).setCanGoBack(true);
        page.onBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        page.onFinish();
        assertTrue(activity.isFinishing());
    }

    /**
     * Minimal WebResourceRequest for onReceivedError: a main-frame POST to the given URL with no
     * headers, no gesture and no redirect.
     */
    private static class Request implements WebResourceRequest {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        @Override public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "POST"; }
        @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
    }

    /**
     * WebResourceError reporting ERROR_CONNECT with the given description, which the activity is
     * expected to show as the alert text.
     */
    private static class Error extends WebResourceError {
        private final String description;

        Error(String description) {
            this.description = description;
        }

        @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
        @Override public CharSequence getDescription() { return description; }
    }
}

/*
 * Fragment that shows web content in an AdvancedWebView and lets the page call back into the app.
 * On view creation it hides or fills the title bar, wires the web view, loads content and then
 * notifies its OnReadyListener. With a host argument, content comes from a POST carrying request
 * parameters. Without one, it comes from the last started URL or the inline HTML argument. Page
 * start, finish and error callbacks switch between the progress loader and the reload area, and
 * page scripts reach the app through a JavaScript object named Android.
 */
package com.lanlador.animbackgroundchanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlador.animbackgroundchanger.utills.ApiRequestBuilder;
import com.lanlador.smart.background.changer.R;

import im.delight.android.webview.AdvancedWebView;

import java.net.URLEncoder;

import unnamed.AdPrefs;

public class WebViewFragment extends Fragment implements AdvancedWebView.Listener {

  public interface OnReadyListener {
    void onReady();
  }

  /**
   * Tag under which the hosting activity adds this fragment and finds it again after recreation.
   */
  public static String FRAGMENT_TAG = "com.lanlador.animbackgroundchanger.WebViewFragment";
  public static short retryLimit = 3;
  private OnReadyListener listener;
  private View rootView, reloadButton;
  private ViewGroup progressLoader, reloadParent;
  private TextView alertText;
  private AdvancedWebView webView;
  /**
   * Set on every page start, and the reload button reopens this URL. Only while it is empty does
   * reload fall back to the HTML argument.
   */
  private String currentUrl = "";

  public String getTitleArg() {
    return getArguments().getString("arg_title", "");
  }

  public String getHostArg() {
    return getArguments().getString("arg_host", "");
  }

  public String getHtmlDataArg() {
    return getArguments().getString("arg_html_data", "");
  }

  /**
   * Creates a fragment that posts to hostUrl, with the HTML argument left empty.
   */
  public static WebViewFragment newInstance(String swipeTitle, String hostUrl) {
    WebViewFragment webViewFragment = new WebViewFragment();
    Bundle args = new Bundle();
    args.putString("arg_title", swipeTitle);
    args.putString("arg_host", hostUrl);
    args.putString("arg_html_data", "");
    webViewFragment.setArguments(args);
    return webViewFragment;
  }

  /**
   * Creates a fragment with no host, so startLoad skips the POST and renders htmlData.
   */
  public static WebViewFragment newHtmlInstance(String htmlData) {
    WebViewFragment webViewFragment = new WebViewFragment();
    Bundle args = new Bundle();
    args.putString("arg_title", "");
    args.putString("arg_host", "");
    args.putString("arg_html_data", htmlData);
    webViewFragment.setArguments(args);
    return webViewFragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_web_view, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    rootView = view;
    // An empty title hides the whole toolbar.
    if (TextUtils.isEmpty(getTitleArg())) {
      view.findViewById(R.id.toolbar).setVisibility(View.GONE);
    } else {
      ((TextView) view.findViewById(R.id.txt_title)).setText(getTitleArg());
    }

    webView = (AdvancedWebView) view.findViewById(R.id.webview);
    webView.setBackgroundColor(Color.TRANSPARENT);
    progressLoader =(ViewGroup) view.findViewById(R.id.progress_loader);
    reloadParent = (ViewGroup) view.findViewById(R.id.reload_parent);
    alertText = (TextView) view.findViewById(R.id.txt_alert);
    reloadButton = view.findViewById(R.id.img_reload);
    setupWebView();
    // The ready listener runs only here, so it has to be set before the view is created or it will
    // not fire for this view.
    if (listener != null) {
      listener.onReady();
    }
  }

  public void setOnReadyListener(OnReadyListener listener) {
    this.listener = listener;
  }

  /**
   * Valid only after onViewCreated, because rootView is null before then. A null listener leaves
   * any existing click handler in place.
   */
  public void setBackButton(int visibility, View.OnClickListener listener) {
    rootView.findViewById(R.id.img_back).setVisibility(visibility);
    if (listener != null) {
      rootView.findViewById(R.id.img_back).setOnClickListener(listener);
    }
  }

  /**
   * Registers this fragment for page events and exposes JavaScriptInterface to scripts as
   * window.Android. Loading starts only after both are in place, so the first page sees the
   * interface.
   */
  @SuppressLint("JavascriptInterface")
  private void setupWebView() {
    webView.setListener(getActivity(), this);
    webView.setDesktopMode(false);

    JavaScriptInterface jsi = new JavaScriptInterface(getContext());
    webView.addJavascriptInterface(jsi, "Android");
    reloadButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        loadFallback();
      }
    });
    startLoad();
  }

  /**
   * With a host, it sends a form-encoded body data=...&pg=...&uid=... by POST. The package name is
   * URL-encoded, while the encrypted parameters are inserted as ApiRequestBuilder returns them.
   */
  private void startLoad() {
    if (TextUtils.isEmpty(getHostArg())) {
      loadFallback();
      return;
    }

    try {
      String param =
          String.format(
              "data=%s&pg=%s&uid=%d",
              ApiRequestBuilder.getInstance(getContext()).getEncryptedParams(),
              URLEncoder.encode("com.lanlador.smart.background.changer", "UTF-8"),
              AdPrefs.getInstance().getInitResponse().settings.userId);
      BaseActivity.refreshStatic("PostData", param);
      webView.postUrl(getHostArg(), param.getBytes());
    } catch (Exception e) {
      // Any exception while building or posting the body is shown like a page error, with code 0
      // and the exception message.
      onPageError(0, e.getMessage(), getHostArg());
    }
  }

  /**
   * Used by the reload button and when there is no host. Once a page has started, currentUrl is
   * reloaded with GET. Before that, the HTML argument is rendered with a null base URL.
   */
  private void loadFallback() {
    if (!TextUtils.isEmpty(currentUrl)) {
      webView.loadUrl(currentUrl);
    } else {
      webView.loadDataWithBaseURL(null, getHtmlDataArg(), "text/html", "utf-8", null);
    }
  }

  @SuppressLint("NewApi") @Override public void onResume() {
    super.onResume();
  }

  @SuppressLint("NewApi") @Override public void onPause() {
    super.onPause();
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Forwarded so the web view receives results of activities it launched.
    webView.onActivityResult(requestCode, resultCode, intent);
  }

  public boolean canGoBack() {
    // Returns the web view's onBackPressed result, and WebViewActivity treats true as leaving the
    // activity.
    return webView.onBackPressed();
  }

  @Override public void d(String url) {

  }

  @Override public void onPageStarted(String url, Bitmap favicon) {
    // Clears any previous error text and records the URL so reload can return to it.
    alertText.setText("");
    currentUrl = url;
    progressLoader.setVisibility(View.VISIBLE);
  }

  @Override public void c(String url) {

    // Hides both the reload area and the progress loader.
    reloadParent.setVisibility(View.GONE);
    progressLoader.setVisibility(View.GONE);
  }

  @Override
  public void onPageError(int errorCode, String description, String failingUrl) {
    // Also reached from startLoad with code 0. Shows the description and reveals the reload
    // button.
    alertText.setText(description);
    reloadParent.setVisibility(View.VISIBLE);
    progressLoader.setVisibility(View.GONE);
  }

  @Override
  public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

  }

  public class JavaScriptInterface {

    Context context;

    JavaScriptInterface(Context c) {
      context = c;
    }

    @JavascriptInterface
    public void onToast(final String message) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showMessage(message);
        }
      });
    }

    @Keep
    private void showMessage(String message) {
      Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    }

    @android.webkit.JavascriptInterface
    public void onRedirect(String url) {
      // market links, and any scheme other than http or https, go through openExternal, which has
      // a store fallback. http and https links open directly in an external app.
      if (url.startsWith("market://")) {
        openExternal(url);
      } else if (url.startsWith("http://") || url.startsWith("https://")) {
        startActivity(newBrowsableIntent(url));
      } else {
        openExternal(url);
      }
    }

    @JavascriptInterface public void onBack() {
      // May move the web view back in its history. The returned flag is discarded.
      canGoBack();
    }

    @JavascriptInterface public void onFinish() {
      getActivity().finish();
    }

    @JavascriptInterface public void onIntent(String title, String url) {
      // Only http and https URLs open a new WebViewActivity. Any other scheme is ignored.
      if (url.startsWith("http://")
          || url.startsWith("https://")) {
        WebViewActivity.start(getContext(), title, url);
      }
    }

    @JavascriptInterface
    public void onShare(final String text) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Intent shareIntent = new Intent();
          shareIntent.setAction(Intent.ACTION_SEND);
          shareIntent.putExtra(Intent.EXTRA_TEXT, text);
          shareIntent.setType("text/plain");
          startActivity(shareIntent);
        }
      });
    }

    private void openExternal(String url) {
      try {
        startActivity(newBrowsableIntent(url));
      } catch (Exception e) {
        try {
          String id = url.replace("market://", "");
          startActivity(newBrowsableIntent("https://play.google.com/store/apps/details?id=" + id));
        } catch (Exception ignored) {
        }
      }
    }

    /**
     * Adds CATEGORY_BROWSABLE and clears the component and selector, so the system resolves the
     * link only among activities that accept browsable VIEW intents.
     */
    private Intent newBrowsableIntent(String url) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.setComponent(null);
      intent.setSelector(null);
      return intent;
    }
  }
}

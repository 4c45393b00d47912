/*
 * Full-screen host for a WebViewFragment. start() passes a title and URL as extras, and onCreate
 * builds the fragment from them or recovers an existing one. It wires the fragment's back button
 * once the fragment's view exists and adds the fragment to the container only if it is not already
 * attached.
 */
package com.lanlador.animbackgroundchanger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanlador.smart.background.changer.R;

public class WebViewActivity extends BaseActivity {
  private WebViewFragment webViewFragment;

  /**
   * The extra keys here must match the ones getTitleExtra and getUrlExtra read back.
   */
  public static void start(Context context, String title, String url) {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("arg_title", title);
    intent.putExtra("arg_url", url);
    context.startActivity(intent);
  }

  public String getTitleExtra() {
    return getIntent().getStringExtra("arg_title");
  }

  public String getUrlExtra() {
    return getIntent().getStringExtra("arg_url");
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);

    initViews();
    // After recreation the fragment manager already holds the fragment: it is reused, not added again
    webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(WebViewFragment.FRAGMENT_TAG);
    if (webViewFragment == null) webViewFragment = WebViewFragment.newInstance(getTitleExtra(), getUrlExtra());
    // setBackButton needs the fragment's view, so it is called from onReady, which the fragment
    // invokes at the end of onViewCreated. The listener is set before the fragment is added so
    // that call is not missed.
    webViewFragment.setOnReadyListener(new WebViewFragment.OnReadyListener() {
      @Override public void onReady() {
        webViewFragment.setBackButton(View.VISIBLE, new View.OnClickListener() {

          @Override public void onClick(View v) {
            // canGoBack returns the web view's onBackPressed result, and the activity's back
            // handling runs only when that result is true.
            if (webViewFragment.canGoBack()) {
              onBackPressed();
            }
          }
        });
      }
    });
    // A recovered fragment is already attached, so adding it again is skipped.
    if (!webViewFragment.isAdded()) showFragment(webViewFragment, WebViewFragment.FRAGMENT_TAG);
  }

  private void initViews() {

  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Adds without replacing, so the same tag must not be added twice.
   */
  public void showFragment(Fragment fragment, String tag) {
    getSupportFragmentManager().beginTransaction().add(R.id.fragment_update, fragment, tag).commit();
  }
}

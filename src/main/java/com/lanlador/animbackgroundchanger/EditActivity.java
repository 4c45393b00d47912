/*
 * Hosts the editing screen by placing an EditFragment in R.id.switch_view and reacting to the
 * callbacks that fragment reaches through NavigationHost. It is launched in one of two modes. The
 * save mode, from start, carries a URL and a shader; when the image is saved it opens
 * BackgroundEditActivity. The update mode, from startForResult, carries a URL and an index and
 * returns the new path with that index to the caller. A BannerAd helper is created in onCreate and
 * is driven from the pause, resume and destroy callbacks.
 */
package com.lanlador.animbackgroundchanger;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lanlador.animbackgroundchanger.utills.ConfirmDialog;
import com.lanlador.smart.background.changer.R;

import unnamed.BannerAd;
import unnamed.BaseFragment;
import unnamed.EditFragment;
import unnamed.NavigationHost;

public class EditActivity extends BaseActivity implements NavigationHost {

    private BannerAd lifecycleHelper;

    /**
     * Save-mode launch: argsave is true and argindex is never set, so getIndex would return its
     * default of 0 in this mode.
     */
    public static void start(Context context, String url, String shader) {

        android.content.Intent intent = new android.content.Intent(context, EditActivity.class);

        intent.putExtra("argurl", url);
        intent.putExtra("argsave", true);
        intent.putExtra("argshader", shader);
        context.startActivity(intent);

    }

    /**
     * Update-mode launch: argshader is never set, so getShader returns null and the fragment gets
     * no shader. The index is passed back unchanged in onImageUpdated's result, and result is used
     * as the request code.
     */
    public static void startForResult(android.app.Activity activity, String url, int index, int result) {

        android.content.Intent intent = new android.content.Intent(activity, EditActivity.class);

        intent.putExtra("argurl", url);
        intent.putExtra("argsave", false);
        intent.putExtra("argindex", index);
        activity.startActivityForResult(intent, result);

    }

    private String getUrl() {
        return getIntent().getStringExtra("argurl");
    }

    private boolean isSaveMode() {
        return getIntent().getBooleanExtra("argsave", false);
    }

    private int getIndex() {
        return getIntent().getIntExtra("argindex", 0);
    }

    private String getShader() {
        // Without the extra this returns null instead of reading it, which matches the
        // startForResult launch that never sets argshader.
        if (!getIntent().hasExtra("argshader")) return null;
        return getIntent().getStringExtra("argshader");
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);

        // A fragment already registered under the tag (for example after recreation) is reused and
        // not added again. Any other fragment under that tag is replaced by a new instance.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditFragment.TAG);
        if (fragment == null || !(fragment instanceof EditFragment))
            fragment = EditFragment.newInstance(getUrl(), getShader(), isSaveMode());

        // Runs on every creation, including recreation, so each activity instance builds its own
        // BannerAd.
        setupLifecycle();
        // A fragment restored by the fragment manager is already added, and adding it again would
        // throw, so only a new instance is shown.
        if (!fragment.isAdded())
            showFragment(fragment, EditFragment.TAG);
    }

    private void setupLifecycle() {
        lifecycleHelper = new BannerAd(this);
        lifecycleHelper.showAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleHelper != null)
            lifecycleHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleHelper != null)
            lifecycleHelper.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lifecycleHelper != null)
            lifecycleHelper.destroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (lifecycleHelper != null)
            lifecycleHelper.hideAd();
    }

    protected void showFragment(android.support.v4.app.Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Adds rather than replaces, so it relies on the check in onCreate to avoid stacking a
        // second fragment in the container.
        transaction.add(R.id.switch_view, fragment, tag);

        transaction.commit();
    }

    @Override
    public void onImageSaved(String path) {
        // Save-mode end: the saved file path goes to the next screen, and this editor leaves the
        // back stack.
        BackgroundEditActivity.start(getContext(), path);
        finish();
    }

    @Override
    public void onImageUpdated(String path) {
        android.content.Intent intent = new android.content.Intent();
        intent.putExtra("argupdate", path);
        intent.putExtra("argindex", getIndex());
        // Update-mode end: the caller receives the new path under argupdate and the index it
        // passed in under argindex.
        setResult(android.app.Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.switch_view);
        boolean back = true;
        // The fragment in the container can consume back by returning false. Otherwise, or when it
        // is not a BaseFragment, a confirmation dialog appears and the activity finishes only on
        // confirm.
        if (fragment != null && fragment instanceof BaseFragment) {
            back = ((BaseFragment) fragment).onBackPressed();
        }
        if (back)
            ConfirmDialog.show(getContext(), 1, new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
    }

    @Override
    public void closeEditor() {
        // Unlike back, this finishes with no confirmation.
        finish();
    }
}

/*
 * Stand-in for the Android support library's Fragment (support-fragment), under the names the app
 * calls: a(Context) onAttach, b(Bundle) onCreate, z() onResume, A() onPause, B() onDestroy, f()
 * onDetach, m() getContext, o() getActivity, k()/g(Bundle) get/setArguments, q() getResources,
 * s() getFragmentManager, u() isAdded, w() isVisible. Its FragmentManager (k) drives the lifecycle.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    FragmentActivity host;
    k manager;
    String tag;
    int containerId;
    boolean resumed;
    View view;
    private Bundle arguments;

    public void a(Context context) {
    }

    public void b(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void z() {
    }

    public void A() {
    }

    public void B() {
    }

    public void f() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public Context m() {
        return host;
    }

    public FragmentActivity o() {
        return host;
    }

    public Bundle k() {
        return arguments;
    }

    public void g(Bundle args) {
        arguments = args;
    }

    public Resources q() {
        return host.getResources();
    }

    public k s() {
        return manager;
    }

    public boolean u() {
        return host != null;
    }

    /** Added, with its view attached to a window and shown. */
    public boolean w() {
        return u() && view != null && view.getWindowToken() != null && view.getVisibility() == View.VISIBLE;
    }

    /** Creates the view into the container the fragment was added to, then reports it created. */
    void createView() {
        ViewGroup container = containerId == 0 ? null : (ViewGroup) host.findViewById(containerId);
        view = onCreateView(host.getLayoutInflater(), container, null);
        if (view != null) {
            if (container != null) {
                container.addView(view);
            }
            onViewCreated(view, null);
        }
    }

    /** Takes the view out of its container. */
    void destroyView() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}

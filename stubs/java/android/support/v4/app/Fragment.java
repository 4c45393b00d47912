/*
 * Stand-in for the Android support library's Fragment (support-fragment), with the members the app
 * calls. Its FragmentManager drives the lifecycle.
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
    FragmentManager manager;
    String tag;
    int containerId;
    boolean resumed;
    View view;
    private Bundle arguments;

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void startActivity(Intent intent) {
        // When detached this throws NullPointerException; the library throws
        // IllegalStateException.
        host.startActivity(intent);
    }

    public Context getContext() {
        return host;
    }

    public FragmentActivity getActivity() {
        return host;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Resources getResources() {
        // Same NullPointerException when detached, unlike the library.
        return host.getResources();
    }

    public FragmentManager getFragmentManager() {
        return manager;
    }

    public boolean isAdded() {
        return host != null;
    }

    /** Added, with its view attached to a window and shown. */
    public boolean isVisible() {
        return isAdded() && view != null && view.getWindowToken() != null && view.getVisibility() == View.VISIBLE;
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

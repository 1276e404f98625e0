/*
 * Shows the first page of the app tour: onCreateView inflates its layout, and onViewCreated keeps
 * references to the three images, registers a layout-change listener that receives this fragment,
 * and queues a task on the UI thread through the host activity.
 */
package com.torvodor.app.ui.apptour;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.freestylelibre.app.es.R;

import unnamed.AppComponent;
import unnamed.AppComponentImpl;
import unnamed.ChartFragmentBase;
import unnamed.FirstPageLayoutListener;
import unnamed.UiTaskRunnable;

public class AppTourFirstFragment extends ChartFragmentBase {
    public static final int DEFAULT_FLAGS = 0;
    public ImageView abbottLogo;
    public ImageView freestyleLogo;
    public ImageView sensorImage;

    @Override
    public final void injectDependencies(AppComponent dependencies) {
        AppComponentImpl component = (AppComponentImpl) dependencies;
        this.analytics = component.analyticsProvider.get();
        this.appState = component.appStateProvider.get();
        this.authManager = component.authManagerProvider.get();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The base class result is discarded. The fragment's view is this layout, inflated with
        // attachToRoot false because the fragment manager adds it to the container itself.
        super.onCreateView(layoutInflater, viewGroup, bundle);
        return layoutInflater.inflate(R.layout.apptour_first_fragment, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        if (view != null) {
            this.freestyleLogo = (ImageView) view.findViewById(R.id.app_tour_first_freestyle_logo);
            this.sensorImage = (ImageView) view.findViewById(R.id.app_tour_first_sensor);
            this.abbottLogo = (ImageView) view.findViewById(R.id.app_tour_first_abbott_logo);
        }
        view.addOnLayoutChangeListener(new FirstPageLayoutListener(this));
        Activity activity = getActivity();
        // getActivity returns null once the fragment is detached, and then the UI task is simply
        // not posted.
        if (activity != null) {
            activity.runOnUiThread(new UiTaskRunnable(2, this));
        }
    }
}

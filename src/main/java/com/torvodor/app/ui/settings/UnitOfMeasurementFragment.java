/*
 * Settings screen that shows the current country and glucose unit in two text views. Dependencies
 * arrive through injectDependencies from the concrete AppComponentImpl, onCreateView inflates the
 * layout, and onViewCreated fills the views from those injected values. Validity is constantly
 * true, and saving is handed to a UnitSaveSource built around this fragment, which runs only when
 * the returned Observable is subscribed. The save button reads OK instead of the inherited save
 * label.
 */
package com.torvodor.app.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freestylelibre.app.es.R;

import unnamed.AppComponent;
import unnamed.AppComponentImpl;
import io.reactivex.Observable;

import unnamed.GlucoseUnit;
import unnamed.MeasurementUnitLabels;
import unnamed.MutableValue;
import unnamed.ResetCallbackHolder;
import unnamed.UnitSaveSource;

public class UnitOfMeasurementFragment extends SettingItem.SettingFragment
{
    public MutableValue<GlucoseUnit> unitProvider;
    public ResetCallbackHolder<Boolean> unitsChanged;
    /**
     * Fixed unit from the component; when it is null the display falls back to unitProvider.
     */
    public GlucoseUnit unit;
    public String country;
    public TextView countryView;
    public TextView unitsView;

    @Override public final void injectDependencies(AppComponent component)
    {
        // The cast throws ClassCastException if any other AppComponent implementation is passed.
        AppComponentImpl impl = (AppComponentImpl) component;

        analytics = impl.analyticsProvider.get();
        sensorStatus = impl.sensorStatusProvider.get();
        userPreferences = impl.userPreferencesProvider.get();
        unitProvider = impl.unitValueProvider.get();
        unitsChanged = impl.unitsChanged;
        unit = impl.unitOfMeasurementProvider.get();
        country = impl.countryProvider.get();
    }

    @Override public final Observable<Boolean> observeValidity()
    {
        // Emits a single true and completes; nothing on this screen can become invalid.
        return Observable.just(true);
    }

    @Override public final Observable<Boolean> observeSave()
    {
        // fromCallable defers the UnitSaveSource call until subscription and emits its result
        // once.
        return Observable.fromCallable(new UnitSaveSource(8, this));
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_settings_one_unit_of_measurement, container, false);
    }

    @Override public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Views are looked up through the hosting activity, not the view argument; with no
        // activity attached the fields keep their previous values.
        Activity activity = getActivity();

        if (activity != null)
        {
            countryView = (TextView) activity.findViewById(R.id.country);
            unitsView = (TextView) activity.findViewById(R.id.units);
        }

        countryView.setText(country);

        // A non-null injected unit wins; otherwise the provider's value is used if set, and null
        // goes to the label lookup when it is not.
        if (unit == null)
        {
            unitsView.setText(MeasurementUnitLabels.getLabelResId(unitProvider.isSet() ? unitProvider.get() : null));
        }
        else
        {
            unitsView.setText(MeasurementUnitLabels.getLabelResId(unit));
        }
    }

    @Override public final int getSaveTextResId()
    {
        return R.string.ok;
    }
}

/*
 * Settings entry for the glucose unit: its summary is the label of the stored unit, and it counts
 * as enabled when that stored value reports isSet().
 */
package com.torvodor.app.ui.settings;

import android.content.Context;

import com.freestylelibre.app.es.R;

import unnamed.GlucoseUnit;
import unnamed.MeasurementUnitLabels;
import unnamed.MutableValue;
import unnamed.ResetCallbackHolder;
import unnamed.UnitOfMeasurementSelectionFragment;

public final class UnitOfMeasurementSetting implements SettingItem
{
    public MutableValue<GlucoseUnit> enabled;
    public ResetCallbackHolder<Boolean> pendingSetup;
    public GlucoseUnit unit;

    @Override public final boolean isEnabled()
    {
        return enabled.isSet();
    }

    @Override public final String getSummary(Context context)
    {
        if (context != null)
        {
            // Without a Context there is nothing to resolve the label with, so null is returned.
            return context.getString(MeasurementUnitLabels.getLabelResId(enabled.get()));
        }

        return null;
    }

    @Override public final Class<? extends SettingFragment> getFragmentClass()
    {
        // Routes to UnitOfMeasurementFragment when pendingSetup reports true or a fixed unit is
        // injected; otherwise the user gets UnitOfMeasurementSelectionFragment to choose one.
        if (pendingSetup.get() || unit != null)
        {
            return UnitOfMeasurementFragment.class;
        }
        else
        {
            return UnitOfMeasurementSelectionFragment.class;
        }
    }

    @Override public final int getTitle()
    {
        return R.string.unitOfMeasurementTitle;
    }
}

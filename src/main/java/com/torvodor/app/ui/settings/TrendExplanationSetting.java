/*
 * Settings entry for the trend explanation screen: it opens CoreTutorialFragment, has a blank
 * summary, and counts as enabled exactly when the injected MutableValue reports isSet().
 */
package com.torvodor.app.ui.settings;

import android.content.Context;

import com.freestylelibre.app.es.R;

import unnamed.MutableValue;
import unnamed.CoreTutorialFragment;

public final class TrendExplanationSetting implements SettingItem
{
    public MutableValue<Boolean> enabled;

    @Override public final boolean isEnabled()
    {
        return enabled.isSet();
    }

    @Override public final Class<? extends SettingFragment> getFragmentClass()
    {
        return CoreTutorialFragment.class;
    }

    @Override public final String getSummary(Context context)
    {
        // Returns empty rather than null, whatever Context is passed, even a null one.
        return "";
    }

    @Override public final int getTitle()
    {
        return R.string.trendExplanationTitle;
    }
}

/*
 * Defines one settings-list entry: a title resource, an enabled state, a summary built from a
 * Context, and the fragment class that edits it, whose base exposes validity and save streams.
 */
package com.torvodor.app.ui.settings;

import android.content.Context;

import com.freestylelibre.app.es.R;

import io.reactivex.Observable;

import unnamed.ChartFragmentBase;

public interface SettingItem
{
    int getTitle();

    boolean isEnabled();

    String getSummary(Context context);

    Class<? extends SettingItem.SettingFragment> getFragmentClass();

    abstract class SettingFragment extends ChartFragmentBase
    {
        public abstract Observable<Boolean> observeValidity();

        public abstract Observable<Boolean> observeSave();

        /**
         * Defaults to the generic save label; subclasses override it to relabel the button.
         */
        public int getSaveTextResId()
        {
            return R.string.save;
        }
    }
}

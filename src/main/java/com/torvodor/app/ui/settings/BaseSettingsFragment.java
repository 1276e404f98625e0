package com.torvodor.app.ui.settings;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * A settings screen that holds one value: it is valid while the value passes hasValue, and
 * confirming it runs the screen's value source. Each new value goes to onValueChanged.
 */
public abstract class BaseSettingsFragment<T> extends SettingItem.SettingFragment {

    private final BehaviorSubject<T> values = BehaviorSubject.create();

    /** What confirming the screen does; it answers whether that worked. */
    public abstract Observable<Boolean> createValueSource();

    public abstract boolean hasValue(T value);

    public abstract void onValueChanged(T value);

    public abstract int getTitleResId();

    public abstract int getMessageResId();

    public final void setValue(T value) {
        values.onNext(value);
        onValueChanged(value);
    }

    @Override
    public Observable<Boolean> observeValidity() {
        return values.map(this::hasValue).startWith(false);
    }

    @Override
    public Observable<Boolean> observeSave() {
        return createValueSource();
    }
}

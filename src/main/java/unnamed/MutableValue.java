/*
 * Wraps one SharedPreferences key as a typed value. get checks for the key and returns
 * defaultValue when it is absent, else reads through the Adapter. set writes through the Adapter,
 * or removes the key when the value is null. Factory methods supply adapters for Long, Integer,
 * Boolean, Float, String and enums stored by constant name. No value is cached in the object, so
 * each get reads the preferences.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * One value kept in the app's preferences under a key. get returns the default while the key is
 * absent; set(null) and clear remove the key.
 */
public final class MutableValue<T> implements ResetCallbackHolder<T> {

    /** Reads and writes one type of value in the preferences. */
    public interface Adapter<T> {
        /**
         * get calls this only when the key is present. defaultValue is passed through as the
         * fallback.
         */
        T read(SharedPreferences preferences, String key, T defaultValue);

        /**
         * Receives non-null values only, because set handles null by removing the key.
         */
        void write(SharedPreferences.Editor editor, String key, T value);
    }

    public final SharedPreferences preferences;
    public final String key;
    public final T defaultValue;
    public final Adapter<T> adapter;

    public MutableValue(SharedPreferences preferences, String key, T defaultValue, Adapter<T> adapter) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
        this.adapter = adapter;
    }

    @Override
    public T get() {
        // Checking first lets an absent key return defaultValue as it is, even null, which the
        // primitive getters cannot return.
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        return adapter.read(preferences, key, defaultValue);
    }

    public boolean isSet() {
        return preferences.contains(key);
    }

    public void set(T value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            adapter.write(editor, key, value);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after sees the new value.
        editor.apply();
    }

    /**
     * Has the same effect as set(null).
     */
    public void clear() {
        preferences.edit().remove(key).apply();
    }

    public static MutableValue<Long> ofLong(SharedPreferences preferences, String key, Long defaultValue) {
        return new MutableValue<>(preferences, key, defaultValue, new Adapter<Long>() {
            @Override
            public Long read(SharedPreferences p, String k, Long d) {
                // A null default is passed as 0L because getLong takes a primitive. A key stored
                // with another type makes getLong throw ClassCastException.
                return p.getLong(k, d == null ? 0L : d);
            }

            @Override
            public void write(SharedPreferences.Editor e, String k, Long v) {
                // v is unboxed; set never passes null here.
                e.putLong(k, v);
            }
        });
    }

    public static MutableValue<Integer> ofInteger(SharedPreferences preferences, String key, Integer defaultValue) {
        return new MutableValue<>(preferences, key, defaultValue, new Adapter<Integer>() {
            @Override
            public Integer read(SharedPreferences p, String k, Integer d) {
                // A null default is passed as 0, as with ofLong.
                return p.getInt(k, d == null ? 0 : d);
            }

            @Override
            public void write(SharedPreferences.Editor e, String k, Integer v) {
                e.putInt(k, v);
            }
        });
    }

    public static MutableValue<Boolean> ofBoolean(SharedPreferences preferences, String key, Boolean defaultValue) {
        return new MutableValue<>(preferences, key, defaultValue, new Adapter<Boolean>() {
            @Override
            public Boolean read(SharedPreferences p, String k, Boolean d) {
                // A null default reads as false.
                return p.getBoolean(k, d != null && d);
            }

            @Override
            public void write(SharedPreferences.Editor e, String k, Boolean v) {
                e.putBoolean(k, v);
            }
        });
    }

    public static MutableValue<Float> ofFloat(SharedPreferences preferences, String key, Float defaultValue) {
        return new MutableValue<>(preferences, key, defaultValue, new Adapter<Float>() {
            @Override
            public Float read(SharedPreferences p, String k, Float d) {
                // A null default is passed as 0f.
                return p.getFloat(k, d == null ? 0f : d);
            }

            @Override
            public void write(SharedPreferences.Editor e, String k, Float v) {
                e.putFloat(k, v);
            }
        });
    }

    public static MutableValue<String> ofString(SharedPreferences preferences, String key, String defaultValue) {
        return new MutableValue<>(preferences, key, defaultValue, new Adapter<String>() {
            @Override
            public String read(SharedPreferences p, String k, String d) {
                // Unlike the numeric adapters, a null default stays null here.
                return p.getString(k, d);
            }

            @Override
            public void write(SharedPreferences.Editor e, String k, String v) {
                e.putString(k, v);
            }
        });
    }

    /**
     * An enum kept by its constant name. A stored name that matches no constant reads as the
     * default.
     */
    public static <E extends Enum<E>> MutableValue<E> ofEnum(SharedPreferences preferences, String key, E defaultValue, final Class<E> type) {
        return new MutableValue<>(preferences, key, defaultValue, new Adapter<E>() {
            @Override
            public E read(SharedPreferences p, String k, E d) {
                // A missing name gives the default.
                String name = p.getString(k, null);
                if (name == null) {
                    return d;
                }
                try {
                    // Matching is exact and case-sensitive, so a stored "low" does not match a
                    // constant LOW and reads as the default.
                    return Enum.valueOf(type, name);
                } catch (IllegalArgumentException e) {
                    return d;
                }
            }

            @Override
            public void write(SharedPreferences.Editor e, String k, E v) {
                // Stored by name(), so renaming a constant makes values stored under the old name
                // read as the default.
                e.putString(k, v.name());
            }
        });
    }
}

package com.torvodor.app.ui.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The time of a reading: as a clock time, or relative to now ("5 minutes ago") once
 * setShowRelativeTime(true) is set.
 */
public class TimestampView extends AppCompatTextView {
    private boolean showRelativeTime;
    private long time;

    public TimestampView(Context context) {
        super(context);
    }

    public TimestampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowRelativeTime(boolean showRelativeTime) {
        this.showRelativeTime = showRelativeTime;
        update();
    }

    /** The time shown, in milliseconds. */
    public void setTime(long time) {
        this.time = time;
        update();
    }

    private void update() {
        if (time == 0L) {
            setText(null);
        } else if (showRelativeTime) {
            setText(DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        } else {
            setText(DateUtils.formatDateTime(getContext(), time, DateUtils.FORMAT_SHOW_TIME));
        }
    }
}

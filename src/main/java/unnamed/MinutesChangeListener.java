package unnamed;

import android.widget.NumberPicker;

import com.torvodor.app.ui.notes.NotesEntryActivity;

/** The note screen's exercise minutes picker: a new value makes the screen check the exercise changes. */
public final class MinutesChangeListener implements NumberPicker.OnValueChangeListener {
    private final NotesEntryActivity activity;

    public MinutesChangeListener(NotesEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        activity.checkExerciseChanges();
    }
}

package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.torvodor.app.ui.notes.NotesEntryActivity;

/** The note screen's exercise intensity spinner: the chosen intensity goes to exerciseIntensityState, then the changes are checked. */
public final class ExerciseIntensitySelectionListener implements AdapterView.OnItemSelectedListener {
    private final NotesEntryActivity activity;

    public ExerciseIntensitySelectionListener(NotesEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.exerciseIntensityState.onNext((ExerciseIntensity) activity.exerciseIntensityAdapter.getItem(position));
        activity.checkExerciseChanges();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

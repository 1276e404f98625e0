package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.torvodor.app.ui.notes.NotesEntryActivity;

/** The note screen's food type spinner: the chosen type goes to foodTypeState, then the changes are checked. */
public final class FoodTypeSelectionListener implements AdapterView.OnItemSelectedListener {
    private final NotesEntryActivity activity;

    public FoodTypeSelectionListener(NotesEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.foodTypeState.onNext((FoodType) activity.foodTypeAdapter.getItem(position));
        activity.checkFoodChanges();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

/*
 * Shows SoundOption rows in a RecyclerView and keeps one row chosen: selectedIndex decides which
 * radio is checked at bind time, and each option's selected flag follows taps. A tap clears the
 * old row, marks the new one, has both rows rebound and hands the SoundOption to onSelected.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.freestylelibre.app.es.R;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * The rows of the alarm sound picker: a name and a radio button each. Tapping a row picks its
 * sound (only one is picked) and hands it to onSelected.
 */
public class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.ViewHolder> {
    private final List<SoundOption> sounds;
    /**
     * Position of the checked row; a value outside the list, e.g. -1, leaves every radio
     * unchecked.
     */
    private int selectedIndex;
    private final Function1<Object, Object> onSelected;

    /**
     * The list is taken unchecked, so an element that is not a SoundOption fails only when its row
     * is bound.
     */
    @SuppressWarnings("unchecked")
    public SoundAdapter(List sounds, int selectedIndex, Function1<Object, Object> onSelected) {
        this.sounds = (List<SoundOption>) sounds;
        this.selectedIndex = selectedIndex;
        this.onSelected = onSelected;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final RadioButton radio;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.soundName);
            radio = view.findViewById(R.id.soundRadio);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setup_sound_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SoundOption sound = sounds.get(position);
        holder.name.setText(sound.title);
        holder.radio.setChecked(position == selectedIndex);
        View.OnClickListener pick = v -> {
            int previous = selectedIndex;
            // Read at click time, not from the bind-time position, since rows may have moved since
            // binding.
            selectedIndex = holder.getBindingAdapterPosition();
            // Skips clearing when nothing was picked before, e.g. previous -1.
            if (previous >= 0 && previous < sounds.size()) {
                sounds.get(previous).selected.set(false);
                notifyItemChanged(previous);
            }
            sound.selected.set(true);
            notifyItemChanged(selectedIndex);
            onSelected.invoke(sound);
        };
        // Row and radio share one listener, so tapping either picks the sound.
        holder.itemView.setOnClickListener(pick);
        holder.radio.setOnClickListener(pick);
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }
}

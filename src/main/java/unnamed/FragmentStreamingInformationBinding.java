/*
 * Finds the streaming information views from the inflated root and keeps their glucose value, unit
 * and error texts in step with a StreamingViewModel. setViewModel stores the model and requests a
 * rebind, and setLifecycleOwner subscribes to the model's three live texts so that each change
 * requests another. executeBindings then copies all three current values into their text views.
 * Call setViewModel before setLifecycleOwner: the owner hook reads the model held at that moment,
 * so a model set afterwards is shown only on explicit rebinds and is not observed.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/fragment_streaming_information.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read and the variables they set.
 */
public class FragmentStreamingInformationBinding extends ViewDataBinding {
    public final LinearLayout streamingInformationContainer;
    public final LinearLayout streamingGlucoseValueLayout;
    /**
     * The container, the value layout and the trend arrow are never written by executeBindings;
     * callers set their visibility and images.
     */
    public final AppCompatImageView streamingGlucoseArrow;
    public final TextView streamingGlucoseValue;
    public final TextView streamingGlucoseUnit;
    public final TextView streamingErrorText;
    private StreamingViewModel mViewModel;

    public FragmentStreamingInformationBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.streamingInformationContainer = root.findViewById(R.id.streaming_information_container);
        this.streamingGlucoseValueLayout = root.findViewById(R.id.streaming_glucose_value_layout);
        this.streamingGlucoseArrow = root.findViewById(R.id.streaming_glucose_arrow);
        this.streamingGlucoseValue = root.findViewById(R.id.streaming_glucose_value);
        this.streamingGlucoseUnit = root.findViewById(R.id.streaming_glucose_unit);
        this.streamingErrorText = root.findViewById(R.id.streaming_error_text);
    }

    public void setViewModel(StreamingViewModel viewModel) {
        this.mViewModel = viewModel;
        requestRebind();
    }

    public StreamingViewModel getViewModel() {
        return mViewModel;
    }

    /** The view model's texts are live data, observed while the owner lives (as data binding does). */
    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        StreamingViewModel viewModel = mViewModel;
        // A null owner, or no model yet, still reaches super but subscribes to nothing.
        if (lifecycleOwner != null && viewModel != null) {
            // Each observer ignores the emitted value and only requests a rebind; the rebind
            // rereads all three texts with getValue, so a change to any one refreshes every text.
            viewModel.getGlucoseText().observe(lifecycleOwner, value -> requestRebind());
            viewModel.getUnitText().observe(lifecycleOwner, value -> requestRebind());
            viewModel.getErrorText().observe(lifecycleOwner, value -> requestRebind());
        }
    }

    @Override
    protected void executeBindings() {
        // The field is read into a local once, so the null check and the three reads all use the
        // same model.
        StreamingViewModel viewModel = mViewModel;
        if (viewModel != null) {
            streamingGlucoseValue.setText(viewModel.getGlucoseText().getValue());
            streamingGlucoseUnit.setText(viewModel.getUnitText().getValue());
            // A null error text clears the error view, just as null glucose or unit texts clear
            // theirs.
            streamingErrorText.setText(viewModel.getErrorText().getValue());
        }
    }
}

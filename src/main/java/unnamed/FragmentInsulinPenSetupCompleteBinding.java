/*
 * Finds the setup complete screen's image, message, animation and done button from the inflated
 * root, and copies a SetupCompleteViewModel's drawable and message into the first two whenever
 * bindings run. The values are read with getValue at rebind time, not observed, so a later change
 * shows only after setViewModel or another rebind.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/fragment_insulin_pen_setup_complete.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read and the variables they set.
 */
public class FragmentInsulinPenSetupCompleteBinding extends ViewDataBinding {
    public final ImageView setupCompleteImage;
    public final TextView setupCompleteMessage;
    /**
     * The animation and the done button are never written by executeBindings; whoever holds the
     * binding drives them.
     */
    public final LottieAnimationView animationView;
    public final Button doneButton;
    private SetupCompleteViewModel mViewModel;

    public FragmentInsulinPenSetupCompleteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.setupCompleteImage = root.findViewById(R.id.setup_complete_image);
        this.setupCompleteMessage = root.findViewById(R.id.setup_complete_message);
        this.animationView = root.findViewById(R.id.animation_view);
        this.doneButton = root.findViewById(R.id.done_button);
    }

    public void setViewModel(SetupCompleteViewModel viewModel) {
        this.mViewModel = viewModel;
        // Storing the model alone changes nothing on screen; the rebind copies its values into the
        // views.
        requestRebind();
    }

    public SetupCompleteViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void executeBindings() {
        // Without a view model the image and message keep whatever they showed.
        if (mViewModel != null) {
            setupCompleteImage.setImageDrawable(mViewModel.getDrawables().getValue());
            setupCompleteMessage.setText(mViewModel.getMessage().getValue());
        }
    }
}

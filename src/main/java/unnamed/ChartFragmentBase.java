package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.network.NetworkService;

/**
 * Base of the app's injected fragments: when attached, injectDependencies receives the app's
 * component to fill the fields the fragment reads (the shared ones here, the fragment's own ones in
 * the subclass).
 */
public abstract class ChartFragmentBase extends Fragment {
    public ConsentTracker analytics;
    public ActivityTracker appState;
    /** The account service (sign-in). */
    public NetworkService authManager;
    public SensorController sensorStatus;
    public GlucoseSource sensorStore;
    public AlarmsManager alarmsManager;
    public TimeOsFunctions timeSource;
    public SharedPreferences userPreferences;
    public SharedPreferences appPreferences;

    /**
     * Called once attached, with the app component. The chart screens fill their fields in inject
     * or injectMembers (the same hook under the names they use).
     */
    public void injectDependencies(AppComponent appComponent) {
        inject(appComponent);
        injectMembers(appComponent);
    }

    public void inject(AppComponent appComponent) {
    }

    public void injectMembers(AppComponent appComponent) {
    }

    @Override
    public void onAttach(Context context) {
        injectDependencies(App.appComponent);
        super.onAttach(context);
    }
}

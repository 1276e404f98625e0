/*
 * Provider that builds a new BleController on every get call from six injected providers: app,
 * sensor controller, shared preferences, alarms manager, time functions and consent tracker. The
 * constructor only stores them, so nothing is fetched or created until get runs.
 */
package unnamed;

import android.content.SharedPreferences;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;

public final class SessionProviderFactory implements ResetCallbackHolder<BleController> {

  public final ActivityContextHolder module;
  public final ResetCallbackHolder<App> appProvider;
  public final ResetCallbackHolder<SensorController> preferencesProviderRe;
  public final ResetCallbackHolder<SharedPreferences> sharedPreferencesProvider;
  public final ResetCallbackHolder<AlarmsManager> alarmsProvider;
  public final ResetCallbackHolder<TimeOsFunctions> timeOsFunctionsProvider;
  public final ResetCallbackHolder<ConsentTracker> storeProvider;

  public SessionProviderFactory(ActivityContextHolder module,
      ResetCallbackHolder<App> appProvider, ResetCallbackHolder<SensorController> preferenceProvider,
      ResetCallbackHolder<SharedPreferences> sharedPreferencesProvider, ResetCallbackHolder<AlarmsManager> alarmsProvider,
      ResetCallbackHolder<TimeOsFunctions> timeOsFunctionsProvider, ResetCallbackHolder<ConsentTracker> storeProvider) {
    this.module = module;
    this.appProvider = appProvider;
    // This provider supplies the SensorController handed to BleController.
    this.preferencesProviderRe = preferenceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.alarmsProvider = alarmsProvider;
    this.timeOsFunctionsProvider = timeOsFunctionsProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public BleController get() {
    // Providers are queried in this order, with the sensor controller last inside the constructor
    // call; whether each returns a shared or a fresh object is up to that provider.
    App application = appProvider.get();
    ResetCallbackHolder<SensorController> sensorSettingsProvider = preferencesProviderRe;
    SharedPreferences systemPreferences = sharedPreferencesProvider.get();
    AlarmsManager alarmManager = alarmsProvider.get();
    TimeOsFunctions timeUtils = timeOsFunctionsProvider.get();
    ConsentTracker appStateRepository = storeProvider.get();
    return new BleController(application, sensorSettingsProvider.get(),
        systemPreferences, alarmManager, timeUtils, appStateRepository);
  }
}

package unnamed;

import android.content.SharedPreferences;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;

/**
 * Builds a new BleController on every get(). Nothing is cached here, so each call asks all six
 * providers again.
 */
public final class SessionProviderFactory implements p33<BleController> {

  public final BleModule module;
  public final p33<App> appProvider;
  public final p33<SensorController> preferencesProviderRe;
  public final p33<SharedPreferences> sharedPreferencesProvider;
  public final p33<AlarmsManager> alarmsProvider;
  public final p33<TimeOsFunctions> timeOsFunctionsProvider;
  public final p33<ConsentTracker> storeProvider;

  public SessionProviderFactory(BleModule module,
      p33<App> appProvider, p33<SensorController> preferenceProvider,
      p33<SharedPreferences> sharedPreferencesProvider, p33<AlarmsManager> alarmsProvider,
      p33<TimeOsFunctions> timeOsFunctionsProvider, p33<ConsentTracker> storeProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.preferencesProviderRe = preferenceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.alarmsProvider = alarmsProvider;
    this.timeOsFunctionsProvider = timeOsFunctionsProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public BleController get() {
    App application = appProvider.get();
    p33<SensorController> sensorSettingsProvider = preferencesProviderRe;
    SharedPreferences systemPreferences = sharedPreferencesProvider.get();
    AlarmsManager alarmManager = alarmsProvider.get();
    TimeOsFunctions timeUtils = timeOsFunctionsProvider.get();
    ConsentTracker appStateRepository = storeProvider.get();
    // The sensor controller is taken from its provider only here, after the other dependencies.
    return new BleController(application, sensorSettingsProvider.get(),
        systemPreferences, alarmManager, timeUtils, appStateRepository);
  }
}

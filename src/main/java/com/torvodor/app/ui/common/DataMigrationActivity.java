/*
 * Migrates data from an earlier installed app into this one by binding to a migration service that
 * the other app exposes. onCreate takes the action, initialCopy or finalCopy, from the launch
 * intent or from saved state and calls runMigration, which checks free space and then calls
 * bindMigrationService with the matching callback. bindMigrationService finds a package with the
 * expected name prefix, signatures and service, binds to it, and runs the callback's work on an io
 * thread behind a progress dialog. When the search or the binding gives up, it clears the stored
 * hashes and calls finishMigration, which marks the migration done and opens the next screen. If
 * binding fails, a fallback starts the other app's WorkaroundActivity and retries once it returns.
 */
package com.torvodor.app.ui.common;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.freestylelibre.app.es.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import unnamed.AlertDialogs;
import unnamed.AppComponent;
import unnamed.AppComponentImpl;
import unnamed.AppDataStore;
import unnamed.ConnectionCleanupAction;
import unnamed.DialogButtonCallback;
import unnamed.DialogDismissAction;
import unnamed.DialogResources;
import unnamed.FinalCopyCallback;
import unnamed.IDataMigrationService;
import unnamed.InitialCopyCallback;
import unnamed.Logger2;
import unnamed.MigrationServiceCall;
import unnamed.MigrationSuccessConsumer;
import unnamed.ResetCallbackHolder;
import unnamed.StreamUtils;
import unnamed.RxUtils;
import unnamed.SwitchingCallback;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import unnamed.InjectedActivity;

public class DataMigrationActivity extends InjectedActivity {
    public static final int DEFAULT_FLAGS = 0;
    public AppDataStore dataStore;
    /**
     * The value selects the callback in runMigration; a null value, or any value other than the
     * two action names, binds nothing.
     */
    public String inProgressAction;
    public ResetCallbackHolder<Intent> nextIntent;
    /**
     * Set once the service is connected; onDestroy disposes it and onSaveInstanceState records
     * whether it is still running.
     */
    public ConsumerSingleObserver<Boolean> serviceSubscription;

    /** Receives the bound data migration service. */
    public interface ServiceCallback {
        /**
         * Passed, together with the raw binder, into the call that bindMigrationService runs on
         * the io scheduler.
         */
        void handle(IDataMigrationService service);
    }

    /** The connection to the older app's migration service, with this screen. */
    public abstract class MigrationConnection implements ServiceConnection {
        /**
         * Lets code that holds only the connection, such as the cleanup action in
         * bindMigrationService, reach the activity.
         */
        public final DataMigrationActivity outer = DataMigrationActivity.this;
    }

    /**
     * Pending means at least one of the two hashes is stored. saveSha1Hashes(null, null) removes
     * both keys, since putString with null removes a key, so after a search or bind that gives up
     * this returns false.
     */
    public static boolean isMigrationPending(Context context) {
        String string = context.getSharedPreferences("DataMigrationActivityPrefs", 0).getString("sasSha1", null);
        String string2 = context.getSharedPreferences("DataMigrationActivityPrefs", 0).getString("appSha1", null);
        return (string == null && string2 == null) ? false : true;
    }

    @Override
    public final void injectDependencies(AppComponent dependencies) {
        AppComponentImpl component = (AppComponentImpl) dependencies;
        this.eventBus = component.eventBusProvider.get();
        this.sessionManager = component.sessionManagerProvider.get();
        this.database = component.databaseProvider.get();
        this.settings = component.settingsProvider.get();
        this.syncManager = component.syncManagerProvider.get();
        this.navigatorProvider = component.navigatorProvider;
        this.appConfigRepository = component.appConfigRepositoryProvider.get();
        this.alertScheduler = component.alertSchedulerProvider.get();
        this.notificationHelper = component.notificationHelperProvider.get();
        this.permissionChecker = component.permissionCheckerProvider.get();
        this.nextIntentProvider = component.nextIntentProvider;
        this.reportManagerProvider = component.reportManagerProvider;
        this.uploaderProvider = component.uploaderProvider;
        this.themeManager = component.themeManagerProvider.get();
        this.dialogFactoryProvider = component.dialogFactoryProvider;
        this.networkMonitor = component.networkMonitorProvider.get();
        this.connectivityChecker = component.connectivityCheckerProvider.get();
        this.backupManagerProvider = component.backupManagerProvider;
        this.appState = component.appStateProvider.get();
        AlarmManager manager = component.alarmManagerProvider.get();
        this.analytics = component.analyticsProvider.get();
        this.featureFlags = component.featureFlagsProvider.get();
        this.userRepository = component.userRepositoryProvider.get();
        this.nextIntent = component.nextIntentProvider;
        this.dataStore = component.databaseProvider.get();
    }

    /**
     * Returns nothing. The outcome arrives through the callback's work on success, or through
     * finishMigration or the workaround activity otherwise. canWorkaround is true on the first
     * attempt and false on the retry from onActivityResult.
     */
    public final void bindMigrationService(final ServiceCallback serviceCallback, boolean canWorkaround) {
        String str;
        // 68 = GET_SERVICES | GET_SIGNATURES
        Iterator<PackageInfo> it = getPackageManager().getInstalledPackages(68).iterator();
        // Stops at the first package in the list that passes both the signature test and the
        // service test; str stays null if none does.
        while (true) {
            if (!it.hasNext()) {
                str = null;
                break;
            }
            PackageInfo next = it.next();
            // Every signature of the package has to match the expected certificate
            boolean signedByExpectedCertificate = false;
            // Packages with another name prefix, or with no signatures, are skipped.
            // Signature.equals compares the encoded bytes, so a package that also carries any
            // different signature fails.
            if (next.packageName.startsWith("com.torvodor.app") && next.signatures != null && next.signatures.length >= 1) {
                Signature expected = new Signature("308203753082025da003020102020440a80882300d06092a864886f70d01010b0500306b310b30090603550406130255533110300e06035504081307556e6b6e6f776e3110300e06035504071307556e6b6e6f776e31123010060355040a13094c696272654c696e6b3110300e060355040b1307556e6b6e6f776e31123010060355040313094c696272654c696e6b301e170d3135303730323230333530355a170d3432313131373230333530355a306b310b30090603550406130255533110300e06035504081307556e6b6e6f776e3110300e06035504071307556e6b6e6f776e31123010060355040a13094c696272654c696e6b3110300e060355040b1307556e6b6e6f776e31123010060355040313094c696272654c696e6b30820122300d06092a864886f70d01010105000382010f003082010a0282010100a981cbe8d260d3a74f4cd262d4bee9d367c0c70efedb05602f13af663733157a957831d7117eb34e6c9fbdd643021579068ca0cc01d8f083b3ab36b16ba6f51e972374c8a231d6100b9b77efb2314fd1649d6df49b080a67ddacc8be3144d016eb89a2f351002c31be9e529137639f7acb6101d6d64092d785a5412ad92cb97c55cd4199f6c260093e17024dfb771a8ecf1a7e3ec9e8b59ae8fe361afcf5ac87dd5e1e9d810620a6af1dec0a0f366b5dfef955fa35877366405be341cd1f4e8227d125d4a4a99cc1359c0d185149088461ba1eb826605289e0de1c186594aa5d098989a42f96a3b3d3024ae99e738dd9ec89f767930d14ca0a02a7661d8a07f10203010001a321301f301d0603551d0e04160414aa63178a99cf4c74086cb524763efa45b7233959300d06092a864886f70d01010b0500038201010083bc8674ae5218fb472cf3c42731cd9f886baadc1647e90d9c904a62edfd6be86fdc5df3e27e9dafd89157bc9c40884d6317a1c4bd5e1d807b273aeac550151e51a57db14e2babb8538e400fa3cee504ed3de3a995103a1121186de379995ce0a346c44455a07e956a2ab93780c8c5d1cd8ef80a85f6c25e9db64f4f02934a1f4acec77e39a5b456392c57550e2b3b6c866802b8eb657172253ef271dcfc26c7e16ee73ea555fd9cda604eebfc45fddbc7dd9dce2e962ca82940bc16c7092624ff30eb012a8dc219368b425e2266935a47b3d50e8ed0e51b85468654cd8c8538a9726920745ff635ba9de5b2d8b923468d9a31dd51d8322d99b99c0460fcd248");
                signedByExpectedCertificate = true;
                for (Signature signature : next.signatures) {
                    if (!expected.equals(signature)) {
                        signedByExpectedCertificate = false;
                        break;
                    }
                }
            }
            if (!signedByExpectedCertificate) {
                continue;
            }
            // A correctly signed package that declares no service with this class name is skipped,
            // and the search moves on.
            boolean hasMigrationService = false;
            ServiceInfo[] serviceInfoArr = next.services;
            if (serviceInfoArr != null) {
                for (ServiceInfo serviceInfo : serviceInfoArr) {
                    if ("com.freestylelibre.app.datamigration.DataMigrationService".equals(serviceInfo.name)) {
                        hasMigrationService = true;
                        break;
                    }
                }
            }
            if (hasMigrationService) {
                str = next.packageName;
                break;
            }
        }
        // No match: the stored hashes are cleared so isMigrationPending reports false, and the
        // flow continues to the next screen.
        if (str == null) {
            saveSha1Hashes(null, null);
            finishMigration();
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(str, "com.freestylelibre.app.datamigration.DataMigrationService"));
        ServiceConnection serviceConnection = new MigrationConnection() {
            @Override // android.content.ServiceConnection
            public final void onServiceDisconnected(ComponentName name) {
            }

            @Override // android.content.ServiceConnection
            public final void onServiceConnected(ComponentName name, IBinder service) {
                // The dialog is non-cancelable, and the only reference to it goes to the doFinally
                // dismiss action below.
                final ProgressDialog progressDialogShow = ProgressDialog.show(DataMigrationActivity.this, null, DataMigrationActivity.this.getString(R.string.loading), true);
                progressDialogShow.setCancelable(false);
                // The service call runs on the io scheduler and its result comes back on the main
                // thread. Both doFinally actions run after success, after an error, or when the
                // subscription is disposed, so they take part in every outcome.
                Single<Boolean> single = Single.fromCallable(new MigrationServiceCall(1, serviceCallback, service)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(new DialogDismissAction(progressDialogShow, 0)).doFinally(new ConnectionCleanupAction(2, this));
                // Success goes to MigrationSuccessConsumer and errors go to SwitchingCallback;
                // both are given this connection.
                ConsumerSingleObserver<Boolean> observer = new ConsumerSingleObserver<>(new MigrationSuccessConsumer(0, this), new SwitchingCallback(2, this));
                single.subscribe(observer);
                // Kept so onDestroy can dispose it and onSaveInstanceState can tell whether the
                // call is still running.
                DataMigrationActivity.this.serviceSubscription = observer;
            }
        };
        // Flag 1 is Context.BIND_AUTO_CREATE. A true result only means the bind was requested; the
        // work starts in onServiceConnected.
        if (bindService(intent, serviceConnection, 1)) {
            return;
        }
        // The connection is released even though binding failed, as the platform expects after a
        // false result.
        unbindService(serviceConnection);
        // The retry from onActivityResult arrives here with canWorkaround set to false, which
        // prevents an endless cycle of workaround launches.
        if (!canWorkaround) {
            Logger2.warn("Failure binding to data migration service, workaround failed");
            saveSha1Hashes(null, null);
            finishMigration();
            return;
        }
        Logger2.warn("Failure binding to data migration service, attempting workaround");
        Intent intent2 = new Intent();
        intent2.setComponent(new ComponentName(str, "com.freestylelibre.app.datamigration.WorkaroundActivity"));
        // resolveActivity returns null when the other package has no activity with that name, and
        // the migration is then given up like the other failure paths.
        if (intent2.resolveActivity(getPackageManager()) != null) {
            Logger2.debug("StartingActvity: %s", intent2);
            // Request code 100 is matched in onActivityResult, which then retries without the
            // workaround.
            startActivityForResult(intent2, 100);
        } else {
            Logger2.warn("Failure binding to data migration service, cannot workaround");
            saveSha1Hashes(null, null);
            finishMigration();
        }
    }

    /**
     * The app's own handle is closed first, so this connection is the only writer of the
     * destination file while rows are copied. Flag 0 opens the file read-write. Any error is
     * logged and rethrown, and the connection is closed in every case.
     */
    public final void copyNotesDatabase(File source, File destination) {
        this.dataStore.closeDatabase();
        SQLiteDatabase sQLiteDatabaseOpenDatabase = SQLiteDatabase.openDatabase(destination.getAbsolutePath(), null, 0);
        try {
            // The source path is a bound argument, so it needs no quoting; the schema name source
            // is formatted into the SQL.
            sQLiteDatabaseOpenDatabase.execSQL(String.format("ATTACH DATABASE ? AS %s;", "source"), new Object[]{source.getAbsolutePath()});
            sQLiteDatabaseOpenDatabase.beginTransaction();
            try {
                // %2$s appears in both the insert list and the select list, so columns match by
                // position. OR REPLACE lets a source note replace a conflicting destination row;
                // for example, a note with Id 7 in both files ends up with the source values.
                sQLiteDatabaseOpenDatabase.execSQL(String.format("INSERT OR REPLACE INTO %1$s(%2$s) SELECT %2$s FROM %3$s.%1$s;", "notes", "Id,timestampUTC,timeZoneLocal,foodType,foodCarbs,servingSize,carbUnit,exerciseIntensity,exerciseMinutes,deleted,comment,fastInsulinDose,slowInsulinDose,isAssociatedToScan", "source"));
                // OR IGNORE keeps the existing destination row on a conflict. Both inserts share
                // one transaction, so either both tables change or neither does.
                sQLiteDatabaseOpenDatabase.execSQL(String.format("INSERT OR IGNORE INTO %1$s(%2$s) SELECT %2$s FROM %3$s.%1$s;", "deletedNotes", "Id,note_id", "source"));
                sQLiteDatabaseOpenDatabase.setTransactionSuccessful();
            } finally {
                sQLiteDatabaseOpenDatabase.endTransaction();
            }
            sQLiteDatabaseOpenDatabase.execSQL(String.format("DETACH DATABASE %s;", "source"));
        } catch (Exception e) {
            Logger2.error(e, "Error copying notes");
            throw e;
        } finally {
            sQLiteDatabaseOpenDatabase.close();
        }
    }

    /**
     * openInputStream can return null, which becomes a FileNotFoundException. Both streams close
     * through try-with-resources, and any throwable, checked ones included, is rethrown unchanged
     * through sneakyThrow.
     */
    public final void copyUriToFile(Uri source, File dest) {
        try (InputStream inputStreamOpenInputStream = getContentResolver().openInputStream(source)) {
            try (FileOutputStream fileOutputStream = new FileOutputStream(dest)) {
                if (inputStreamOpenInputStream == null) {
                    throw new FileNotFoundException();
                }
                StreamUtils.copy(inputStreamOpenInputStream, fileOutputStream);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Marks the migration done, then starts the next screen and finishes this one so it leaves the
     * back stack.
     */
    public final void finishMigration() {
        getSharedPreferences("DataMigrationActivityPrefs", 0).edit().putBoolean("done", true).apply();
        Logger2.debug("StartingActvity: %s", this.nextIntent.get());
        startActivity(this.nextIntent.get());
        finish();
    }

    /**
     * With too little free space only the dialog is built, and no service is bound in this call.
     */
    public final void runMigration(boolean canWorkaround) {
        // At least 20 MiB of free space is required
        if (DialogResources.getAvailableBytes(this) < 20971520) {
            AlertDialogs.createDialogFromResIdsWithIcon(this, 0, R.string.insufficientSpaceMessage, 0, new DialogButtonCallback(1, this)).buildAlertDialog();
        } else if ("initialCopy".equals(this.inProgressAction)) {
            bindMigrationService(new InitialCopyCallback(2, this), canWorkaround);
        } else if ("finalCopy".equals(this.inProgressAction)) {
            bindMigrationService(new FinalCopyCallback(4, this), canWorkaround);
        }
    }

    /**
     * Both values are written in one apply; passing null for a value removes its key.
     */
    public final void saveSha1Hashes(String sas, String app) {
        getSharedPreferences("DataMigrationActivityPrefs", 0).edit().putString("sasSha1", sas).putString("appSha1", app).apply();
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored: any return from the workaround activity triggers
        // one retry without a further workaround.
        if (requestCode == 100) {
            runMigration(false);
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance reloads the action and starts the migration again only if a service
        // call was still running when it was saved. A fresh launch always calls runMigration.
        if (savedInstanceState != null && savedInstanceState.containsKey("inProgressAction")) {
            this.inProgressAction = savedInstanceState.getString("inProgressAction");
            if (savedInstanceState.getBoolean("serviceCallRunning", false)) {
                runMigration(true);
            }
        } else {
            this.inProgressAction = getIntent().getAction();
            runMigration(true);
        }
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // Disposing runs the doFinally actions set in onServiceConnected and stops a late result
        // from reaching a destroyed activity.
        RxUtils.dispose(this.serviceSubscription);
        super.onDestroy();
    }

    @Override // android.app.Activity
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("inProgressAction", this.inProgressAction);
        // ConsumerSingleObserver marks itself disposed once it receives success or an error, so
        // this is true only while the service call is still in flight.
        outState.putBoolean("serviceCallRunning", this.serviceSubscription != null && !this.serviceSubscription.isDisposed());
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e); nothing is
        // ever returned.
        throw (T) thrown;
    }
}

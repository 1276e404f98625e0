/*
 * Carries two untyped objects, first and second, and serves several unrelated callback interfaces.
 * Each method casts the pair to the types it needs, so an instance only works through the method
 * matching the pair it was built with, and any other call throws ClassCastException. The work
 * ranges from saving or deleting a note and querying the event store to fanning events out,
 * starting a license check and updating a TextView.
 */
package unnamed;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.freestylelibre.app.es.R;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseValidator;
import com.google.android.vending.licensing.NullDeviceLimiter;
import com.torvodor.app.database.NoteEntity;
import com.torvodor.app.database.pas.PenEntity;
import com.torvodor.app.ui.notes.NotesEntryActivity;

import io.reactivex.CompletableEmitter;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class DelegatingCallback implements Action, ListenerHolder.Listener, Function, Runnable, EventDatabase.DatabaseCallback {
    public final Object first;
    public final Object second;

    public DelegatingCallback(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void subscribe(io.reactivex.ObservableEmitter taskResult) {
        NotesEntryActivity notesEntryActivity = (NotesEntryActivity) this.first;
        NoteResult noteResult = (NoteResult) this.second;
        Pattern pattern = NotesEntryActivity.DECIMAL_PATTERN;
        notesEntryActivity.getClass();
        try {
            // keeps the SQLException handler reachable for the compiler
            if (false) {
                throw (SQLException) null;
            }
            Integer num = (Integer) noteResult.a;
            NoteEntity noteEntity = (NoteEntity) noteResult.b;
            if (num != null) {
                int intValue = num.intValue();
                boolean primed = true;
                if (intValue == 0) {
                    notesEntryActivity.finish();
                } else if (intValue == 100) {
                    String string = notesEntryActivity.getString(R.string.deleteNote);
                    String string2 = notesEntryActivity.getString(R.string.deleteNoteConfirmation);
                    // The delete listener gets the activity's original note, and dismissing the
                    // dialog does nothing.
                    DialogListeners listeners = new DialogListeners(new DeleteNoteListener(notesEntryActivity, notesEntryActivity.note), DialogDismissListener.NO_OP);
                    int deleteLabel = R.string.delete;
                    int cancelLabel = R.string.cancel;
                    AlertDialogs.buildDialog(1, notesEntryActivity, false, string, string2, deleteLabel, cancelLabel, 0, null, null, listeners, null, null, 126340).show();
                } else if (intValue == 101) {
                    // Prime handling applies only to notes that carry a pen dose. A dose without a
                    // pen still gets its prime flag set, but no pen update is sent.
                    if (noteEntity.penDoseEntity != null) {
                        // primed starts true and is cleared only when the prime spinner is not at
                        // position 1.
                        if (notesEntryActivity.primeTypeSpinner.getSelectedItemPosition() != 1) {
                            primed = false;
                        }
                        noteEntity.penDoseEntity.setPrime(primed);
                        PenEntity pen = noteEntity.penDoseEntity.getPen();
                        if (pen != null) {
                            AppUtils.updatePenPrime(AgreementHelper.getLifecycleScope(notesEntryActivity), pen.getPenId(), noteEntity.penDoseEntity.getDoseTime(), noteEntity.penDoseEntity.getDoseAmount(), noteEntity.penDoseEntity.getDoseKind(), primed);
                        }
                    }
                    Logger2.log("Save the modified note to the DB");
                    // updateNote receives the edited entity and the original note.
                    notesEntryActivity.noteStore.updateNote(noteEntity, notesEntryActivity.note);
                    AppPreferences.setDataChanged(notesEntryActivity.getBaseContext(), true);
                    Intent intent = new Intent();
                    intent.putExtra("com.freestylelibre.app.es.extras.NOTE", noteEntity);
                    // Result code 101, with the edited note as an extra, hands the saved note back
                    // to the caller.
                    notesEntryActivity.setResult(101, intent);
                    notesEntryActivity.finish();
                }
            }
            // This runs after every branch, including code 0, which has already called finish.
            notesEntryActivity.noteStore.release();
            taskResult.onNext(noteResult);
            taskResult.onComplete();
        } catch (SQLException e) {
            // A SQLException from the note store reaches the emitter as an error instead of a
            // value.
            taskResult.onError(e);
        }
    }

    @Override
    public final Object apply(Object sQLiteDatabase) {
        EventDatabase eventDatabase = (EventDatabase) this.first;
        EventContext eventContext = (EventContext) this.second;
        StoreEncoding encoding = EventDatabase.DEFAULT_ENCODING;
        eventDatabase.getClass();
        Long contextId = EventDatabase.findContextId((SQLiteDatabase) sQLiteDatabase, eventContext);
        if (contextId == null) {
            return Boolean.FALSE;
        }
        // LIMIT 1 stops the query at the first match, and CursorFunction(3) reads the cursor into
        // the returned Boolean.
        return (Boolean) EventDatabase.readCursor(eventDatabase.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()}), new CursorFunction(3));
    }

    @Override
    public final Object execute() {
        MetricsReporter metricsReporter = (MetricsReporter) this.first;
        Map map = (Map) this.second;
        metricsReporter.getClass();
        // Each entry pairs a key with an Integer count, recorded as dropped for an invalid
        // payload. A non-Integer value fails the cast, and an empty map records nothing.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            metricsReporter.metricsStore.recordDropped(((Integer) entry.getValue()).intValue(), DroppedEvent.DropReason.INVALID_PAYLOD, (String) entry.getKey());
        }
        return null;
    }

    @Override
    public final void onEvent(ListenerEvent event) {
        ListenerHolder.Listener listener = (ListenerHolder.Listener) this.first;
        ListenerHolder.Listener listener2 = (ListenerHolder.Listener) this.second;
        // first is always notified before second, and if first throws, second is not called.
        listener.onEvent(event);
        listener2.onEvent(event);
    }

    /**
     * Answers from the cached policy response when it equals 256. Otherwise it queues a new
     * validator and binds to the licensing service if no connection exists yet. Results reach the
     * emitter through LicenseCallbackAdapter.
     */
    public final void checkLicense(CompletableEmitter callback) {
        ActivityContext activityContext = (ActivityContext) this.first;
        LicenseChecker checker = (LicenseChecker) this.second;
        activityContext.getClass();
        LicenseCallbackAdapter licenseCallback = new LicenseCallbackAdapter(callback);
        // Holding the checker's lock keeps the cache check, binding and queueing in step with
        // other callers of the same checker.
        synchronized (checker) {
            LicensePolicy policy = (LicensePolicy) checker.mPolicy;
            int i = 256;
            if ((policy.lastResponse == i) == true) {
                Logger2.tag("LicenseChecker").info("Using cached license response");
                licenseCallback.allow(i);
            } else {
                // Each validator carries a fresh random nonce plus the checker's package name and
                // version code.
                LicenseValidator validator = new LicenseValidator(policy, new NullDeviceLimiter(), licenseCallback, LicenseChecker.RANDOM.nextInt(), checker.mPackageName, checker.mVersionCode);
                if (checker.mService == null) {
                    Logger2.tag("LicenseChecker").info("Binding to licensing service.");
                    try {
                        // Flag 1 is Context.BIND_AUTO_CREATE, and the bind is limited to the
                        // com.android.vending package. After a successful bind, the validator
                        // waits in the pending queue until the service connects. A failed bind
                        // goes to the checker's error handling.
                        if (checker.mContext.bindService(new Intent(new String(AppUtils.decode("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U="))).setPackage("com.android.vending"), checker, 1)) {
                            checker.mPendingChecks.offer(validator);
                        } else {
                            Logger2.tag("LicenseChecker").error("Could not bind to service.");
                            checker.handleServiceConnectionError(validator);
                        }
                    } catch (SecurityException unused) {
                        // A SecurityException while binding is reported to the callback as
                        // application error 6.
                        licenseCallback.applicationError(6);
                    } catch (DecoderException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With a live connection, the validator is queued and the checks run at once.
                    checker.mPendingChecks.offer(validator);
                    checker.runChecks();
                }
            }
        }
    }

    @Override
    public final void run() {
        ((ViewUpdater) this.first).update((TextView) this.second);
    }
}

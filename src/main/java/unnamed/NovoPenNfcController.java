/*
 * Drives NovoPen reading over NFC on top of a shared SDK store and a pen registry, both taken from
 * singletons. Storage work goes to the SDK's action runner under an action naming the step, while
 * results, errors and NFC state go through the store. The constructor starts loading the
 * registered pens, and registerPen and handleTag post a not-loaded error until the store state
 * reports them loaded. A scanned pen is either merged with its stored record and saved, or
 * announced as a discovery.
 */
package unnamed;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import com.novonordisk.digitalhealth.novopen.sdk.NovoPen;
import com.novonordisk.digitalhealth.novopen.sdk.SdkError;
import com.novonordisk.digitalhealth.novopen.sdk.SdkModel;
import com.novonordisk.digitalhealth.novopen.sdk.nfc.ApduException;
import com.novonordisk.digitalhealth.novopen.sdk.nfc.NovoPenNfc;

import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

public final class NovoPenNfcController implements NovoPenSdkApi {

  public static final int INITIAL_RETRY_COUNT = 0;


  public final Registry<NovoPen> registeredPens;
  public final SdkStore store;

  public NovoPenNfcController() {
    SdkStore store = SdkStore.INSTANCE;
    Registry<NovoPen> registeredPens = Registry.INSTANCE;

    this.store = store;
    this.registeredPens = registeredPens;
    // The load starts at once with no pen, and REGISTERED_NOVO_PENS_LOADED goes to the task as the
    // action for its result.
    this.loadRegisteredPens(SdkModel.Action.REGISTERED_NOVO_PENS_LOADED, null);
  }

  @Override
  public void registerPen() {
    SdkState registry = store.state;
    if (!registry.pensLoaded) {
      store.postError(new SdkError("Registered NovoPens not loaded. Try calling reloadRegisteredNovoPens",
          null, SdkError.Code.REGISTERED_NOVO_PENS_NOT_LOADED));
      return;
    }
    // Registers the pen the store state holds as unregistered; when there is none the call does
    // nothing.
    NovoPenNfc registered = registry.unregisteredPen;
    if (registered != null) {
      final long pairingId = registered.getSystemId();
      // A registered pen with the same system ID counts as a duplicate, which is reported instead
      // of saved.
      final boolean alreadyRegistered = registry.registeredPens.stream()
          .filter(new SystemIdPredicate(1, pairingId)).findFirst().orElse(null) != null;
      if (alreadyRegistered) {
        store.postError(new SdkError("Unregistered device already registered",
            null, SdkError.Code.ALREADY_REGISTERED));
        return;
      }

      SdkCallback callback = new SdkCallback(3, this);

      // ensureInitialized comes before each read of INSTANCE, here and in the other methods.
      SdkEnvironment.ensureInitialized();
      SdkEnvironment nfcWorker = SdkEnvironment.INSTANCE;
      SdkServices taskRunner = (SdkServices) nfcWorker.services;
      // The save runs on the action runner under SAVING_NOVO_PEN, with the callback built above.
      taskRunner.actionRunner.submit(SdkModel.Action.SAVING_NOVO_PEN, new PenStorageTask(
          this, registered, callback, 1));
    }
  }

  @Override
  public void reloadRegisteredNovoPens() {
    loadRegisteredPens(SdkModel.Action.REGISTERED_NOVO_PENS_LOADED, null);
  }

  @Override
  public void onTagDetected(Tag t, List<Long> developmentSystemIds, long timestamp) {
    // Filters with the given system ID list and takes the merge-and-save path.
    SystemIdListFilter filter = new SystemIdListFilter(7, developmentSystemIds);
    handleTag(t, true, filter, timestamp);
  }

  @Override
  public void onTagDetectedUnfiltered(Tag t, long timestamp) {
    // No ID list is given, and false selects the discovery path instead of saving.
    UnfilteredTagFilter filter = new UnfilteredTagFilter(14);
    handleTag(t, false, filter, timestamp);
  }

  @Override
  public void addListener(SdkEvents.Listener callback) {
    SdkStore store = this.store;
    SdkEnvironment.ensureInitialized();
    SdkEnvironment nfcWorker = SdkEnvironment.INSTANCE;
    SdkServices receiver = (SdkServices) nfcWorker.services;
    SdkServices.CallbackExecutor taskRunner = receiver.callbackExecutor;

    // Adding goes through a store command that pairs the listener with the callback executor.
    AddListenerTask command = new AddListenerTask(1, store, callback, taskRunner);
    SdkStore.dispatch(command);
  }

  @Override
  public void clearLocalStorage() {
    SdkEnvironment.ensureInitialized();
    SdkEnvironment nfcWorker = SdkEnvironment.INSTANCE;
    SdkServices taskRunner = (SdkServices) nfcWorker.services;
    taskRunner.actionRunner.submit(SdkModel.Action.DELETING_LOCAL_STORAGE,
        new ClearStorageTask(1, this));
  }

  @Override
  public void removeListener(SdkEvents.Listener callback) {
    // Removal builds an entry for the same listener with no executor and removes it from the
    // store's listeners.
    this.store.listeners.remove(new SdkStore.ListenerEntry(callback, null));
  }

  public void loadRegisteredPens(SdkModel.Action reducerAction,
      NovoPenNfc novoPenNfc) {
    SdkEnvironment.ensureInitialized();
    SdkEnvironment nfcWorker = SdkEnvironment.INSTANCE;
    SdkServices executor = (SdkServices) nfcWorker.services;
    // Submitted under LOADING_REGISTERED_NOVO_PENS; reducerAction and the optional pen are handed
    // to the task.
    executor.actionRunner.submit(SdkModel.Action.LOADING_REGISTERED_NOVO_PENS, new PenStorageTask(this,
        reducerAction, novoPenNfc, 0));
  }

  /**
   * Reads one pen from the tag; mergeAndSave chooses merging and saving over announcing a
   * discovery. A tag without IsoDep is ignored silently.
   */
  public void handleTag(Tag tag, boolean mergeAndSave, TagFilter filter, long timestamp) {
    // Restored in finally, so the NFC state returns to LISTENING after every scan, successful or
    // not.
    SdkModel.NfcState state = SdkModel.NfcState.LISTENING;
    // One clock built from the detection timestamp serves both reading and merging.
    ScanClock clock = new ScanClock(timestamp);
    SdkState registry = this.store.state;
    if (!registry.pensLoaded) {
      this.store.postError(new SdkError("Registered NovoPens not loaded. Try calling reloadRegisteredNovoPens",
          null, SdkError.Code.REGISTERED_NOVO_PENS_NOT_LOADED));
      return;
    }

    SdkEnvironment.ensureInitialized();
    SdkEnvironment nfcWorker = SdkEnvironment.INSTANCE;
    IsoDep isoDep = IsoDep.get(tag);

    if (isoDep != null) {
      // CONNECTED lasts for the reading below.
      this.store.setNfcState(SdkModel.NfcState.CONNECTED);
      SdkEnvironment.ensureInitialized();
      IsoDepTransport isoDep2 = new IsoDepTransport(isoDep);
      PenReader reader = new PenReader(isoDep2);
      // How a failure to close the reader is reported depends on how the scan ended.
      Consumer<IOException> onCloseError = closeError -> new SdkCallback(4, closeError).run();
      // Every Exception path below replaces onCloseError, so the starting handler applies only if
      // a non-Exception Throwable ends this block.
      try {

        System.currentTimeMillis();
        reader.open();

        NovoPenNfc scannedNovoPen = reader.readPen(clock);
        new PenLogTask(3, scannedNovoPen).run();
        SdkState registry2 = this.store.state;
        final long devId = scannedNovoPen.getSystemId();
        // Null when the scanned pen is not registered yet; mergePen receives it as is.
        NovoPenNfc registeredNovoPen = registry2.registeredPens.stream()
            .filter(new SystemIdPredicate(1, devId)).findFirst().orElse(null);
        // A pen the filter rejects is reported with FILTER_DOES_NOT_MATCH and is neither saved nor
        // announced, and a failed close is then ignored.
        if (!filter.matches(scannedNovoPen)) {
          this.store.postError(new SdkError("Novo Pen found but is not included in the filter",
              null, SdkError.Code.FILTER_DOES_NOT_MATCH));
          onCloseError = closeError -> { };
        } else {
          if (mergeAndSave) {
            NovoPenNfc mergedNovoPen = reader.mergePen(registeredNovoPen, clock);
            new PenLogTask(3, mergedNovoPen).run();
            System.currentTimeMillis();
            SaveCallback callback = new SaveCallback(1, this, mergedNovoPen);

            SdkEnvironment.ensureInitialized();
            SdkServices executor = (SdkServices) nfcWorker.services;
            SdkModel.Action reducerAction = SdkModel.Action.SAVING_NOVO_PEN;
            // Saving uses the same runner and action as registerPen, with a callback that also
            // holds the merged pen.
            executor.actionRunner.submit(reducerAction, new PenStorageTask(this, mergedNovoPen,
                callback, 1));
          } else {
            SdkStore store = this.store;
            SdkModel.Action reducerAction2 = SdkModel.Action.NOVO_PEN_DISCOVERED;
            // Discovery is dispatched straight to the store without saving.
            DiscoveryTask command2 = new DiscoveryTask(1, store, scannedNovoPen,
                reducerAction2);
            SdkStore.dispatch(command2);

          }
          onCloseError = closeError -> new ReaderCloseLogger(5, closeError).run();
        }
      } catch (TagLostException e) {
        this.store.postError(new SdkError("TAG lost try again", null,
            SdkError.Code.TAG_LOST));
        onCloseError = closeError -> new TagLostCloseLogger(1, closeError).run();
      } catch (ApduException e) {
        this.store.postError(new SdkError("APDU exception", e,
            SdkError.Code.APDU_EXCEPTION));
        onCloseError = closeError -> new ApduCloseLogger(6, closeError).run();
      } catch (SdkError e) {
        this.store.postError(e);
        onCloseError = closeError -> new SdkErrorCloseLogger(4, closeError).run();
      } catch (Exception e) {
        // Unknown failures are both passed to a callback and posted with the UNKNOWN code.
        SdkCallback callback = new SdkCallback(5, e);
        callback.run();
        this.store.postError(new SdkError("Unknown error", e, SdkError.Code.UNKNOWN));
        onCloseError = closeError -> new GenericErrorCloseLogger(closeError, 1).run();
      } finally {
        try {
          // The reader is closed on every path, and a close IOException goes to the handler chosen
          // above instead of being thrown.
          reader.close();
        } catch (IOException e) {
          onCloseError.accept(e);
        }
        this.store.setNfcState(state);
      }
    }
  }

  public interface TagFilter {

    boolean matches(NovoPenNfc scannedNovoPen);
  }
}

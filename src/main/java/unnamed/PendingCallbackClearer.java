package unnamed;

import com.torvodor.app.network.NumeraAccountRepository;

import java.util.function.Consumer;

/** Clears one per-user record when the repository wipes the previous user's data. */
public final class PendingCallbackClearer implements Consumer<SensorRecord> {
    public final int kind;
    public final NumeraAccountRepository repository;

    public PendingCallbackClearer(int kind, NumeraAccountRepository repository) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public void accept(SensorRecord record) {
        Logger2.debug("Clearing %s", record.key);
        record.clear();
    }
}

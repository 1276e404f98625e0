package unnamed;

import io.reactivex.functions.Consumer;

/** Error callback of a stream: writes the failure to the app's log. */
public final class ErrorLogger implements Consumer<Throwable> {
    public final int kind;

    public ErrorLogger(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        Logger2.error(error, "Stream failed (%d)", kind);
    }
}

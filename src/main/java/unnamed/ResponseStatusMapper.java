package unnamed;

import com.torvodor.app.network.NetworkService;

import io.reactivex.functions.Function;

/** Turns the outcome of a request that answers whether it went through into a ResponseStatus. */
public final class ResponseStatusMapper implements Function<Boolean, NetworkService.ResponseStatus> {
    public final int kind;

    public ResponseStatusMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public NetworkService.ResponseStatus apply(Boolean accepted) {
        return Boolean.TRUE.equals(accepted) ? NetworkService.ResponseStatus.SUCCESSFUL : NetworkService.ResponseStatus.FAILED;
    }
}
